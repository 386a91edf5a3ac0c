/*
 * Builds the ticket's header row from the TicketHeaderCompilation that TicketHeaderBuilder picks
 * for the meta and template. update clears the row and refills it: applyBackground paints a color
 * or a gradient, and createView turns each slot's content into a text, clock, count, image or
 * animated image view. It then adds the left slot, a weighted column with the top and bottom
 * lines, and a fixed-size right slot, in that order. loadImage decodes images kept as Base64 in
 * the template's content params. The constructor calls update once; each later call rebuilds the
 * whole row.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rendavia.mobileshop.ticketmanager.view.clock.TickeosTicketClock;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParams;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsLinear;
import de.rendavia.mticket.model.ticket.TicketHeaderCompilation;
import de.rendavia.mticket.model.ticket.TicketHeaderContent;
import de.rendavia.mticket.model.ticket.TicketHeaderContentAnalogClock;
import de.rendavia.mticket.model.ticket.TicketHeaderContentColor;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCountDown;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCountUp;
import de.rendavia.mticket.model.ticket.TicketHeaderContentGradient;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImage;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImageAnimated;
import de.rendavia.mticket.model.ticket.TicketHeaderContentText;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.response.ServerTime;
import de.rendavia.mticket.response.TicketHeaderBuilder;
import de.rendavia.mticket.response.ViewUtils;

import java.util.List;

/**
 * The header above the ticket pages: background, an image on the left, two lines of text and a
 * clock or security count on the right, as the header compilation for the ticket's current state
 * says (TicketHeaderBuilder).
 */
public class TicketHeaderView extends LinearLayout {

    /**
     * Kept so each update can build a new compilation, and so counts and images can read validity
     * and image data.
     */
    private final TicketMeta meta;
    private final TicketTemplate template;

    public TicketHeaderView(Context context, TicketMeta meta, TicketTemplate template) {
        super(context);
        this.meta = meta;
        this.template = template;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = ViewUtils.dpToPx(8, context);
        setPadding(padding, padding, padding, padding);
        update();
    }

    /**
     * Rebuilds the header from the compilation that applies now.
     */
    public void update() {
        // Clearing first keeps repeated calls from stacking old slot views next to the new ones.
        removeAllViews();
        TicketHeaderCompilation compilation = new TicketHeaderBuilder(getContext(), meta, template).getHeaderCompilation();
        // With no compilation, the row stays without children.
        if (compilation == null) {
            return;
        }
        applyBackground(compilation.getBackground());
        // Size 0 makes the left slot wrap its content in both directions.
        addSlot(createView(compilation.getLeft()), 0);

        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        View top = createView(compilation.getTop());
        View bottom = createView(compilation.getBottom());
        if (top != null) {
            texts.addView(top);
        }
        if (bottom != null) {
            texts.addView(bottom);
        }
        // Width 0 with weight 1 gives the text column whatever width the left and right slots
        // leave; a column whose top and bottom are both empty is still added.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        addSlot(createView(compilation.getRight()), ViewUtils.dpToPx(56, getContext()));
    }

    private void addSlot(View view, int size) {
        if (view != null) {
            // A positive size gives a square of that many pixels, as used for the right slot; zero
            // or less wraps both width and height.
            int side = size > 0 ? size : LayoutParams.WRAP_CONTENT;
            addView(view, new LayoutParams(side, side));
        }
    }

    private void applyBackground(TicketHeaderContent background) {
        // Any other background content, such as an inherited slot, leaves the current background
        // unchanged.
        if (background instanceof TicketHeaderContentColor) {
            setBackgroundColor(ViewUtils.parseColor(((TicketHeaderContentColor) background).getColor()));
        } else if (background instanceof TicketHeaderContentGradient) {
            List<String> colors = ((TicketHeaderContentGradient) background).getColors();
            // The array always has at least two entries. With one color the last entry is
            // repeated, so ["#ff0000"] gives red at index 0 and, through min(1, 0) = 0, red at
            // index 1: a flat fill. With an empty list both entries come from parseColor(null).
            int[] values = new int[Math.max(colors.size(), 2)];
            for (int i = 0; i < values.length; i++) {
                values[i] = ViewUtils.parseColor(colors.isEmpty() ? null : colors.get(Math.min(i, colors.size() - 1)));
            }
            setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, values));
        }
    }

    /**
     * @return the view for a slot's content, or null for an empty slot
     */
    private View createView(TicketHeaderContent content) {
        Context context = getContext();
        if (content instanceof TicketHeaderContentText) {
            TicketHeaderContentText text = (TicketHeaderContentText) content;
            TextView view = new TextView(context);
            view.setText(text.getText());
            view.setTextColor(ViewUtils.parseColor(text.getColor()));
            if (text.getSize() > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.getSize());
            }
            // The flags are OR-ed together: bold (1) with italic (2) gives 3, the bold italic
            // style.
            int style = (text.isBold() ? Typeface.BOLD : 0) | (text.isItalic() ? Typeface.ITALIC : 0);
            view.setTypeface(Typeface.DEFAULT, style);
            return view;
        }
        if (content instanceof TicketHeaderContentAnalogClock) {
            return new TickeosTicketClock(context, ViewUtils.parseColor(((TicketHeaderContentAnalogClock) content).getColor()));
        }
        if (content instanceof TicketHeaderContentCountDown) {
            // The validity end is in seconds and is turned into milliseconds, then the ServerTime
            // offset is subtracted. For example, an end of 1000 s with an offset of 2000 ms gives
            // 1,000,000 − 2000 = 998,000 ms.
            long endMillis = meta.getValidityEnd() * 1000 - ServerTime.getServerTimeOffset(context);
            return new CountDownView(context, (TicketHeaderContentCountDown) content, endMillis);
        }
        if (content instanceof TicketHeaderContentCountUp) {
            CountUpView view = new CountUpView(context, (TicketHeaderContentCountUp) content, template, meta);
            view.centerText();
            return view;
        }
        if (content instanceof TicketHeaderContentImageAnimated) {
            TicketHeaderContentImageAnimated image = (TicketHeaderContentImageAnimated) content;
            Drawable drawable = loadImage(image.getKey());
            TicketHeaderAnimationParams params = image.getAnimation();
            // An animated image whose params are neither linear nor circular falls through to the
            // checks below.
            if (params instanceof TicketHeaderAnimationParamsLinear) {
                LinearAnimationView view = new LinearAnimationView(context);
                view.setAnimationAndDrawable((TicketHeaderAnimationParamsLinear) params, drawable);
                return view;
            }
            if (params instanceof TicketHeaderAnimationParamsCircular) {
                CircularAnimationView view = new CircularAnimationView(context);
                view.setAnimationAndDrawable((TicketHeaderAnimationParamsCircular) params, drawable);
                return view;
            }
        }
        if (content instanceof TicketHeaderContentImage) {
            ImageView view = new ImageView(context);
            view.setImageDrawable(loadImage(((TicketHeaderContentImage) content).getKey()));
            return view;
        }
        // Inherited or unknown content yields null, and the callers then skip that slot.
        return null;
    }

    /**
     * Decodes the Base64 image that the template keeps under the key; null when there is none.
     */
    private Drawable loadImage(String key) {
        // A template without content or a null key gives no image, rather than failing on the
        // params lookup.
        if (template == null || template.getContent() == null || key == null) {
            return null;
        }
        String data = template.getContent().getParams().get(key);
        if (data == null) {
            return null;
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not an image it can read, and then no
        // drawable is returned.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }
}
