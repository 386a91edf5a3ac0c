package de.rendavia.mticket.response;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Helper class to pick an image from the gallery.
 */
public class GalleryImagePicker implements ActivityResultListener {
    /**
     * The feedback callback during image selection.
     */
    private FeedbackListener callback;

    /**
     * This app context.
     */
    private TalnolorContext host;

    /**
     * Screen density.
     */
    private float density;

    /**
     * Density is read once. Pixel targets are 250 and 100 times density, for example 500 and 200
     * px at density 2.
     */
    public GalleryImagePicker(TalnolorContext host, FeedbackListener callback) {
        this.callback = callback;
        this.host = host;
        density = this.host.getApp().getResources().getDisplayMetrics().density;
    }

    public void openGallery() {
        try {
            // Registered before the picker starts so that the result reaches onActivityResult.
            host.getApp().addActivityResultListener(this);
            // Open the built-in Pictures gallery to select an image.
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Check if the intent can be handled to prevent crashing the app.
            if (host
                    .getApp()
                    .getPackageManager()
                    .resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                // No app can handle the pick intent, so an error is reported instead of starting
                // the activity.
                host.getApp().removeActivityResultListener(this);
                callback.onPictureError();
            } else {
                // This request code must match the check in onActivityResult.
                host.getApp().startActivityForResult(i, 99);
            }
        } catch (Exception e) {
            host.getApp().removeActivityResultListener(this);
            callback.onPictureError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // After a successful pick operation, decode the picture to be used in the app.
                    // Google Photos content is decoded directly from its stream
                    Uri selectedImage = data.getData();
                    Bitmap bmp;
                    // A stream from this source is decoded at full size, without subsampling.
                    if (selectedImage.toString()
                            .startsWith("content://com.google.android.apps.photos.content")) {
                        InputStream stream = host.getApp().getContentResolver()
                                .openInputStream(selectedImage);
                        bmp = BitmapFactory.decodeStream(stream);
                        stream.close();
                    }
                    // Handle other apps normally, like a file picker or a normal gallery
                    else {
                        // Other sources are resolved to a file path so the file can be decoded
                        // twice: bounds first, then subsampled.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = host.getApp().getContentResolver()
                                .query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Just get the image bounds first
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picturePath, options);
                        // Sampling aims at the main image size. The thumbnail is scaled later from
                        // the same bitmap.
                        options.inSampleSize = calculateSampleSize(options,
                                (int) (250 * density));
                        options.inJustDecodeBounds = false;
                        bmp = BitmapFactory.decodeFile(picturePath, options);
                    }

                    String encodedMainImage = encodeScaledJpeg((int) (250 * density), bmp);
                    String encodedThumbImage = encodeScaledJpeg((int) (100 * density), bmp);

                    // Release the source bitmap
                    bmp.recycle();

                    callback.onPictureSelected(encodedMainImage, encodedThumbImage);

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onPictureError();
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                // A cancel is silent. Any other result that is not OK counts as an error.
                callback.onPictureError();
            }
        }
        // Removed after every result, whatever its request code.
        host.getApp().removeActivityResultListener(this);
    }

    /**
     * Calculates the down scale factor by the given original size to the target size.
     *
     * @param options    bitmap options
     * @param imageWidth target size
     *
     * @return a sample size
     */
    private int calculateSampleSize(BitmapFactory.Options options, int imageWidth) {
        // Computes sample size relative to the longer side
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Ratio of the longer side to the target, rounded. For example, 4000x3000 at a target of
        // 500 gives 8, so about 500x375 is decoded. A ratio of 1.4 rounds to 1 and does no
        // subsampling.
        if (height > imageWidth || width > imageWidth) {
            if (height > width) {
                inSampleSize = Math.round((float) height / (float) imageWidth);
            } else {
                inSampleSize = Math.round((float) width / (float) imageWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * Scales the bitmap down to the given size, keeping its aspect ratio, and encodes it as JPEG.
     *
     * @param reqSize target size of the longer side
     * @param bitmap  the bitmap
     *
     * @return the encoded image
     */
    private String encodeScaledJpeg(int reqSize, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());

        Bitmap scaled = null;
        // The longer side becomes reqSize and the other side scales in proportion, so 1000x500 at
        // 250 gives 250x125. Images already within reqSize are encoded unchanged.
        if (max > reqSize) {
            int scaledWidth = width == max ? reqSize : width * reqSize / height;
            int scaledHeight = height != max ? height * reqSize / width : reqSize;
            scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            bitmap = scaled;
        }

        // JPEG at quality 90, then Base64. Only the scaled copy is recycled here, and the caller
        // recycles the source.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        String encodedImage = StringUtils.toBase64(baos.toByteArray());
        if (scaled != null) {
            scaled.recycle();
        }
        return encodedImage;
    }
}
