package de.rendavia.mticket.response;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import de.talnolor.android.OnlineImageView;

/**
 * Page that shows the answer fetched for a platform plan request; back returns to the screen it
 * was opened from.
 */
public class BitmapPage extends BaseScreenFragment implements ActionListener {
    private final BaseScreenFragment parent;
    private final LinearLayout root;
    private final LagePlanRequest request;
    private String content;

    public BitmapPage(TalnolorContext context, BaseScreenFragment parent, LagePlanRequest request) {
        super(context);
        this.parent = parent;
        this.request = request;
        root = new LinearLayout(context.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
    }

    /** Kept until the page is shown: it is set on the loading thread, and a web view is made on the UI thread. */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public View getContentView() {
        if (content != null) {
            root.removeAllViews();
            root.addView(ViewFactory.createWebView(talnolorContext.getContext(), null, new String[]{content}, Color.BLACK),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            content = null;
        } else if (root.getChildCount() == 0) {
            // Without content set, the page shows the plan's image that its request names.
            OnlineImageView plan = new OnlineImageView(talnolorContext.getContext());
            plan.setImageUrl(request.source + request.name + ".png", talnolorContext);
            root.addView(plan, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    @Override
    public void onAction(ActionItem item, BaseScreenFragment source) {
        if (item == ResponsePage.backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(parent, null, 9);
        }
    }
}
