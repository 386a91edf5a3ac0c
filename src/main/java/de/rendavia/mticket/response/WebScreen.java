/*
 * Fragment screen that shows a URL or inline HTML in a WebView, with an optional title bar and
 * reload button and a progress bar laid over the bottom. The constructor builds the whole view
 * tree and attaches ProgressChromeClient and WebNavigationClient; the first showScreen calls
 * reload, which loads url or else pageData. Back either runs a logout script in the page or
 * returns to the parent screen, and getUserAgent caches the platform user agent through
 * UserAgentLoader.
 */
package de.rendavia.mticket.response;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

public class WebScreen extends BaseScreenFragment implements ActionListener {
	/**
	 * Platform default user agent shared by all instances; null until UserAgentLoader has run on
	 * the main thread.
	 */
	static String userAgent =null;
	/**
	 * When set, back sends the page to a logout link instead of leaving, and WebNavigationClient
	 * uses it as the prefix that returns to the parent.
	 */
	private String logoutUrl;
	private ActionItem backCommand      = new ActionItem(
	        TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE,
	        1);
	private FrameLayout container;

	protected WebView webView;

	BaseScreenFragment parentScreen;
	/**
	 * Makes the content load only on the first showScreen; coming back to the screen keeps the
	 * current page.
	 */
	private boolean firstShow           = true;
	/**
	 * Start URL; WebNavigationClient compares link hosts against it.
	 */
	String url;
	public WebScreen(TalnolorContext context,
			BaseScreenFragment parentScreen, String url, String caption,
			boolean withReload, String userAgent, boolean bConcatUrls, String logout) {
		super(context);

		this.parentScreen = parentScreen;
		this.url = url;
		this.logoutUrl = logout;
		// The menu controller adds its items to this screen and handles every command not handled
		// in onAction.
		controller = new MainMenu(talnolorContext);
		addMenuItem(backCommand);
		controller.buildMenu(this);
		setMenuListener(this);

		container = new FrameLayout(context.getApp());
		FrameLayout.LayoutParams contLp =
		        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(contLp);

		LinearLayout webLayout = new LinearLayout(context.getApp());
		webLayout.setOrientation(LinearLayout.VERTICAL);

		// The title bar exists only when there is a caption or a reload button.
		if (!TextUtils.isEmpty(caption) || withReload) {
			LinearLayout titleLayout = new LinearLayout(context.getApp());
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams;
			titleLayout.setBackgroundResource(R.drawable.haf_title);
			// die Elemente mittig anordnen
			titleLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
			if (!TextUtils.isEmpty(caption)) {
				TextView titleText = new TextView(context.getApp());
				titleText.setText(caption);
				titleText.setGravity(android.view.Gravity.CENTER_VERTICAL
						| android.view.Gravity.LEFT);
				titleText.setTextColor(Color.WHITE);
				titleText.setTypeface(Typeface.DEFAULT_BOLD);
				// Weight 1 lets the caption take the remaining width, which pushes the reload
				// button to the right edge.
				layoutParams = new LinearLayout.LayoutParams(0,
		                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				layoutParams.setMargins(1, 0, 1, 0);
				titleLayout.addView(titleText, layoutParams);
			}

			if (withReload) {
				ImageButton reloadButton = new ImageButton(context.getApp());
		        BitmapLoader refreshIcon =
		                new BitmapLoader(context, "haf_options", "REFRESH");
		        reloadButton.setImageBitmap(refreshIcon.getBitmap());
				reloadButton.getBackground().setColorFilter(Color.RED,
						PorterDuff.Mode.MULTIPLY);
				reloadButton.setOnClickListener(new RefreshClickListener(this));
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0);
				layoutParams.setMargins(1, 0, 1, 0);
				titleLayout.addView(reloadButton, layoutParams);
			}

			layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0);

			webLayout.addView(titleLayout, layoutParams);
		}

		webView = new WebView(context.getApp());
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		// This is the constructor parameter, which shadows the static field; it is appended to the
		// platform's own agent after a semicolon rather than replacing it.
		if (userAgent != null) {
			String orgUserAgent = settings.getUserAgentString();
			settings.setUserAgentString(orgUserAgent + ";" + userAgent);
        }
		settings.setJavaScriptEnabled(true);

		    // Clears the cache including disk files, so each new screen starts without cached
		    // content.
		    webView.clearCache(true);

			webView.setWebChromeClient(new ProgressChromeClient(this));

			// bConcatUrls becomes allowExternal: when true, links to other hosts open in an
			// external app.
			webView.setWebViewClient(new WebNavigationClient(this, logout, bConcatUrls));

		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);

		webLayout.addView(webView, linParams);

		FrameLayout.LayoutParams fraLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		container.addView(webLayout, fraLayout);
		progressBar = ViewFactory.createHorizontalProgressBar(
				context.getApp());
		FrameLayout.LayoutParams progLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The FrameLayout stacks its children, so the progress bar sits over the bottom edge of
		// the web content.
		progLayout.gravity = android.view.Gravity.BOTTOM;
		container.addView(progressBar, progLayout);
	}

	/**
	 * The bar starts at zero and ProgressChromeClient hides it at 100; a non-empty url is used
	 * before pageData.
	 */
	final void reload() {
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		} else if (pageData != null && pageData.length() > 0) {
			webView.loadDataWithBaseURL(null, this.pageData,
					"text/html", "UTF-8", null);
		}
	}

	private String               pageData;

	public final ActionItem      titleCommand   = new ActionItem(
	                                                    TalnolorTexts
	                                                            .getText("REQ_TITLE"),
	                                                    ActionItem.ACTION_DOWN,
	                                                    30);

	ProgressBar        progressBar;

	@Override
	public View getContentView() {
		return this.container;
	}

	@Override
	public void showScreen() {
		super.showScreen();
		if (firstShow) {
			firstShow = false;
			reload();
		}
	}

	private MainMenu controller;

	@Override
	public void onAction(ActionItem command, BaseScreenFragment source) {
		if (command == backCommand) {
			if (logoutUrl != null) {
				// Vor dem Verlassen ueber den Logout-Link der Webseite abmelden
				String logoutScript =
				        "if(document.getElementById('link-logout')) document.location = document.getElementById('link-logout').getAttribute('href'); else document.location = '"
				                + logoutUrl.replace("\\", "\\\\").replace("'", "\\'") + "';";
				runScript(logoutScript);
			} else {
				talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this,
						9);
			}

		} else if (command.equals(titleCommand)) {
			talnolorContext.getApp().openStack(talnolorContext.getApp().getDefaultPageName());
		} else {
			// Commands not handled here go to the MainMenu controller.
			controller.handleCommand(command);
		}
	}

	public WebScreen(TalnolorContext context,
			BaseScreenFragment parentScreen, String url, String caption,
			boolean withReload) {
		// No extra agent text, links to other hosts opened externally, no logout URL.
		this(context, parentScreen, url, caption, withReload, null, true, null);
	}

	public void runScript(String script) {
		// Runs the script in the current page by loading a javascript: URL.
		webView.loadUrl("javascript:" + script);
	}

	/**
	 * Returns the cached agent, or null on the first call; that call only posts UserAgentLoader to
	 * the main looper, so the value appears on a later call once the loader has run.
	 */
	public static synchronized String getUserAgent(TalnolorContext context) {
		if (userAgent == null) {
			new Handler(Looper.getMainLooper()).post(new UserAgentLoader(context));
		}

		return userAgent;
	}
}
