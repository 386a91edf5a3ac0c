/*
 * Shows a progress dialog while a Runnable task runs on its own thread, and lets the user abort
 * it. The constructor builds the content views and posts a DialogBuilder to the UI thread, which
 * creates the dialog, adds the OK and abort menu items and sets state to 0. showScreen starts the
 * countdown and, when asking is disabled, applies OK at once. onAction moves state from 0 to 1 by
 * starting the task and a watcher thread, and from 1 to 2 on the cancel command, cancelling the
 * HTTP client. The watcher dismisses the dialog and reports only when it finds state 2.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

public final class AbortableProgressDialog extends AbstractDialogHolder implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, ActionListener, RequestHolder, Runnable {

    /**
     * OK and abort are the choices offered before the task starts; once it runs, cancelCommand
     * replaces both, with the same label as abort but a different action type.
     */
    ActionItem okCommand = new ActionItem(TalnolorTexts.getText("CMD_OK"), ActionItem.ACTION_OUTSIDE, 1);
    ActionItem abortCommand = new ActionItem(TalnolorTexts.getText("CMD_ABORT"), ActionItem.ACTION_CANCEL, 2);
    ActionItem cancelCommand = new ActionItem(TalnolorTexts.getText("CMD_ABORT"), ActionItem.ACTION_MOVE, 2);
    Vector pendingCommands = new Vector();
    /**
     * the main dialog.
     */
    protected CountdownDialog dialogBuilder;
    /**
     * 0 waits for the user's choice, 1 means the task is running, 2 means cancelled, which
     * isCancelled reports.
     */
    int state;
    /**
     * Set to -1 by the back button and -2 by the countdown button; run uses -2 to choose
     * okListener over the callback.
     */
    int result;
    String statusText;
    Vector messages;
    int progress = 0;
    private boolean cancellable = true;
    LinearLayout contentLayout = null;
    private ProgressBar progressBar = null;
    TextView titleView = null;
    TextView messageView = null;
    TextView detailView = null;
    TextView counterView = null;
    Toast toast = null;
    String message = "";
    Dialog dialog = null;

    /**
     * Created only when OK starts the task, so getRequest returns null before that.
     */
    private TalnolorHttpClient abortHandler = null;
    private Thread worker;
    String dialogTitle;
    private String waitText;
    private Runnable task;
    private IntCompleteListener callback;
    private int callbackId;

    private View.OnClickListener okListener;

    public AbortableProgressDialog(TalnolorContext provider, String message, Runnable task, IntCompleteListener callback, int callbackId) {
        this(provider, message, task, null, null, -1l, null, callback, callbackId);
    }

    public AbortableProgressDialog(final TalnolorContext provider, final String message, final Runnable task,
                                   final String timeoutText, final View.OnClickListener okListener, final long milliseconds, final String defaultButtonText, final IntCompleteListener callback,
                                   int callbackId) {
        super(provider);
        dialogTitle = provider.getContext().getResources().getString(R.string.haf_aw_moment);

        waitText = message + "\n\n" + TalnolorTexts.getText("AW_INTVERB");
        this.task = task;
        this.callback = callback;
        this.callbackId = callbackId;
        this.okListener = okListener;
        contentLayout = new LinearLayout(talnolorContext.getApp());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        titleView = createTextView();

        messageView = createTextView();

        // initialize main view and sub views
        progressBar = ViewFactory.createProgressBar(talnolorContext.getContext(),
                TalnolorUtils.getSdkVersion() > 3 ? android.R.attr.progressBarStyleLargeInverse : android.R.attr.progressBarStyleLarge);
        contentLayout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        detailView = createTextView();

        counterView = createTextView();

        // The dialog, menu items, message vector and state are set up later by the posted builder,
        // so getDialog and setTitle need it to have run.
        talnolorContext.getApp().runOnUiThread(new DialogBuilder(this, timeoutText, milliseconds, defaultButtonText, this, this));

    }

    private void updateUi() {
        talnolorContext.getApp().runOnUiThread(new ResponseUpdater(this));
    }

    @Override
    public void showScreen() {
        super.showScreen();
        updateUi();
        dialogBuilder.startCountdown();

        // A missing or "0" ask flag counts as disabled, so the task starts without waiting for a
        // tap.
        if (!isAskEnabled(talnolorContext)) {
            onAction(okCommand, this);
        }
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {

        if (state == 0) {

            // abortHandler is created before either thread starts, so getRequest and the cancel
            // path in run both see it. The second thread runs run(), which waits for the task.
            if (action == okCommand) {
                state = 1;
                removeMenuItem(okCommand);
                removeMenuItem(abortCommand);
                if (cancellable)
                    addMenuItem(cancelCommand);
                updateUi();

                abortHandler = new TalnolorHttpClient(talnolorContext);

                worker = new Thread(task);
                worker.start();
                new Thread(this).start();
            } else if (action == abortCommand) {
                // Aborting before the start reports completion without ever running the task.
                callback.onComplete(callbackId);
            }
        } else if (state == 1) {
            // The cancel command only acts while the task runs; in state 0 or 2 it is ignored, so
            // dismissing the dialog before OK changes nothing.
            if (action == cancelCommand) {
                state = 2;
                updateUi();
                abortHandler.cancel();
            }
        }
    }

    @Override
    public void setMessage(String s) {
        // DialogBuilder fills the vector with five null slots, so lastElement is null and any
        // non-null message is shown.
        if (messages.size() > 0) {
            if (!s.equals(messages.lastElement())) {

                talnolorContext.getApp().showMessage(s, false);
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return (state == 2);
    }

    /** Let's wait for the task to complete. */
    @Override
    public void run() {
        try {
            // Waits on the watcher thread for the task; an interrupt is treated like a cancel.
            worker.join();
        } catch (InterruptedException exc) {
            state = 2;
            abortHandler.cancel();
        }
        // A task that ends while state is still 1 leaves the dialog showing and fires no callback
        // here.
        if (state == 2) {
            if (dialog.isShowing())
                dialog.dismiss();

            // Only the countdown button (result -2) with an okListener goes there, with a null
            // view; the back button, a dialog cancel or an interrupt use the callback.
            if (okListener != null && result == -2) {
                okListener.onClick(null);
            } else {
                callback.onComplete(callbackId); // even the cancel goes through this callback
            }
        }
    }

    public static boolean isAskEnabled(TalnolorContext provider) {
        RecordStoreCache askStore = RecordStoreCache.open(provider, "ask");

        String flag = askStore.getString("ask");
        // Example: stored "1" gives true, while "0" or no entry gives false.
        return (flag != null && !flag.equals("0"));
    }

    public static void setAskEnabled(TalnolorContext provider, boolean flag) {
        RecordStoreCache askStore = RecordStoreCache.open(provider, "ask");

        askStore.putString("ask", (flag ? "1" : "0"));
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    /*
     * Implementation of DialogInterface.OnClickListener
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both dialog buttons and a dialog cancel route through cancelCommand, so they take effect
        // only in state 1.
        onAction(cancelCommand, this);
    }

    /*
     * Implementation of DialogInterface.OnCancelListener
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        onAction(cancelCommand, this);
    }

    private TextView createTextView() {
        TextView msg = ViewFactory.createTextView(talnolorContext.getContext(), null, null, true);
        msg.setTextColor(Color.WHITE);
        return msg;
    }

    @Override
    public void setTitle(String title) {
        // Needs the dialog that DialogBuilder creates on the UI thread.
        dialog.setTitle(title);
    }

    @Override
    public TalnolorHttpClient getRequest() {
        return abortHandler;
    }

}
