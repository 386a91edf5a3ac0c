package de.talnolor.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import de.rendavia.mticket.response.TabDefinition;
import de.rendavia.mticket.response.TabPagerAdapter;
import de.rendavia.mticket.response.IndicatorStyle;
import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.RecordStoreCache;
import de.talnolor.android.qixxit.R;

import java.util.List;

/**
 * Extension of the TabHost, basically to display at least one tab without
 * tabname. This requires the tabs to be user defined.
 * 
 */
public class TabHostView extends TabHost {

	// the abstraction layer of the layout
	private List<TabDefinition> tabDefinitions;

	private IndicatorStyle indicatorStyle;
	private TalnolorContext hostActivity;

	private TabHost.OnTabChangeListener tabChangeListener;

	private TabPagerAdapter tabAdapter;
	
	// Enable or disable save of the last active tab
	private boolean saveLastTab = true;
	
	/**
	 * Invoking constructor.
	 * 
	 * @param context
	 *            the context to use
	 */
	public TabHostView(Context context) {
		super(context);
	}

	public TabHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Specify all available tabs. IMPORTANT: call setup() before adding the
	 * tabs!
	 * 
	 * @param tabs
	 *            a list of tab definitions
	 */
	public void setTabDefinitions(List<TabDefinition> tabs) {
		// A null list is ignored. setup must have run first, because addTabs needs tabAdapter and
		// hostActivity.
		if (tabs != null) {
			tabDefinitions = tabs;
			addTabs();
			// Restore last active tab?
			RecordStoreCache rs = RecordStoreCache.open(hostActivity,"tabhost");
			// The saved tab is keyed by the full list of tab names, so only an identical tab set
			// restores it.
			if(rs.contains(buildTabTag())){
				String lastTabTag = rs.getString(buildTabTag());
				setCurrentTabByTag(lastTabTag);
			}
			// Only one tab? Hide tabs!
			if (tabAdapter.getCount() == 1) {
				this.getTabWidget().removeAllViews();
			}
		}
	}

	/**
	 * Must be called before the tabs are set.
	 * 
	 * @param hostActivity
	 *            the activity that hosts the tabs
	 * @param indicatorStyle
	 *            the style of the indicator
	 * @param manager
	 *            Needed to get fragment by class and control fragment
	 *            transactions
	 */
	public void setup(final TalnolorContext hostActivity,
			final IndicatorStyle indicatorStyle, FragmentManager manager) {
		// this needs to be called before any of the other stuff
		super.setup();

		this.hostActivity = hostActivity;
		this.indicatorStyle = indicatorStyle;
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.tabpager);
		tabAdapter = new TabPagerAdapter(manager, this, viewPager);
		// Passes a listener set before setup on to the newly created adapter.
		setOnTabChangeListener(this.tabChangeListener);
	}
	
	/**
	 * Utility to map the Tab Tags
	 * @return the key built from all tab names
	 */
	private String buildTabTag(){
		// Example: tabs "a" and "b" give the key "tab|a|b".
		String Tag = "tab";
		for(int i=0;i< tabDefinitions.size();i++){
			Tag = Tag + "|" + tabDefinitions.get(i).getName();
		}
		return Tag;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Remember last active tab
		RecordStoreCache rs = RecordStoreCache.open(hostActivity,"tabhost");
		// The current tab is saved on detach. With saving turned off, the stored tab is removed,
		// so the next setTabDefinitions keeps the default tab.
		if(saveLastTab && getCurrentTabTag()!=null){
			rs.putString(buildTabTag(), getCurrentTabTag());
		}
		else if(!saveLastTab){
			rs.remove(buildTabTag());
		}
	}

	private void addTabs() {
		for (TabDefinition tab : tabDefinitions) {
			TabSpec tabSpec;
			// create the requested style
			if (indicatorStyle == IndicatorStyle.TEXT) {
				tabSpec = newTabSpec(tab.getName()).setIndicator(
						createIndicatorView(tab.getLabelRes(), 0));
			} else if (indicatorStyle == IndicatorStyle.ICON) {
				// The ICON style shows only the drawable, with no label.
				tabSpec = newTabSpec(tab.getName()).setIndicator(null, getResources().getDrawable(tab.getIconRes()));
			} else {
				// Any other style shows both label and icon.
				tabSpec = newTabSpec(tab.getName()).setIndicator(
						createIndicatorView(tab.getLabelRes(), tab.getIconRes()));
			}
			this.tabAdapter.addTab(tabSpec, tab.getFragment(), new Bundle());
		}

		TabWidget tabWidget = this.getTabWidget();
		// traverse tabwidget and replace default backgrounds with custom
		// background
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View tabView = tabWidget.getChildAt(i);
			TextView tabTextView = (TextView) tabView.findViewById(android.R.id.title);
			// Only indicators that contain an android.R.id.title view get the custom background.
			// Other indicators keep theirs.
			if (tabTextView != null)
				tabView.setBackgroundResource(R.drawable.haf_bg_tab);
		}
	}

	/**
	 * Creates a view for a indicator placed in the tabs.
	 * 
	 * @param labelResource
	 *            the resource used for the label
	 * @param iconResource
	 *            the resource used for the icon, 0 for none
	 * @return the view that should be placed in the tab indicator
	 */
	protected View createIndicatorView(final int labelResource,
			final int iconResource) {
		// hostActivity comes from setup, so this fails if setup has not run.
		TextView tabIndicatorView = (TextView) hostActivity.getApp()
				.getLayoutInflater().inflate(R.layout.haf_tabhost_indicator,
						(ViewGroup) findViewById(android.R.id.tabs), false);
		tabIndicatorView.setText(labelResource);
		if (iconResource != 0) {
			tabIndicatorView.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(iconResource), null, null, null);
		}
		return tabIndicatorView;
	}

	/**
	 * Used if you have to get a reference to the current tab's content.
	 * 
	 * @return the {@link BaseScreenFragment} of the currently active tab, or
	 *         <code>null</code> if no tab matches.
	 */
	public BaseScreenFragment getCurrentTabContent() {
		for (int i = 0; i < tabDefinitions.size(); i++) {
			// Tab tags are the tab names, because each TabSpec is created with tab.getName().
			if (tabDefinitions.get(i).getName().equals(getCurrentTabTag())) {
				return tabDefinitions.get(i).getPageFragment();
			}
		}
		return null;
	}

	/**
	 * Sets the OnTabChangeListener of this instance.
	 * 
	 * @param listener
	 *            The listener to set.
	 */
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.tabChangeListener = listener;
		if (tabAdapter != null)
			tabAdapter.setOnTabChangeListener(tabChangeListener);
	}

	public void setSaveLastTab(boolean enabled){
		this.saveLastTab = enabled;
	}
}
