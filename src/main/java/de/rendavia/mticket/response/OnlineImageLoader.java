/*
 * Background task that downloads one image URL, decodes it into a drawable sized for the target
 * view, and hands it to that view on the UI thread. When the view is set to resize and has been
 * measured, loadImage first reads only the image bounds to pick a sample size before the real
 * decode. The result, null after a failed download or a decode error, goes first to the view's
 * download listener, if any, and then into the view.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import de.talnolor.android.OnlineImageView;

public class OnlineImageLoader extends AsyncTask<String, Void, Drawable>
{
   final OnlineImageView imageView;
   private TalnolorContext context;

   // the token argument only serves to make this constructor reachable from outside
   public OnlineImageLoader(OnlineImageView onlineImageView, TalnolorContext provider, EmptyToken token)
   {
      this(onlineImageView, provider);
   }

   private OnlineImageLoader(OnlineImageView onlineImageView, TalnolorContext provider)
   {
      this.imageView = onlineImageView;
      this.context = provider;
   }

   @Override
   protected Drawable doInBackground(String[] params)
   {
      return loadImage(params);
   }

   @Override
   protected void onPostExecute(Drawable result)
   {
      deliverDrawable(result);
   }

   protected Drawable loadImage(String[] params)
   {
      BitmapFactory.Options mOptions;
      // Only the first parameter is used, so at least one URL must be passed.
      String m_sUrl = params[0];

      byte[] cached = null;
      TalnolorHttpClient request = new TalnolorHttpClient(this.context);
      try {
         cached = request.fetch(m_sUrl);
      } catch (RequestException ex) {
         Log.e("OnlineImageView", "Download of image failed", ex);
      }
      // This check comes before any decoding, so a cancelled task does no bitmap work.
      if ((isCancelled()) || (cached == null)) {
         return null;
      }
      Drawable mDrawable = null;
      try {
         mOptions = new BitmapFactory.Options();
         // Before layout the measured size is 0, which skips downsampling and decodes at full
         // size.
         int targetWidth = this.imageView.getMeasuredWidth();
         int targetHeight = this.imageView.getMeasuredHeight();

         if ((OnlineImageView.isResizeBitmap(this.imageView)) && (targetWidth > 0) && (targetHeight > 0)) {
            // This pass only reads the width and height without allocating pixels, so the sample
            // size can be chosen before the real decode.
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(cached, 0, cached.length, mOptions);

            mOptions.inSampleSize = TalnolorUtils.calculateInSampleSize(mOptions, targetWidth, targetHeight);
            mOptions.inJustDecodeBounds = false;
         }

         if (isCancelled())
         {
            return null;
         }
         Bitmap bm = BitmapFactory.decodeByteArray(cached, 0, cached.length, mOptions);
         mDrawable = new BitmapDrawable(this.context.getContext().getResources(), bm);
      }
      catch (Exception ex) {
         Log.e("OnlineImageView", "Error decoding image!", ex);
      }
      return mDrawable;
   }

   protected void deliverDrawable(Drawable result)
   {
      // The listener is called before setImageDrawable, so it sees the result before the view
      // shows it.
      super.onPostExecute(result);
      if (OnlineImageView.getDownloadCompleteListener(this.imageView) != null) {
         OnlineImageView.getDownloadCompleteListener(this.imageView).onDrawableLoaded(result);
      }
      this.imageView.setImageDrawable(result);
   }
}
