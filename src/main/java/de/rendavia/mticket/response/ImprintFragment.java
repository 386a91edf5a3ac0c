/*
 * Imprint screen that shows version information and a feedback button. prepareContent inflates the
 * layout, fills the optional version name and version code fields, and sets the title and icon,
 * and getContentView returns that inflated view. The back item is registered as the active menu
 * item, so notifyMenuListener reaches onAction, which pushes a null page onto the current stack.
 * The feedback button opens a mail composer, and each showScreen sends a screen tracking call.
 */
package de.rendavia.mticket.response;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;
import de.talnolor.framework.HafTextView;

public class ImprintFragment extends BaseScreenFragment implements View.OnClickListener,
                                                                    ActionListener {
    private View                impressumView;
    private HafButton           feedbackButton;
    /**
     * Being of ACTION_MOVE kind, this item becomes the active item in addMenuItem instead of a
     * visible menu entry.
     */
    private ActionItem          backItem         = new ActionItem("",ActionItem.ACTION_MOVE,0);

    public ImprintFragment(TalnolorContext appContext) {
        super(appContext);
        addMenuItem(backItem);
        setMenuListener(this);
    }

    @Override
    public void prepareContent() {
        buildContent();
    }

    private void buildContent() {
        impressumView = talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_impressum_screen, null);
        feedbackButton = (HafButton)impressumView.findViewById(R.id.feedback_button);
        feedbackButton.setOnClickListener(this);
        // Both version fields are optional in the layout, and a missing view is simply skipped.
        if (impressumView.findViewById(R.id.version_number)!=null) {
            ((HafTextView)impressumView.findViewById(R.id.version_number)).setText(TalnolorUtils.getVersionName(talnolorContext));
        }
        if (impressumView.findViewById(R.id.version_code)!=null) {
            // Builds the code text. For example, code 42 with flavor "beta" gives "(42) - beta",
            // and a null flavor gives "(42)".
            String vflavor = TalnolorUtils.getVersionFlavor(talnolorContext);
            ((HafTextView)impressumView.findViewById(R.id.version_code)).setText("(" +TalnolorUtils.getVersionCode(talnolorContext) + ")" + (vflavor == null?"":" - " + vflavor));
        }
        setTitle(R.string.haf_menuitem_impressum);
        setIconResId(R.drawable.haf_action_home_side);
    }

    @Override
    public void onAction(ActionItem item, BaseScreenFragment screen) {
        // The item is matched by identity, so only this screen's own back item triggers
        // navigation.
        if (item == backItem) {
            talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 7);
        }
    }

    public View getContentView() {
        return impressumView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_button) {
            StringBuffer subj = new StringBuffer(talnolorContext.getApp().getString(R.string.haf_feedback_subject_1));
            StringBuffer msg  = new StringBuffer(talnolorContext.getApp().getString(R.string.haf_feedback_body)).append(" ")
                    .append(TalnolorUtils.getVersionName(talnolorContext));
            // ACTION_SENDTO with a mailto URI limits the choice to mail apps. The body is the
            // configured text followed by a space and the version name.
            Intent emailIntent = new Intent();
            emailIntent.setAction(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.fromParts("mailto", talnolorContext.getApp().getString(R.string.haf_feedback_mailto), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj.toString());
            emailIntent.putExtra(Intent.EXTRA_TEXT, msg.toString());
            try {
                talnolorContext.getApp().startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                // No email app is available to handle the intent.
            }
        }
    }


    /**
     * Tracking runs after the base class updates the action bar, once on each resume.
     */
    @Override
    public void showScreen() {
        super.showScreen();
        trackScreen("TRAVELAPP_DE_DE_AD_SideDrawer_Impressum", "TRAVELAPP_DE_DE_AD_SideDrawer");
    }

}
