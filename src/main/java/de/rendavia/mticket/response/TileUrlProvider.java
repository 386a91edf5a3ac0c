/*
 * Builds tile URLs for one TrafficLayer by using its layer key as a format pattern.
 */
package de.rendavia.mticket.response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

class TileUrlProvider extends UrlTileSource {

   final MapPresenter owner;
   final TrafficLayer source;

   TileUrlProvider(MapPresenter owner, int tileWidth, int tileHeight, TrafficLayer source) {
      super(tileWidth, tileHeight);
      this.owner = owner;
      this.source = source;
   }

   @Override
   public URL getTileUrl(int x, int y, int d) {
      // random server letter between 'a' and 'd'
      int m = (int)(Math.random() * 4.0D) + 97;
      // Math.random() times 4 truncates to 0..3, so adding 97 gives a to d; for example, 0.6 gives
      // 2.4, then 2, then 'c'. The pattern takes the letter, d, x, y, density factor and timestamp
      // in that order.
      String url = String.format(Locale.US, this.source.getLayerKey(), new Object[]{Character.valueOf((char)m), Integer.valueOf(d), Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(this.source.getDensityFactor()), this.source.getLastTimestamp()});

      URL s = null;
      // A malformed result makes the method return null instead of throwing.
      try {
         s = new URL(url);
      } catch (MalformedURLException e) {
         ;
      }
      return s;
   }
}
