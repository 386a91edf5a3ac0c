/*
 * Shows a waiting item on a ResponsePage while a Runnable does the search on a worker thread, and
 * lets the user abort it. setHost must come first, then startWait, which either asks for
 * confirmation in a dialog (answered through onResult) or calls startSearch at once. startSearch
 * swaps the host's commands and listener for an abort-only set and starts the worker. It also
 * starts a second thread running run(), which waits for the worker, handles an abort and restores
 * the host. The volatile state field is shared by the UI and both threads, and it decides how
 * createView draws the item and whether it can be dismissed.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

/**
 * Implements the item that is shown while a search runs in a background thread. Includes an abort command
 *
 */
public final class SearchScreen extends PageItem implements ActionListener, RequestHolder, BooleanIntListener, Runnable
{
    /**
     * Compared by identity in onAction, so only this instance triggers an abort.
     */
    private ActionItem abortCommand = new ActionItem(TalnolorTexts.getText("CMD_ABORT"), ActionItem.ACTION_POINTER_UP, 2);
    private Runnable action;
    private BaseScreenFragment target;
    private ResponsePage host;
    /**
     * Listener the host had before startSearch; non-abort commands are forwarded to it, and run
     * puts it back.
     */
    private ActionListener listener;
    private Runnable abortAction = null;
    /**
     * Host commands saved by startSearch and restored by run.
     */
    private Vector<ActionItem> savedCommands;
    //-1 idle, 0 asking for confirmation, 1 searching, 2 aborted
    private volatile int state;
    private Thread worker;
    private String waitText;
    private ConfirmDialog dialog;
    /**
     * Created anew for each search; calling cancel() on it is how an abort reaches the request,
     * and getRequest exposes it.
     */
    private TalnolorHttpClient progress = null;
    private boolean showAbort = true;
    private String destination;


    public SearchScreen(TalnolorContext context, BitmapLoader mainIcon, BitmapLoader subIcon, String mainText, String destination)
    {
        super(context, mainIcon, subIcon, mainText);
        this.destination = destination;
    }

    public SearchScreen(TalnolorContext context, BitmapLoader mainIcon, BitmapLoader subIcon, String mainText, boolean showCancel, String destination)
    {
        super(context, mainIcon, subIcon, mainText);
        this.showAbort = showCancel;
        this.destination = destination;
    }

    public void setHost(ResponsePage newHost)
    {
        host = newHost;
        // Resetting to idle makes the item draw normally on the new host.
        state = -1;
    }

    public void startWait(String searchText, Runnable runnable, BaseScreenFragment returnTarget, boolean showCancel)
    {
        action = runnable;
        showAbort = showCancel;
        target = returnTarget;
        //Hide the keyboard before showing the screen
        InputMethodManager imm = (InputMethodManager) context.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is only hidden when the manager
        // exists.
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(host.getContentView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // With asking enabled, the search waits for the dialog's answer in onResult; otherwise it
        // starts now and the host page is pushed.
        if (AbortableProgressDialog.isAskEnabled(context))
        {
            state = 0;
            dialog = new ConfirmDialog(context, this, TalnolorTexts.getText("AW_TITLE"), searchText,
                    0, TalnolorTexts.getText("CMD_YES"), TalnolorTexts.getText("CMD_NO"), true);
            context.getApp().pushDialog(dialog);
        } else
        {
            startSearch();
            context.getApp().pushPage(host, this.target, destination, 7);
        }
    }

    public void startSearch()
    {
        state = 1;
        host.setBusy(true);
        // The item text is kept so createView can put it back once the search ends.
        waitText = getText();
        // replaceCommands returns the old commands, which run restores after the worker finishes.
        savedCommands = host.replaceCommands(new Vector<ActionItem>()); //Veraltete Befehle unterdrücken!
        if (showAbort)
        {
            host.addMenuItem(abortCommand);
        }
        // From here every command on the host reaches onAction first.
        listener = host.replaceListener(this); //Abbruch-Ereignis überhand nehmen
        // Redrawing while state is 1 makes createView show the progress row.
        host.showItems(host.getItems());
        progress = new TalnolorHttpClient(context);
        worker = new Thread(action);
        worker.start();
        // The worker is started first so that the join in run waits for it; this thread then
        // restores the host.
        new Thread(this).start();
    }

    @Override
    public LinearLayout createView(int id)
    {
        // While searching, the item is rebuilt as a centered progress row with the search and wait
        // texts; in any other state it shows the saved text through the normal PageItem view.
        if (state == 1)
        {
            setStyle("TA_WAIT");
            contentLayout = null;
            LinearLayout row;
            viewId = id;
            rowLayout = new LinearLayout(context.getApp());
            rowLayout.setOrientation(LinearLayout.VERTICAL);
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rowLayout.setId(id);
            int background = getBackgroundRes();
            if (background != 0)
            {
                rowLayout.setBackgroundResource(background);
            }
            row = new LinearLayout(context.getApp());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(ViewFactory.createSmallProgressBar(context.getApp()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            //leading space separates the text from the progress bar
            row.addView(ViewFactory.createTextView(context.getApp(), " " + TalnolorTexts.getText("CR_SEARCH"), "BR", false, getTextColor(), 10), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.addView(ViewFactory.createTextView(context.getApp(), "...", "PR", false, getTextColor(), 10), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.addView(ViewFactory.createTextView(context.getApp(), context.getContext().getResources().getString(R.string.haf_aw_moment), "PR", false, getTextColor(), 10), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rowLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            arrowView = new ImageView(context.getApp());
            arrowView.setBackgroundResource(getArrowRes());
            if (isArrowVisible())
            {
                arrowView.setVisibility(View.VISIBLE);
            } else
            {
                arrowView.setVisibility(View.GONE);
            }

            int direction = LinearLayout.VERTICAL;
            LinearLayout components = new LinearLayout(context.getApp());
            components.setOrientation(direction);
            components.setGravity(isLeftAligned() ? Gravity.LEFT : Gravity.RIGHT);
            components.setId(id);

            redLineView = new ImageView(context.getApp());
            redLineView.setBackgroundResource(R.drawable.haf_linered);
            if (isRedLineVisible())
            {
                redLineView.setVisibility(View.VISIBLE);
            } else
            {
                redLineView.setVisibility(View.GONE);
            }

            // Index 0 puts the red line above the row; isFullWidth switches all three parts
            // between MATCH_PARENT and WRAP_CONTENT.
            components.addView(redLineView, 0, new LinearLayout.LayoutParams(isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            components.addView(rowLayout, new LinearLayout.LayoutParams(isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            components.addView(arrowView, new LinearLayout.LayoutParams((isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT), LinearLayout.LayoutParams.WRAP_CONTENT));
            contentLayout = components;

        } else
        {
            // waitText is null until the first startSearch, so before that the item text is left
            // alone.
            if ( waitText != null )
            {
                setText(waitText);
            }
            return super.createView(id);
        }
        return contentLayout;
    }

    @Override
    public void onAction(ActionItem command, BaseScreenFragment caller)
    {
        // Only the first abort acts: once state is 2, the command is removed and any later one
        // falls through to the saved listener.
        if ((state == 1) && (command == abortCommand))
        {
            state = 2;
            host.removeMenuItem(abortCommand);
            // Cancelling the request is the only signal sent to the worker here; run sees state 2
            // once the worker returns.
            progress.cancel();
        } else
        {
            listener.onAction(command, caller);
        }
    }

    public void setAbortAction(Runnable abortAct)
    {
        // The action is stored before abortCommand is dispatched so that run finds it; when no
        // search is running, the command goes to the saved listener instead.
        abortAction = abortAct;
        onAction(abortCommand, host);
    }

    @Override
    public boolean canDismiss()
    {
        boolean result = super.canDismiss();
        // A running search blocks dismissal whatever the superclass returns.
        if (state == 1)
        {
            result = false;
        }
        return result;
    }

    @Override
    public void run()
    {
        if (worker != null)
        {
            try
            {
                // Blocks this helper thread until the search runnable returns; an interrupt is
                // treated as an abort.
                worker.join();
            } catch (InterruptedException aborted)
            {
                state = 2;
                progress.cancel();
            }
        }
        // After an abort, a custom action set through setAbortAction replaces pushing the return
        // target.
        if (state == 2)
        {
            if (abortAction != null)
            {
                abortAction.run();
            } else
            {
                //Use generic behavior
                context.getApp().pushPage(target, null, destination, 9);
            }
        }

        //Wiederherstellung der Defaults
        state = -1;
        // Undoes startSearch in order: saved commands, previous listener, busy flag, then a redraw
        // that shows the normal item again because state is -1.
        host.replaceCommands(savedCommands);
        host.replaceListener(listener);
        host.setBusy(false);
        host.showItems(host.getItems());
    }

    @Override
    public void setMessage(String msg)
    {
        //Currently ignored
    }

    @Override
    public boolean isCancelled()
    {
        // True only after an abort, whether it came from the abort command or from an interrupted
        // join.
        return (state == 2);
    }

    @Override
    public void onResult(boolean clear, int index)
    {
        // A negative answer returns to the target page without searching; a positive one starts
        // the search and shows the host.
        if (!clear)
        {
            context.getApp().pushPage(target, null, destination, 9);
        } else
        {
            // The ask setting is switched off only when the dialog reports isCancelable.
            if (dialog.isCancelable())
            {
                //Don't ask again
                AbortableProgressDialog.setAskEnabled(context, false);
            }
            startSearch();
            context.getApp().pushPage(host, null, destination, 7);
        }
    }

    @Override
    public TalnolorHttpClient getRequest()
    {
        return progress;
    }
}
