/*
 * Dialog that shows the overview screen's content as alternatives with a skip button underneath,
 * sized to the full screen width and most of its height. onCreate first has the owner initialise
 * its layout, then stacks the owner's content view, weighted to take all spare height, above the
 * inflated skip button. Pressing skip and cancelling the dialog both send the owner's backAction
 * to the owner, so either way of leaving is handled alike.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

class FullScreenDialog extends Dialog
{
    final ConnectionOverviewScreen owner;

    FullScreenDialog(ConnectionOverviewScreen owner, Context context)
    {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        owner.initLayout();
        setTitle(R.string.haf_conn_alternatives);
        LinearLayout layout = new LinearLayout(owner.talnolorContext.getApp());
        layout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the content fill whatever height the wrap-content skip
        // button leaves.
        layout.addView(owner.getContentView(), new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        View skip = owner.talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_qixxit_connover_dialog_skipbutton, null);
        skip.setOnClickListener(new SkipClickListener(this));
        setOnCancelListener(new SkipCancelListener(this));
        layout.addView(skip, new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        android.view.WindowManager.LayoutParams param = new android.view.WindowManager.LayoutParams();
        param.copyFrom(getWindow().getAttributes());
        Display display = ((WindowManager)owner.talnolorContext.getContext().getSystemService("window")).getDefaultDisplay();
        // Display size in pixels; the window then takes all of the width and 86 of every 100 rows,
        // e.g. a height of 1920 becomes 1651 after integer division.
        int width;
        int height;
        // Display.getSize exists from API 13; earlier versions fall back to the older getWidth and
        // getHeight calls.
        if(TalnolorUtils.getSdkVersion() >= 13)
        {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else
        {
            width = display.getWidth();
            height = display.getHeight();
        }
        // full width, 86% of the screen height
        getWindow().setLayout(width, height * 86 / 100);
    }
}
