/*
 * Builds the HTML message dialog for a MessageDialog and stores it in that holder's dialog field.
 * When the holder has an extra URL, a WebView loads that URL with the converted message appended
 * as query string. Otherwise it renders the title and message as an HTML page, embedding the
 * holder's bitmap as a base64 PNG when one is present. A large progress bar sits below the web
 * view and is kept on the holder, where HtmlDialogWebClient hides it once the page finishes. The
 * negative button shows the given title, or a continue or back label chosen by continueMode.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The task that creates the actual HTML dialog.
 */
class HtmlDialogTask implements Runnable {
  final MessageDialog holder;
  final ActionListener connection;
  final String title;
  /**
   * Used only when title is null, to choose the continue label over the back label.
   */
  final boolean continueMode;
  final DialogInterface.OnClickListener negativeListener;
  final DialogInterface.OnCancelListener cancelListener;

  HtmlDialogTask(MessageDialog holder, ActionListener connection, String title, boolean continueMode, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
    this.holder = holder;
    this.connection = connection;
    this.title = title;
    this.continueMode = continueMode;
    this.negativeListener = negativeListener;
    this.cancelListener = cancelListener;
  }

  @Override
  public void run() {
    String fullTitle = this.holder.getDialogTitle();
    String text = this.holder.getMessage();
    BitmapLoader resource = this.holder.getTarget();
    String url = this.holder.getExtra();

    text = this.holder.convertNewlines(text);

    // set back command and action listener
    this.holder.addMenuItem(this.holder.backCommand);
    this.holder.setMenuListener(this.connection);

    // create layout
    LinearLayout layout = new LinearLayout(this.holder.talnolorContext.getApp());
    layout.setOrientation(LinearLayout.VERTICAL);

    WebView view = new WebView(this.holder.talnolorContext.getApp());

    if (url != null) {
      view.getSettings().setJavaScriptEnabled(true);
      // A non-empty message becomes the query string: URL x with text a=1 loads x?a=1, and an
      // empty message loads the URL as it is.
      view.loadUrl(url + (text.length() > 0 ? "?" + text : ""));
    } else {
      // draw HTML
      StringBuilder html = null;

      // set the image if present
      if (resource == null) {
        html = new StringBuilder("<html><head><title>").append(fullTitle).append("</title></head><body>").append(text).append("</body></html>");
      } else {

        try {
          Bitmap bitmap = resource.getBitmap();

          ByteArrayOutputStream pngdata = new ByteArrayOutputStream();
          // The quality value 100 has no effect for PNG, which is lossless.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngdata);
          byte[] buffer = new byte[pngdata.size()];

          buffer = pngdata.toByteArray();
          pngdata.close();

          html = new StringBuilder("<html><head><title>").append(fullTitle).append("</title></head><body>").append(text).append("<div align=center><img src=\"data:image/png;base64,").append(StringUtils.encodeBase64(buffer)).append("\" /></div></body></html>");
        } catch (IOException e) {
          // On an IOException anywhere in the try block, the page falls back to the title and text
          // without the image.
          html = new StringBuilder("<html><head><title>").append(fullTitle).append("</title></head><body>").append(text).append("</body></html>");
        }
      }

      view.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }

    layout.setGravity(Gravity.CENTER_HORIZONTAL);
    layout.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));

    // Kept on the holder so HtmlDialogWebClient.onPageFinished can hide it and clear the
    // reference.
    this.holder.progressBar = ViewFactory.createLargeProgressBar(this.holder.talnolorContext.getApp());
    layout.addView(this.holder.progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    // build dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(this.holder.talnolorContext.getApp());

    if (title == null) {
      builder.setNegativeButton(
          this.holder.talnolorContext.getContext().getResources().getString(this.continueMode ? R.string.haf_cmd_continue : R.string.haf_cmd_back),
          this.negativeListener);
    } else {
      builder.setNegativeButton(title, this.negativeListener);
    }
    this.holder.dialog = builder.setView(layout).create();
    this.holder.dialog.setTitle(fullTitle);

    this.holder.dialog.setOnCancelListener(this.cancelListener);
    // From here on, link clicks go through the holder's action map, or open in an external viewer
    // when the URL has no action.
    view.setWebViewClient(new HtmlDialogWebClient(this.holder));
    view.requestFocus();
  }
}
