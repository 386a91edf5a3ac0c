/*
 * Builds and runs the station picker: the constructor inflates the layout, wires the search,
 * nearby, map, speech and clear buttons, and fills the result list through a
 * LocationSearchAdapter. A chosen location ends either in the input field (bookmarked items) or at
 * resultListener together with requestCode. showScreen moves the input row into the action bar
 * when the new layout is active and saves the navigation mode, and onLeave restores that mode, so
 * the two calls must come in pairs. Sub-screens (map, guidance preview) report back through
 * onStationChosen, speech input comes back through onActivityResult, and the completion codes
 * arrive through onComplete.
 */
package de.rendavia.mticket.response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBar;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;
import de.talnolor.main.TalnolorApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own menu, activity-result, completion and station listener, so sub-screens it opens
 * can hand results straight back to it.
 */
public class StationSearchScreen extends BaseScreenFragment implements ActivityResultListener, ActionListener, IntCompleteListener, StationListener {
    /**
     * onAction compares commands by identity, so only these exact shared instances trigger the
     * back and OK branches.
     */
    public static final ActionItem backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
    public static final ActionItem okCommand = new ActionItem(TalnolorTexts.getText("CMD_OK"), ActionItem.ACTION_OUTSIDE, 0);
    private final ActionItem abortCommand = new ActionItem(TalnolorTexts.getText("CMD_ABORT"), ActionItem.ACTION_CANCEL, 2);
    /**
     * A value of -1 means no coordinate was given; setInitialLocation needs both x and y to differ
     * from -1 before it treats them as a position.
     */
    String initialName = null;
    int initialX = -1;
    int initialY = -1;
    private View inputContainer;
    private LocationItem lastLocation = null;
    private LocationSearchListener resultAdapterListener;
    private AdapterView.OnItemClickListener resultItemClickListener;
    private TextWatcher inputTextWatcher;
    private TextView.OnEditorActionListener editorActionListener;
    final BaseScreenFragment parentScreen;
    private View.OnClickListener stationsClickListener;
    private View.OnClickListener nearbyClickListener;
    private View.OnClickListener mapClickListener;
    private View.OnClickListener speechClickListener;

    EditText inputView;
    TextView messageView;

    private final ActionItem deleteCommand = new ActionItem(TalnolorTexts.getText("CMD_DELETE"), ActionItem.ACTION_DOWN, 5);
    private final ActionItem editCommand = new ActionItem(TalnolorTexts.getText("CMD_EDIT"), ActionItem.ACTION_DOWN, 6);
    private final ActionItem editSecondCommand = new ActionItem(TalnolorTexts.getText("CMD_EDIT"), ActionItem.ACTION_DOWN, 3);
    private final ActionItem titleCommand = new ActionItem(TalnolorTexts.getText("SE_TITLE"), ActionItem.ACTION_DOWN, 4);
    private StationListener resultListener = null;
    ViewGroup rootView = null;

    ListView resultList;
    LocationSearchAdapter resultAdapter;
    private ImageButton nearbyButton;
    private ImageButton speechButton;
    /**
     * Fixed once in the constructor from recognizer availability and config; updateButtons reads
     * it to decide whether the speech button may reappear.
     */
    private boolean speechEnabled = false;
    private ImageButton clearButton;
    private ImageButton mapButton;
    private PageItem customTitleBar;
    private boolean hasPreviousScreen = false;

    /**
     * onActivityResult reads a result only when it arrives with this code.
     */
    static final int TTS_REQUEST_CODE = 9022;


    /**
     * Written by showScreen before the action bar is switched to standard navigation, and written
     * back by onLeave.
     */
    private int savedNavigationMode;
    private int[] productFilter = null;
    /**
     * Set when submitSearch starts a forced search and cleared again by handleLocation.
     */
    boolean filterPending = false;


    ProgressBar progressIndicator;
    private int requestCode;



    /**
     * Every constructor funnels into the nine-argument one; the defaults are the SL_CHOOSESTATION
     * hint, no product filter, current location enabled and contacts disabled.
     */
    public StationSearchScreen(TalnolorContext talnolorContext, BaseScreenFragment parentScreen,
                               StationListener listener, int requestCode, LocationItem initLoc) {
        this(talnolorContext, TalnolorTexts.getText("SL_CHOOSESTATION"), parentScreen, listener,
                requestCode, initLoc, null, true);
    }

    public StationSearchScreen(TalnolorContext talnolorContext, String searchBoxHint, BaseScreenFragment parentScreen,
                               StationListener listener, int requestCode, LocationItem lastLoc, int[] productFilter) {
        this(talnolorContext, searchBoxHint, parentScreen, listener, requestCode, lastLoc,
                productFilter, true);
    }

    public StationSearchScreen(TalnolorContext talnolorContext, String searchBoxHint, BaseScreenFragment parentScreen,
                               StationListener listener, int requestCode, LocationItem lastLoc) {
        this(talnolorContext, searchBoxHint, parentScreen, listener, requestCode, lastLoc,
                null, true);
    }

    public StationSearchScreen(TalnolorContext talnolorContext, String searchBoxHint, BaseScreenFragment parentScreen,
                               StationListener listener, int requestCode, LocationItem lastLoc,
                               int[] productFilter, boolean enableCurrentLocation) {
        this(talnolorContext, searchBoxHint, parentScreen, listener, requestCode, lastLoc,
                productFilter, enableCurrentLocation, false);
    }

    /**
     * Builds the whole view tree at once, so showScreen and the other methods can assume every
     * view field is set.
     */
    public StationSearchScreen(TalnolorContext context, String hint, BaseScreenFragment parent, StationListener listener,
                               int requestCode, LocationItem lastLoc, int[] productFilter, boolean currentLocation, boolean contacts) {
        super(context);
        resultListener = listener;
        this.requestCode = requestCode;
        parentScreen = parent;
        this.productFilter = productFilter;

        // Only listeners other than ConnectionRequestScreen and ConnectionRequestForm get this icon
        // and the favourites-edit title.
        if (!(listener instanceof ConnectionRequestScreen) && !(listener instanceof ConnectionRequestForm)) {
            setIconResId(R.drawable.haf_action_home_req);
            setTitle(R.string.haf_fav_edit_caption);
        }

        this.stationsClickListener = new SearchClickListener(this);
        this.nearbyClickListener = new StationsNearbyClickListener(this);
        this.mapClickListener = new StationsFromMapClickListener(this);
        this.speechClickListener = new SpeechClickListener(this);

        // The adapter listener gets the same product filter that the adapter itself receives
        // further down.
        this.resultAdapterListener = new StationSearchResultsListener(this, productFilter);
        this.resultItemClickListener = new StationResultClickListener(this);
        this.inputTextWatcher = new StationSearchTextWatcher(this);
        this.editorActionListener = new StationSearchEditorActionListener(this, listener);

        addMenuItem(backCommand);
        addMenuItem(okCommand);
        setMenuListener(this);

        LayoutInflater inflater = LayoutInflater.from(talnolorContext.getApp());
        // Inflated with a null root, so the layout's own root gets no parent layout params at this
        // point.
        rootView = (ViewGroup) inflater.inflate(R.layout.haf_location_finder_activity, null);

        nearbyButton = (ImageButton) rootView.findViewById(R.id.stations_nearby_button);

        BitmapLoader loader = new BitmapLoader(talnolorContext, "haf_menu", "POI");
        nearbyButton.setImageBitmap(loader.getBitmap());
        nearbyButton.setOnClickListener(nearbyClickListener);

        inputContainer = rootView.findViewById(R.id.LinearLayout01);

        mapButton = (ImageButton) rootView.findViewById(R.id.stations_from_map_button);
        loader = new BitmapLoader(talnolorContext, "haf_buttons", "MAP");
        mapButton.setImageBitmap(loader.getBitmap());

        // The map button works only when the config has a LOCATION_LAT1 key; otherwise it is
        // hidden.
        if (talnolorContext.getConfig().hasKey("LOCATION_LAT1")) {
            mapButton.setOnClickListener(mapClickListener);
        } else {
            mapButton.setVisibility(View.GONE);
        }

        speechButton = (ImageButton) rootView.findViewById(R.id.stations_voice_search);
        speechButton.setImageResource(R.drawable.haf_ic_btn_speak_now);
        // The speech button is hidden when no activity handles ACTION_RECOGNIZE_SPEECH, or when
        // the config sets ENABLE_SPEECH_SEARCH to "0". Its click listener is attached whenever a
        // recognizer exists, even if config hid the button.
        List<ResolveInfo> activities = talnolorContext.getApp().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        speechButton.setVisibility(activities.isEmpty() ? View.GONE : View.VISIBLE);
        if ("0".equals(talnolorContext.getConfig().getValue("ENABLE_SPEECH_SEARCH")))
            speechButton.setVisibility(View.GONE);
        speechEnabled = speechButton.getVisibility() == View.VISIBLE;
        if (!activities.isEmpty()) {
            speechButton.setOnClickListener(speechClickListener);
        }

        clearButton = (ImageButton) rootView.findViewById(R.id.stations_clear_input);
        clearButton.setOnClickListener(new ClearInputClickListener(this));

        // Must come after speechButton and clearButton are assigned, because updateButtons uses
        // both in the new layout; the input starts empty, hence true.
        updateButtons(true);

        progressIndicator = (ProgressBar) rootView.findViewById(R.id.activity_indicator);

        inputView = (EditText) rootView.findViewById(R.id.input_view);
        inputView.setHint(hint);
        inputView.addTextChangedListener(inputTextWatcher);
        inputView.setOnEditorActionListener(editorActionListener);
        messageView = (TextView) rootView.findViewById(R.id.message);

        // The caption changes only when the filter is exactly one product equal to 1; {1, 2} or
        // {2} keep the default caption.
        if (productFilter != null && productFilter.length == 1 && productFilter[0] == 1) {
            TextView caption = (TextView) rootView.findViewById(R.id.result_caption);
            caption.setText(R.string.haf_locations_stop_history);
        }

        resultList = (ListView) rootView.findViewById(R.id.result_list);
        // The same listener handles touches and scrolling, and passes swiped rows to
        // RemoveItemsListener.
        SwipeTouchListener touchListener = new HideKeyboardTouchListener(this,
                resultList, new RemoveItemsListener(this));
        resultList.setOnTouchListener(touchListener);
        resultList.setOnScrollListener(touchListener.makeScrollListener());
        resultList.setOnItemClickListener(this.resultItemClickListener);

        resultAdapter = new LocationSearchAdapter(talnolorContext.getApp(), productFilter, contacts);
        resultAdapter.setListener(resultAdapterListener);
        resultAdapter.setCurrentPosEnabled(currentLocation);
        resultList.setAdapter(resultAdapter);

        if (TalnolorUtils.isBusy) {
            PageItem caption = new PageItem(talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("SL_CHOOSESTATION"));
            setTitleBar(caption);
        }
        // Replaces the icon set above when the parent is a ConnectionRequestScreen and the loaded
        // config enables the side menu.
        if (parent instanceof ConnectionRequestScreen && AppConfig.getInstance(talnolorContext).isLoaded()
                && AppConfig.getInstance(talnolorContext).isSideMenuEnabled()) {
            setIconResId(R.drawable.haf_action_home_side_dot);
        }


    }

    @Override
    public void showScreen() {

        super.showScreen();

        // Input that is empty or only whitespace re-runs the adapter filter with "", so the list
        // is filled before the user types.
        if (inputView.getText().toString().trim().length() == 0) {
            resultAdapter.getFilter().filter("");
        }

        if (usesNewLayout()) {
            ActionBar actionBar = talnolorContext.getApp().getSupportActionBar();
            savedNavigationMode = actionBar.getNavigationMode();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            // The rebuild needs inputContainer to still have a parent, as the inflated row does on
            // first show; it is then swapped for a new FrameLayout holding the input, the buttons
            // and a progress bar.
            if (inputContainer != null && inputContainer.getParent() != null) {
                ViewGroup parent = (ViewGroup) inputContainer.getParent();
                parent.removeView(inputContainer);
                FrameLayout container = new FrameLayout(talnolorContext.getContext());

                // A view can have only one parent, so each view is detached before it is added to
                // the frame, or addView would throw.
                if (inputView.getParent() != null) {
                    parent = (ViewGroup) inputView.getParent();
                    parent.removeView(inputView);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER_VERTICAL);
                // Converts 4 dp to pixels; at density 2.0 the margin is 8 px on every side.
                int padding = (int) (4 * talnolorContext.getContext().getResources().getDisplayMetrics().density);
                params.setMargins(padding, padding, padding, padding);
                container.addView(inputView, params);

                inputContainer = container;

                // Speech and clear buttons sit in the same right-centred slot; updateButtons never
                // shows both at once, so they do not overlap.
                speechButton.setBackgroundResource(R.color.haf_transparent);
                speechButton.setPadding(0, 0, 0, 0);
                if (speechButton.getParent() != null) {
                    parent = (ViewGroup) speechButton.getParent();
                    parent.removeView(speechButton);
                }
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                container.addView(speechButton, params);

                clearButton.setPadding(0, 0, 0, 0);
                if (clearButton.getParent() != null) {
                    parent = (ViewGroup) clearButton.getParent();
                    parent.removeView(clearButton);
                }
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                container.addView(clearButton, params);

                if (progressIndicator.getParent() != null) {
                    parent = (ViewGroup) progressIndicator.getParent();
                    parent.removeView(progressIndicator);
                }
                // The field now refers to the new bar in the frame, so later progress updates
                // reach the visible indicator and not the detached one.
                progressIndicator = ViewFactory.createSmallProgressBar(talnolorContext.getApp());
                progressIndicator.setVisibility(View.GONE);
                FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.LEFT);
                container.addView(progressIndicator, progressParams);
            }
            actionBar.setCustomView(inputContainer, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT));
            // OR turns DISPLAY_SHOW_CUSTOM on while keeping the other display flags.
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

            // The input was just moved into the action bar and is not laid out yet, so focusing
            // and showing the keyboard wait for the next layout pass.
            inputView.getViewTreeObserver().addOnGlobalLayoutListener(new FocusOnLayoutListener(this));
        } else {
            // In the old layout the input is already in place, so it is focused and the keyboard
            // is forced open at once, hiding first so the toggle opens it.
            inputView.requestFocus();
            InputMethodManager keyboard = (InputMethodManager) talnolorContext.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
                keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Called when the screen is left and another screen will be shown.
     */
    @Override
    public void onLeave() {
        super.onLeave();

        // Hides the keyboard before the next screen appears, in both layouts.
        InputMethodManager im = (InputMethodManager) talnolorContext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
        }

        if (usesNewLayout()) {
            ActionBar actionBar = talnolorContext.getApp().getSupportActionBar();
            actionBar.setNavigationMode(savedNavigationMode);
            // XOR clears DISPLAY_SHOW_CUSTOM only because showScreen set it; a call without a
            // matching showScreen would turn the flag on instead.
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(null);
        }
    }

    public StationSearchScreen(TalnolorContext talnolorContext, BaseScreenFragment parentScreen,
                               StationListener listener, int requestCode, LocationItem initLoc, int[] productFilter) {
        this(talnolorContext, TalnolorTexts.getText("SL_CHOOSESTATION"), parentScreen, listener,
                requestCode, initLoc, productFilter, true);
    }

    /**
     * Takes the first result directly when it has a non-empty name and either it is the only
     * result and the input has at least 4 characters, or the dummy input view is visible; e.g. one
     * result for "abcd" is taken, while one result for "abc" starts a new search. Otherwise the
     * adapter is made to search with the current text.
     */
    protected void submitSearch() {
        if (resultAdapter.getCount() >= 1
                && !resultAdapter.getEntry(0).getName().isEmpty()
                && ((resultAdapter.getCount() == 1 && inputView.getText().length() >= 4)
                || rootView.findViewById(R.id.input_view_dummy).getVisibility() == View.VISIBLE)) {
            handleLocation(resultAdapter.getEntry(0));
        } else {
            filterPending = true;
            resultAdapter.setForceSearch(true);
            resultAdapter.getFilter().filter(inputView.getText().toString());
        }
    }

    /**
     * With no filter every product index passes; with a filter only listed indexes do. For {1, 4},
     * idx 4 gives true and idx 2 gives false, and an empty array rejects everything.
     */
    boolean containsProduct(int idx) {
        boolean retval = true;
        if (productFilter != null) {
            retval = false;
            for (int product : productFilter) {
                if (idx == product) {
                    return true;
                }
            }
        }
        return retval;
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {
        LocationItem loc = null;
        // Back with this screen as source returns to parentScreen when hasPreviousScreen is false;
        // otherwise the listener gets a null station.
        if (action == backCommand && source == this) {
            if (hasPreviousScreen) {
                resultListener.onStationChosen(null, requestCode);
            } else {
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
            }
        }
        if (action == okCommand && source == this) {
            String location = inputView.getText().toString();
            // A non-empty input becomes a bookmarked LocationItem built from the raw text; empty
            // input sends null to the listener.
            if (location != null && location.length() != 0) {
                loc = new LocationItem(location);
                loc.setBookmarked(true);
            }

            resultListener.onStationChosen(loc, requestCode);
        }
    }

    @Override
    public void onStationChosen(LocationItem loc, int mode) {

        // Mode 0 opens the map and mode 2 a guidance preview, each with this screen as listener;
        // mode 3 sends web bug 10 and starts matching; mode 1 handles the location here; other
        // modes do nothing.
        if (mode == 0) {
            //Show on map
            MapResultScreen mapScreen = new MapResultScreen(talnolorContext, loc, this, 1, this, 2, "");
            talnolorContext.getApp().pushPageOnCurrentStack(mapScreen, this, 7);
        } else if (mode == 3) {
            WebBugTask.sendWebBug(talnolorContext, 10);
            MatchMeScreen matchMeScreen = new MatchMeScreen(talnolorContext, this);
            matchMeScreen.startMatch(true, this);
        } else if (mode == 1) {
            handleLocation(loc);
        } else if (mode == 2) {
            //Start navi
            GuidancePreviewPage previewPage = new GuidancePreviewPage(talnolorContext, this);
            previewPage.applyLocations(this, 1);
            talnolorContext.getApp().pushPageOnCurrentStack(previewPage, this, 7);
        }
    }

    @Override
    public void onComplete(int code) {
        // Code 0 pushes this screen again, code 1 goes back to parentScreen, and any other code is
        // ignored.
        switch (code) {
            case 0:
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;
            case 1:
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
                break;
            default:
                break;
        }
    }

    /**
     * stationItem must not be null, because its fields are read right away. Pending forced search
     * is reset first, so a later submitSearch starts from normal filtering.
     */
    protected void handleLocation(LocationItem stationItem) {
        filterPending = false;
        resultAdapter.setForceSearch(false);

        // only bookmarked entries stay on this screen, everything else is passed to the listener
        if (!stationItem.getBookmarked() && stationItem.getType() != 98
                && !StationRegistry.hasStation(talnolorContext, stationItem.getName())
                && requestCode != 1000 || !stationItem.getBookmarked()) {
            resultListener.onStationChosen(stationItem, requestCode);
        } else {
            // A bookmarked item stays on this screen: its name goes into the input, the real input
            // and result list are shown, and the dummy input and message are hidden.
            setSearchText(stationItem.getName());
            resultList.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.input_view_dummy).setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            HafTextView caption = (HafTextView) rootView.findViewById(R.id.result_caption);
            caption.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener unregisters on every result, whatever the code, so each registration
        // delivers exactly one result.
        talnolorContext.getApp().removeActivityResultListener(this);
        if (requestCode == TTS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK answer to the speech request is read; the first entry of the
                // recognizer's list becomes the input text, which in turn runs the text watcher.
                ArrayList<String> match = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (!match.isEmpty()) {
                    inputView.setText(match.get(0));
                }
            }
        }
    }

    /**
     * null and "" both count as empty text; the buttons update on the calling thread, while the
     * text is set on the UI thread.
     */
    public void setSearchText(String text) {
        updateButtons((text == null || text.length() == 0));
        talnolorContext.getApp().runOnUiThread(new SetSearchTextRunnable(this, text));
    }

    public void setInitialLocation(String name, int x, int y) {
        initialName = name;
        initialX = x;
        initialY = y;

        // A name, or both coordinates, hides the map button, and both coordinates also hide the
        // nearby button; with name null, x 5 and y -1 both stay visible.
        if (initialName != null || x != -1 && y != -1) {
            mapButton.setVisibility(View.GONE);
        }
        if (x != -1 && y != -1) {
            nearbyButton.setVisibility(View.GONE);
        }
        resultAdapter.applyFilter(initialName, x, y);
    }

    /**
     * Cuts the screen back to a plain result list: the only menu entry is
     * ResponsePage.backCommand, long clicks are off, nearby and map buttons are hidden, and
     * adapter search and contacts are disabled.
     */
    public void resetSearch(boolean currentLocation) {
        clearMenuItems();
        addMenuItem(ResponsePage.backCommand);
        resultList.setOnItemLongClickListener(null);
        nearbyButton.setVisibility(View.GONE);
        mapButton.setVisibility(View.GONE);
        resultAdapter.setSearchEnabled(false);
        resultAdapter.setContactsEnabled(false);
        resultAdapter.setCurrentPosEnabled(currentLocation);
    }

    /**
     * Any earlier title box with id 97000, the id given to createLayout, is removed first, so at
     * most one title box exists; a null item only removes it. Before rootView exists the item is
     * just stored.
     */
    public void setTitleBar(PageItem item) {
        customTitleBar = item;
        if (rootView != null) {
            rootView.removeView(rootView.findViewById(97000));
            if (item != null) {
                item.setStyle("TITLE");
                LinearLayout box = item.createLayout(97000);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Index 0 with ALIGN_PARENT_TOP puts the title box above the other children.
                rootView.addView(box, 0, params);
            }
        }
    }

    @Override
    public boolean populateMenu(TalnolorContext talnolorContext, Menu menu) {
        super.populateMenu(talnolorContext, menu);
        // The connection-request overflow menu and traveller icon appear only when the result
        // listener is a ConnectionRequestScreen.
        if (resultListener instanceof ConnectionRequestScreen) {
            MenuInflater inflater = talnolorContext.getApp().getMenuInflater();
            inflater.inflate(R.menu.menu_conn_request_overflow, menu);
            updateTravellerIcon(menu);
        }
        return true;
    }

    private void updateTravellerIcon(Menu menu) {
        TicketProfileStore store = new TicketProfileStore(talnolorContext);
        store.loadProfile(false);
        int travellerCount = store.countTravellers();
        MenuItem item = menu.findItem(R.id.menu_travellers);
        if (item != null) {
            Drawable icon;
            // Counts 1 and 2 use fixed icons; any other count, 0 included, is drawn as text over
            // the generic icon, so 3 shows "3".
            switch (travellerCount) {
                case 1:
                    icon = talnolorContext.getContext().getResources().getDrawable(R.drawable.haf_action_traveller_1);
                    break;
                case 2:
                    icon = talnolorContext.getContext().getResources().getDrawable(R.drawable.haf_action_traveller_2);
                    break;
                default:
                    Paint paint = new Paint();
                    Resources res = talnolorContext.getContext().getResources();
                    paint.setColor(res.getColor(R.color.haf_prim_grey_trans_light));
                    paint.setTextSize(res.getDimension(R.dimen.haf_text_size_label));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    paint.setTypeface(HafTextView.getTypeface(talnolorContext.getContext(), String.valueOf(9)));
                    icon = TextOverlayBuilder.create(talnolorContext)
                            .setDrawableRes(R.drawable.haf_action_traveller_n)
                            .setText("" + travellerCount)
                            .setPaint(paint)
                            .build();
                    break;
            }
            item.setIcon(icon);
        }
    }

    /**
     * showScreen, onLeave and updateButtons all consult this, so the answer has to stay the same
     * while the screen is shown.
     */
    private boolean usesNewLayout() {
        return TalnolorUtils.isInputInActionBar(talnolorContext);
    }

    /**
     * Only the new layout toggles these buttons: empty text shows speech (if enabled) and hides
     * clear, any text hides speech and shows clear.
     */
    void updateButtons(boolean emptyText) {
        if (usesNewLayout()) {
            speechButton.setVisibility(emptyText && speechEnabled ? View.VISIBLE : View.GONE);
            clearButton.setVisibility(emptyText ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for every menu item, even those that end up unhandled.
        InputMethodManager imm = (InputMethodManager) talnolorContext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
        }

        boolean handled;
        // Items other than home are forwarded to a ConnectionRequestScreen listener; home, and
        // every item for other listener types, returns false.
        if (item.getItemId() != android.R.id.home && resultListener instanceof ConnectionRequestScreen) {
            handled = ((ConnectionRequestScreen) resultListener).onOptionsItemSelected(item);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public boolean isTopLevel() {
        // Opposite of isAnimated: the screen is top-level and unanimated unless opened from a
        // ConnectionRequestScreen.
        return !(parentScreen instanceof ConnectionRequestScreen);
    }

    @Override
    public void onAfterShow() {
        notifyMenuListener();
    }

    @Override
    public boolean isAnimated() {
        return parentScreen instanceof ConnectionRequestScreen;
    }

    @Override
    public int getEnterAnimation(BaseScreenFragment source) {
        // No enter or exit animation when the source is a RouteTabbedView; all other sources keep
        // the default.
        if (source instanceof RouteTabbedView) {
            return 0;
        } else {
            return super.getEnterAnimation(source);
        }
    }

    @Override
    public int getExitAnimation(BaseScreenFragment source) {
        if (source instanceof RouteTabbedView) {
            return 0;
        } else {
            return super.getExitAnimation(source);
        }
    }
}
