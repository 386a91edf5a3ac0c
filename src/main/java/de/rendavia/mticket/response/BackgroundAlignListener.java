/*
 * One-shot layout listener that changes the side margins of a view with a tiled bitmap background
 * so its width can become a whole number of tiles. It copies the same margins onto a content view.
 * Afterwards it always hands the layout event on to an optional next listener.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class BackgroundAlignListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final View contentView;
  final View backgroundView;
  final View target;
  final ViewTreeObserver.OnGlobalLayoutListener nextListener;

  BackgroundAlignListener(View target, View background, View content, ViewTreeObserver.OnGlobalLayoutListener next) {
    this.target = target;
    backgroundView = background;
    contentView = content;
    nextListener = next;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onGlobalLayout() {
    if (TalnolorUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      // Removing first means the margin change, which causes another layout pass, cannot run this
      // method again; removeOnGlobalLayoutListener exists from API 16, and older versions need the
      // deprecated name.
      target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    } else {
      target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
    if (target.getWidth() > 0 && backgroundView.getBackground() != null) {
      if (backgroundView.getBackground() instanceof BitmapDrawable &&
          backgroundView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams &&
          contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
        Bitmap bitmap = ((BitmapDrawable)backgroundView.getBackground()).getBitmap();
        if (bitmap != null) {
          // Align the tiled background so that no partial tile is left at the edges
          int bitmapWidth = bitmap.getWidth();
          // Example: a width of 1000 with a 64-pixel tile leaves 1000 % 64 = 40 pixels.
          int totalOverlap = backgroundView.getWidth() % bitmapWidth;
          if (totalOverlap > 0) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)backgroundView.getLayoutParams();
            ViewGroup.MarginLayoutParams marginForMask = (ViewGroup.MarginLayoutParams)contentView.getLayoutParams();
            // Either shrink the margins by the missing part of a tile or grow them by the leftover part
            totalOverlap = bitmapWidth - totalOverlap;
            if (margin.leftMargin + margin.rightMargin >= totalOverlap) {
              margin.leftMargin -= totalOverlap / 2;
              margin.rightMargin -= totalOverlap - totalOverlap / 2;
            } else {
              // Otherwise the margins grow by the 40 leftover pixels, 20 per side, so the width
              // can drop to 960 = 15 tiles.
              margin.leftMargin += backgroundView.getWidth() % bitmapWidth / 2;
              margin.rightMargin += backgroundView.getWidth() % bitmapWidth - backgroundView.getWidth() % bitmapWidth / 2;
            }
            backgroundView.setLayoutParams(margin);
            // Make sure the content view matches the new layout
            marginForMask.leftMargin = margin.leftMargin;
            marginForMask.rightMargin = margin.rightMargin;
            contentView.setLayoutParams(marginForMask);
          }
        }
      }
    }
    // Runs whether or not any margin changed, including when the view has no width yet or no
    // bitmap background.
    if (nextListener != null) {
      nextListener.onGlobalLayout();
    }
  }
}
