/*
 * Home search screen: a location autocomplete field above a tabbed area holding two favorites
 * pages and an ad view. The constructor registers a back item and the main menu items, and sets
 * the tab view as base fragment, so its menu entries merge into this screen's menu. buildContent
 * rebuilds the search views whenever prepareContent, getContentView or showScreen runs, keeping
 * the typed text and reusing the root and tab area. showScreen then attaches the tab fragment to
 * its container once. The field's listeners share selectedSuggestion, and voice results come back
 * through onActivityResult.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

import java.util.ArrayList;

public class SearchFragment extends BaseScreenFragment implements ActivityResultListener, ActionListener {

    /**
     * Package-visible so that the listener classes can read and set the field.
     */
    AutoCompleteTextView searchField;
    private ViewGroup           contentRoot;
    private View                tabArea;
    private ActionItem          backItem         = new ActionItem(TalnolorTexts.getText("CMD_BACK"),ActionItem.ACTION_MOVE,1);

    private MainMenu            menuController;
    private BaseScreenFragment returnScreen;
    /**
     * -1 means no suggestion is chosen. SuggestionClickListener sets it, SearchTextWatcher resets
     * it, and SearchEditorActionListener reads it.
     */
    int                selectedSuggestion = -1;

    public SearchFragment(TalnolorContext appContext, BaseScreenFragment returnScreen) {
        super(appContext);
        this.returnScreen = returnScreen;
        menuController = new MainMenu(appContext);
        // As an ACTION_MOVE item, backItem becomes the active item, so notifyMenuListener leads to
        // the back branch of onAction.
        addMenuItem(backItem);
        menuController.buildMenu(this);
        setMenuListener(this);
        FavoritesPage fav3Frag = new FavoritesPage(talnolorContext, 3, 0, this);
        FavoritesPage fav1Frag = new FavoritesPage(talnolorContext, 1, 0, this);
        ConnectionAdView connectionAdsFragment = new ConnectionAdView(talnolorContext,this);
        TabbedView tabView = new TabbedView(talnolorContext,
                new BaseScreenFragment[]{
                        fav3Frag, fav1Frag,
                        connectionAdsFragment
                },
                new String[]{
                        TalnolorTexts.getText("LOC_TITLE"),
                        TalnolorTexts.getText("OV_SHORT"),
                        TalnolorTexts.getText("ADS_TITLE")});
        setBaseFragment(tabView);
        // This layout decides both the inflated tab area and the container id used in showScreen.
        setLayoutResId(R.layout.haf_mainview_content_tab_scrollview_content);


    }

    private void buildContent() {
        // keep the current search text when the content is rebuilt
        String lastSearchString = searchField!=null?searchField.getText().toString():"";
        // The root is created once. Later calls empty it and attach freshly inflated search views,
        // so the field, its adapter and its listeners are new after each rebuild.
        if (contentRoot == null) {
            contentRoot = new LinearLayout(talnolorContext.getApp());
            contentRoot.setPadding(0,0,0,0);
            contentRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((LinearLayout) contentRoot).setOrientation(LinearLayout.VERTICAL);
            contentRoot.setBackgroundColor(ButtonMode.BACKGROUND_COLOR);
            if (contentRoot.getBackground() instanceof BitmapDrawable) {
                ((BitmapDrawable) contentRoot.getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        } else {
            contentRoot.removeAllViews();
        }
        LinearLayout lay = (LinearLayout) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_content_view_home,null);
        LinearLayout homeLayout = (LinearLayout) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_home_screen, null);
        lay.addView(homeLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        contentRoot.addView(lay,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Below the search, this screen's layout holds its base fragment, the tabs (kept across
        // rebuilds, as the fragment placed in it stays).
        if (tabArea == null) {
            tabArea = talnolorContext.getApp().getLayoutInflater().inflate(getLayoutResId(), null);
        }
        // Height 0 with weight 1 makes the tab area fill the height left below the search block.
        // After removeAllViews it has no parent again, so it can be re-added.
        contentRoot.addView(tabArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        searchField = (AutoCompleteTextView)contentRoot.findViewById(R.id.edittextSearch);
        if (searchField != null) {
            final LocationSuggestAdapter locationAdapter = new LocationSuggestAdapter(talnolorContext, this);
            locationAdapter.setNotifyOnChange(true);
            // The saved text is restored before the text watcher is attached, so restoring it does
            // not schedule a suggestion search.
            searchField.setText(lastSearchString);
            searchField.setAdapter(locationAdapter);
            searchField.setOnEditorActionListener(new SearchEditorActionListener(this,locationAdapter));
            searchField.addTextChangedListener(new SearchTextWatcher(this,locationAdapter));
            searchField.setOnItemClickListener(new SuggestionClickListener(this));
        }
        ImageView eraseButton = (ImageView)contentRoot.findViewById(R.id.buttonDel);
        if (eraseButton != null) {
            eraseButton.setOnClickListener(new ClearSearchClickListener(this));
        }
        ImageButton btnMic = (ImageButton) contentRoot.findViewById(R.id.buttonMic);
        if (btnMic != null) {
            btnMic.setOnClickListener(new VoiceSearchClickListener(this));
        }
    }

    private void onShowContent() {
    }

    /**
     * Rebuilds the views, then lets the base class update the action bar. The tab fragment is then
     * added once into the container for this layout, committed synchronously even after state was
     * saved.
     */
    public void showScreen() {
        buildContent();
        onShowContent();
        super.showScreen();
        if (!getBaseFragment().isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(ContainerIds.getContainerId(getLayoutResId()), getBaseFragment()).commitNowAllowingStateLoss();
        }
    }

    /**
     * Every call rebuilds the search views, including calls made by base-class helpers such as
     * getContentWidth and invalidateContent.
     */
    public View getContentView() {
        buildContent();
        return contentRoot;
    }

    /**
     * Back pushes the screen given at construction, with this screen as the second argument. Every
     * other item goes to the menu controller.
     */
    public void onAction(ActionItem item, BaseScreenFragment screen) {
        if (item == backItem) {
            talnolorContext.getApp().pushPageOnCurrentStack(returnScreen,this, 9);
        }
        else {
            menuController.handleCommand(item);
        }
    }

    /**
     * Stops location tracking whenever the screen is paused.
     */
    public void onLeave() {
        LocationTracker.getInstance(talnolorContext).stop();
        talnolorContext.getApp().runOnUiThread(new NoopRunnable(this));

        super.onLeave();
    }



    @Override
    public void prepareContent() {
        buildContent();
    }

    /**
     * The listener removes itself on any result, so it has to be registered again before each
     * voice request. Only request 9021 with RESULT_OK is used: the first recognition result is put
     * into the field, and non-blank text is searched through a new adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        talnolorContext.getApp().removeActivityResultListener(this);
        if (requestCode == 9021 && resultCode == android.app.Activity.RESULT_OK) {
            ArrayList<String> results = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!results.isEmpty()) {
                searchField.setText(results.get(0));
                if (searchField.getText().toString().trim().length() > 0) {
                    LocationSuggestAdapter adapter = new LocationSuggestAdapter(talnolorContext, this);
                    adapter.scheduleSearch(searchField.getText().toString());
                }
            }
        }
    }
}
