package de.rendavia.mticket.response;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import de.talnolor.framework.HafTextView;

/**
 * “Clickable”-part of text that links to other screens.
 */
class TypedLinkSpan extends URLSpan {
	private LinkType linkType;
	private TalnolorContext context;
	private BaseScreenFragment data;
	
	/**
	 * Creates an instance of type {@link TypedLinkSpan}
	 * @param context	Context with access to the basic functions of the app.
	 * @param data		Current active screen.
	 * @param url		To be opened, if type is {@link LinkType#LINK_URL}.
	 * @param linkType	Method of handling this link.
	 */
	public TypedLinkSpan(final TalnolorContext context, final BaseScreenFragment data,
			final String url, final LinkType linkType) {
		super(url);
		this.context = context;
		this.data = data;
		this.linkType = linkType;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.text.style.CharacterStyle#updateDrawState(android.text.TextPaint)
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		// Without a super call, the default link color and underline are not applied; only the
		// typeface changes.
		ds.setTypeface(HafTextView.getTypeface(context.getContext(),
	            String.valueOf(8)));
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.text.style.URLSpan#onClick(android.view.View)
	 */
	@Override
	public void onClick(View widget) {
		// A null linkType matches no branch, so the click does nothing.
		if (this.linkType == LinkType.LINK_URL) {
			// den Link normal öffnen
			super.onClick(widget);
		} else if (this.linkType == LinkType.LINK_PRIVACY_INFOS) {
			// Privacy information opens the first legal tab, terms of service the second, both
			// under the name "agb".
			context.getApp().pushPage(
					new LegalTabs(context, data).selectFirstTab().getTabHost(), null,
					"agb", 12);
		} else if (this.linkType == LinkType.LINK_TERMS_OF_SERVICE) {
			context.getApp().pushPage(
					new LegalTabs(context, data).selectSecondTab().getTabHost(),
					null, "agb", 12);
		}		
	}

}
