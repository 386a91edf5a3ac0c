package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.talnolor.android.qixxit.R;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

/**
 * Base page that shows header items, a scrollable list of items and a footer.
 */
public class ResponsePage extends BaseScreenFragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnLongClickListener {

    /**
     * Written in onLeave with the root view's size, and shared by every page, so they hold the
     * size of the page that was left most recently.
     */
    public static int viewWidth = 0;
    public static int viewHeight = 0;

    /**
     * ActionItems used by all kind of ResponsePage.
     */
    public static final ActionItem blankCommand = new ActionItem("", ActionItem.ACTION_DOWN, 2);
    /**
     * Static, so one instance is shared by all pages; listeners can compare commands by identity.
     */
    public static final ActionItem okCommand = new ActionItem(TalnolorTexts.getText("CMD_OK"), ActionItem.ACTION_OUTSIDE, 0);
    public static final ActionItem backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
    protected static final ActionItem placeholderCommand = new ActionItem("", ActionItem.ACTION_DOWN, 2);

    // Holder for the root view, scroll view and content view.
    protected ViewGroup rootView = null;
    LinearLayout contentLayout = null;
    ScrollView scrollView = null;

    // ActionItems specific to this ResponsePage.
    public final ActionItem titleCommand = new ActionItem(TalnolorTexts.getText("REQ_TITLE"), ActionItem.ACTION_DOWN, 30);
    protected final ActionItem quitCommand = new ActionItem(TalnolorTexts.getText("CMD_QUIT"), ActionItem.ACTION_DOWN, 60);
    protected final ActionItem quitAltCommand = new ActionItem(TalnolorTexts.getText("CMD_QUIT"), ActionItem.ACTION_HOVER, 30);

    protected boolean headerEnabled = true;
    protected boolean interactive = true;
    protected boolean dirty = false;
    protected int savedIndex = 0;

    /**
     * Items shown in the header of this ResponsePage; the first one is the title.
     */
    PageItem[] items = null;
    PageItem[] currentItems = null;
    private PageItem[] cachedItems = null;
    /**
     * Item whose layout is shown when there are no item layouts.
     */
    private PageItem currentItem = null;
    /**
     * The layout of the current item.
     */
    private LinearLayout currentLayout = null;

    /**
     * Container of views
     */
    LinearLayout[] itemLayouts = null;
    LinearLayout headerContainer = null;
    private LinearLayout footerContainer = null;

    /**
     * Index of currently selected view. Only one view is selected (focused) at a time.
     */
    private int selectedIndex = -1;

    private Timer refreshTimer = new Timer();

    /**
     * List of PageItem item that is auto-refresh based on internal Timer.
     */
    Vector<PageItem> timedItems = new Vector<PageItem>();

    /**
     * Set to true while the page is busy; drives the app-wide progress indicator.
     */
    boolean busy = false;

    MainMenu commandRouter;

    private Vector<ActionItem> extraCommands;

    /**
     * The command router is built before the views so that buildMenu sees this page. The scroll
     * view is created in a task posted to the app's UI thread, which the constructor waits for.
     */
    public ResponsePage(TalnolorContext context) {
        super(context);

        commandRouter = new MainMenu(context);
        extraCommands = new Vector<ActionItem>();
        commandRouter.buildMenu(this);

        headerContainer = new LinearLayout(talnolorContext.getContext());
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setVisibility(View.GONE);

        contentLayout = (LinearLayout) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_content_view, null);
        talnolorContext.getApp().runOnUiThreadAndWait(new ScrollViewCreator(this));

        footerContainer = new LinearLayout(talnolorContext.getApp());
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        footerContainer.setVisibility(View.GONE);

        rootView = new LinearLayout(talnolorContext.getApp());
        ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rootView.setBackgroundColor(ButtonMode.BACKGROUND);

        rootView.addView(headerContainer, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
        rootView.addView(footerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Set the listener to a menu item.
     */
    @Override
    public void setMenuListener(ActionListener listener) {
        // Every listener is wrapped so that the command router sees each command first and the
        // title command only redraws the screen.
        super.setMenuListener(new CommandForwarder(this, listener));
    }

    public synchronized ActionListener replaceListener(ActionListener replacement) {
        ActionListener previous = getMenuListener();
        setMenuListener(replacement);
        return previous;
    }

    /* Methods related to maintain 'Items' */
    protected void setItem(PageItem item) {
        // A single item becomes a one-element array, so it is styled as the title.
        setItems(new PageItem[]{item});
    }

    protected void setItems(PageItem[] items) {
        this.items = items;
        // The header is rebuilt later on the posted task, which reads the items field at that
        // point, not this argument.
        talnolorContext.getApp().runOnUiThread(new TitleRebuilder(this));
    }

    protected void showItems(PageItem[] items) {
        // Keeps the current selection index, and showItemsAt turns -1 into 0.
        showItemsAt(items, selectedIndex);
    }

    protected void showItemsAt(PageItem[] items, int newSi) {
        currentItems = items;
        talnolorContext.getApp().post(new ItemsReloader(this));
        // Runs at once against the new array, before the posted reload has built its layouts.
        selectItem((newSi == -1) ? 0 : newSi);
    }

    protected void setCurrentItem(PageItem item) {
        currentItem = item;
        // item must not be null. Items of type "default" are restyled before their layout is
        // created.
        if (currentItem.getStyle().equals("default")) {
            currentItem.setStyle("TA_EMPTY");
        }
        // -1 clears the selection; selectItem's range check skips it, so this cannot recurse.
        selectItem(-1);
        currentLayout = currentItem.createLayout(0);
        displayCurrentLayouts();
    }

    protected void selectItem(int index) {
        // Only an in-range index whose getDetailItem() is non-null changes the current item. Otherwise
        // only the index is stored. The index is stored after setCurrentItem, which clears it.
        if (currentItems != null && index >= 0 && index < currentItems.length && currentItems[index].getDetailItem() != null) {
            setCurrentItem(currentItems[index].getDetailItem());
        }
        selectedIndex = index;
    }

    final void displayCurrentLayouts() {

        LinearLayout[] layouts = null;
        // Item layouts take precedence over the single current layout. If neither exists nothing
        // is posted and the old content stays.
        if (itemLayouts != null && itemLayouts.length > 0) {
            layouts = itemLayouts;
        } else if (currentLayout != null) {
            layouts = new LinearLayout[]{currentLayout};
        }

        if (layouts != null) {
            talnolorContext.getApp().post(new LayoutDisplayer(this, layouts));
        }
    }

    /**
     * Asynchronous animation for a movement of an element inside the main layout.
     */
    public void animateMove(final int fromIndex, final int toIndex) {
        // Moving to the same index does nothing. The thread only hands the move to the UI thread.
        if (fromIndex != toIndex) {
            new Thread(new ChildMover(this, fromIndex, toIndex)).start();
        }
    }

    // ------------------------------------------------------------
    // Handling index of selected item
    // ------------------------------------------------------------

    protected void selectItemOf(PageItem item) {
        for (int i = 0; currentItems != null && i < currentItems.length; i++) {
            // Compares by identity and stops at the first match. If there is no match the
            // selection is unchanged.
            if (item == currentItems[i]) {
                selectItem(i);
                break;
            }
        }
    }

    /**
     * Returns index of currently selected item.
     */
    protected int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the currently selected item.
     */
    protected PageItem getSelectedItem() {
        return ((currentItems != null && selectedIndex >= 0 && currentItems.length > selectedIndex) ? currentItems[selectedIndex] : null);
    }

    /**
     * Method to get an PageItem at specific index.
     * <p/>
     * Returns the PageItem at the specified index or null if the index is either negative or
     * beyond the bounds of the items.
     * <p/>
     *
     * @param index Row index of item to be returned
     * @return PageItem instance specified by index or NULL
     */
    protected PageItem getItem(int index) {
        // Only the index is range-checked; currentItems must already be set.
        return ((index < 0) || (index >= currentItems.length)) ? null : currentItems[index];
    }

    /**
     * Method to return array of PageItem instances that this view manages.
     *
     * @return Array of PageItem instances
     */
    protected PageItem[] getItems() {
        return currentItems;
    }

    /**
     * Method to determine the number of PageItem instances managed by this view.
     *
     * @return Number of PageItem instances managed by this view, or -1 if there are none
     */
    protected int getItemCount() {
        // Returns -1 rather than 0 when there are no items, so callers must test for -1.
        return currentItems == null || currentItems.length <= 0 ? -1 : currentItems.length;
    }

    /**
     * Returns the root view of this page.
     */
    @Override
    public View getContentView() {
        return rootView;
    }

    /**
     * Handle OnFocusChange event for the main layout.
     * <p/>
     * Update focus of any item that gets focus so default focus handling does not conflict with our
     * custom handling. When an item gets focus, it is selected and the menu listener receives the
     * blank command.
     * <p/>
     * This implements OnFocusChangeListener.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The view id is used as the item index, so ids must equal positions in currentItems.
            selectItem(view.getId());
            if (getSelectedItem() != null) {
                getSelectedItem().setHighlighted(hasFocus);
            }

            ActionListener actionListener = getMenuListener();
            if (actionListener != null) {
                // blankCommand tells the listener that the selection changed without carrying any
                // action.
                actionListener.onAction(blankCommand, this);
            }
        } else {
            if (getSelectedItem() != null) {
                getSelectedItem().setHighlighted(hasFocus);
            }
        }
    }

    /**
     * Handle click events for content items.
     * <p/>
     * This implements OnClickListener.
     */
    @Override
    public void onClick(View view) {
        // Set the given view as active.
        selectItem(view.getId());
        ActionListener actionListener = getMenuListener();
        if (actionListener != null) {
            view.setPressed(false);
            // The view id must select an existing item. A null action from activate falls back to
            // okCommand and drops the item's focus.
            ActionItem action = getSelectedItem().activate(true);
            if (action == null) {
                getSelectedItem().setHighlighted(false);
                action = okCommand;
            }
            actionListener.onAction(action, this);
        } else {
            getSelectedItem().setHighlighted(false);
        }
    }

    /**
     * Key events are not consumed.
     * <p/>
     * This implements OnKeyListener.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false lets the default key handling run.
        return (false);
    }

    @Override
    public void showScreen() {
        super.showScreen();
        restartRefreshTimer();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // A cancelled java.util.Timer cannot schedule again, so restartRefreshTimer creates a new one.
        refreshTimer.cancel();
        viewWidth = rootView.getWidth();
        viewHeight = rootView.getHeight();
    }

    void restartRefreshTimer() {
        // The timer runs every 800 ms starting at once, and only while timed items exist. With
        // none, the old timer stays cancelled.
        refreshTimer.cancel();
        refreshTimer = new Timer();
        if (timedItems.size() > 0) {
            refreshTimer.schedule(new CallbackTask(talnolorContext, new TimedItemsRefreshListener(this)), 0, 800);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        // On a configuration change every timed item refreshes, visible or not, before the
        // superclass handles the change.
        for (int i = 0; i < timedItems.size(); i++) {
            PageItem li = timedItems.elementAt(i);

            li.refresh();

        }

        super.onConfigurationChanged(newConfig);
    }

    public boolean isDismissable() {
        return false;
    }

    /**
     * Does nothing here.
     *
     * @param held
     */
    public void onStateChanged(final boolean held) {
    }

    /* Implementation of View on longClick */
    @Override
    public boolean onLongClick(View v) {
        boolean shown = false;
        selectItem(v.getId());

        Vector<ActionItem> items = getNavigationItems();
        // Returns true only when a dialog was shown, so an empty navigation list lets the long
        // press fall through.
        if (items.size() >= 1) {

            String[] itlabels = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itlabels[i] = items.elementAt(i).getLabel();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(talnolorContext.getApp());
            // The listener gets the same vector, so a chosen position maps to the label at that
            // index.
            builder.setCancelable(true).setItems(itlabels, new ItemClickListener(this, items));
            AlertDialog dialog = builder.create();
            dialog.show();
            shown = true;
        }

        return (shown);
    }

    /*
     * Menu manipulation
     */
    @Override
    public synchronized void addMenuItem(ActionItem item) {
        super.addMenuItem(item);

        // Tracks the items added through this page, without duplicates, so clearMenuItems can
        // remove just those.
        if (!extraCommands.contains(item)) {
            extraCommands.add(item);
        }

    }

    /* Replaces the added menu items and returns the previous ones. */
    public synchronized Vector<ActionItem> replaceCommands(Vector<ActionItem> forTab) {
        // Copied first because clearMenuItems empties extraCommands.
        Vector<ActionItem> old = new Vector<ActionItem>();

        Enumeration<ActionItem> commands = extraCommands.elements();
        while (commands.hasMoreElements()) {
            old.addElement(commands.nextElement());
        }
        clearMenuItems();

        commands = forTab.elements();
        while (commands.hasMoreElements()) {
            // Goes through addMenuItem so the new commands are tracked.
            addMenuItem(commands.nextElement());
        }

        return (old);
    }

    /* A utility method to clear only the items added by addMenuItem */
    @Override
    public synchronized void clearMenuItems() {
        // Only tracked commands are removed; other menu items stay.
        Enumeration<ActionItem> commands = extraCommands.elements();
        while (commands.hasMoreElements()) {
            super.removeMenuItem(commands.nextElement());
        }
        extraCommands.clear();
    }

    @Override
    public synchronized void removeMenuItem(ActionItem item) {
        if (extraCommands.contains(item)) {
            extraCommands.removeElement(item);
        }
        super.removeMenuItem(item);
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * When set to true, this page will request display of the application-wide progress bar.
     *
     * @param busy a boolean
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        updateProgressIndicator(this.busy);
    }

    public void updateProgressIndicator(boolean busy) {
        // The progress mark is shown on the title item, which is index 0.
        if (items != null && items.length > 0)
            items[0].setProgressVisible(busy);
        // The posted updater reads the busy field when it runs, not this argument.
        talnolorContext.getApp().runOnUiThread(new ProgressBarUpdater(this));
    }

    /*
     * Hook for subclasses; does nothing here.
     */
    protected void onPrepare() {
    }

    /**
     * Resets scroll position to 0,0.
     */
    protected void resetScroll() {
        scrollView.scrollTo(0, 0);
    }

    public MainMenu getNavigator() {
        return commandRouter;
    }

    @Override
    public String getTitle() {
        // Returns the first title of item 0, or "" when there are no items.
        return (items != null && items.length > 0 ? items[0].getValues()[0] : "");
    }

}
