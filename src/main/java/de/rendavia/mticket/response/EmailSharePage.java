/*
 * Builds a plain-text route summary once, in the constructor, and shows it on a page with a send
 * button. The summary has one line per segment: start time and first note, then end time and last
 * note. The page's view is made on the first getContentView call and kept. The button hands the
 * subject and body to the mail share. The back command pushes the parent page onto the current
 * stack again.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;
import de.talnolor.framework.HafTextView;

/**
 * Shows the route as it will be mailed, one line per section with times and stops, and hands it
 * to a mail app.
 */
public class EmailSharePage extends BaseScreenFragment implements ActionListener, View.OnClickListener {
    private final BaseScreenFragment parent;
    private final String subject;
    private final String body;
    private LinearLayout container;

    EmailSharePage(TalnolorContext context, BaseScreenFragment parent, Trip route) {
        super(context);
        this.parent = parent;
        subject = context.getContext().getString(R.string.haf_share_route);
        // Each segment adds one line ending in a newline, so a route with two segments gives a
        // body of two lines.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < route.getSegmentCount(); i++) {
            text.append(TalnolorTexts.formatTimeValue(route.getStartIndex(i), false)).append(' ')
                    .append(route.getFirstNote(i)).append(" - ")
                    .append(TalnolorTexts.formatTimeValue(route.getEndIndexAt(i), false)).append(' ')
                    .append(route.getLastNote(i)).append('\n');
        }
        body = text.toString();
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
        setTitle(subject);
    }

    @Override
    public View getContentView() {
        // Built only on the first call and reused afterwards, so the text view and button are
        // created once per page.
        if (container == null) {
            container = new LinearLayout(talnolorContext.getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            TextView text = new HafTextView(talnolorContext.getContext(), null, R.attr.hafTextViewNormalStyle);
            text.setText(body);
            container.addView(text);
            HafButton send = new HafButton(talnolorContext.getContext());
            send.setText(R.string.haf_share_email);
            send.setOnClickListener(this);
            container.addView(send);
        }
        return container;
    }

    @Override
    public void onClick(View v) {
        // The stored body keeps its newlines for the text view. They become <br> only in the text
        // handed to the mail share.
        TalnolorUtils.shareByEmail(talnolorContext, subject, body.replace("\n", "<br>"));
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        // Only the back command is handled; any other action is ignored.
        if (action == ResponsePage.backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(parent, this, 9);
        }
    }
}
