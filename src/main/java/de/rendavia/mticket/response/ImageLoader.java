/*
 * A single shared instance, made with the context of the first getInstance call, fetches the image
 * bytes on a background thread and decodes them into a bitmap drawable. In onPostExecute, on the
 * UI thread, the result becomes the view's left compound drawable.
 */
package de.rendavia.mticket.response;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.TextView;

/**
 * Loads online images in the background and shows them as the left drawable of a text view.
 */
final class ImageLoader {
    private static ImageLoader instance;

    private final TalnolorContext context;

    private ImageLoader(TalnolorContext context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls make only one instance; a context passed to any later
     * call is ignored.
     */
    static synchronized ImageLoader getInstance(TalnolorContext context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * A failed download leaves the view as it is.
     */
    void loadInto(final String url, final TextView view) {
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                // Any exception in the fetch or the decode becomes a null result, which
                // onPostExecute skips.
                try {
                    byte[] data = new TalnolorHttpClient(context).fetch(url);
                    return new BitmapDrawable(view.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable image) {
                if (image != null) {
                    // The image fills only the left slot; the top, right and bottom drawables are
                    // set to null.
                    view.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
                }
            }
        }.execute();
    }
}
