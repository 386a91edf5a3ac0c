/*
 * Shows the journeys saved in the current profile as a list laid over an empty-state view.
 * prepareContent must run before showScreen, which toggles the empty view it builds. While shown,
 * the page listens to the logged-in profile and asks it to refresh; each change notice is posted
 * to the UI thread, where MyRoutesRefreshRunnable rebuilds the adapter. onLeave clears the visible
 * flag and unregisters, so later notices are ignored.
 */
package de.rendavia.mticket.response;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;

/**
 * Zeigt eine Liste von Routen an, die im UserProfile als gespeichert hinterlegt wurden
 *
 */
public class MyRoutesPage extends BaseScreenFragment implements ActionListener, ChangeListener {


    private FrameLayout container;
    LinearLayout emptyView;
    ListView listView;

    /**
     * Set only between showScreen and onLeave; onChange ignores notices while it is false.
     */
    private boolean visible = false;

    public MyRoutesPage(TalnolorContext context) {
		super(context);
		addMenuItem(ResponsePage.backCommand);
		// Registers the page as its own menu listener so the back item reaches onAction.
		setMenuListener((ActionListener) this);
		setTitle(R.string.haf_menuitem_routen);
	}

	@Override
	public void prepareContent() {
		buildLayout();
	}

	@Override
	public View getContentView() {
		return container;
	}

	@Override
	public void onAction(ActionItem _command, BaseScreenFragment _source) {
		if (_command == ResponsePage.backCommand) {
			this.talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 7);
		}
	}
	
	private void buildLayout() {
		container = new FrameLayout(this.talnolorContext.getContext());
		container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		emptyView = (LinearLayout) LayoutInflater.from(this.talnolorContext.getContext()).inflate(R.layout.haf_qixxit_no_routes_synchronized, null);
		// The empty view is added first, so the list view added after it is drawn above it.
		container.addView(emptyView);
		listView = new ListView(this.talnolorContext.getContext());
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RouteEntryAdapter adapter = new RouteEntryAdapter(this, this.talnolorContext.getApp(), this.talnolorContext, this, CloudAccount.getCurrentProfile(), CloudAccount.getCurrentProfile().getJourneys());
		listView.setAdapter(adapter);
		
		container.addView(listView);
	}

	@Override
	public void showScreen() {
		super.showScreen();
		if (CloudAccount.isLoggedIn()) {
			CloudAccount.getCurrentProfile().addListener(this);
			CloudAccount.getCurrentProfile().setRefreshing(true);
		}
		// The empty view shows only when the profile has no journeys; the list stays in place
		// either way.
		if(CloudAccount.getCurrentProfile().getJourneys().size() > 0){
		    emptyView.setVisibility(View.GONE);
		} 
		else{
		    emptyView.setVisibility(View.VISIBLE);
		}
		this.visible = true;
		trackScreen("QIXXIT_DE_DE_AD_SideDrawer_MeineRouten", "QIXXIT_DE_DE_AD_SideDrawer");
	}

	@Override
	public void onLeave() {
		super.onLeave();
		this.visible = false;
		if (CloudAccount.isLoggedIn()) {
			CloudAccount.getCurrentProfile().removeListener(this);
		}
	}

	@Override
	public void onChange() {
		if (this.visible) {
			this.talnolorContext.getApp().runOnUiThread(new MyRoutesRefreshRunnable(this));
		}	
	}
	
}
