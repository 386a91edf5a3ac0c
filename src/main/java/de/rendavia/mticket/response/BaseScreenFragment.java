/*
 * Screen base built on a support DialogFragment that holds a screen's title, content view and a
 * list of ActionItem entries, and turns those entries into an Android options menu. Fragment
 * lifecycle calls are mapped onto hooks for subclasses: onCreateView calls prepareContent, and
 * also onRestoreState when saved state exists; onResume calls showScreen; onPause calls onLeave. A
 * screen can sit on a base fragment, whose menu handling runs first in populateMenu and
 * onOptionsItemSelected, and setBaseFragment links that base back to its child. Menu clicks go to
 * a single ActionListener, which is found by matching Android item ids against ActionItem hash
 * codes. Tracking helpers add shared screen keys to a parameter map before sending.
 */
package de.rendavia.mticket.response;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.TalnolorBaseApp;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Vector;

public class BaseScreenFragment extends DialogFragment {

    protected Configuration configuration;
    protected String        title;
    private   String        subtitle;
    protected TalnolorContext talnolorContext;
    private   BaseScreenFragment  childFragment;
    private   BaseScreenFragment  baseFragment;
    /**
     * The item that notifyMenuListener reports. addMenuItem sets it for some item kinds, and it is
     * cleared when that same instance is removed or when the list is cleared.
     */
    private   ActionItem          activeMenuItem = null;
    private   ActionListener      menuListener   = null;
    /**
     * Entries are kept in insertion order with no duplicates. Items of the ACTION_SCROLL kind are
     * returned by getNavigationItems and are skipped when the menu is built or clicked.
     */
    private   Vector<ActionItem>  menuItems      = new Vector<ActionItem>();
    private   View                contentView    = null;
    private   BaseScreenFragment  parentScreen   = null;
    /**
     * setShowsDialog has an empty body, so only show(FragmentTransaction, String) changes this
     * flag, and once set it stays true.
     */
    private   boolean             showsDialog    = false;
    private   int                 layoutResId    = R.layout.haf_mainview_content;
    private   int                 iconResId      = R.drawable.haf_action_home_side;

    /**
     * Returns null in this class. getContentWidth, invalidateContent, onCreateView and
     * onDestroyView all reach the view through this method and not through the contentView field,
     * so a subclass supplies its view by overriding it.
     */
    public View getContentView() {
        return null;
    }

    public int getContentWidth() {
        return getContentView() == null ? 0 : getContentView().getWidth();
    }

    /**
     * A null context throws at once. setRetainInstance(true) keeps the same instance across
     * activity re-creation, so menuItems, listeners and views outlive configuration changes.
     */
    public BaseScreenFragment(TalnolorContext talnolorContext) {
        if (talnolorContext == null) throw new IllegalArgumentException("TalnolorContext nicht definiert.");
        this.talnolorContext = talnolorContext;
        setRetainInstance(true);
    }

    public void prepareContent() { }

    public void showScreen() {
        talnolorContext.getApp().updateActionBar(keepsHistory(), isAnimated());
    }

    public void onLeave() { }

    public void onRestoreState() { }

    /**
     * ACTION_MOVE, ACTION_CANCEL and ACTION_POINTER_UP items only replace the active item and are
     * not listed. An ACTION_HOVER item becomes active only while no item is active, and it is also
     * listed. ACTION_OUTSIDE items are never listed. Any other item is appended once, and a repeat
     * add of the same item is ignored.
     */
    public void addMenuItem(ActionItem item) {
        if (   item.getFrom() == ActionItem.ACTION_MOVE
            || item.getFrom() == ActionItem.ACTION_CANCEL
            || item.getFrom() == ActionItem.ACTION_POINTER_UP) {
            activeMenuItem = item;
        }
        else {
            if (item.getFrom() == ActionItem.ACTION_HOVER
                && activeMenuItem == null) {
                activeMenuItem = item;
            }
            if ((item.getFrom() != ActionItem.ACTION_OUTSIDE)
                && (!menuItems.contains(item)))
                menuItems.addElement(item);
        }
    }

    public void clearMenuItems() {
        menuItems.removeAllElements();
        activeMenuItem = null;
    }

    /**
     * The active item is cleared only when it is the same instance as the removed item. The
     * removal itself uses equality.
     */
    public void removeMenuItem(ActionItem item) {
        if (activeMenuItem == item)
            activeMenuItem = null;
        menuItems.removeElement(item);
    }

    public ActionListener getMenuListener() {
        return menuListener;
    }

    public void setMenuListener(ActionListener l) {
        menuListener = l;
    }

    /**
     * Returns true only when both an active item and a listener exist, and only after the listener
     * has run synchronously on the calling thread.
     */
    public boolean notifyMenuListener() {
        boolean allow = false;
        if (activeMenuItem != null && menuListener != null) {
            menuListener.onAction(activeMenuItem, this);
            allow = true;
        }

        return allow;
    }

    /**
     * Sets the text as the active item's label just for the listener call, then restores the old
     * label. For example, with label "Back" and text "Done", the listener sees "Done" and the item
     * shows "Back" again afterwards. Null or empty text leaves the label untouched.
     */
    public boolean notifyMenuListenerWithText(String text) {
        String oldLabel = null;
        if (activeMenuItem != null) {
            oldLabel = activeMenuItem.getLabel();
            if (text != null && !text.isEmpty()) {
                activeMenuItem.setLabel(text);
            }
        }

        boolean result = notifyMenuListener();

        if (text != null && !text.isEmpty() && activeMenuItem != null) {
            activeMenuItem.setLabel(oldLabel);
        }

        return result;
    }

    /**
     * Walks up the parent chain, because each parent's setTitle calls its own parent in turn.
     */
    public void setTitle(String title) {
        this.title = title;
        if (getParentScreen() != null) {
            getParentScreen().setTitle(title);
        }

    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(int resId) {
        setTitle(talnolorContext.getContext().getResources().getString(resId));
    }

    public void invalidateContent() {
        if (getContentView() != null) getContentView().postInvalidate();
    }

    /**
     * The base fragment gets the first chance, but its answer does not stop the search. The first
     * non-scroll item of this screen whose hashCode equals the Android item id still calls the
     * listener, matching the ids that populateMenu assigned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (baseFragment != null) {
            handled = baseFragment.onOptionsItemSelected(item);
        }

        for (int i=0; i<menuItems.size(); i++) {
            ActionItem actItem = menuItems.elementAt(i);
            if (   actItem.getFrom() != ActionItem.ACTION_SCROLL
                && actItem.hashCode() == item.getItemId()
                && menuListener != null) {
                menuListener.onAction(actItem, this);
                handled = true;
                break;
            }
        }

        return handled;
    }

    /**
     * With no base fragment the menu is cleared first; otherwise the base fills it and this
     * screen's items are appended. The method returns true whenever this screen has items, and
     * otherwise passes on the base's result.
     */
    public boolean populateMenu(TalnolorContext app, Menu menu) {
        boolean handled = false;

        if (baseFragment != null) {
            handled = baseFragment.populateMenu(app, menu);
        }
        else {
            menu.clear();
        }
        if (!menuItems.isEmpty()) {
            int itemsWithoutScrollAction = 0;
            for(int ix = 0; ix < menuItems.size(); ix++) {
                if (menuItems.elementAt(ix).getFrom() != ActionItem.ACTION_SCROLL) {
                    itemsWithoutScrollAction++;
                }
            }

            for(int ix = 0; ix < menuItems.size(); ix++) {
                ActionItem ai = menuItems.elementAt(ix);
                // Scroll items never appear in the menu. ACTION_EXIT items appear only when the
                // menu bar mode is 2.
                if (   ai.getFrom() != ActionItem.ACTION_SCROLL
                    && (TalnolorUtils.getMenuBarMode(app) == 2
                        || ai.getFrom() != ActionItem.ACTION_EXIT)) {
                    // An item is skipped when any menu entry already has the same title, so
                    // entries added by the base fragment or an earlier item with that label are
                    // not repeated.
                    boolean exists = false;
                    for(int jx = 0; !exists && jx < menu.size(); jx++) {
                        if (ai.getLabel().equals(menu.getItem(jx).getTitle())) {
                            exists = true;
                        }
                    }
                    if (!exists) {
                        // The item's hashCode serves as the Android id so that
                        // onOptionsItemSelected can map a click back to it. getTo supplies the
                        // sort order.
                        MenuItem mi = menu.add(0, ai.hashCode(),
                                               ai.getTo(), ai.getLabel());
                        if (ai.getFrom() == ActionItem.ACTION_EXIT) {
                            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }

                        if (ai.getHandler() != null) {
                            BitmapDrawable bm;
                            try {
                                // density-aware constructor taking the app resources
                                Class bmcls = BitmapDrawable.class;
                                Constructor<BitmapDrawable> ctr = bmcls.getConstructor(Resources.class, Bitmap.class);
                                bm = ctr.newInstance(app.getApp().getResources(), ai.getHandler().getBitmap());
                            }
                            catch (Exception e) {
                                // fall back to the constructor without resources
                                bm = new BitmapDrawable(ai.getHandler().getBitmap());
                            }
                            mi.setIcon(bm);
                        }
                    }
                }
            }

            // Mode 2 leaves the menu as built. In other modes, maxOrder is 30 for mode 0 and 1000
            // otherwise. Walking from last to first, an entry moves into a submenu when the menu
            // had more than 6 entries and its index is at least 5, or when its order exceeds
            // maxOrder. Example: 8 entries in mode 0, all with order ≤ 30, so indices 7, 6 and 5
            // move and 5 entries plus the submenu remain.
            int maxOrder = 30;
            if (TalnolorUtils.getMenuBarMode(app) != 2) {
                if (TalnolorUtils.getMenuBarMode(app) != 0) {
                    maxOrder = 1000;
                }
                Vector<MenuItem> inSubmenu = new Vector<>();
                int menuSize = menu.size();
                // Iterating backwards keeps the indices of entries not yet visited valid while
                // entries are removed. menuSize is captured before any removal.
                for(int ix = menu.size() - 1; ix >= 0; ix--) {
                    MenuItem menuItem = menu.getItem(ix);
                    if ((menuSize > 6 && ix >= 5) || menuItem.getOrder() > maxOrder) {
                        inSubmenu.add(menuItem);
                        menu.removeItem(menuItem.getItemId());
                    }
                }
                if (!inSubmenu.isEmpty()) {
                    // The submenu gets id 0 and an order one past the last remaining entry, or 0
                    // if none remain. Moved entries keep their id, order and title, but not their
                    // icon.
                    SubMenu sm = menu.addSubMenu(Menu.NONE, 0,
                                                 menu.size() > 0
                                                 ? menu.getItem(menu.size() - 1)
                                                       .getOrder() + 1
                                                 : 0,
                                                 TalnolorTexts.getText("MENU_EXT"));
                    sm.setIcon(android.R.drawable.ic_menu_more);
                    for(MenuItem c : inSubmenu) {
                        sm.add(Menu.NONE, c.getItemId(), c.getOrder(), c.getTitle());
                    }
                }
            }
            handled = true;
        }

        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        configuration = config;
    }

    public void setContentView(View cv) {
        contentView = cv;
    }

    /**
     * Returns a new vector of only the ACTION_SCROLL items, in list order. These are exactly the
     * items that the menu building and click handling skip.
     */
    public Vector<ActionItem> getNavigationItems() {
        Vector<ActionItem> navigationItems = new Vector<ActionItem>();
        for(int i=0; i<menuItems.size(); i++) {
            ActionItem item = menuItems.elementAt(i);
            if (item.getFrom() == ActionItem.ACTION_SCROLL) {
                navigationItems.add(item);
            }
        }
        return navigationItems;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Switches the context to the attaching activity when it is a TalnolorBaseApp.
        if (activity instanceof TalnolorBaseApp) {
            talnolorContext = (TalnolorContext) activity;
        }
    }

    /**
     * prepareContent runs on every view creation. In dialog mode no view is returned; otherwise
     * getContentView may hand back the same view instance as before, which is why onDestroyView
     * detaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        prepareContent();
        if (state != null) {
            onRestoreState();
        }
        if (getShowsDialog()) {
            return null;
        }
        return getContentView();
    }

    /**
     * The retained fragment can offer the same view again, and a View can have only one parent, so
     * re-adding it while it is still attached would throw IllegalStateException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getContentView() != null && getContentView().getParent() != null) {
            ((ViewGroup)getContentView().getParent()).removeView(getContentView());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onLeave();
    }

    /**
     * showScreen runs on every resume, so it updates the action bar each time the screen returns
     * to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        showScreen();
    }

    public BaseScreenFragment getParentScreen() {
        return parentScreen;
    }

    public void setParentScreen(BaseScreenFragment parentScreen) {
        this.parentScreen = parentScreen;
    }

    public BaseScreenFragment getBaseFragment() {
        return baseFragment;
    }

    /**
     * The argument must not be null, since it is dereferenced at once to set the back-link to this
     * child.
     */
    public void setBaseFragment(BaseScreenFragment baseScreen) {
        baseFragment = baseScreen;
        baseFragment.setChildFragment(this);
    }

    private void setChildFragment(BaseScreenFragment f) {
        this.childFragment = f;
    }

    public BaseScreenFragment getChildFragment() {
        return childFragment;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public void setShowsDialog(boolean showsDialog) {
    }

    @Override
    public boolean getShowsDialog() {
        return showsDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }

    /**
     * Marks dialog mode and adds the fragment with an empty tag, ignoring the tag argument. It is
     * kept off the back stack and committed even after state was saved. The return value is the
     * commit identifier.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        showsDialog = true;
        transaction.disallowAddToBackStack();
        transaction.add(this, "");
        return transaction.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * isAnimated and keepsHistory are passed to updateActionBar by showScreen. Subclasses override
     * these defaults.
     */
    public boolean isAnimated() {
        return true;
    }

    public boolean keepsHistory() {
        return true;
    }

    public boolean isFullscreen() {
        return false;
    }

    public boolean isTopLevel() {
        return false;
    }

    public void onAfterShow() {
        // Do nothing.
    }

    /**
     * Both animation defaults ignore the current screen and always fade.
     */
    public int getEnterAnimation(BaseScreenFragment current) {
        return R.anim.fade_in;
    }

    public int getExitAnimation(BaseScreenFragment current) {
        return R.anim.fade_out;
    }

    protected void trackScreen(String screenName, String logicalScreenChannel) {
        trackScreen(screenName, logicalScreenChannel, null);
    }

    /**
     * A caller-supplied map is filled in place, so the caller's map gains the trackState, channel
     * and custom_pageview keys and loses any earlier values under them.
     */
    protected void trackScreen(String screenName, String logicalScreenChannel, HashMap<String, Object> params) {
        TrackingManager.track(TrackingType.SCREEN, screenName, buildTrackingParams(screenName, logicalScreenChannel, params));
    }

    protected void trackEvent(String screenName, String channel) {
        trackEvent(screenName, channel, null, null);
    }

    /**
     * Event tracking sends params unchanged, without the screen keys that buildTrackingParams
     * adds.
     */
    protected void trackEvent(String screenName, String channel, String category, HashMap<String, Object> params) {
        TrackingManager.track(TrackingType.EVENT, screenName, params);
    }

    private HashMap<String, Object> buildTrackingParams(String screenName, String logicalScreenChannel, HashMap<String, Object> params) {
        HashMap<String, Object> trackingParams;
        if (params == null) {
            trackingParams = new HashMap<>();
        } else {
            trackingParams = params;
        }
        trackingParams.put("trackState", screenName);
        trackingParams.put("channel", logicalScreenChannel);
        trackingParams.put("custom_pageview", "custom_pageview");
        return trackingParams;
    }

    public int getPriority() {
        return Integer.MAX_VALUE;
    }
}
