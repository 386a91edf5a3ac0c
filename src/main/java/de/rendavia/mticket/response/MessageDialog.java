/*
 * Holds the data of a message dialog and reports its closing. Static helpers render plain text as
 * linked HTML and show simple alert dialogs. The main constructor stores title, message, extra,
 * image target and callback, then hands an HtmlDialogTask to runOnUiThread; the task gets this
 * object in several roles and can read the data back through the getters. A button press or a
 * cancel both go through onAction with backCommand, which passes the stored resultCode to the
 * callback. linkify scans text for phone numbers and wraps them in tel links.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.Hashtable;
import java.util.Vector;

public class MessageDialog extends AbstractDialogHolder implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, ActionListener {
    AlertDialog dialog = null;
    ProgressBar progressBar = null;

    /**
     * Per-instance item; onAction matches it by reference, so only this object's own back item
     * triggers the callback.
     */
    protected final ActionItem backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);

    private String dialogTitle;
    private String message;

    private String extra;

    //ID passed to the callback when the dialog is closed
    private int resultCode;

    private BitmapLoader target;

    private IntCompleteListener callback;

    Hashtable<String, Runnable> actionMap;

    final String getDialogTitle() {
        return dialogTitle;
    }

    final String getMessage() {
        return message;
    }

    final String getExtra() {
        return extra;
    }

    final BitmapLoader getTarget() {
        return target;
    }

    /**
     * Paired by index with breakTags. "\r\n" must come before "\r" and "\n", so a CRLF pair
     * becomes one <br> and not two.
     */
    private static final String[] lineBreaks = {"\r\n", "\r", "\n", "\t"};
    private static final String[] breakTags = {"<br>", "<br>", "<br>", " "};

    /**
     * Replaces each break token, one token kind at a time, until none is left. For example,
     * "a\r\nb\tc" becomes "a<br>b c". A null argument throws at new String(s).
     */
    String convertNewlines(String s) {
        int count = Math.min(lineBreaks.length, breakTags.length);
        String result = new String(s);
        for (int i = 0; i < count; i++) {
            for (int pos; (pos = result.indexOf(lineBreaks[i])) >= 0; ) {
                // When the token ends the string, the tail is the empty string instead of a
                // substring past the end.
                result = result.substring(0, pos) + breakTags[i]
                        + (pos + lineBreaks[i].length() < result.length()
                        ? result.substring(pos + lineBreaks[i].length()) : "");
            }
        }
        return result;
    }

    public MessageDialog(TalnolorContext mainScreen, String title, String message, String content,
                         String extra, BitmapLoader target, boolean checkOnline, IntCompleteListener callback,
                         int id) {
        super(mainScreen);
        this.callback = callback;
        this.resultCode = id;

        dialogTitle = title;
        this.message = message;
        this.target = target;
        this.extra = extra;

        // All fields are assigned before the task is created, so the task can read them through
        // the getters.
        Runnable runnable = new HtmlDialogTask(this, this, content, checkOnline, this, this);
        talnolorContext.getApp().runOnUiThread(runnable);
    }

    public MessageDialog(TalnolorContext mainScreen, String title, String message,
                         String extra, BitmapLoader target, boolean checkOnline, IntCompleteListener callback,
                         int id) {
        this(mainScreen, title, message, null, null, null, false, callback, id);
    }

    public MessageDialog(TalnolorContext mainScreen, String title, String message, IntCompleteListener callback, int id) {
        this(mainScreen, title, message, null, null, false, callback, id);
    }

    public MessageDialog(TalnolorContext mainScreen, String title, String message,
                         String extra, IntCompleteListener callback, int id) {
        this(mainScreen, title, message, extra, null, false, callback, id);
    }

    public MessageDialog(TalnolorContext mainScreen, String title, String message,
                         BitmapLoader target, IntCompleteListener callback, int id) {
        this(mainScreen, title, message, null, target, false, callback, id);
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }


    @Override
    public void onAction(ActionItem item, BaseScreenFragment originAction) {
        // A null callback makes closing the dialog do nothing further.
        if (item == backCommand) {
            if (this.callback != null)
                this.callback.onComplete(this.resultCode);
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Buttons and cancel share one path, so the callback gets the same resultCode whichever
        // way the dialog closes.
        onAction(backCommand, this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onAction(backCommand, this);
    }

    public static boolean isLinkable(PageItem item) {
        // Always returns false, whatever the item.
        return false;
    }

    public static Vector<PageItem> createLinks(TalnolorContext mainScreen,
                                                String message) {
        return linkify(mainScreen, message, false);
    }

    /**
     * Returns an empty vector for null or blank HTML input, or else one linkable PageItem that
     * holds the whole text. Plain text first goes through newlinesToBr and so must not be null.
     * Only positions that start with '+' or '0' are tested as phone numbers; any other character
     * moves the scan on by one, and whitespace is skipped after each step.
     */
    public static Vector<PageItem> linkify(TalnolorContext mainScreen,
                                            String message, boolean isHtml) {
        Vector<PageItem> vec = new Vector<PageItem>();
        String linked = isHtml ? message : newlinesToBr(message);
        if (linked != null && linked.trim().length() > 0) {
            int off = 0;
            off = skipWhitespace(linked, off);
            while (off < linked.length()) {
                if (linked.startsWith("+", off) || linked.startsWith("0", off)) {
                    if (isPhoneNumberAt(linked, off)) {
                        int pnOff = findNumberEnd(linked, off);
                        String phone = linked.substring(off, pnOff);
                        String link = telLink(phone);
                        linked = (off > 0 ? linked.substring(0, off) : "")
                                + link + (pnOff < linked.length() ? linked.substring(pnOff) : "");
                        // Moves off past the inserted anchor: off + link length. For example, a
                        // ten-character number at offset 4 gives a 39-character link, so scanning
                        // resumes at 43 and the number inside the link is not matched again.
                        off = link.length() - phone.length() + pnOff;
                    } else {
                        off++;
                    }
                } else {
                    off++;
                }
                off = skipWhitespace(linked, off);
            }

            PageItem item = new PageItem(mainScreen, linked);
            item.setLinkable(true);
            item.setTag("no select");
            item.setStyle("TA_WEBVIEW");
            vec.add(item);
        }
        return vec;
    }

    /**
     * A word ends at whitespace, at a control character (anything up to ' ') or at '<', so markup
     * such as <br> ends a number.
     */
    private static int findWordEnd(String message, int pos) {
        int off = pos;
        while (off < message.length() && (message.charAt(off) > ' ')
                && (message.charAt(off) != '<')) {
            off++;
        }
        return off;
    }

    private static int skipWhitespace(String message, int pos) {
        int off = pos;
        while (off < message.length() && message.charAt(off) <= ' ') {
            off++;
        }
        return off;
    }

    /**
     * Starts at the end of the first word, then keeps crossing one stop character as long as the
     * next character is a digit, or is a separator with a digit one or two places after it. "030 -
     * 1234 x" therefore runs through "030 - 1234". The result is then trimmed at an unbalanced
     * bracket, and after that at the first comma, or if there is none, at the first period.
     */
    private static int findNumberEnd(String message, int pos) {
        String accepted = "- /()*";
        int off = findWordEnd(message, pos);
        if (off != message.length() - 1) {
            while ((off < message.length() - 1)
                    && (Character.isDigit(message.charAt(off + 1)) || (accepted
                    .indexOf(message.charAt(off + 1)) != -1))
                    && (!(accepted.indexOf(message.charAt(off + 1)) != -1)
                    || !(off + 2 < message.length()) || Character
                    .isDigit(message.charAt(off + 2)) || !(off + 3 < message
                    .length()) || Character.isDigit(message.charAt(off + 3)))) {
                off++;
                off = findWordEnd(message, off);
            }


            if ((message.substring(pos, off).indexOf('(') != -1)
                    && (message.substring(pos, off).indexOf(')') == -1))
                off = message.substring(pos, off).indexOf('(') + pos;
            else if ((message.substring(pos, off).indexOf('(') == -1)
                    && (message.substring(pos, off).indexOf(')') != -1))
                off = message.substring(pos, off).indexOf(')') + pos;

            // Trailing punctuation counts as part of a word, so "0301234567, more" first ends
            // after the comma and is then cut back to "0301234567".
            if ((message.substring(pos, off).indexOf(',') != -1))
                off = message.substring(pos, off).indexOf(',') + pos;
            else if ((message.substring(pos, off).indexOf('.') != -1))
                off = message.substring(pos, off).indexOf('.') + pos;

        }
        return off;
    }

    private static boolean isPhoneNumberAt(String message, int pos) {
        // A start right after a digit is rejected, so the scan never begins in the middle of a
        // longer number.
        if (pos == 0 || !Character.isDigit(message.charAt(pos - 1))) {
            String accepted = "- /()*";
            int phoneNumberEnd = findNumberEnd(message, pos);
            int digits = 0;
            String number = message.substring(pos, phoneNumberEnd);

            boolean phone = true;
            for (int i = 0; phone && i < number.length(); i++) {
                if (Character.isDigit(number.charAt(i))) {
                    digits++;
                } else if (accepted.indexOf(number.charAt(i)) != -1
                        || (number.charAt(i)) == '+') {
                    // '+' is allowed only first and '*' only last; any other separator within the
                    // first three characters rejects the match. So "+49 30 1234567" passes and "0
                    // 301234567" fails.
                    if (((number.charAt(i)) == '+' && i != 0)
                            || ((number.charAt(i)) == '*'
                            && i != number.length() - 1))
                        phone = false;
                    else if (i < 3 && !Character.isDigit(number.charAt(i))
                            && (number.charAt(i)) != '+')
                        phone = false;
                } else {
                    phone = false;
                }
            }
            // At least six digits are required, so "030 12" is not linked.
            return (digits >= 6) && phone;
        }
        return false;
    }

    private static String telLink(String phone) {
        // The number goes into the href and the link text as it is, spaces and separators
        // included.
        return "<a href='tel:" + phone + "'>" + phone + "</a>";
    }

    private static String newlinesToBr(String text) {
        // The regex tries "\r\n" first, so CRLF gives one <br>. Unlike convertNewlines, tabs also
        // become <br> here.
        return text.replaceAll("\r\n|\r|\n|\t", "<br>");
    }

    public static PageItem getFirstLink(TalnolorContext mainScreen,
                                         String message) {
        return getFirstLinkOrNull(mainScreen, message, false);
    }

    public static PageItem getFirstLinkOrNull(TalnolorContext mainScreen,
                                               String message, boolean checkOnline) {
        Vector<PageItem> listItems = createLinks(mainScreen, message);
        // Null when the message is blank, since createLinks then returns an empty vector.
        return listItems == null || listItems.size() == 0 ? null
                : listItems.elementAt(0);
    }

    public void setAction(String link, Runnable action) {
        // The map is created on the first call. Putting the same link again replaces its action,
        // and Hashtable throws on a null link or action.
        if (actionMap == null)
            actionMap = new Hashtable<String, Runnable>();
        actionMap.put(link, action);
    }

    public static void showMessageById(Context context, int titleId,
                                       int messageId, int buttonText) {
        // Resolves the three resource ids to strings, then shows the dialog.
        showMessageDialog(context, context.getString(titleId),
                context.getString(messageId), context.getString(buttonText));
    }

    public static void showMessageDialog(Context context, String title,
                                         String message, String buttonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView tv = (TextView) inflater
                .inflate(R.layout.haf_dlg_simple_msg, null);
        tv.setMovementMethod(new ScrollingMovementMethod());
        // The message is read as HTML, and the scrolling movement method lets long text scroll
        // inside the view.
        tv.setText(Html.fromHtml(message));

        builder.setTitle(title).setCancelable(true).setView(tv)
                .setPositiveButton(buttonText, new MessageDialogDismissListener());
        AlertDialog alertDialog = builder.create();
        // Call from the UI thread, as Android requires for showing dialogs.
        alertDialog.show();
    }

}
