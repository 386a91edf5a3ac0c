/*
 * Works out and draws the framed groups that offer alternative times for one trip section on a
 * details screen. The constructor measures a sample label and, in mode 0 with a combiner present,
 * records where the left and right groups start and how much height they need. layoutGroups later
 * turns those positions into a box, an arrow and a label per side, each wired to an
 * AlternativeClickListener.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.List;

public class AlternativesGroupBox {
	
	TalnolorContext activity;
	ConnectionDetailsFragment ticket;
	Trip connectionSection;
	private RouteState sectionPair;
	
	private int margin;
	/**
	 * Stays 0 unless either side has more than one candidate; then it is margin plus the measured
	 * label height, the space reserved above a group.
	 */
	private int groupHeight;
	
	/**
	 * Position in der Segment-Liste des vorherigen Gruppenbereichs (-1 =
	 * keine Gruppe)
	 */
	private int leftClusterPos = -1;
	/**
	 * Position in der Segment-Liste des nachfolgenden Gruppenbereichs (-1 =
	 * keine Gruppe)
	 */
	private int rightClusterPos = -1;

	/**
	 * Natural label size measured once with unspecified specs and reused to place every label and
	 * arrow built later.
	 */
	private int textWidth;
	private int textHeight;

	public AlternativesGroupBox(TalnolorContext activity, ConnectionDetailsFragment ticket, Trip connectionSection, RouteState sectionPair) {
		this.activity = activity;
		this.ticket = ticket;
		this.connectionSection = connectionSection;
		this.sectionPair = sectionPair;
		
		HafTextView label = createLabelView();
		// Pixel sizes come from dp times display density: 28dp here and 9dp for margin give 56px
		// and 18px at density 2.
		int minSize = (int) (28 * activity.getApp().getResources().getDisplayMetrics().density);
		label.setMinHeight(minSize);

		int wt = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int ht = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		label.measure(wt, ht);

		textWidth = label.getMeasuredWidth();
		textHeight = label.getMeasuredHeight();

		margin = (int) (9 * activity.getApp().getResources().getDisplayMetrics().density);

		// Berechnen des Alternativen-Bereichs fuer die Zeiten
		
		if (ticket.getMode() == 0) {
			ConnectionCombiner alternatives = getAlternatives();
			if (alternatives != null) {
				List<Trip> leftCandidates = alternatives.findCandidates(connectionSection, true);
				List<Trip> rightCandidates = alternatives.findCandidates(connectionSection, false);
				int sc = connectionSection.getAdultCount();
				int lastIndex = connectionSection.getChildCount() ;
				// A side becomes a group only with more than one candidate, so a single candidate
				// leaves its position at -1.
				if (leftCandidates.size() > 1) {
					leftClusterPos = sc;
				}
				if (rightCandidates.size() > 1) {
					rightClusterPos = lastIndex;
				}
				if (leftCandidates.size() > 1 || rightCandidates.size() > 1) {
					groupHeight = margin + textHeight;
				}
			}
		}
	}
	
	public int getGroupHeight() {
		return groupHeight;
	}
	
	public int getRightClusterPos() {
		return rightClusterPos;
	}
	
	/**
	 * Returns originTime when this section is the route state's origin and destinationTime when it
	 * is its destination, in both cases only while originFixed is false; otherwise, or with no
	 * route state, returns null, which turns off groups and clicks.
	 */
	final ConnectionCombiner getAlternatives() {
		if (sectionPair != null && connectionSection == sectionPair.origin && !sectionPair.originFixed) {
			return sectionPair.originTime;
		} else if (sectionPair != null && connectionSection == sectionPair.destination && !sectionPair.originFixed) {
			return sectionPair.destinationTime;
		} else {
			return null;
		}
	}
	
	public HafTextView createLabelView() {
		HafTextView label = new HafTextView(activity.getContext(), null, R.attr.hafLabelSecStyle);
		label.setSingleLine(false);
		label.setGravity(Gravity.CENTER);
		label.setText(activity.getApp().getResources().getString(R.string.haf_change_cluster_alternative));
		return label;
	}

	public void layoutGroups(ViewGroup panel, ConnectionRowViews[] cols, int panelIndex) {
		// The left box spans from groupHeight above cols[0] to the bottom of
		// cols[leftClusterPos-1]; tops 100 and 150, height 40, leftClusterPos 2 and groupHeight 50
		// give top 50 and height 140.
		if (ticket.getMode() == 0 && leftClusterPos > 0) {
			addGroupViews(panelIndex, cols[leftClusterPos-1].top+cols[leftClusterPos-1].height-cols[0].top+groupHeight, 0, cols[0].top - groupHeight, panel, new AlternativeClickListener(this, true));
		}

		// The right box spans from groupHeight above cols[rightClusterPos+1] to the bottom of
		// cols[getSegmentCount()], so cols needs getSegmentCount()+1 entries.
		if (ticket.getMode() == 0 && rightClusterPos >= 0) {
			addGroupViews(panelIndex, cols[connectionSection.getSegmentCount()].top + cols[connectionSection.getSegmentCount()].height - cols[rightClusterPos+1].top + groupHeight, 0, cols[rightClusterPos+1].top - groupHeight, panel, new AlternativeClickListener(this, false));
		}
	}

	/**
	 * Both the arrow and the label get the listener, so a tap on either opens the alternatives;
	 * the background box takes no clicks.
	 */
	private void addGroupViews(int x, int height, int treeLevel, int top, ViewGroup viewGroup, View.OnClickListener listener) {
		View box = new View(activity.getApp());
		box.setBackgroundResource(R.drawable.haf_bg_groupbox);
		box.setId(65543);
		viewGroup.addView(box, ConnectionDetailsFragment.layoutParams(x, height, treeLevel, top));
	
		Bitmap arrow = BitmapFactory.decodeResource(activity.getApp().getResources(), R.drawable.haf_arrow_group);
		int aw = arrow.getWidth();
		
		ImageView arrowView = new ImageView(activity.getApp());
		arrowView.setImageBitmap(arrow);
		arrowView.setId(65544);
		viewGroup.addView(arrowView, ConnectionDetailsFragment.layoutParams(aw, textHeight, x - margin - aw, margin + top));
		arrowView.setOnClickListener(listener);

		int space = (int)(5 * activity.getApp().getResources().getDisplayMetrics().density);

		HafTextView label = createLabelView();
		label.setId(65545);
		// The label ends 5dp left of the arrow: with x 400, margin 18, arrow width 20, text width
		// 100 and space 10, the arrow starts at 362 and the label at 252.
		viewGroup.addView(label, ConnectionDetailsFragment.layoutParams(textWidth, textHeight, x - margin - textWidth - aw - space, margin + top));
		label.setOnClickListener(listener);
	}

}
