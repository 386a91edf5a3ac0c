/*
 * A LinearLayout that inflates a dialog layout resource into itself when constructed and keeps
 * references to the title view, submit and cancel buttons and list found in it; only the title can
 * be changed from outside.
 */
package de.talnolor.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;

public class HafDialogLayout extends LinearLayout {
    private HafTextView titleView;
    private HafButton submitButton;
    private HafButton cancelButton;
    private ListView dialogList;

    public HafDialogLayout(Context context) {
        super(context);
        init(context);
    }


    public HafDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here, so the child views exist before any setter runs; each cast
     * assumes the layout id refers to that widget type.
     */
    private void init(Context context) {
        // Inflate the view from the layout resource.
        View dialogContent = View.inflate(context, R.layout.haf_dialog_qixxit, null);
        addView(dialogContent);

        this.titleView = (HafTextView) findViewById(R.id.dialog_title);
        this.submitButton = (HafButton) findViewById(R.id.dialog_submit);
        this.cancelButton = (HafButton) findViewById(R.id.dialog_cancel);
        this.dialogList = (ListView) findViewById(R.id.dialog_list);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
