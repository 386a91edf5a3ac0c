/*
 * Adapter for the suggestion list under a location search field. It merges stops from
 * StationRegistry, contacts, offline plan matches and online search results. The constructor loads
 * icons, builds allItems and stopIndex through rebuildResults, and starts ContactsLoadTask on a
 * background thread. SearchFilter rebuilds the shown rows on each text change, and for long enough
 * text calls scheduleSearch, whose timer later calls startSearch. populateResults stores search
 * results in contactResults for the next filter pass. ResultComparator orders the rows, and
 * getView renders them with the query words in bold.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationSearchAdapter extends BaseAdapter implements View.OnClickListener, Filterable {

    private boolean searchEnabled = true;
    LocationSearchListener listener;
    boolean contactsEnabled = true;
    private boolean suggestionsEnabled = true;
    private boolean currentPosEnabled = true;
    private boolean lastOnlineState;
    /**
     * Types accepted by isTypeAllowed while online; null accepts every type.
     */
    int[] allowedTypes;
    /**
     * The rows the adapter serves; SearchFilter.publishResults refills this same object.
     */
    ItemList displayedItems = new ItemList(this);
    /**
     * Set by ContactsLoadTask on its thread, so it is null until that task finishes; the filter
     * skips a null index.
     */
    PrefixIndex contactIndex = null;
    /**
     * Static, so contacts are indexed once and shared by all adapter instances.
     */
    static PrefixIndex sharedContactIndex = null;
    /**
     * Rows from the latest online search. Reads and writes synchronize on this list because
     * populateResults and SearchFilter run on different threads.
     */
    ItemList contactResults = new ItemList(this);
    /**
     * Query that contactResults belongs to, or "" when fixedPrefix is set.
     */
    String currentQuery;
    /**
     * The currentQuery whose results were last merged into a filtered list; SearchFilter compares
     * the two to decide whether it can reuse the shown rows.
     */
    String resultsQuery;
    Timer searchTimer;
    protected LoadTask searchTask;
    protected String searchText = "";
    /**
     * When non-null, index matching is skipped and the filter shows only the online results.
     */
    String fixedPrefix = null;
    private String lastText;
    private boolean showHint = false;
    String filterText;
    private boolean showSpecialEntry = false;
    /**
     * Lets queries shorter than four characters start a search, and changes how publishResults
     * notifies.
     */
    boolean forceSearch = false;

    /**
     * Debounces typing. Each call cancels the pending timer and schedules a new one, so the search
     * starts only after input pauses for one second.
     */
    final void scheduleSearch() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new Timer();
        searchTimer.schedule(new SearchDelayTask(this), 1000L);

    }

    public void setForceSearch(boolean forceSearch) {
        this.forceSearch = forceSearch;
    }

    /**
     * Does nothing in offline mode. With no task it starts a LoadTask on a new thread. If a task
     * exists, it returns when the task's getBaseUrl equals searchText and no restart is forced.
     * Otherwise it cancels the task, and RestartSearchCallback starts the new one once cancelling
     * is done.
     */
    final void startSearch(boolean forceRestart) {
        if (!SettingsScreen.isOfflineModeOn(context)) {
            if (searchTask != null) {
                if (!forceRestart && searchTask.getBaseUrl().equals(searchText)) {
                    return;
                }
                searchTask.cancel(new RestartSearchCallback(this, forceRestart));

            } else {
                searchTask = new LoadTask(this, searchText, forceRestart);
                new Thread(searchTask).start();
            }
        }
    }

    Comparator<ListItem> resultComparator = new ResultComparator(this);

    @Override
    public boolean isEnabled(int position) {
        // Rows with an empty title are not selectable, and neither are positions past the end.
        return position < displayedItems.size() && displayedItems.get(position).title.length() > 0;
    }

    public boolean isFavoriteAt(int position) {
        return position < displayedItems.size() && displayedItems.get(position).forced;
    }

    public void removeItem(int index) {
        if (index < displayedItems.size()) {
            displayedItems.remove(index);
        }
    }

    public LocationSearchAdapter(TalnolorContext context, int[] allowedTypes) {
        this(context, allowedTypes, false);
    }

    TalnolorContext context;
    private Bitmap poiIcon;
    private Bitmap haltIcon;
    private Bitmap favHomeIcon;
    private Bitmap currentPosIcon;
    Bitmap favIcon;
    private Bitmap starIcon;
    private Bitmap unknownIcon;
    private LayoutInflater inflater;

    /**
     * loadIcons must come before loadContacts because ContactsLoadTask sizes contact photos by
     * favIcon. Contacts load last on a background thread, so contactIndex may still be null during
     * the first filter passes.
     */
    public LocationSearchAdapter(TalnolorContext context, int[] allowedTypes, boolean showSpecialEnty) {
        this.context = context;
        showSpecialEntry = showSpecialEnty;
        this.allowedTypes = allowedTypes;
        inflater = LayoutInflater.from(context.getContext());
        showHint = "1".equals(context.getConfig().getValue("ENABLE_SUGGESTION_LIST_HINT"));
        loadIcons();
        rebuildResults(false);
        loadContacts();
    }

    /**
     * ContactsLoadTask reruns only when the value actually changes; with contacts off it gives
     * this adapter its own PrefixIndex instead of the shared one.
     */
    public void setContactsEnabled(boolean contactsEnabled) {
        if (this.contactsEnabled != contactsEnabled) {
            this.contactsEnabled = contactsEnabled;
            loadContacts();
        }
    }

    /**
     * A real change forces a full rebuild of allItems and stopIndex.
     */
    public void setSuggestionsEnabled(boolean suggestionsEnabled) {
        if (this.suggestionsEnabled != suggestionsEnabled) {
            this.suggestionsEnabled = suggestionsEnabled;
            rebuildResults(true);
        }
    }

    /**
     * A real change forces a rebuild, which adds or drops the current-position entry.
     */
    public void setCurrentPosEnabled(boolean currentPosEnabled) {
        if (this.currentPosEnabled != currentPosEnabled) {
            this.currentPosEnabled = currentPosEnabled;
            rebuildResults(true);
        }
    }

    private void loadContacts() {
        new Thread(new ContactsLoadTask(this)).start();
    }

    int rangeStart = -1;
    int rangeEnd = -1;

    /**
     * Any non-null text turns off contacts and suggestions. A range other than (-1, -1) also turns
     * off contacts and rebuilds, so only items whose query number lies in the inclusive range
     * remain. Passing (-1, -1) clears the range without a rebuild, so allItems keeps the earlier
     * range until the next rebuild.
     */
    public void applyFilter(String text, int rangeStart, int rangeEnd) {
        filterText = text;
        if (text != null) {
            setContactsEnabled(false);
            setSuggestionsEnabled(false);
        }
        if (rangeStart == -1 && rangeEnd == -1) {
            this.rangeStart = this.rangeEnd = -1;
        } else {
            setContactsEnabled(false);
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            rebuildResults(true);
        }
    }

    /**
     * Turns search results that pass matchesFilter into low-priority rows. progress counts only
     * the kept rows: if results 0 and 2 pass and result 1 fails, they get progress 0 and 1. A
     * cancelled task returns before contactResults is touched. The list and currentQuery change
     * under one lock, so SearchFilter never sees results paired with another query.
     */
    void populateResults(Vector<LocationItem> results, TalnolorHttpClient task,
                                 String prefix) {
        ItemList contactItems = new ItemList(this);
        int numResults = results.size();
        int count = 0;
        for (int i = 0; i < numResults; i++) {
            if (task.isCancelled()) {
                return;
            }
            LocationItem item = results.get(i);
            if (!matchesFilter(item)) {
                continue;
            }

            ListItem pitem = new ListItem(LocationSearchAdapter.this, item, 3);
            pitem.priorityLow = true;
            pitem.progress = count++;
            contactItems.addItem(pitem);
        }
        synchronized (contactResults) {
            contactResults.clear();
            contactResults.addAll(contactItems);
            if (fixedPrefix == null) {
                currentQuery = prefix;
            } else {
                this.currentQuery = "";
            }
        }
    }


    private long cacheTime;
    ItemList allItems;
    PrefixIndex stopIndex;

    /**
     * An item passes when no range is set, or its parsed query number lies in rangeStart..rangeEnd
     * inclusive, and its type is allowed. With range 10..20, 15 and 20 pass but 21 does not.
     */
    boolean matchesFilter(LocationItem item) {
        return (rangeStart == -1 || (item.parseQueryNumber() >= rangeStart && item.parseQueryNumber() <= rangeEnd)) && isTypeAllowed(item.getType());
    }

    /**
     * Offline, only type 1 passes, which iconFor draws with haltIcon. Online, type 98, the
     * current-position entry, always passes. Other types pass when allowedTypes is null or
     * contains them.
     */
    boolean isTypeAllowed(int type) {
        boolean result = true;
        if (SettingsScreen.isOfflineModeOn(context)) {
            if (type != 1) {
                result = false;
            }
        } else if (type != 98 && allowedTypes != null) {
            result = false;

            for (int at : allowedTypes) {
                if (type == at) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns false without doing any work when stopIndex exists, the registry has not changed
     * since cacheTime, and force is off. Otherwise it indexes registry stations that pass
     * matchesFilter under every lowercase word of their names, sorts them, and then puts the fixed
     * entries at the front. The current-position entry ends up first and the special entry second,
     * because the current-position entry is inserted last.
     */
    private boolean rebuildResults(boolean force) {
        if (stopIndex != null && cacheTime >= StationRegistry.getLastModified(false) && !force) {
            return false;
        }
        cacheTime = StationRegistry.getLastModified(false);
        stopIndex = new PrefixIndex(this, false);
        allItems = new ItemList(this);
        if (suggestionsEnabled) {
            Vector<LocationItem> list = StationRegistry.getStations(context, null);
            for (int i = 0, j = list.size(); i < j; i++) {
                // The cap counts registry positions, not accepted items, so fewer than 20 stations
                // are indexed when some of the first 20 fail the filter.
                if (i >= 20) {
                    break;
                }
                LocationItem item = list.get(i);
                if (matchesFilter(item)) {
                    String[] names = item.getName().split("\\W");
                    for (String name : names) {
                        String s = name.trim().toLowerCase();
                        stopIndex.addEntry(s, item, 0);
                    }
                    allItems.addRequestFlagged(item, 0, true);
                }
            }
            // Sorting happens before the fixed entries are inserted, so they stay at the top no
            // matter what the comparator says.
            Collections.sort(allItems, resultComparator);
        }
        if (showSpecialEntry) {
            LocationItem item = new LocationItem();
            item.setType(97);
            allItems.insertRequest(0, item, 0);
        }
        // The current-position entry is left out while a number range is active.
        if (currentPosEnabled && rangeStart == -1 && rangeEnd == -1) {
            LocationItem item = new LocationItem();
            item.setType(98);
            item.setName(context.getContext().getString(R.string.haf_req_current_pos));
            allItems.insertRequest(0, item, 0);
        }
        return true;
    }

    private void loadIcons() {
        haltIcon = new BitmapLoader(this.context, "haf_ic_loc_halt").getBitmap();
        favHomeIcon = new BitmapLoader(this.context, "haf_ic_fav_home").getBitmap();
        currentPosIcon = new BitmapLoader(this.context, "haf_action_currpos").getBitmap();
        poiIcon = new BitmapLoader(this.context, "haf_ic_loc_poi").getBitmap();
        favIcon = new BitmapLoader(this.context, "haf_ic_fav_male").getBitmap();
        starIcon = new BitmapLoader(this.context, "haf_ic_fav_star").getBitmap();
        unknownIcon = new BitmapLoader(context, "haf_ic_loc_unknown").getBitmap();
    }

    /**
     * Combines the hit lists for each query word. With one list it returns that same list, setting
     * each row's progress to the first position of the whole query in its title, or 100 when
     * absent. With several lists, a row of list i is checked only against the lists before index
     * i, because the loop stops at k == i. It is kept when each checked list has a row with the
     * same request, and its progress becomes the smallest progress of those rows. With lists A and
     * B, rows of A are never kept. A row of B that also appears in A with progress 3 is kept with
     * progress 3. An empty input gives an empty list.
     */
    public ItemList intersectResults(ArrayList<ItemList> results, String text) {
        String q = text.toLowerCase();
        ItemList out = null;
        int numArrays = results.size();
        if (numArrays == 1) {
            out = results.get(0);
            int numElements = out.size();
            for (int j = 0; j < numElements; j++) {
                ListItem item = out.get(j);
                int p = item.title.toLowerCase().indexOf(q);
                if (p == -1) {
                    p = 100;
                }
                item.progress = p;
            }
        } else {
            out = new ItemList(this);
            for (int i = 0; i < numArrays; i++) {
                ItemList currentList = results.get(i);
                int numElements = currentList.size();
                for (int j = 0; j < numElements; j++) {
                    ListItem currentItem = currentList.get(j);
                    boolean contained = false;

                    int currentProgress = 100;
                    for (int k = 0; k < numArrays && k != i; k++) {
                        ItemList otherList = results.get(k);
                        ListItem otherItem = otherList.findByRequest(currentItem.request);
                        if (otherItem == null) {
                            contained = false;
                            currentProgress = 100;
                            break;
                        } else {
                            currentProgress = Math.min(currentProgress, otherItem.progress);
                            contained = true;
                        }
                    }

                    if (contained) {
                        int p = currentItem.title.toLowerCase().indexOf(q);
                        currentItem.progress = currentProgress;
                        out.addItem(currentItem);
                    }
                }
            }
        }
        return out;
    }

    private SearchFilter searchFilter = new SearchFilter(this);

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    /**
     * Rebuilds when the offline flag differs from the stored one, because matchesFilter answers
     * differently offline. The stored flag starts false, so the first call rebuilds only if
     * offline mode is on.
     */
    public void refreshIfOnlineChanged() {
        if (SettingsScreen.isOfflineModeOn(context) != lastOnlineState) {
            rebuildResults(true);
            lastOnlineState = SettingsScreen.isOfflineModeOn(context);
        }
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Below a text input field, reset the padding of the list's parent after layout
        if (listener instanceof TextInputField) {
            parent.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutPaddingListener(this, parent));
        }

        ViewGroup panel;
        ItemViewHolder holder;
        // A recycled row reuses its ItemViewHolder. The badge id is reset to the new position each
        // time because onClick reads the row position from it.
        if (convertView != null) {
            panel = (ViewGroup) convertView;
            holder = (ItemViewHolder) convertView.getTag();
            holder.badgeView.setId(position);

        } else {

            panel = (ViewGroup) inflater.inflate(R.layout.haf_location_finder_result_item, null);
            holder = new ItemViewHolder(this);
            holder.titleView = (TextView) panel.findViewById(R.id.title);
            holder.detailView = (TextView) panel.findViewById(R.id.subtitle);
            holder.iconView = (ImageView) panel.findViewById(R.id.icon);
            holder.badgeView = (ImageView) panel.findViewById(R.id.pfeil);
            holder.badgeView.setId(position);
            holder.badgeView.setOnClickListener(this);

            panel.setTag(holder);

        }
        ListItem item = (ListItem) getItem(position);
        // Bold spans are added before the comma split, so subSequence keeps them on the title
        // part.
        CharSequence title = highlightMatches(item.title);
        String subtitle = item.subtitle;
        // Without a subtitle, the title is split at its first comma: "Station A, North" shows
        // "Station A" with "North" below it. Without a comma, the detail line is hidden.
        if (subtitle == null) {
            String combo = title.toString();
            int p = combo.indexOf(",");
            if (p >= 0) {
                subtitle = combo.subSequence(p + 1, combo.length()).toString().trim();
                title = title.subSequence(0, p);
                holder.detailView.setText(subtitle);
                holder.detailView.setVisibility(View.VISIBLE);
            } else {
                holder.detailView.setVisibility(View.GONE);
            }
        } else {
            holder.detailView.setText(subtitle);
            holder.detailView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(title);
        holder.iconView.setImageBitmap(item.icon);
        // A row with an empty title hides its icon but keeps the icon's space.
        if (title.length() == 0) {
            holder.iconView.setVisibility(View.INVISIBLE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }

        return panel;
    }

    /**
     * Walks the runs of word characters in the lowercased text. Each run that starts with a word
     * of searchText gets bold over that word's length, counted from the run's start. For the text
     * "Hauptbahnhof Nord" and the search "haupt no", "Haupt" and "No" become bold. The pattern
     * also matches empty runs, which the length check skips.
     */
    private CharSequence highlightMatches(String text) {
        if (text == null || searchText == null || searchText.trim().length() == 0) {
            return text;
        }
        SpannableString str = new SpannableString(text);
        String q = text.toLowerCase();
        String[] parts = searchText.toLowerCase().split("\\W");
        int numParts = parts.length;
        Pattern p = Pattern.compile("(\\w*)");
        Matcher matcher = p.matcher(q);
        while (matcher.find()) {
            if (matcher.group().trim().length() > 0) {
                for (int i = 0; i < numParts; i++) {
                    String query = parts[i];
                    if (matcher.group().startsWith(query)) {
                        int start = matcher.start(0);
                        int end = start + query.length();
                        str.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                    }
                }
            }
        }
        return str;
    }

    @Override
    public Object getItem(int position) {
        return position < displayedItems.size() ? displayedItems.get(position) : null;
    }

    /**
     * Favorite stations get a drawable made from their name. Otherwise the icon follows the type:
     * 1 haltIcon, 2 favHomeIcon, 3 poiIcon, 98 currentPosIcon, and 101 a contact photo loaded by
     * name and cropped to a circle the size of unknownIcon. Any other type gets unknownIcon.
     */
    final Bitmap iconFor(LocationItem place) {

        Bitmap result = null;
        if (FavoritesPage.isFavoriteStation(context, place)) {
            result = Favorite.drawableForTitle(place.getName(), 2).getBitmap();
        } else {
            switch (place.getType()) {
                case 1:
                    result = haltIcon;
                    break;
                case 2:
                    result = favHomeIcon;
                    break;
                case 3:
                    result = poiIcon;
                    break;
                case 98:
                    result = currentPosIcon;
                    break;
                case 101:
                    Bitmap photo = ContactAccessor.getInstance().loadPhoto(context.getApp(), place.getName());
                    result = TalnolorUtils.cropCircle(new Rect(0, 0, unknownIcon.getWidth(), unknownIcon.getHeight()), photo);
                    break;
                default:
                    result = unknownIcon;
            }
        }
        return result;
    }

    /**
     * The badge id is the row position set in getView, which maps the click back to the entry
     * whose name goes to the listener.
     */
    public void onClick(View v) {

        if (listener != null) {
            listener.onItemClicked(getEntry(v.getId()).getName());
        }

    }

    public LocationItem getEntry(int position) {
        ListItem e = (ListItem) getItem(position);
        return e != null ? e.request : null;
    }

    public void setListener(LocationSearchListener listener) {
        this.listener = listener;
    }

    private int selectedIndex;

    /**
     * The listener hears only actual changes of the index.
     */
    final void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            if (listener != null) {
                listener.onSelectionChanged(index);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    void setLastText(String text) {
        lastText = text;
    }

    public String getLastText() {
        return lastText;
    }

    private String selectedValue;

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String value) {
        selectedValue = value;
    }

    /**
     * Cancels a running search with a callback that does nothing, so no new search starts
     * afterwards.
     */
    public void notifyWhenReady() {
        if (searchTask != null) {
            searchTask.cancel(new CompletionNoOp(this));
        }
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

}
