/*
 * Shows the stopover details in a dialog. The content view of a ConnectionDetailsFragment is
 * stacked above an inflated close button in a vertical LinearLayout. Tapping the button and
 * cancelling the dialog both end in the same call, content.onAction(closeAction, content), through
 * StopoverDialogCloseListener and StopoverDialogCancelListener. Those listeners read the
 * package-visible final fields. The window is stretched to the full display width, and its height
 * wraps the content.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

class StopoverDialog extends Dialog {
    final StopoverLayout stopovers;
    final TalnolorContext context;
    final ConnectionDetailsFragment content;
    final ActionItem closeAction;

    /**
     * context is the Android context for the Dialog superclass, while screen is kept for app
     * access, inflation and system services.
     */
    StopoverDialog(StopoverLayout stopovers, Context context, TalnolorContext screen, ConnectionDetailsFragment stopoverContent, ActionItem onClose) {
        super(context);
        this.stopovers = stopovers;
        this.context = screen;
        this.content = stopoverContent;
        this.closeAction = onClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.haf_stopover_dialog_title);

        LinearLayout ll = new LinearLayout(context.getApp());
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the content take the space left after the close button is
        // measured.
        ll.addView(this.content.getContentView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Inflating with a null parent drops the XML root's layout params, so the button gets the
        // ones passed to addView below.
        View closeButton = this.context.getApp().getLayoutInflater().inflate(R.layout.haf_qixxit_conndetails_dialog_closebutton, null);

        closeButton.setOnClickListener(new StopoverDialogCloseListener(this));
        // Cancelling, as by the back key, runs the same close action as the button, so both ways
        // of leaving behave alike.
        setOnCancelListener(new StopoverDialogCancelListener(this));

        ll.addView(closeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(ll);

        WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
        dialogParams.copyFrom(getWindow().getAttributes());
        WindowManager wm = (WindowManager) context.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int dispWidth;
        int dispHeight;
        int versionNumber = TalnolorUtils.getSdkVersion();
        // Devices at or above HONEYCOMB_MR2 read the size through getSize, and older ones through
        // getWidth and getHeight.
        if(versionNumber >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            dispWidth = size.x;
            dispHeight = size.y;
        }else{
            dispWidth = display.getWidth();
            dispHeight = display.getHeight();
        }

        getWindow().setLayout(dispWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
