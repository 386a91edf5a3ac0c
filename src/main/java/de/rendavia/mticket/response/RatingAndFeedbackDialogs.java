/*
 * Shows the app rating dialog and the feedback dialog. Its three rating buttons go to separate
 * listeners, and the neutral one opens the feedback dialog. postFeedbackResult lets a background
 * thread report a feedback result, which is then handled on the main thread.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

/**
 * Helper class which shows the rating and feedback dialogs.
 */
public class RatingAndFeedbackDialogs {

    /**
     * The field is static, so each construction replaces the context for every instance.
     * RatingYesListener reads it directly.
     */
    static TalnolorContext screen;

    public RatingAndFeedbackDialogs(TalnolorContext screen) {
        this.screen = screen;
    }

    /* shows the rating dialog */
    public void showRatingDialog() {
        // Each call builds and shows a new dialog, which uses the static context at the time of
        // the call.
        AlertDialog.Builder builder = new AlertDialog.Builder(screen.getContext());
        builder.setTitle(R.string.haf_rating_dialog_title);
        builder.setPositiveButton(R.string.haf_rating_dialog_yes, new RatingYesListener(this));
        builder.setNeutralButton(R.string.haf_rating_dialog_neutral, new RatingNeutralListener(this));
        builder.setNegativeButton(R.string.haf_rating_dialog_no, new RatingNoListener(this));
        builder.setView(LayoutInflater.from(screen.getContext()).inflate(R.layout.haf_rating_dialog, null));

        builder.create().show();
    }

    /* shows the dialog window for the feedback */
    public void showFeedbackDialog(boolean fromRating) {
        // fromRating is passed on to the close listener to mark whether this dialog was opened
        // from the rating dialog.
        final View view = LayoutInflater.from(screen.getContext()).inflate(R.layout.haf_feedback_dialog, null);
        final TextView mail = (TextView) view.findViewById(R.id.feedback_mail);
        final TextView title = (TextView) view.findViewById(R.id.feedback_title);
        final TextView description = (TextView) view.findViewById(R.id.feedback_description);

        final AlertDialog.Builder builder = new AlertDialog.Builder(screen.getContext());
        builder.setTitle(R.string.haf_feedback_dialog_title);
        // The positive button gets the mail, title and description views so it can read them when
        // clicked.
        builder.setPositiveButton(R.string.haf_feedback_dialog_yes,
                new FeedbackSubmitClickListener(this, mail, title, description));
        builder.setNegativeButton(R.string.haf_feedback_dialog_no,
                new CloseDialogClickListener(this, fromRating));
        builder.setView(view);

        builder.create().show();
    }

    final void postFeedbackResult(boolean resulted) {
        // This can be called from any thread, because FeedbackDialogResultRunnable is posted to
        // the main looper.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        mainThreadHandler.post(new FeedbackDialogResultRunnable(this, resulted));
    }

}
