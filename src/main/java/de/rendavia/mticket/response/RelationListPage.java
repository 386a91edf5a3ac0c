/*
 * Keeps timetable plans ("relations") on the device and shows them as a sortable, filterable list.
 * Each relation key joins origin name, destination name and a first and last valid day. Its value
 * in the "relationlist" cache joins the record name, a label, the last-use time and a request key,
 * and the plan bytes sit in a record store named "R" plus a running index. Static methods save,
 * find, read and delete plans; they share a lazily built pair index, a lastModified stamp and
 * any-destination flags in "relationtypes". On the page, onAction and onResult set the mode field
 * and start a thread whose run method does the slow work and then pushes the page again.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RelationListPage extends InputScreen implements ActionListener, IntCompleteListener, BooleanIntListener, Runnable {
    /**
     * Maps the joined origin and destination names to a Vector of full relation keys. It is null
     * until rebuildIndex runs, and clearIndex sets it back to null. It is static, so every page
     * instance and background thread reads the same table.
     */
    private static Hashtable relationIndex = null;
    /**
     * Set to System.currentTimeMillis() by every write in this class: saving, touching or deleting
     * a plan, changing a type flag or changing the sort order. getLastModified exposes it so
     * callers can compare it with an earlier reading.
     */
    private static long lastModified = 1;
    /**
     * The update-all choice dialog while it is open; onAction routes its commands by comparing the
     * screen against it and clears it after back or a selection.
     */
    private ListChoiceDialog pendingDialog;
    /**
     * Chosen just before each new Thread(this).start(); run switches on it: 1 deletes one
     * relation, 2 deletes all, 3 deletes outdated ones, 4 loads the list, 5 shows info, and 6 and
     * 7 update all.
     */
    private int mode;
    /**
     * The full sorted list built by loadList. filterList always works on this array, and
     * showScreen treats null as "not loaded yet".
     */
    private PageItem[] allItems = null;
    /**
     * While true, onAction ignores commands that act on the selected relation; loadList clears it
     * at its end and onResult sets it again before background work.
     */
    private boolean loading = true;
    /**
     * The key that a background delete (mode 1) or info request (mode 5) works on; run clears it
     * after use.
     */
    private String pendingRelation = null;
    private final int modeLoadOne = 1;
    private final int modeDeleteAll = 2;
    private final int modeDeleteOld = 3;
    private final int modeListInit = 4;
    private final int modeInfo = 5;
    private final int modeUpdateAll = 6;
    private final int modeReload = 7;
    private BaseScreenFragment returnScreen = null;
    private ActionItem assumeCommand;
    private ActionItem infoCommand;
    private ActionItem timeCommand;
    private ActionItem startCommand;
    private ActionItem destCommand;
    private ActionItem updateCommand;
    private ActionItem updateAllCommand;
    private ActionItem deleteCommand;
    private ActionItem deleteOutdatedCommand;
    private ActionItem deleteAllCommand;
    /**
     * 0 orders by last use, 1 groups by origin, 2 groups by destination; it is read once in the
     * constructor, so a change needs a new page.
     */
    private int sortOrder;

    public RelationListPage(TalnolorContext context, BaseScreenFragment returnScreen) {
        super(context);
        this.assumeCommand = new ActionItem(TalnolorTexts.getText("CMD_ASSUME"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 2);
        this.infoCommand = new ActionItem(TalnolorTexts.getText("CMD_INFO"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 3);
        this.timeCommand = new ActionItem(TalnolorTexts.getText("CMD_TIME"), ActionItem.ACTION_DOWN, 4);
        this.startCommand = new ActionItem(TalnolorTexts.getText("CMD_START"), ActionItem.ACTION_DOWN, 5);
        this.destCommand = new ActionItem(TalnolorTexts.getText("CMD_DEST"), ActionItem.ACTION_DOWN, 6);
        this.updateCommand = new ActionItem(TalnolorTexts.getText("CMD_CR_UPDATE"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 7);
        this.updateAllCommand = new ActionItem(TalnolorTexts.getText("CMD_CR_UPDATEALL"), ActionItem.ACTION_DOWN, 7);
        this.deleteCommand = new ActionItem(TalnolorTexts.getText("CMD_DELETE"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 8);
        this.deleteOutdatedCommand = new ActionItem(TalnolorTexts.getText("CMD_DELETEOUTOFDATE"), ActionItem.ACTION_DOWN, 9);
        this.deleteAllCommand = new ActionItem(TalnolorTexts.getText("CMD_DELETEALL"), ActionItem.ACTION_DOWN, 10);
        this.returnScreen = returnScreen;
        // The time, start and dest commands save a new order and push a fresh RelationListPage,
        // because only the constructor reads the saved order.
        this.sortOrder = loadSortOrder(this.talnolorContext);
        addMenuItem(this.backCommand);
        addMenuItem(this.okCommand);
        addMenuItem(this.assumeCommand);
        addMenuItem(this.timeCommand);
        addMenuItem(this.startCommand);
        addMenuItem(this.destCommand);
        addMenuItem(this.updateCommand);
        addMenuItem(this.updateAllCommand);
        addMenuItem(this.deleteCommand);
        addMenuItem(this.deleteOutdatedCommand);
        addMenuItem(this.deleteAllCommand);
        addMenuItem(this.infoCommand);
        setMenuListener(this);
        setCurrentItem(new PageItem(this.talnolorContext, TalnolorTexts.getText("AW_MOMENT")));
        // Only the grouped orders get the text filter field; with order 0 loadList shows all items
        // directly.
        if (this.sortOrder != 0) {
            this.showInputField = true;
        }
        PageItem item = new PageItem(this.talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("RL_REL"));
        item.setSelectable(true);
        item.setValues(new String[]{"B"});
        setItem(item);
    }

    @Override
    public void showScreen() {
        super.showScreen();
        // The list loads once, on a background thread; allItems stays null until loadList completes.
        if (this.allItems == null) {
            // Mode 4 makes run call loadList and then push this page again, so the list appears
            // after loading finishes.
            this.mode = 4;
            new Thread(this).start();
        }
    }

    @Override
    public void onAction(ActionItem command, BaseScreenFragment screen) {
        // Commands from the update-all dialog are handled first. Back simply shows this page
        // again, while a selection starts the update thread.
        if (screen == this.pendingDialog) {
            if (command == this.backCommand) {
                this.talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
                this.pendingDialog = null;
            } else if (command == ListChoiceDialog.NO_SELECTION) {
                // Entry 0 ("next") gives mode 7 and entry 1 gives mode 6; updateAll passes
                // updateMode == 7 as the last argument of startSearch, so only the first entry
                // sets it to true.
                if (this.pendingDialog.getSelectedIndex() == 0) {
                    this.mode = 7;
                } else {
                    this.mode = 6;
                }
                new Thread(this).start();
                this.pendingDialog = null;
            }
        } else if (command == this.backCommand) {
            // Back leaves the page and returns to the screen given to the constructor, or to the
            // ConnectionRequestForm that assume set.
            this.talnolorContext.getApp().pushPageOnCurrentStack(this.returnScreen, null, 9);
        } else if (command == this.confirmCommand && this.sortOrder != 0) {
            // Confirm filters only in a grouped order and only after loading, because filterList
            // reads allItems.
            if (this.allItems != null) {
                filterList(getInputText());
            }
        } else if (command == this.deleteOutdatedCommand) {
            // The confirm dialog's action codes come back through onResult, which uses them as the
            // run mode: 3 deletes outdated relations and 2 deletes all.
            this.talnolorContext.getApp().pushDialog(new ConfirmDialog(this.talnolorContext, this, TalnolorTexts.getText("RL_ASK_DELETEOUTOFDATE"), 3));
        } else if (command == this.deleteAllCommand) {
            this.talnolorContext.getApp().pushDialog(new ConfirmDialog(this.talnolorContext, this, TalnolorTexts.getText("RL_ASK_DELETEALL"), 2));
        } else if (command == this.timeCommand) {
            // Sort commands store 0, 1 or 2 and replace this page with a new one that reads the
            // stored order.
            saveSortOrder(this.talnolorContext, 0);
            this.talnolorContext.getApp().pushPageOnCurrentStack(new RelationListPage(this.talnolorContext, this.returnScreen), this.returnScreen, 7);
        } else if (command == this.startCommand) {
            saveSortOrder(this.talnolorContext, 1);
            this.talnolorContext.getApp().pushPageOnCurrentStack(new RelationListPage(this.talnolorContext, this.returnScreen), this.returnScreen, 7);
        } else if (command == this.destCommand) {
            saveSortOrder(this.talnolorContext, 2);
            this.talnolorContext.getApp().pushPageOnCurrentStack(new RelationListPage(this.talnolorContext, this.returnScreen), this.returnScreen, 7);
        } else if (command != RelationListPage.blankCommand && command != this.textCommand && command != this.confirmCommand && !this.loading) {
            PageItem selected = getSelectedItem();
            if (selected == null) {
                // With nothing selected, an error message is shown and nothing else happens.
                this.talnolorContext.getApp().pushDialog(new MessageDialog(this.talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("RL_NOREL"), this, 2));
            } else {
                // a group header has no relation key; use the entry below it
                if (selected.getTag() == null) {
                    selected = getItem(getSelectedIndex() + 1);
                }
                if (command != this.assumeCommand && command != this.okCommand) {
                    if (command == this.updateCommand) {
                        // Starts a search for this single relation's plan; see updateRelation.
                        updateRelation(this.talnolorContext, selected.getTag(), this);
                    } else if (command == this.updateAllCommand) {
                        // Asks which update-all variant to run, with the first entry preselected;
                        // the answer arrives as NO_SELECTION in the dialog branch above.
                        this.pendingDialog = new ListChoiceDialog(this.talnolorContext, TalnolorTexts.getText("CMD_CR_UPDATEALL"), 3);
                        this.pendingDialog.addMenuItem(this.backCommand);
                        this.pendingDialog.addItem(TalnolorTexts.getText("RL_UPDALL_NEXT"), null);
                        this.pendingDialog.addItem(TalnolorTexts.getText("RL_UPDALL_CURRENT"), null);
                        this.pendingDialog.setMenuListener(this);
                        this.pendingDialog.setSelection(0, true);
                        this.talnolorContext.getApp().pushDialog(this.pendingDialog);
                    } else if (command == this.deleteCommand) {
                        this.pendingRelation = selected.getTag();
                        // The key starts with origin and destination, which fill the question
                        // text; confirming returns action 1, so run deletes pendingRelation in
                        // mode 1.
                        String[] parts = StringUtils.split(selected.getTag());
                        this.talnolorContext.getApp()
                                .pushDialog(new ConfirmDialog(this.talnolorContext, this,
                                TalnolorTexts.getText("RL_ASK_DELETE1") + parts[0] + " -> " + parts[1] + TalnolorTexts.getText("RL_ASK_DELETE2"), 1));
                    } else if (command == this.infoCommand) {
                        // The wait screen is pushed before the thread starts; showInfo then pushes
                        // its message dialog, whose back action returns to this page.
                        this.mode = 5;
                        this.pendingRelation = selected.getTag();
                        BookingWaitScreen waitDialog = new BookingWaitScreen(this.talnolorContext, this, TalnolorTexts.getText("AW_MOMENT"));
                        waitDialog.setTitle(TalnolorTexts.getText("RL_REL"));
                        this.talnolorContext.getApp().pushPageOnCurrentStack(waitDialog, null, 7);
                        new Thread(this).start();
                    }
                } else {
                    if (command == this.assumeCommand) {
                        // Assume does nothing for a relation flagged as any-destination.
                        if (isAnyDestination(this.talnolorContext, selected.getTag())) {
                            return;
                        }
                        // Assume replaces the return screen so that openRelation fills a
                        // ConnectionRequestForm.
                        this.returnScreen = new ConnectionRequestForm(this.talnolorContext);
                    }
                    // OK keeps the current return screen, so openRelation either fills it, if it
                    // is a ConnectionRequestForm, or starts a search.
                    openRelation(selected.getTag());
                }
            }
        }
    }

    /**
     * Rebuilds allItems from all stored keys. In the grouped orders, relations flagged as
     * any-destination are built into their own vector, headers included, and merged in afterwards.
     */
    private void loadList() {
        Vector entries = new Vector<>();
        Vector flagged = new Vector<>();
        RecordStoreCache relations = RecordStoreCache.open(this.talnolorContext, "relationlist");
        // Only orders 1 and 2 keep flagged relations apart; order 0 sorts them with all others by
        // time.
        boolean separateFlagged = this.sortOrder == 2 || this.sortOrder == 1;
        Enumeration<String> keys = relations.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (separateFlagged && isAnyDestination(this.talnolorContext, key)) {
                addRelation(flagged, key);
                continue;
            }
            addRelation(entries, key);
        }
        // The flagged vector is merged in its own sorted order, one item at a time.
        for (int index = 0; index < flagged.size(); index++) {
            PageItem item = (PageItem) flagged.elementAt(index);
            // By destination, flagged items and their headers go after everything else, in flagged
            // order.
            if (this.sortOrder == 2) {
                entries.addElement(item);
            } else if (this.sortOrder == 1) {
                // By origin, the merge scans backwards for the last entry whose text equals the
                // flagged item's text, such as an existing header for the same group.
                int position = entries.size() - 1;
                while (position >= 0) {
                    PageItem other = (PageItem) entries.elementAt(position);
                    if (!item.getText().equals(other.getText())) {
                        position--;
                        continue;
                    }
                    // A header (no tag) or a "no select" item that matches is dropped, so a group
                    // header is not duplicated; a matching relation item goes right after its
                    // twin.
                    if (item.getTag() != null && !item.getTag().equals("no select")) {
                        entries.insertElementAt(item, position + 1);
                    }
                    break;
                }
                // Without any text match, the item goes to its sorted place.
                if (position < 0) {
                    insertSorted(entries, item);
                }
            }
        }
        // allItems is filled before loading is cleared, so the command guard in onAction and
        // filterList never see a half-built list.
        this.allItems = new PageItem[entries.size()];
        entries.copyInto(this.allItems);
        // Order 0 shows the list at once; the grouped orders clear the filter text here instead of
        // calling showItems.
        if (this.sortOrder == 0) {
            showItems(this.allItems);
        } else {
            setInputText("");
        }
        setCurrentItem(new PageItem(this.talnolorContext, TalnolorTexts.getText("LIST_INIT")));
        this.loading = false;
        displayCurrentLayouts();
    }

    /**
     * Builds the list item for one key and, in grouped orders, the group's header if the list has
     * none yet. parts[0] is the origin name and parts[1] the destination name, as buildKey writes
     * them.
     */
    private void addRelation(Vector list, String key) {
        String[] parts = StringUtils.split(key);
        String group;
        if (this.sortOrder == 1) {
            group = parts[0];
        } else {
            group = parts[1];
        }
        if (this.sortOrder == 1 || this.sortOrder == 2) {
            int index;
            // A linear scan looks for any item whose text equals the group name; a header is
            // created only when none is found.
            for (index = 0; index < list.size() && !((PageItem) list.elementAt(index)).getText().equals(group); index++) {}
            if (index == list.size()) {
                PageItem header = new PageItem(this.talnolorContext, group);
                header.setGroup(group);
                insertSorted(list, header);
            }
        }
        PageItem item;
        // For origin A, destination B and label L, order 1 gives " -> B | L" under header A (" B |
        // L" when flagged as any-destination), order 2 gives " <- A | L" under header B, and order
        // 0 gives title A with subtitle " -> B | L". savePlan stores an empty label, so new
        // entries end in "| ".
        if (this.sortOrder == 1) {
            String text = (!isAnyDestination(this.talnolorContext, key) ? " -> " : " ") + parts[1] + " | "
                    + getLabel(this.talnolorContext, key);
            item = new PageItem(this.talnolorContext, text);
            item.setValues(new String[]{"  "});
            item.setGroup(group);
        } else if (this.sortOrder == 2) {
            String text = " <- " + parts[0] + " | " + getLabel(this.talnolorContext, key);
            item = new PageItem(this.talnolorContext, text);
            item.setValues(new String[]{"  "});
            item.setGroup(group);
        } else {
            String text = parts[0];
            item = new PageItem(this.talnolorContext, text);
            item.setSubtitle((!isAnyDestination(this.talnolorContext, key) ? " -> " : "") + parts[1] + " | "
                    + getLabel(this.talnolorContext, key));
        }
        // The tag must be set before insertSorted, because shouldInsertBefore reads the last-use
        // time and the key parts from tags.
        item.setTag(key);
        insertSorted(list, item);
    }

    /**
     * Binary search for the first position whose element shouldInsertBefore says the new item goes
     * before; the list must already be ordered by the same rule. Example: with four elements the
     * first probe is index 2. Items that compare equal end up after the existing ones, so arrival
     * order is kept among them.
     */
    private void insertSorted(Vector list, PageItem item) {
        int low = 0;
        int high = list.size();
        while (low != high) {
            int middle = (low + high) / 2;
            if (shouldInsertBefore((PageItem) list.elementAt(middle), item)) {
                high = middle;
            } else {
                low = middle + 1;
            }
        }
        list.insertElementAt(item, low);
    }

    /**
     * Tells whether item goes before existing. In order 0 it does when existing's last-use time
     * (field 2) is smaller, so the most recently used come first: existing 100 and item 200 gives
     * true.
     */
    private boolean shouldInsertBefore(PageItem existing, PageItem item) {
        boolean before = true;
        if (this.sortOrder != 1 && this.sortOrder != 2) {
            before = Long.parseLong(getField(this.talnolorContext, existing.getTag(), 2)) < Long.parseLong(getField(this.talnolorContext, item.getTag(), 2));
        } else {
            // Grouped orders compare the text first and then the key's other end (destination in
            // order 1, origin in order 2), both through StringUtils.compare. Headers and "no
            // select" items count as having an empty other end.
            String existingKey = existing.getTag();
            String existingText = existing.getText();
            String existingOther;
            if (existingKey != null && !existingKey.equals("no select")) {
                String[] parts = StringUtils.split(existingKey);
                existingOther = this.sortOrder == 1 ? parts[1] : parts[0];
            } else {
                existingOther = "";
            }
            String itemKey = item.getTag();
            String itemText = item.getText();
            String itemOther;
            if (itemKey != null && !itemKey.equals("no select")) {
                String[] parts = StringUtils.split(itemKey);
                itemOther = this.sortOrder == 1 ? parts[1] : parts[0];
            } else {
                itemOther = "";
            }
            // item goes after existing when existing's text is smaller, or when the texts are
            // equal and existing's other end is not larger; otherwise it goes before.
            if (StringUtils.compare(existingText, itemText) <= 0 && (!existingText.equals(itemText) || StringUtils.compare(existingOther, itemOther) <= 0)) {
                before = false;
            }
        }
        return before;
    }

    /**
     * Stores one plan. Its validity days come from the plan's level count and index. An entry with
     * the same key is deleted first. The bytes go into a new record store, the value is written,
     * and then the index is rebuilt and the oldest non-favourite is evicted if the limit is
     * passed. Exceptions from the record store propagate after the store is closed, and in that
     * case neither the key nor lastIndex is written.
     */
    public static void savePlan(TalnolorContext context, LocationItem origin, LocationItem destination, byte[] data) throws Exception {
        RecordStoreCache relations = RecordStoreCache.open(context, "relationlist");
        ResourceFile plan = new ResourceFile(data);
        String key = buildKey(origin, destination, plan.getLevelCount(), plan.getLevelIndex());
        // deleteRelation also rebuilds the index and clears the type flags; the replacement gets a
        // new record name below.
        if (relations.contains(key)) {
            deleteRelation(context, key);
        }
        RecordStoreCache settings = RecordStoreCache.open(context, "relsettings");
        int index = 1;
        if (settings.getString("lastIndex") != null) {
            // Record names follow a stored counter: with lastIndex "4" the plan goes to "R5", and
            // with none stored to "R1".
            index = 1 + Integer.parseInt(settings.getString("lastIndex"));
        }
        String recordName = "R" + index;
        // The true argument lets openRecordStore create the store; readPlanRecord later opens it
        // with false and reads record 1.
        RecordStore file = RecordStore.openRecordStore(context, recordName, true);
        try {
            file.addRecord(data, 0, data.length);
            // The plan bytes are added first and an empty second record follows them.
            byte[] empty = new byte[0];
            file.addRecord(empty, 0, empty.length);
        } finally {
            file.closeRecordStore();
        }
        // stored value: record name, label, last use time, request key
        String[] fields = new String[4];
        fields[0] = recordName;
        fields[1] = "";
        fields[2] = String.valueOf(new DateTime().getTime());
        // For an extended plan the request is built from the destination's name rather than the
        // LocationItem; either way the stored request key is the request's hash key after
        // ChannelDataHolder applies the plan's channel data.
        if (plan.isExtended()) {
            JourneyRequest request = new JourneyRequest(origin, destination.getName(), null);
            request.setOnline(false);
            ChannelDataHolder.applyChannelData(request, plan);
            fields[3] = request.getHashKey();
        } else {
            JourneyRequest request = new JourneyRequest(origin, destination, null);
            request.setOnline(false);
            ChannelDataHolder.applyChannelData(request, plan);
            fields[3] = request.getHashKey();
        }
        // Type 99 marks an any-destination plan, which openRelation later rebuilds as a type-99
        // location. Both the key and the origin name get flag 1.
        if (destination != null && destination.getType() == 99) {
            markAnyDestination(context, key);
            if (origin != null) {
                markAnyDestination(context, origin.getName());
            }
        }
        relations.putString(key, StringUtils.join(fields));
        // lastIndex advances only after the record is written, so an earlier failure does not use
        // up a record name.
        settings.putString("lastIndex", String.valueOf(index));
        lastModified = System.currentTimeMillis();
        // The index is rebuilt before eviction so that findRelation sees the new key at once;
        // eviction runs last so the new relation is counted.
        rebuildIndex(context);
        removeOldestIfFull(context);
    }

    /**
     * Deletes at most one relation per call, and only when the store holds more entries than
     * MAX_REL plus the favourite count. Example: MAX_REL 10, 2 favourites and 13 relations removes
     * one; 12 relations removes none.
     */
    private static void removeOldestIfFull(TalnolorContext context) {
        RecordStoreCache relations = RecordStoreCache.open(context, "relationlist");
        try {
            if (Integer.parseInt(context.getConfig().getValue("MAX_REL")) + FavoritesPage.countFavorites(context) >= relations.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Starting at the current time with a strict comparison means only entries used before now
        // can be picked; if every entry is a favourite, oldest stays null and nothing is deleted.
        long oldestTime = new DateTime().getTime();
        String oldest = null;
        Enumeration<String> keys = relations.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String requestKey = getField(context, key, 3);
            String[] parts = StringUtils.split(key);
            // favourites are never removed
            if (!FavoritesPage.isFavoriteKey(context, StringUtils.join(new String[]{parts[0], parts[1], requestKey}))) {
                long time = Long.parseLong(getField(context, key, 2));
                if (oldestTime > time) {
                    oldest = key;
                    oldestTime = time;
                }
            }
        }
        if (oldest != null) {
            deleteRelation(context, oldest);
        }
    }

    /**
     * Without a stored value the order is 0, by time.
     */
    private static int loadSortOrder(TalnolorContext context) {
        RecordStoreCache settings = RecordStoreCache.open(context, "relsettings");
        return settings.getString("sortorder") != null ? Integer.parseInt(settings.getString("sortorder")) : 0;
    }

    /**
     * The next findRelation or deleteOutdatedRelations call rebuilds the index from the store.
     */
    public static void clearIndex() {
        relationIndex = null;
    }

    /**
     * Changing the order also bumps lastModified, like a data change.
     */
    private static void saveSortOrder(TalnolorContext context, int order) {
        RecordStoreCache.open(context, "relsettings").putString("sortorder", String.valueOf(order));
        lastModified = System.currentTimeMillis();
    }

    /**
     * Matching ignores case. Items whose text starts with the whole filter come first, then items
     * containing every space-separated word, each group in list order. An empty filter shows all
     * items. Filtering always runs over the full allItems, not over the list currently shown.
     */
    private void filterList(String filter) {
        Vector matches = new Vector<>();
        Vector partialMatches = new Vector<>();
        // Example: filter "ber hb" on "Berlin Hbf" fails the prefix test for "BER HB" but contains
        // both "BER" and "HB", so it lands in the partial group.
        String[] words = StringUtils.split(filter, " ");
        for (int index = 0; index < this.allItems.length; index++) {
            PageItem item = this.allItems[index];
            if (filter.length() == 0) {
                matches.addElement(item);
            } else if (item.getText().toUpperCase().startsWith(filter.toUpperCase())) {
                matches.addElement(item);
            } else {
                boolean containsAll = true;
                for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                    if (item.getText().toUpperCase().indexOf(words[wordIndex].toUpperCase()) == -1) {
                        containsAll = false;
                    }
                }
                if (containsAll) {
                    partialMatches.addElement(item);
                }
            }
        }
        for (int index = 0; index < partialMatches.size(); index++) {
            matches.addElement(partialMatches.elementAt(index));
        }
        PageItem[] filtered = new PageItem[matches.size()];
        matches.copyInto(filtered);
        showItems(filtered);
        // The first item is selected after each filter run.
        selectItem(0);
    }

    /**
     * Removes the plan's record store, its key and its type flags. Field 0 and the station lookups
     * are read before anything is removed, and the index is rebuilt at the end.
     */
    private static void deleteRelation(TalnolorContext context, String key) {
        RecordStoreCache relations = RecordStoreCache.open(context, "relationlist");
        String recordName = getField(context, key, 0);
        String[] parts = StringUtils.split(key);
        LocationItem origin = StationRegistry.getStation(context, parts[0]);
        LocationItem destination = StationRegistry.getStation(context, parts[1]);
        try {
            // The record is deleted before the key. If the record is missing, the key is still
            // removed; other failures leave the key, but the finally block still clears the type flags.
            RecordStore.deleteRecordStore(context, recordName);
            relations.remove(key);
        } catch (RecordStoreNotFoundException e) {
            relations.remove(key);
        } catch (StoreException e) {
        } finally {
            // Flags are removed for the key and for both station names; restoreTypeFlags then
            // marks the origin again for each remaining any-destination relation, since several
            // relations can share an origin flag.
            RecordStoreCache.open(context, "relationtypes").remove(key);
            if (origin != null) {
                RecordStoreCache.open(context, "relationtypes").remove(origin.getName());
            }
            if (destination != null) {
                RecordStoreCache.open(context, "relationtypes").remove(destination.getName());
            }
            restoreTypeFlags(context);
        }
        rebuildIndex(context);
        lastModified = System.currentTimeMillis();
    }

    /**
     * Deletes every relation whose origin or destination name equals the location's name, the same
     * test hasRelationWith uses.
     */
    public static void deleteRelationsWith(TalnolorContext context, LocationItem location) {
        RecordStoreCache relations = RecordStoreCache.open(context, "relationlist");
        if (!relations.isEmpty()) {
            Enumeration<String> keys = relations.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String[] parts = StringUtils.split(key);
                if (parts[0] != null && parts[0].equals(location.getName()) || parts[1] != null && parts[1].equals(location.getName())) {
                    deleteRelation(context, key);
                }
            }
        }
    }

    /**
     * Deletes matches one at a time until findRelation finds none. With time null, findRelation
     * falls back to plans outside their validity, so all plans for the pair go; with a time, only
     * those valid at that time go.
     */
    public static void deleteRelations(TalnolorContext context, LocationItem origin, LocationItem destination, DateTimeUtil time) {
        while (true) {
            String key = findRelation(context, origin, destination, time);
            if (key == null) {
                return;
            }
            deleteRelation(context, key);
        }
    }

    /**
     * Only the given pair's keys are checked: a key is deleted when today's DateTime date is
     * greater than its last valid day (part 3). deleteRelation replaces relationIndex with a new
     * table, so the Vector being iterated is not changed by these deletions.
     */
    public static void deleteOutdatedRelations(TalnolorContext context, LocationItem origin, LocationItem destination) {
        if (origin != null && destination != null) {
            if (relationIndex == null) {
                rebuildIndex(context);
            }
            String pair = StringUtils.join(new String[]{origin.getName(), destination.getName()});
            Vector keys = (Vector) relationIndex.get(pair);
            if (keys != null) {
                int today = new DateTime().getDate();
                for (int index = 0; index < keys.size(); index++) {
                    String key = (String) keys.elementAt(index);
                    if (today > Integer.parseInt(StringUtils.split(key)[3])) {
                        deleteRelation(context, key);
                    }
                }
            }
        }
    }

    /**
     * Applies the same outdated test as deleteOutdatedRelations to every stored key, regardless of
     * pair.
     */
    private void deleteOutdated() {
        RecordStoreCache relations = RecordStoreCache.open(this.talnolorContext, "relationlist");
        if (!relations.isEmpty()) {
            Enumeration<String> keys = relations.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String[] parts = StringUtils.split(key);
                if (new DateTime().getDate() > Integer.parseInt(parts[3])) {
                    deleteRelation(this.talnolorContext, key);
                }
            }
        }
    }

    /**
     * When the return screen is a ConnectionRequestForm, the locations are filled in and that screen is
     * shown. Otherwise, when the cast fails or the return screen is null, a search starts
     * directly.
     */
    private void openRelation(String key) {
        String[] parts = StringUtils.split(key);
        LocationItem origin = StationRegistry.getStation(this.talnolorContext, parts[0]);
        LocationItem destination = StationRegistry.getStation(this.talnolorContext, parts[1]);
        // An any-destination relation gets a destination built from the stored name with id "-1"
        // and type 99, matching the type that savePlan checks.
        if (isAnyDestination(this.talnolorContext, key)) {
            destination = new LocationItem(parts[1], "-1");
            destination.setType(99);
        }
        ConnectionRequestForm connectionScreen = null;
        try {
            connectionScreen = (ConnectionRequestForm) this.returnScreen;
        } catch (ClassCastException e) {}
        if (connectionScreen != null) {
            // Slot 1 receives the origin and slot 2 the destination before the form is shown.
            connectionScreen.onStationChosen(origin, 1);
            connectionScreen.onStationChosen(destination, 2);
            this.talnolorContext.getApp().pushPage(connectionScreen, null, "connection", 12);
        } else {
            // Without a form, an offline search starts at the current time with this page as the
            // listener.
            JourneyRequest request = new JourneyRequest(origin, destination, new DateTimeUtil());
            request.setOnline(false);
            ConnectionSearchTask.searchJourney(this.talnolorContext, request, this);
        }
    }

    /**
     * A missing destination location is rebuilt from the stored name. If ChannelDataHolder fails, an
     * error is shown with a way back to the screen and no search starts.
     */
    private static void updateRelation(TalnolorContext context, String key, BaseScreenFragment screen) {
        // Works from the key alone, so an entry opens without the stored plan being read.
        String[] parts = StringUtils.split(key);
        LocationItem origin = StationRegistry.getStation(context, parts[0]);
        LocationItem storedDestination = StationRegistry.getStation(context, parts[1]);
        LocationItem destination = storedDestination == null ? new LocationItem(parts[1]) : storedDestination;
        JourneyRequest request = new JourneyRequest(origin, destination, null);
        request.setOnline(false);
        try {
            // The holder is built only for its work on the request; any Throwable ends the update
            // with an error dialog.
            new ChannelDataHolder(context, request);
        } catch (Throwable e) {
            context.getApp().pushDialog(new MessageDialog(context, TalnolorTexts.getText("CAP_ERROR"), e.getMessage(), new RetryCallback(context, screen, null, 9), 0));
            return;
        }
        // Request type 1 is set only after the channel data step succeeds, just before the search
        // starts.
        request.setRequestType(1);
        ConnectionSearchTask.searchJourney(context, request, screen);
    }

    /**
     * Builds one offline request per stored relation and hands them all to startSearch. The first
     * request whose channel data step fails shows an error and ends the update, and no search
     * starts.
     */
    private void updateAll(int updateMode) {
        Vector requests = new Vector<>();
        RecordStoreCache relations = RecordStoreCache.open(this.talnolorContext, "relationlist");
        if (!relations.isEmpty()) {
            Enumeration<String> keys = relations.getKeys();
            while (keys.hasMoreElements()) {
                String[] parts = StringUtils.split(keys.nextElement());
                LocationItem origin = StationRegistry.getStation(this.talnolorContext, parts[0]);
                LocationItem destination = StationRegistry.getStation(this.talnolorContext, parts[1]);
                if (destination == null) {
                    destination = new LocationItem(parts[1]);
                }
                JourneyRequest request = new JourneyRequest(origin, destination, null);
                request.setOnline(false);
                try {
                    new ChannelDataHolder(this.talnolorContext, request);
                } catch (Throwable e) {
                    this.talnolorContext.getApp().pushDialog(new MessageDialog(this.talnolorContext, TalnolorTexts.getText("CAP_ERROR"), e.getMessage(), this, 1));
                    return;
                }
                requests.addElement(request);
            }
        }
        // An empty store still calls startSearch, with an empty Vector; the last argument is true
        // only for mode 7.
        ConnectionSearchTask.startSearch(this.talnolorContext, requests, this, updateMode == 7);
    }

    /**
     * The label is field 1 of the stored value; savePlan writes it as an empty string.
     */
    private static String getLabel(TalnolorContext context, String key) {
        return getField(context, key, 1);
    }

    /**
     * Returns record 1 of the plan valid at the given time, or null when no plan matches or the
     * store cannot be read. A hit first refreshes the last-use time, which affects eviction and
     * the order-0 list.
     */
    public static byte[] loadPlanData(TalnolorContext context, LocationItem origin, LocationItem destination, DateTimeUtil time) {
        String key = findRelation(context, origin, destination, time);
        if (key != null) {
            touchRelation(context, key);
        }
        return readPlanRecord(context, key, 1);
    }

    // relation key: origin, destination, first and last valid day
    private static String buildKey(LocationItem origin, LocationItem destination, int validFrom, int validTo) {
        // Part 2 and part 3 are the integer validity bounds that findRelation and the outdated
        // checks parse back out of the key.
        return StringUtils.join(new String[]{origin.getName(), destination.getName(), String.valueOf(validFrom), String.valueOf(validTo)});
    }

    /**
     * Returns at the first key whose origin or destination name equals the location's name; an
     * empty store gives false.
     */
    public static boolean hasRelationWith(TalnolorContext context, LocationItem location) {
        RecordStoreCache relations = RecordStoreCache.open(context, "relationlist");
        if (!relations.isEmpty()) {
            Enumeration<String> keys = relations.getKeys();
            while (keys.hasMoreElements()) {
                String[] parts = StringUtils.split(keys.nextElement());
                if (parts[0] != null && parts[0].equals(location.getName()) || parts[1] != null && parts[1].equals(location.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For requests that are not simple routes, a plan counts only if its stored request key is missing or equals
     * the request's key or alternate key.
     */
    public static boolean hasPlanFor(TalnolorContext context, JourneyRequest request, DateTimeUtil time) {
        boolean found = false;
        String key = findRelation(context, request.getStartLocation(), request.getTargetLocation(), time);
        if (key != null) {
            if (!request.isSimpleRoute()) {
                // A stored value without field 3 gives null here, and then the plan counts as
                // found. Example: a stored key "X" counts only if the request's hash key or
                // location hash is "X".
                String requestKey = getField(context, key, 3);
                if (requestKey != null && !requestKey.equals(request.getHashKey()) && !requestKey.equals(request.getLocationHash())) {
                    return found;
                }
            }
            found = true;
        }
        return found;
    }

    /**
     * Builds a new table from scratch on each call, grouping full keys by their first two parts in
     * the store's enumeration order. A null enumeration leaves the table empty.
     */
    private static void rebuildIndex(TalnolorContext context) {
        relationIndex = new Hashtable<>();
        Enumeration<String> keys = RecordStoreCache.open(context, "relationlist").getKeys();
        while (keys != null && keys.hasMoreElements()) {
            String key = keys.nextElement();
            String[] parts = StringUtils.split(key);
            String pair = StringUtils.join(new String[]{parts[0], parts[1]});
            Vector list = (Vector) relationIndex.get(pair);
            if (list == null) {
                list = new Vector<>();
            }
            list.addElement(key);
            relationIndex.put(pair, list);
        }
    }

    /**
     * Picks one key for the origin and destination names; a null location gives null. Keys whose
     * days contain the date compete for current, and the others compete for the fallback held in
     * result. In both groups a key replaces the held one when either of its bounds is larger.
     * Example: for date 100, (90,110) and then (95,105) ends with (95,105), because its start 95
     * is larger than 90.
     */
    private static String findRelation(TalnolorContext context, LocationItem origin, LocationItem destination, DateTimeUtil time) {
        String result;
        if (origin != null && destination != null) {
            if (relationIndex == null) {
                rebuildIndex(context);
            }
            String pair = StringUtils.join(new String[]{origin.getName(), destination.getName()});
            Vector list = (Vector) relationIndex.get(pair);
            if (list == null) {
                result = null;
            } else {
                // Without a time, the current DateTimeUtil's date is used in the same unit as the
                // key's day bounds.
                int date = (time == null ? new DateTimeUtil() : time).getDosDate();
                int currentFrom = 0;
                int currentTo = 0;
                String current = null;
                int otherFrom = 0;
                int otherTo = 0;
                result = null;
                for (int index = 0; index < list.size(); index++) {
                    String[] parts = StringUtils.split((String) list.elementAt(index));
                    int validFrom = Integer.parseInt(parts[2]);
                    int validTo = Integer.parseInt(parts[3]);
                    if (date >= validFrom && date <= validTo) {
                        if (currentFrom < validFrom || currentTo < validTo) {
                            current = (String) list.elementAt(index);
                            currentFrom = validFrom;
                            currentTo = validTo;
                        }
                    } else if (otherFrom < validFrom || otherTo < validTo) {
                        result = (String) list.elementAt(index);
                        otherFrom = validFrom;
                        otherTo = validTo;
                    }
                }
                // without an explicit time a plan outside its validity is used as fallback
                if (current != null || time != null) {
                    result = current;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Rewrites only field 2, the last-use time, and keeps the other fields. The key must exist;
     * loadPlanData calls this only for a key that findRelation returned.
     */
    private static void touchRelation(TalnolorContext context, String key) {
        RecordStoreCache relations = RecordStoreCache.open(context, "relationlist");
        String[] fields = StringUtils.split(relations.getString(key));
        fields[2] = String.valueOf(new DateTime().getTime());
        relations.putString(key, StringUtils.join(fields));
        lastModified = System.currentTimeMillis();
    }

    /**
     * An index past the stored fields gives null instead of an exception; callers such as
     * hasPlanFor rely on that for field 3.
     */
    private static String getField(TalnolorContext context, String key, int index) {
        String[] fields = StringUtils.split(RecordStoreCache.open(context, "relationlist").getString(key));
        String value = null;
        try {
            value = fields[index];
        } catch (Exception e) {}
        return value;
    }

    /**
     * A null key or a StoreException gives null; savePlan puts the plan bytes in record 1.
     */
    private static byte[] readPlanRecord(TalnolorContext context, String key, int recordId) {
        byte[] data;
        if (key != null) {
            String recordName = getField(context, key, 0);
            try {
                RecordStore file = RecordStore.openRecordStore(context, recordName, false);
                data = file.getRecord(recordId);
                file.closeRecordStore();
            } catch (StoreException e) {
                data = null;
            }
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Deletes every relation through deleteRelation and then drops lastIndex, so the next saved
     * plan goes to "R1" again.
     */
    public static void deleteAll(TalnolorContext context) {
        RecordStoreCache relations = RecordStoreCache.open(context, "relationlist");
        if (!relations.isEmpty()) {
            Enumeration<String> keys = relations.getKeys();
            while (keys.hasMoreElements()) {
                deleteRelation(context, keys.nextElement());
            }
        }
        RecordStoreCache settings = RecordStoreCache.open(context, "relsettings");
        if (!settings.isEmpty()) {
            settings.remove("lastIndex");
        }
        lastModified = System.currentTimeMillis();
    }

    @Override
    public void onResult(boolean confirmed, int action) {
        // Actions 1 to 3 come from the delete confirmations and become the run mode. The list is
        // emptied, the wait text is shown and the page is pushed again before the thread starts.
        if (confirmed) {
            switch (action) {
                case 1:
                case 2:
                case 3:
                    this.mode = action;
                    this.loading = true;
                    setCurrentItem(new PageItem(this.talnolorContext, TalnolorTexts.getText("AW_MOMENT")));
                    showItems((PageItem[]) null);
                    displayCurrentLayouts();
                    this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                    new Thread(this).start();
                    break;
                default:
                    break;
            }
        } else {
            // A declined confirmation only puts this page back and leaves the list unchanged.
            this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        }
    }

    /**
     * Builds the info text from the key and the plan header: route, description with line breaks
     * turned into spaces, revision date, version code, size in whole KB and entry count. Size uses
     * integer division, so 2500 bytes shows "2KB".
     */
    private static void showInfo(TalnolorContext context, String key, BaseScreenFragment screen) {
        RetryCallback backAction = new RetryCallback(context, screen, null, 9);
        try {
            RecordStoreCache.open(context, "relationlist");
            String[] parts = StringUtils.split(key);
            String origin = parts[0];
            String destination = parts[1];
            byte[] data = readPlanRecord(context, key, 1);
            ResourceFile plan = new ResourceFile(data);
            String text = origin + (!isAnyDestination(context, key) ? " -> " : " ") + destination + "\n"
                    + "\n" + plan.getDescription().replace('\n', ' ') + "\n\n";
            text = text + TalnolorTexts.getText("RL_INFO_ERST.AM") + "\n";
            text = text + TalnolorTexts.formatDate(context, DateTime.fromDayNumber(plan.getRevision())) + "\n\n";
            text = text + TalnolorTexts.getText("RL_INFO_PLANKEN") + "\n";
            text = text + plan.getVersionCode() + "\n\n";
            text = text + data.length / 1024 + "KB\n\n";
            text = text + TalnolorTexts.getText("RL_INFO_ANZVERB") + "\n";
            text = text + plan.getEntryCount();
            context.getApp().pushDialog(new MessageDialog(context, TalnolorTexts.getText("CAP_INFO"), text, backAction, 0));
        } catch (Throwable e) {
            // Any failure, such as readPlanRecord returning null for a missing store, shows
            // RL_NOPLAN followed by the exception text; both dialogs lead back to the screen
            // passed in.
            context.getApp().pushDialog(new MessageDialog(context, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("RL_NOPLAN") + e, backAction, 0));
        }
    }

    /**
     * Returns 0 when no plan has been saved since the last deleteAll.
     */
    public static int getLastIndex(TalnolorContext context) {
        RecordStoreCache settings = RecordStoreCache.open(context, "relsettings");
        return settings.getString("lastIndex") == null ? 0 : Integer.parseInt(settings.getString("lastIndex"));
    }

    /**
     * Imports a plan bundled as a raw resource. Origin and destination stations are built from
     * values in the plan header and saved, the plan is stored, and a favourite connection is
     * added. The result is true as soon as the resource exists, even when a later step fails; only
     * a missing resource gives false.
     */
    public static boolean importPlan(TalnolorContext context, String name) {
        boolean imported = false;
        byte[] data = TalnolorTexts.readRawResource(context, name);
        if (data != null) {
            imported = true;
            ResourceFile plan;
            try {
                plan = new ResourceFile(data);
            } catch (Throwable e) {
                return imported;
            }
            LocationItem origin = new LocationItem(plan.getMapName(), plan.getMapCode());
            origin.setType(plan.getScale());
            int[] originCoordinates = plan.getOriginCoordinates();
            origin.setPosX(originCoordinates[0]);
            origin.setPosY(originCoordinates[1]);
            StationRegistry.saveStation(context, origin);
            LocationItem destination = new LocationItem(plan.getAuthor(), plan.getSource());
            destination.setType(plan.getSubtypeCount());
            int[] destinationCoordinates = plan.getExtent();
            destination.setPosX(destinationCoordinates[0]);
            destination.setPosY(destinationCoordinates[1]);
            StationRegistry.saveStation(context, destination);
            try {
                savePlan(context, origin, destination, data);
            } catch (Throwable e) {
                return imported;
            }
            JourneyRequest request = new JourneyRequest(origin, destination, null);
            request.setOnline(false);
            try {
                new ChannelDataHolder(context, request);
            } catch (Throwable e) {
                return imported;
            }
            FavoritesPage.storeFavoriteConnection(context, request);
            imported = true;
        }
        return imported;
    }

    /**
     * Cases 1 to 4 end by pushing this page again so the reloaded list shows. Cases 5 to 7 return
     * early because showInfo and the search push their own screens. Case 1 with no pending key
     * deletes nothing but still pushes the page.
     */
    @Override
    public void run() {
        switch (this.mode) {
            case 1:
                if (this.pendingRelation != null) {
                    deleteRelation(this.talnolorContext, this.pendingRelation);
                    this.pendingRelation = null;
                    loadList();
                }
                break;
            case 2:
                deleteAll(this.talnolorContext);
                loadList();
                break;
            case 3:
                deleteOutdated();
                loadList();
                break;
            case 4:
                loadList();
                break;
            case 5:
                showInfo(this.talnolorContext, this.pendingRelation, this);
                this.pendingRelation = null;
                return;
            case 6:
                updateAll(6);
                return;
            case 7:
                updateAll(7);
                return;
            default:
                break;
        }
        this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
    }

    /**
     * ORs the bit into the stored integer, and an unparsable value counts as 0. Example: stored
     * "2" with flag 1 becomes "3"; no stored value becomes "1".
     */
    private static void setTypeFlag(TalnolorContext context, String key, int flag) {
        String value = RecordStoreCache.open(context, "relationtypes").getString(key);
        if (value == null) {
            RecordStoreCache.open(context, "relationtypes").putString(key, "" + flag);
        } else {
            int flags = 0;
            try {
                flags = Integer.parseInt(value);
            } catch (Exception e) {}
            int combined = flags | flag;
            RecordStoreCache.open(context, "relationtypes").putString(key, "" + combined);
        }
        lastModified = System.currentTimeMillis();
    }

    private static void markAnyDestination(TalnolorContext context, String key) {
        setTypeFlag(context, key, 1);
    }

    /**
     * True only when every bit of flag is set; a missing or unparsable value gives false.
     */
    private static boolean hasTypeFlag(TalnolorContext context, String key, int flag) {
        boolean set = false;
        String value = RecordStoreCache.open(context, "relationtypes").getString(key);
        if (value != null) {
            try {
                if ((Integer.parseInt(value) & flag) == flag) {
                    set = true;
                }
            } catch (Exception e) {}
        }
        return set;
    }

    private static boolean isAnyDestination(TalnolorContext context, String key) {
        return hasTypeFlag(context, key, 1);
    }

    /**
     * Runs after deleteRelation clears flags: every remaining relation flagged as any-destination
     * marks its origin's name again, but only when the origin station can be found.
     */
    private static void restoreTypeFlags(TalnolorContext context) {
        Enumeration<String> keys = RecordStoreCache.open(context, "relationlist").getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String[] parts = StringUtils.split(key);
            LocationItem origin = StationRegistry.getStation(context, parts[0]);
            StationRegistry.getStation(context, parts[1]);
            if (isAnyDestination(context, key) && origin != null) {
                markAnyDestination(context, origin.getName());
            }
        }
    }

    @Override
    public void onComplete(int action) {
        // Action 0 shows this page again, 1 shows the return screen, and 2 opens a new
        // ConnectionRequestForm.
        switch (action) {
            case 0:
                this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;
            case 1:
                this.talnolorContext.getApp().pushPageOnCurrentStack(this.returnScreen, this, 9);
                break;
            case 2:
                this.talnolorContext.getApp().pushPage(new ConnectionRequestForm(this.talnolorContext), null, "connection", 12);
                break;
            default:
                break;
        }
    }

    /**
     * Static, so any screen can compare this with a value it saved to tell whether relations or
     * the sort order changed since then.
     */
    public static long getLastModified() {
        return lastModified;
    }
}
