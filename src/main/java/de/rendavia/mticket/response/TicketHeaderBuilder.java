/*
 * Works out which header content a ticket shows at the current moment. getHeaderCompilation takes
 * the template's header, or a fallback built here when the template has none, and starts from its
 * global compilation. It then merges the valid, warn, future and invalid compilations over it for
 * each state the ticket meta reports now. mergeCompilations decides slot by slot whether the newer
 * layer replaces the older one. Context, meta and template are fixed at construction.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.TicketHeader;
import de.rendavia.mticket.model.ticket.TicketHeaderCompilation;
import de.rendavia.mticket.model.ticket.TicketHeaderContentAnalogClock;
import de.rendavia.mticket.model.ticket.TicketHeaderContentColor;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImage;
import de.rendavia.mticket.model.ticket.TicketHeaderContentInheritance;
import de.rendavia.mticket.model.ticket.TicketHeaderContentText;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.talnolor.android.qixxit.R;

public class TicketHeaderBuilder {
    private static final String logTag = TicketHeaderBuilder.class.getSimpleName();

    private Context context;
    private TicketMeta meta;
    private TicketTemplate template;

    public TicketHeaderBuilder(Context context, TicketMeta meta, TicketTemplate template) {
        this.context = context;
        this.meta = meta;
        this.template = template;
    }

    /**
     * Layers are merged in a fixed order, so when states overlap the later one wins slot by slot;
     * a ticket that is valid and past its warn time shows the warn slots, because warn is merged
     * after valid.
     */
    public TicketHeaderCompilation getHeaderCompilation() {

        TicketHeader header = getTicketHeader();

        TicketHeaderCompilation compilation = header.getGlobal();

        if (meta.isValidNow(context)) {
            compilation = mergeCompilations(compilation, header.getValid());
        }
        // The threshold is the header's own warn time, so each template sets its own.
        if (meta.isAfterPurchaseOffset(context, header.getWarnTime())) {
            compilation = mergeCompilations(compilation, header.getWarn());
        }
        if (meta.isNotYetValid(context)) {
            compilation = mergeCompilations(compilation, header.getFuture());
        }
        if (meta.isExpired(context)) {
            compilation = mergeCompilations(compilation, header.getInvalid());
        }


        return compilation;

    }

    /**
     * Each of the five slots comes from b unless b holds an inheritance marker there, in which
     * case a's slot is kept. A null slot in b is not an instance of the marker, so it replaces and
     * clears a's slot. If one argument is null the other is returned as is; if both are null, an
     * empty compilation is returned.
     */
    private static TicketHeaderCompilation mergeCompilations(TicketHeaderCompilation a, TicketHeaderCompilation b) {
        TicketHeaderCompilation result = new TicketHeaderCompilation();
        if (a != null && b != null) {
            if (!(b.getBackground() instanceof TicketHeaderContentInheritance)) {
                result.setBackground(b.getBackground());
            } else {
                result.setBackground(a.getBackground());
            }
            if (!(b.getLeft() instanceof TicketHeaderContentInheritance)) {
                result.setLeft(b.getLeft());
            } else {
                result.setLeft(a.getLeft());
            }
            if (!(b.getTop() instanceof TicketHeaderContentInheritance)) {
                result.setTop(b.getTop());
            } else {
                result.setTop(a.getTop());
            }
            if (!(b.getBottom() instanceof TicketHeaderContentInheritance)) {
                result.setBottom(b.getBottom());
            } else {
                result.setBottom(a.getBottom());
            }
            if (!(b.getRight() instanceof TicketHeaderContentInheritance)) {
                result.setRight(b.getRight());
            } else {
                result.setRight(a.getRight());
            }
            return result;
        } else if (a == null) {
            return b != null ? b : result;
        } else {
            return a;
        }
    }

    /**
     * A missing template, content or header, or an empty header, leads to the fallback; the gap is
     * written to the app log and also recorded as a display failure for the ticket id.
     */
    private TicketHeader getTicketHeader() {
        TicketHeader header;
        if (template == null || template.getContent() == null || template.getContent().getHeader() == null || template.getContent().getHeader().isEmpty()) {
            String msg = "TicketHeader for Ticket " + meta.getTicketId() + " is null or empty. Using fallback header";
            AppLogger.error(logTag, "getTicketHeader(): " + msg);
            LogMessage logMessage = TicketLogMessages.createDisplayFailureMessage(meta.getTicketId(), msg);
            TicketLogMessages.log(context, logMessage);
            header = createFallbackHeader();
        } else {
            header = template.getContent().getHeader();
        }
        return header;
    }

    /**
     * The compilation named valid is installed as the global layer, so it applies in every state;
     * only warn and future get overrides, and valid and invalid are not set here.
     */
    private TicketHeader createFallbackHeader() {
        TicketHeader fallback = new TicketHeader();
        // Theme attribute colors, turned into hex strings because the content objects take colors
        // as strings.
        String bgColor = getResourceString(R.attr.ticketHeaderBackgroundColor);
        String textColor = getResourceString(R.attr.ticketHeaderTextColor);

        TicketHeaderCompilation valid = new TicketHeaderCompilation();

        TicketHeaderContentColor colorBlock = new TicketHeaderContentColor();
        colorBlock.setColor(bgColor);
        valid.setBackground(colorBlock);

        TicketHeaderContentText top = new TicketHeaderContentText();
        top.setText(meta.getTitle());
        top.setColor(textColor);
        top.setSize(19);
        top.setBold(true);
        valid.setTop(top);

        TicketHeaderContentText bottom = new TicketHeaderContentText();
        bottom.setText(meta.getDescription());
        bottom.setColor(textColor);
        bottom.setSize(16);
        bottom.setBold(false);
        bottom.setItalic(true);
        valid.setBottom(bottom);

        // White clock in the normal state; the warn layer below replaces it with a red one.
        TicketHeaderContentAnalogClock clock = new TicketHeaderContentAnalogClock();
        clock.setColor("#FFFFFF");
        valid.setRight(clock);

        if (template != null && template.getContent() != null && template.getContent().getParams().containsKey("logo")) {
            TicketHeaderContentImage logo = new TicketHeaderContentImage();
            logo.setKey("logo");
            valid.setLeft(logo);
        }
        fallback.setGlobal(valid);

        TicketHeaderCompilation warn = new TicketHeaderCompilation();
        TicketHeaderContentAnalogClock warnClock = new TicketHeaderContentAnalogClock();
        warnClock.setColor("#FF0000");
        warn.setRight(warnClock);
        fallback.setWarn(warn);

        TicketHeaderCompilation future = new TicketHeaderCompilation();
        // An explicit null rather than an inheritance marker, so merging this layer removes the
        // clock while the ticket is not yet valid.
        future.setRight(null);
        fallback.setFuture(future);

        return fallback;
    }

    private String getResourceString(int colorResourceKey) {
        return ViewUtils.toHexColor(ThemeUtils.getThemeColor(context, colorResourceKey));
    }
}
