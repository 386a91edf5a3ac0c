/*
 * Builds the map flyout for a location's traffic page. While the page loads, a spinning loading
 * image is shown and the WebView is hidden. TrafficLayerChromeClient reverses this at full
 * progress, TrafficLayerWebViewClient answers authentication challenges and
 * CloseButtonClickListener closes the flyout. The view is built once in the constructor and
 * returned by getContentView.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;

import de.talnolor.android.qixxit.R;

import java.util.Locale;

/**
 * Flyout that shows the traffic layer web page for a location.
 */
public class TrafficLayerFlyout extends FlyoutContent {

	public TrafficLayerFlyout(TalnolorContext context,
			LocationItem content, MapDisplay owner) {
		super(context, content, owner);
		buildView();
	}

	private void buildView() {

		// Decoded only to read its size for the rotation pivot.
		Bitmap bmp = BitmapFactory.decodeResource(talnolorContext.getApp().getResources(), R.drawable.haf_prod_loading);
		// The pivot is given in pixels, so a 48 by 48 image spins around (24, 24).
		RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, bmp.getWidth()/2, bmp.getHeight()/2);
		animation.setDuration(2000);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		
		flyoutView = (ViewGroup) LayoutInflater.from(talnolorContext.getContext()).inflate(R.layout.haf_map_traffic_flyout, null);
		flyoutView.findViewById(R.id.haf_view_loading).startAnimation(animation);
		WebView webView = (WebView) flyoutView.findViewById(R.id.haf_view_web);
		webView.setVisibility(View.GONE);
		
		// The configured value is a format string that receives the location query; Locale.US
		// keeps the formatting independent of the device language.
		String url = String.format(Locale.US, talnolorContext.getConfig().getValue("TRAFFIC_LAYER_WEBVIEW"), content.getQuery());
		
		// Both clients are set before loadUrl so that the first callbacks of this load reach them.
		webView.setWebChromeClient(new TrafficLayerChromeClient(this, webView));
		webView.setWebViewClient(new TrafficLayerWebViewClient(this));
		webView.loadUrl(UrlBuilder.applyLanguage(talnolorContext, url));
		webView.setBackgroundColor(talnolorContext.getApp().getResources().getColor(R.color.haf_traffic_flyout_webview_background));
		
		flyoutView.findViewById(R.id.haf_button_close_station).setOnClickListener(new CloseButtonClickListener(this));
	}
	
	ViewGroup flyoutView;

	@Override
	public View getContentView() {
		return flyoutView;
	}

}
