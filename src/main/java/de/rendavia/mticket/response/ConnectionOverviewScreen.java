package de.rendavia.mticket.response;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

/**
 * The result list of the trip planner: every means of transport is searched on its own with the
 * journey request, and the trips found are shown side by side as columns, three to a page, in the
 * order of the chosen sort. A tap on a column opens its details; for a round trip the return leg
 * is chosen in a second overview.
 */
public class ConnectionOverviewScreen extends BaseScreenFragment
        implements ActionListener, ChannelResponseListener, View.OnClickListener, View.OnTouchListener, Runnable {

    /**
     * Product colours (category to hex RGB), read once from haf_productcolors_sub.
     */
    static Hashtable colorMap;

    private final ActionItem sortCommand = new ActionItem("", ActionItem.ACTION_DOWN, 2);
    private final ActionItem filterCommand = new ActionItem("", ActionItem.ACTION_DOWN, 3);
    final ActionItem backAction = ResponsePage.backCommand;

    final JourneyRequest originRequest;
    final JourneyRequest returnRequest;
    RouteState journeyQuery = new RouteState();
    ConnectionCombiner combiner = new ConnectionCombiner();
    ConnectionSorter connectionSorter = new ConnectionSorter(this);
    /**
     * The trips in the shown order; the details screen gets them as its list.
     */
    Vector<Trip> cachedViews = new Vector<Trip>();
    final PreferenceStore priceConfig = new PreferenceStore();
    /**
     * Where the return filter's back button goes: the screen that opened this overview.
     */
    final BaseScreenFragment pendingSelection;
    private final Vector<Trip> givenConnections;
    private ItemListener itemListener;
    private boolean leftSide;
    private boolean rightSide;

    int sortMode;
    String sortKey;
    SortOptionAdapter sortOptions;
    int columnOffset;
    int pageIndex;
    boolean animating;
    boolean noConnections;
    boolean filterActive;
    boolean routeLoaded;
    private boolean searching;
    private boolean restartPending;
    private volatile boolean cancelled;
    private int pageDirection;
    private TalnolorHttpClient client;
    Runnable pendingTask;

    // views
    ViewGroup detailsContainer;
    ViewGroup contentView;
    HorizontalScrollView scrollView;
    LinearLayout contentContainer;
    HorizontalScrollView innerScroll;
    View scrollOverlay;
    ProgressBar loadingView;
    private TextView statusView;
    View overlayView;
    ViewGroup[] segmentViews = new ViewGroup[0];
    View[] animatedViews = new View[9];
    final TextView[] cellViews = new TextView[9];
    final String[] cellTexts = new String[9];
    final int[] cellColors = new int[9];
    private int columnWidth;
    AnimationSet collapseAnimator;
    AnimationSet expandAnimator;

    public ConnectionOverviewScreen(TalnolorContext context, JourneyRequest request, JourneyRequest returnRequest,
                                    BaseScreenFragment parent) {
        this(context, request, returnRequest, null, parent);
    }

    public ConnectionOverviewScreen(TalnolorContext context, JourneyRequest request, BaseScreenFragment parent) {
        this(context, request, null, null, parent);
    }

    /**
     * With a list of connections, the overview shows those and searches nothing.
     */
    public ConnectionOverviewScreen(TalnolorContext context, JourneyRequest request, JourneyRequest returnRequest,
                                    Vector<Trip> connections, BaseScreenFragment parent) {
        super(context);
        this.originRequest = request;
        this.returnRequest = returnRequest;
        this.givenConnections = connections;
        this.pendingSelection = parent;
        setParentScreen(parent);
        if (colorMap == null) {
            colorMap = TalnolorTexts.loadProperties(context, "haf_productcolors_sub");
        }
        sortMode = CloudAccount.isLoggedIn() ? 3 : 0;
        sortKey = context.getContext().getResources().getStringArray(R.array.haf_connection_sort_keys)[sortMode];
        sortCommand.setLabel(sortKey);
        filterCommand.setLabel(context.getContext().getString(R.string.haf_product_choice));
        addMenuItem(backAction);
        addMenuItem(sortCommand);
        if (connections == null) {
            addMenuItem(filterCommand);
        }
        setMenuListener(this);
        setIconResId(R.drawable.haf_action_home_req);
    }

    /**
     * The request whose results are shown: the return request once the outward leg is chosen.
     */
    JourneyRequest getMode() {
        return isReturnLeg() ? returnRequest : originRequest;
    }

    private boolean isReturnLeg() {
        return returnRequest != null && journeyQuery.origin != null;
    }

    public void setRouteState(RouteState state) {
        journeyQuery = state;
    }

    void setLeftSide(boolean left) {
        leftSide = left;
    }

    void setRightSide(boolean right) {
        rightSide = right;
    }

    /**
     * With an item listener a tap hands the trip to it instead of opening its details.
     */
    void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    boolean isPreview() {
        return itemListener != null || leftSide || rightSide;
    }

    public Vector<Trip> getConnections() {
        return connectionSorter.getConnections();
    }

    /**
     * Shows the given connections in place of the current ones.
     */
    public void setConnections(Vector<Trip> connections, ConnectionCombiner alternatives) {
        connectionSorter = new ConnectionSorter(this);
        combiner = alternatives != null ? alternatives : new ConnectionCombiner();
        for (Trip trip : connections) {
            connectionSorter.addConnection(trip);
        }
    }

    /**
     * Takes a changed or new connection into the list and shows the list again.
     */
    public void refreshList(Trip connection, ViewGroup column) {
        if (connection != null) {
            connectionSorter.addConnection(connection);
        }
        if (contentContainer != null) {
            refreshColumns();
        }
    }

    @Override
    public void prepareContent() {
        initLayout();
    }

    @Override
    public View getContentView() {
        initLayout();
        return detailsContainer;
    }

    /**
     * Builds the views once: the travellers and the header cells above the columns, and the
     * loading overlay above them. Loading starts after the first layout.
     */
    void initLayout() {
        if (detailsContainer != null) {
            return;
        }
        android.content.Context ctx = talnolorContext.getContext();
        columnWidth = ctx.getResources().getDisplayMetrics().widthPixels / 3;
        detailsContainer = new FrameLayout(ctx);
        detailsContainer.setId(R.id.connoverview);
        View background = new View(ctx);
        background.setId(R.id.connoverview_backgroud);
        background.setBackgroundColor(Color.WHITE);
        detailsContainer.addView(background, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout main = new LinearLayout(ctx);
        main.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rightSideView = new LinearLayout(ctx);
        rightSideView.setId(R.id.connoverview_right_side);
        ImageView traveller = new ImageView(ctx);
        traveller.setId(R.id.connoverview_traveller);
        setupTravellerIcon(traveller, talnolorContext);
        rightSideView.addView(traveller);
        int iconSize = (int) (24 * ctx.getResources().getDisplayMetrics().density);
        View eco = new ThreeStripeIconView(this, ctx, 0xFF2E7D32, 0xFF81C784, iconSize);
        eco.setId(R.id.connoverview_eco_indicator);
        rightSideView.addView(eco, new LinearLayout.LayoutParams(iconSize, iconSize));
        main.addView(rightSideView);

        innerScroll = new HorizontalScrollView(ctx);
        innerScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout cells = new LinearLayout(ctx);
        for (int i = 0; i < cellViews.length; i++) {
            cellViews[i] = new HafTextView(ctx, null, R.attr.hafTextViewSmallStyle);
            cells.addView(cellViews[i], new LinearLayout.LayoutParams(columnWidth, -2));
        }
        innerScroll.addView(cells);
        innerScroll.setOnTouchListener(this);
        main.addView(innerScroll);

        FrameLayout body = new FrameLayout(ctx);
        contentView = new FrameLayout(ctx);
        scrollView = new HorizontalScrollView(ctx);
        scrollView.setId(R.id.connoverview_hscroll);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOnTouchListener(this);
        contentContainer = new LinearLayout(ctx);
        scrollView.addView(contentContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.setVisibility(View.INVISIBLE);
        body.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout loading = new LinearLayout(ctx);
        loading.setOrientation(LinearLayout.VERTICAL);
        loadingView = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        loading.addView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        statusView = new HafTextView(ctx, null, R.attr.hafTextViewSmallStyle);
        loading.addView(statusView);
        scrollOverlay = loading;
        body.addView(scrollOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        main.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        detailsContainer.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutOnceListener(this));
    }

    @Override
    public void showScreen() {
        super.showScreen();
        if (expandAnimator != null) {
            expandAnimator.start();
            expandAnimator = null;
        }
        trackScreen("QIXXIT_DE_DE_AD_Result_ReisekettenUebersicht" + (columnOffset / 3 + 1), "QIXXIT_DE_DE_AD_Result");
    }

    @Override
    public void onLeave() {
        super.onLeave();
        cancelled = searching;
    }

    /**
     * Loads the sort weights in the background, then shows the given connections or searches
     * every means of transport. The columns follow once all searches have ended.
     */
    void loadResults() {
        if (searching || routeLoaded) {
            return;
        }
        searching = true;
        cancelled = false;
        scrollOverlay.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        talnolorContext.getApp().runInBackground(this);
    }

    /**
     * The search: the sort weights first, then one request per product key of the product filter
     * arrays, one after another. The parser skips keys whose product is filtered out.
     */
    @Override
    public void run() {
        new WeightSortLoader(priceConfig, talnolorContext).run();
        if (givenConnections != null) {
            talnolorContext.getApp().runOnUiThread(() -> {
                searching = false;
                setConnections(givenConnections, combiner);
                finishLoading();
            });
            return;
        }
        Resources res = talnolorContext.getContext().getResources();
        TypedArray lists = res.obtainTypedArray(R.array.haf_prodfilter_multirequests);
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        for (int i = 0; i < lists.length(); i++) {
            for (CharSequence key : lists.getTextArray(i)) {
                keys.add(key.toString());
            }
        }
        lists.recycle();
        JourneyRequest request = getMode();
        boolean returnLeg = isReturnLeg();
        String notes = request.getNotes();
        talnolorContext.getApp().runOnUiThread(() -> loadingView.setMax(keys.size()));
        for (String key : keys) {
            if (cancelled) {
                break;
            }
            request.setNotes(key);
            ConnectionParser parser = new ConnectionParser(talnolorContext, this, request, returnLeg ? null : returnRequest,
                    returnLeg, returnLeg ? journeyQuery.origin : null);
            parser.fetch();
            for (Trip trip : parser.getConnections()) {
                // A trip that only offers another provider or price for a shown one is kept as
                // its alternative.
                if (!combiner.addConnection(trip)) {
                    talnolorContext.getApp().runOnUiThread(new DeferredListUpdate(this, trip));
                }
            }
        }
        request.setNotes(notes);
        talnolorContext.getApp().runOnUiThread(() -> {
            searching = false;
            if (restartPending) {
                restartPending = false;
                loadResults();
            } else if (!cancelled) {
                finishLoading();
            }
        });
    }

    private void finishLoading() {
        routeLoaded = true;
        if (connectionSorter.getConnections().isEmpty()) {
            if (isReturnLeg() || filterActive) {
                noConnections = isReturnLeg();
                new UpdateNoConnectionsRunnable(this).run();
            } else {
                new ShowNoConnectionsRunnable(this).run();
            }
            scrollOverlay.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            refreshColumns();
            new UpdateNoConnectionsRunnable(this).run();
        }
    }

    /**
     * Builds the nine columns around the shown page: the page before, the shown page and the one
     * after, three trips each. Places without a trip stay empty.
     */
    void refreshColumns() {
        cachedViews = connectionSorter.getConnections();
        if (contentView.indexOfChild(scrollView) < 0) {
            contentView.removeAllViews();
            contentView.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        contentContainer.removeAllViews();
        int waitColor = talnolorContext.getContext().getResources().getColor(R.color.haf_connoverviewwaittime);
        Vector<ViewGroup> columns = new Vector<ViewGroup>();
        for (int i = 0; i < 9; i++) {
            int index = columnOffset - 3 + i;
            View column;
            if (index >= 0 && index < cachedViews.size()) {
                Trip trip = cachedViews.elementAt(index);
                column = createColumn(trip, index, waitColor);
                columns.addElement((ViewGroup) column);
                cellTexts[i] = trip.getLabel();
                cellColors[i] = trip.isChecked() ? waitColor : Color.DKGRAY;
            } else {
                column = new View(talnolorContext.getContext());
                cellTexts[i] = "";
                cellColors[i] = Color.DKGRAY;
            }
            animatedViews[i] = column;
            contentContainer.addView(column, new LinearLayout.LayoutParams(columnWidth, -1));
            cellViews[i].setText(cellTexts[i]);
            cellViews[i].setTextColor(cellColors[i]);
        }
        segmentViews = columns.toArray(new ViewGroup[columns.size()]);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToThirdListener(this));
    }

    /**
     * One trip's column: its price and duration, then one strip per section in the product's
     * colour, as long as the section lasts, and a closing line.
     */
    private ViewGroup createColumn(Trip trip, int index, int waitColor) {
        android.content.Context ctx = talnolorContext.getContext();
        LinearLayout column = new LinearLayout(ctx);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setTag(Integer.valueOf(index));
        column.setOnClickListener(this);
        LinearLayout priceLayout = new LinearLayout(ctx);
        priceLayout.setId(R.id.connoverview_price_layout);
        TextView price = new HafTextView(ctx, null, R.attr.hafTextViewNormalStyle);
        showPrice(trip, price, journeyQuery.origin != null && journeyQuery.origin != trip
                ? journeyQuery.origin.mergeInfo(trip) : trip.getChangeInfo(), talnolorContext);
        priceLayout.addView(price);
        column.addView(priceLayout);
        TextView duration = new HafTextView(ctx, null, R.attr.hafTextViewSmallStyle);
        duration.setId(R.id.connoverview_conn_duration);
        long minutes = trip.getDuration();
        duration.setText(minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60);
        column.addView(duration);
        View divider = new View(ctx);
        divider.setId(R.id.connoverview_divider);
        divider.setBackgroundColor(Color.LTGRAY);
        column.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        for (int i = 0; i < trip.getSegmentCount(); i++) {
            FrameLayout segment = new FrameLayout(ctx);
            segment.setId(66304 + i);
            View strip = new View(ctx);
            strip.setId(66560 + i);
            strip.setBackgroundColor(productColor(trip, i, colorMap));
            segment.addView(strip, new FrameLayout.LayoutParams(columnWidth / 4, -1, android.view.Gravity.CENTER_HORIZONTAL));
            column.addView(segment, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, Math.max(1, trip.getSectionCount(i))));
        }
        View bottomLine = new View(ctx);
        bottomLine.setId(65538);
        bottomLine.setBackgroundColor(waitColor);
        column.addView(bottomLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        return column;
    }

    /**
     * Centres the shown page; the header cells follow.
     */
    void updateScrollPosition(boolean immediate) {
        if (contentContainer.getChildCount() == 0) {
            return;
        }
        int x = scrollView.getChildAt(0).getWidth() / 3;
        if (immediate) {
            scrollView.scrollTo(x, 0);
        } else {
            scrollView.smoothScrollTo(x, 0);
        }
        innerScroll.post(new ScrollTextRunnable(this, x));
    }

    /**
     * A drag that ends more than half a column away from the centre turns the page, if there is
     * one in that direction; otherwise the page springs back.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (animating) {
            return true;
        }
        if (v == innerScroll) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && contentContainer.getChildCount() > 0) {
            int centre = contentContainer.getWidth() / 3;
            int dx = scrollView.getScrollX() - centre;
            int direction = dx > columnWidth / 2 ? 1 : dx < -columnWidth / 2 ? -1 : 0;
            int target = columnOffset + 3 * direction;
            if (direction != 0 && target >= 0 && target < cachedViews.size()) {
                turnPage(direction > 0, centre + direction * centre);
            } else {
                updateScrollPosition(false);
            }
            return true;
        }
        return false;
    }

    private void turnPage(boolean forward, int targetX) {
        animating = true;
        pageDirection = forward ? 1 : -1;
        overlayView = new View(talnolorContext.getContext());
        overlayView.setFocusable(true);
        overlayView.setClickable(true);
        overlayView.setOnKeyListener(new ConsumeKeyListener(this));
        detailsContainer.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayView.requestFocus();
        ObjectAnimator slide = ObjectAnimator.ofInt(scrollView, "scrollX", scrollView.getScrollX(), targetX);
        slide.addListener(new OverviewAnimationListener(this));
        slide.start();
    }

    /**
     * Ends a page turn: the overlay that held back input goes, and the columns move on a page.
     */
    void finishTransition() {
        detailsContainer.removeView(overlayView);
        new TrackPageRunnable(this, pageDirection > 0).run();
    }

    @Override
    public void onClick(View view) {
        if (animating || pendingTask != null || !(view.getTag() instanceof Integer)) {
            return;
        }
        int index = (Integer) view.getTag();
        Trip trip = cachedViews.elementAt(index);
        if (itemListener != null) {
            itemListener.onItem(trip);
            return;
        }
        view.setBackgroundColor(0x332196F3);
        pendingTask = isReturnLeg() ? new AddConnectionRunnable(this, trip, index, (ViewGroup) view, cachedViews)
                : new AddOutboundRunnable(this, trip, index, (ViewGroup) view, cachedViews);
        view.post(pendingTask);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        if (action == backAction) {
            talnolorContext.getApp().pushPageOnCurrentStack(pendingSelection, this, 9);
        } else if (action == sortCommand) {
            sortOptions = new SortOptionAdapter(this, talnolorContext.getContext());
            new AlertDialog.Builder(talnolorContext.getContext())
                    .setSingleChoiceItems(sortOptions, sortMode, new SortClickListener(this)).show();
        } else if (action == filterCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(new ProductFilterView(talnolorContext, this,
                    new JourneyRequest[]{getMode()}, new OverviewActionListener(this), 0), this, 7);
        }
    }

    /**
     * The sort mode of a picked row. "My preferences" (3) needs a login unless ignoreLogin is set;
     * without one the mode stays.
     */
    int computeSortMode(boolean ignoreLogin, int position) {
        return position == 3 && !ignoreLogin && !CloudAccount.isLoggedIn() ? sortMode : position;
    }

    void updateSortLabel() {
        sortCommand.setLabel(sortKey);
        talnolorContext.getApp().invalidateOptionsMenu();
    }

    /**
     * The product filter changed: the search runs again with it.
     */
    void applyFilter() {
        filterActive = true;
        routeLoaded = false;
        restartPending = searching;
        connectionSorter = new ConnectionSorter(this);
        combiner = new ConnectionCombiner();
        columnOffset = 0;
        pageIndex = 0;
        talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
        loadResults();
    }

    /**
     * The return filter found nothing: back to the choice of the outward connection.
     */
    void openConnectionSelection(BaseScreenFragment target, BaseScreenFragment from) {
        journeyQuery.destination = null;
        talnolorContext.getApp().pushPageOnCurrentStack(target, from, 9);
    }

    /**
     * With both legs chosen, their details are shown as outward and return tabs.
     */
    void showOutwardReturnTabs() {
        if (journeyQuery.origin == null || journeyQuery.destination == null) {
            return;
        }
        ConnectionDetailsFragment outward = new ConnectionDetailsFragment(talnolorContext, journeyQuery.origin, this,
                originRequest, 0);
        outward.setRouteState(journeyQuery);
        ConnectionDetailsFragment inward = new ConnectionDetailsFragment(talnolorContext, journeyQuery.destination, this,
                returnRequest, 0);
        inward.setRouteState(journeyQuery);
        Resources res = talnolorContext.getContext().getResources();
        TabbedView tabs = new TabbedView(talnolorContext, new ConnectionDetailsFragment[]{outward, inward},
                new String[]{res.getString(R.string.haf_overview_caption_outward),
                        res.getString(R.string.haf_overview_caption_return)});
        talnolorContext.getApp().pushPageOnCurrentStack(tabs, this, 7);
    }

    // ChannelResponseListener: the parsers report here

    @Override
    public TalnolorHttpClient getRequest() {
        if (client == null) {
            client = new TalnolorHttpClient(talnolorContext);
        }
        return client;
    }

    @Override
    public void setMessage(String message) {
        talnolorContext.getApp().runOnUiThread(() -> statusView.setText(message));
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onError(int errorCode, String message) {
        setMessage(message);
    }

    @Override
    public void onException(RequestException ex) {
        setMessage(ex.getMessage());
    }

    /**
     * Each parser ends with onData(null): one more means of transport is searched.
     */
    @Override
    public void onData(byte[] data) {
        talnolorContext.getApp().runOnUiThread(() -> loadingView.incrementProgressBy(1));
    }

    // Drawing of the trip timelines, shared with the details screen

    /**
     * The colour of the section's product from the colour table, grey when it has none.
     */
    static int productColor(Trip trip, int row, Hashtable colors) {
        Object hex = trip == null || colors == null || row < 0 || row >= trip.getSegmentCount()
                ? null : colors.get(trip.getProductCategory(row));
        return hex == null ? 0xFF888888 : 0xFF000000 | Integer.parseInt(hex.toString().trim(), 16);
    }

    /**
     * A vertical line from top to bottom at left; an outlined one is a frame of the colour around
     * an empty middle of innerWidth.
     */
    static View addLine(ViewGroup parent, int row, Trip trip, int top, int bottom, int width, int left, int color,
                        TalnolorContext context, boolean outlined, int innerWidth) {
        GradientDrawable shape = new GradientDrawable();
        if (outlined) {
            shape.setColor(Color.TRANSPARENT);
            shape.setStroke(Math.max(1, (width - innerWidth) / 2), color);
        } else {
            shape.setColor(color);
        }
        return addShape(parent, shape, width, Math.max(0, bottom - top), left, top, context);
    }

    /**
     * A line in the colour of the section's product.
     */
    static View addProductLine(ViewGroup parent, int row, Trip trip, int top, int bottom, int width, int left,
                               TalnolorContext context, Hashtable colors, int innerWidth) {
        return addLine(parent, row, trip, top, bottom, width, left, productColor(trip, row, colors), context, false,
                innerWidth);
    }

    /**
     * A circle of the given size; a hollow one is a ring of strokeWidth.
     */
    static View addCircle(ViewGroup parent, int row, Trip trip, int left, int top, int size, int color,
                          TalnolorContext context, boolean hollow, int strokeWidth) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        if (hollow) {
            shape.setColor(Color.WHITE);
            shape.setStroke(Math.max(1, strokeWidth), color);
        } else {
            shape.setColor(color);
        }
        return addShape(parent, shape, size, size, left, top, context);
    }

    /**
     * A stop marker: a circle in the colour of the section's product.
     */
    static View addStopMarker(ViewGroup parent, int row, Trip trip, int left, int top, int size,
                              TalnolorContext context, Hashtable colors, boolean hollow, int strokeWidth) {
        return addCircle(parent, row, trip, left, top, size, productColor(trip, row, colors), context, hollow,
                strokeWidth);
    }

    private static View addShape(ViewGroup parent, GradientDrawable shape, int width, int height, int left, int top,
                                 TalnolorContext context) {
        View view = new View(context.getContext());
        view.setBackgroundDrawable(shape);
        parent.addView(view, ConnectionDetailsFragment.layoutParams(width, height, left, top));
        return view;
    }

    /**
     * Shows a price from an info array {cents, has price, unavailable, from, partial}: "from" and
     * "+" mark a lowest and a partial price. Without a price the text says so.
     */
    static void showPrice(Trip trip, TextView view, int[] info, TalnolorContext context) {
        Resources res = context.getContext().getResources();
        if (info == null || info.length < 2 || info[1] == 0 || info.length > 2 && info[2] > 0) {
            view.setText(res.getString(R.string.haf_missing_price));
            return;
        }
        StringBuilder text = new StringBuilder();
        if (info.length > 3 && info[3] == 1) {
            text.append(TalnolorTexts.getText("AD_STARTEN")).append(' ');
        }
        int cents = info[0];
        text.append(cents / 100).append(',').append(cents % 100 < 10 ? "0" : "").append(cents % 100).append(' ')
                .append(res.getString(R.string.haf_conn_currency_price));
        if (info.length > 4 && info[4] == 1) {
            text.append('+');
        }
        view.setText(text.toString());
    }

    /**
     * The travellers icon shows only when more than one traveller is searched for, and says how
     * many.
     */
    static void setupTravellerIcon(ImageView view, TalnolorContext context) {
        TicketProfileStore store = new TicketProfileStore(context);
        store.loadProfile(false);
        int count = store.countValidTravellers();
        view.setContentDescription(count + " " + context.getContext().getString(
                count == 1 ? R.string.haf_traveller : R.string.haf_traveller_pl));
        view.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * A journey section that no tariff starts at has no price.
     */
    static boolean isPriceMissing(Trip trip, int row) {
        if (row >= trip.getSegmentCount() || !"JOURNEY".equals(trip.getSeventhText(row))) {
            return false;
        }
        for (int tariff = 0; tariff < trip.getTicketCount(); tariff++) {
            if (trip.getCountAt(tariff) == row) {
                return false;
            }
        }
        return true;
    }
}
