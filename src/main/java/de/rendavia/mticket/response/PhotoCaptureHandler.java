package de.rendavia.mticket.response;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Helper-Class for capturing a photo using the integrated camera app
 * and reading the encoded photo data from the result
 */
public class PhotoCaptureHandler implements ActivityResultListener {

    /**
     * Callback receiving the captured photo or the failure
     */
    private FeedbackListener callback;

    /**
     * Reference to current context
     */
    private TalnolorContext host;

    /**
     * Density of current context's resolution
     */
    private float density;

    /**
     * Create PhotoCaptureHandler for use with given Screen+Callback
     */
    public PhotoCaptureHandler(TalnolorContext host,
                               FeedbackListener callback) {
        this.callback = callback;
        this.host = host;
        // Density is read once here. Every pixel target below (250 and 100) is multiplied by it,
        // so 250 at density 2 means 500 px.
        this.density = this.host.getApp().getResources().getDisplayMetrics().density;
    }

    /**
     * Launch the camera app and register as ActivityResultListener
     */
    public void launchCamera() {
        try {
            // Registered before launching so that the result for request code 99 reaches
            // onActivityResult, which unregisters for any request code.
            host.getApp().addActivityResultListener(this);
            File photoFile = this.getPhotoFile();
            if (photoFile == null) {
                host.getApp().removeActivityResultListener(this);
                callback.onPictureError();
            } else {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full photo to this file instead of returning it in the
                // result intent. onActivityResult rebuilds the same path to read it.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // If no activity can handle the capture intent, the error is reported without
                // starting anything.
                if(host.getApp().getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) == null){
                    host.getApp().removeActivityResultListener(this);
                    callback.onPictureError();
                } else {
                    // 99 must match the request code checked in onActivityResult.
                    host.getApp().startActivityForResult(captureIntent, 99);
                }				
            }

        } catch (Exception e) {
            // For some reason the camera intent did not succeed. Just tell
            // the user and ignore
            host.getApp().removeActivityResultListener(this);
            callback.onPictureError();
        }
    }

    /**
     * Returns File descriptor for storing photo
     */
    private File getPhotoFile() {
        File photoFile = null;
        // Photo is directly returned as file and not available to normal
        // ActivityResults, so handle storage on our own...
        String state = Environment.getExternalStorageState();
        // Returns null when external storage is not mounted, and launchCamera reports that as an
        // error.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            // The name is fixed, so each capture overwrites the last one and launch and result
            // resolve to the same file.
            photoFile = new File(dir, "tmpphoto.jpg");
        }
        return photoFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                // read image file and encode it as string
                try {
                    // A null file makes the decode below throw, and the catch reports it as an
                    // error.
                    File photoFile = this.getPhotoFile();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, so the sample size is chosen
                    // before any pixels are allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                    // Example: at density 2 the target is 500 px, and a 4000x3000 photo gets
                    // round(4000/500) = 8, which decodes to about 500x375.
                    options.inSampleSize = calculateInSampleSize(options, (int) (250 * density));
                    options.inJustDecodeBounds = false;
                    Bitmap photoBmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                    ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
                    // The orientation may be recorded in EXIF rather than in the pixels. Rotating
                    // here makes both encodings upright. Other orientation values leave the bitmap
                    // unchanged.
                    switch (exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            photoBmp = rotateBitmap(photoBmp, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            photoBmp = rotateBitmap(photoBmp, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            photoBmp = rotateBitmap(photoBmp, 270);
                            break;
                    }
                    // The thumbnail is scaled from the same bitmap, so the recycle must come after
                    // both encodings.
                    String photoString = encodeBitmap((int) (250 * this.density), photoBmp);
                    String photoThumbnailString = encodeBitmap((int) (100 * this.density), photoBmp);
                    photoBmp.recycle();
                    callback.onPictureSelected(photoString, photoThumbnailString);
                } catch (Exception e) {
                    // For some reason the camera intent did not succeed. Just
                    // tell the user and ignore
                    callback.onPictureError();
                }

            } else if (resultCode != Activity.RESULT_CANCELED) {
                // For some reason the camera intent did not succeed. Just tell
                // the user and ignore
                callback.onPictureError();
            }
            File usedPhotoFile = this.getPhotoFile();
            if (usedPhotoFile != null) {
                usedPhotoFile.delete();
            }
        }
        // Always unregister listener
        host.getApp().removeActivityResultListener(this);
    }

    /**
     * Rotate a Bitmap to the specified angle
     */
    private Bitmap rotateBitmap(Bitmap source, int angle) {
        Bitmap res;
        Matrix m = new Matrix();
        // Rotating around the centre moves the bounds away from the origin. mapRect gives the
        // rotated bounds, and translating by -left and -top brings them back to 0,0. At 90 or 270
        // degrees width and height swap, so 500x375 becomes 375x500.
        m.setRotate(angle, source.getWidth() / 2, source.getHeight() / 2);
        RectF r = new RectF(0, 0, source.getWidth(), source.getHeight());
        m.mapRect(r);
        if (r.left > 0) {
            m.postTranslate(-r.left, 0);
        } else if (r.left < 0) {
            m.postTranslate(-r.left, 0);
        }
        if (r.top > 0) {
            m.postTranslate(0, -r.top);
        } else if (r.top < 0) {
            m.postTranslate(0, -r.top);
        }
        // The output is RGB_565, so alpha is dropped. The source is recycled, so callers must use
        // only the returned bitmap.
        res = Bitmap.createBitmap((int) r.width(), (int) r.height(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(res);
        c.drawBitmap(source, m, new Paint());
        source.recycle();
        return res;
    }

    /**
     * Calculate the right zoom factor for photo decoding with BitmapFactory
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqSize) {
        int res = 1;
        // Read height+width, calculate adequate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        // The longer side decides the factor. Images already within reqSize keep 1 and are never
        // upscaled.
        if (height > reqSize || width > reqSize) {
            if (height > width) {
                res = Math.round((float) height / (float) reqSize);
            } else {
                res = Math.round((float) width / (float) reqSize);
            }
        }
        // Return result
        return res;
    }

    /**
     * Scale a bitmap to fit within a maximum bounding box and encode it as
     * String
     */
    private String encodeBitmap(int maxSize, Bitmap photo) {
        String res = "";
        Bitmap scaledPhoto = null;
        // Scale bitmap if needed
        int width = photo.getWidth();
        int height = photo.getHeight();
        int max = Math.max(photo.getWidth(), photo.getHeight());
        if (max > maxSize) {
            // The longer side becomes maxSize and the other keeps the ratio, truncated: 500x375 at
            // 200 gives 200x150. A square image gives maxSize on both sides.
            scaledPhoto = Bitmap.createScaledBitmap(photo, width == max ? maxSize : width * maxSize / height,
                    height != max ? height * maxSize / width : maxSize, true);
            photo = scaledPhoto;
        }
        // Encode bitmap
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The JPEG is written at quality 90, and its bytes are what StringUtils.encode receives.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        res = StringUtils.encode(bos.toByteArray());
        // Free memory
        if (scaledPhoto != null) {
            // Only the scaled copy is recycled here. The input bitmap belongs to the caller.
            scaledPhoto.recycle();
        }
        // Return result
        return res;
    }
}
