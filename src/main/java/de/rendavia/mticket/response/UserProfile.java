package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CloudTicketData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of one cloud account, or of the anonymous user when userToken is null: personal
 * data, favourites, saved journeys, searches, journey preferences and tickets. CloudAccount reads
 * and writes the personal data and favourites under "profile.&lt;field&gt;.&lt;userToken&gt;";
 * journeys, favourites and searches of a logged-in user are also kept in the cloud under the keys
 * "journeys", "favorites" and "searches", each a JSON array of the items' toJson.
 */
public class UserProfile {

    /**
     * The profile picture choices of the profile screen, by image id 1 to 3. Image id 0 means none.
     */
    private static final int[] IMAGE_VIEW_IDS = {R.id.profile_image_1, R.id.profile_image_2, R.id.profile_image_3};

    final TalnolorContext context;

    /**
     * Prefix of the keys under which the connections of saved journeys are cached in TALNOLOR_CLOUD.
     */
    final String cacheKeyPrefix;

    /**
     * Appended to a favourite's key before hashing it into the IMAGES cache key of its picture.
     */
    final String imageSuffix;

    final List<Journey> journeys = new CopyOnWriteArrayList<>();

    /**
     * Favourites deleted since the last save; their cached pictures are dropped on save.
     */
    final List<Favorite> deleted = new LinkedList<>();

    /**
     * Stored option slots; slot 0 holds the bahncard that JourneyPreferences writes into the cloud
     * preferences.
     */
    final PreferenceSlots prefs;

    private final String userToken;
    private final int userId;
    private final String mail;
    private String forename;
    private String surname;
    private String customerNumber;
    private byte[] image;
    private int imageResource;
    private boolean newsletter;
    private String lang;
    private String city;
    private String country;
    private String email;
    private String street;
    private String streetNumber;
    private String salutation;
    private String zipCode;
    private String phone;
    private String birthDate;
    private Integer age;
    private boolean registered;

    private List<Favorite> favorites = new CopyOnWriteArrayList<>();
    private final List<JourneyQuery> searches = new CopyOnWriteArrayList<>();
    private JourneyPreferences preferences;
    private final CloudTicketStore ticketStore;

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Refreshable> refreshables = new CopyOnWriteArrayList<>();

    /**
     * False until the cloud's lists were read: the first download merges them with the local lists,
     * and an upload before it only reads them (the merge uploads), so a login or restart loses
     * nothing stored there, and a safe that could not be read is not overwritten.
     */
    private volatile boolean downloaded;

    /**
     * The local changes to upload so far (see notifyChanged), and their count when the last upload
     * that was sent began: a download that read the cloud's lists while a change was not yet
     * uploaded merges them.
     */
    private final AtomicInteger changes = new AtomicInteger();
    private volatile int uploaded;

    /**
     * A profile without account and without stored data.
     */
    public UserProfile(TalnolorContext context) {
        this(context, null, -1, null, null, null, null, null, -1);
    }

    /**
     * imageResource is the chosen picture's view id (see toImage), and userId -1 means none.
     */
    public UserProfile(TalnolorContext context, String userToken, int userId, String forename, String surname,
                       String mail, String customerNumber, byte[] image, int imageResource) {
        this.context = context;
        this.userToken = userToken;
        this.userId = userId;
        this.forename = forename;
        this.surname = surname;
        this.mail = mail;
        this.customerNumber = customerNumber;
        this.image = image;
        this.imageResource = imageResource;
        this.cacheKeyPrefix = "profile.route." + userToken;
        this.imageSuffix = "." + userToken;
        this.prefs = new PreferenceSlots(RecordStoreCache.open(context, "TALNOLOR_CLOUD"), "profile.prefs." + userToken);
        this.preferences = new JourneyPreferences(this);
        this.ticketStore = new CloudTicketStore(this);
    }

    // region picture

    /**
     * View id R.id.profile_image_N gives N; any other id gives 0.
     */
    public static int toImageId(int imageResource) {
        for (int i = 0; i < IMAGE_VIEW_IDS.length; i++) {
            if (IMAGE_VIEW_IDS[i] == imageResource) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The inverse of toImageId; 0 or an unknown id gives -1, the id of no choice.
     */
    public static int toImage(int imageId) {
        return imageId >= 1 && imageId <= IMAGE_VIEW_IDS.length ? IMAGE_VIEW_IDS[imageId - 1] : -1;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    /**
     * The own picture when it is the chosen one. With withIcon, the male or female icon stands in
     * when one of those is chosen. Otherwise null.
     */
    public Bitmap getAvatar(boolean withIcon) {
        if (imageResource == R.id.profile_image_3 && image != null) {
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        if (withIcon && (imageResource == R.id.profile_image_1 || imageResource == R.id.profile_image_2)) {
            return BitmapFactory.decodeResource(context.getContext().getResources(),
                    imageResource == R.id.profile_image_1 ? R.drawable.haf_circle_fav_male : R.drawable.haf_circle_fav_female);
        }
        return null;
    }

    public boolean hasAvatar() {
        return getAvatar(true) != null;
    }

    // endregion

    // region personal data

    public String getUserToken() {
        return userToken;
    }

    /**
     * The user id as text, or null without an account.
     */
    public String getUserId() {
        return userId < 0 ? null : String.valueOf(userId);
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Forename and surname, or null when both are unknown.
     */
    public String getName() {
        if (forename == null && surname == null) {
            return null;
        }
        return ((forename == null ? "" : forename) + " " + (surname == null ? "" : surname)).trim();
    }

    /**
     * The contact address of the personal data, else the account's login mail.
     */
    public String getEmail() {
        return email != null ? email : mail;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * -1 when no age is known.
     */
    public int getAge() {
        return age == null ? -1 : age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Set once the server has confirmed the stored token of this account.
     */
    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * The personal data as the cloud keeps it under "personsProfile"; CloudAccount reads the same
     * keys back.
     */
    public String getPersonsProfile() {
        JSONObject result = new JSONObject();
        try {
            result.put("firstName", forename);
            result.put("lastName", surname);
            if (imageResource == R.id.profile_image_1) {
                result.put("profileImage", "MALE");
            } else if (imageResource == R.id.profile_image_2) {
                result.put("profileImage", "FEMALE");
            } else if (imageResource == R.id.profile_image_3) {
                result.put("profileImage", "OWN");
            }
            result.put("newsletter", newsletter);
            result.put("lang", lang);
            result.put("city", city);
            result.put("country", country);
            result.put("email", email);
            result.put("street", street);
            result.put("streetNumber", streetNumber);
            result.put("salutation", salutation);
            result.put("zipCode", zipCode);
            result.put("phone", phone);
            result.put("birthDate", birthDate);
            result.put("age", age);
        } catch (JSONException e) {
            // only thrown for non-finite numbers
        }
        return result.toString();
    }

    // endregion

    // region preferences and tickets

    public JourneyPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(JourneyPreferences preferences) {
        this.preferences = preferences;
    }

    public CloudTicketStore getTicketStore() {
        return ticketStore;
    }

    /**
     * The stored tickets booked for the given journey.
     */
    public List<CloudTicketData> getCloudTickets(Journey journey) {
        List<CloudTicketData> result = new LinkedList<>();
        for (CloudTicketData ticket : ticketStore.getTickets()) {
            if (journey.getIdentifier().equals(ticket.getConnectionId())) {
                result.add(ticket);
            }
        }
        return result;
    }

    // endregion

    // region favourites

    public List<Favorite> getFavorites() {
        return favorites;
    }

    /**
     * Takes the list in the order of the favourites' positions, into the list that getFavorites gave,
     * so a list shown from it follows.
     */
    public void setFavorites(List<Favorite> favorites) {
        List<Favorite> sorted = new LinkedList<>(favorites);
        Collections.sort(sorted, Favorite::comparePosition);
        this.favorites.clear();
        this.favorites.addAll(sorted);
    }

    /**
     * The smallest identifier no favourite uses, so freed identifiers are taken again.
     */
    int nextId() {
        int id = 0;
        while (findFavorite(id) != null) {
            id++;
        }
        return id;
    }

    /**
     * One past the highest position in use.
     */
    int nextPosition() {
        int position = 0;
        for (Favorite favorite : favorites) {
            position = Math.max(position, favorite.getPosition() + 1);
        }
        return position;
    }

    private Favorite findFavorite(int identifier) {
        for (Favorite favorite : favorites) {
            if (favorite.getIdentifier() == identifier) {
                return favorite;
            }
        }
        return null;
    }

    /**
     * Swaps the favourite at position from with the one at position to and re-sorts the list.
     */
    static void movePosition(UserProfile profile, int from, int to) {
        for (Favorite favorite : profile.favorites) {
            if (favorite.position == to) {
                favorite.position = from;
            } else if (favorite.position == from) {
                favorite.position = to;
            }
        }
        profile.setFavorites(profile.favorites);
    }

    /**
     * Adds a favourite with its own picture, stores and synchronises the profile (see sync), as
     * Favorite.save does for a changed one.
     */
    public void addFavorite(String title, String locationString, byte[] image) {
        favorites.add(new Favorite(this, title, locationString, image));
        sync();
    }

    /**
     * Adds a favourite with a built-in icon (a view or drawable id, see Favorite.setImageResource),
     * stores and synchronises the profile (see sync).
     */
    public void addFavorite(String title, String locationString, int imageResource) {
        favorites.add(new Favorite(this, title, locationString, imageResource));
        sync();
    }

    /**
     * True when a saved search starts or ends at the favourite.
     */
    public boolean containsFavorite(Favorite favorite) {
        for (JourneyQuery search : searches) {
            if (usesFavorite(search, favorite.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the saved searches that start or end at the favourite.
     */
    public void removeFavorite(Favorite favorite) {
        removeSearches(favorite.getTitle());
    }

    /**
     * Drops the saved searches that start or end at the favourite of that title; the location is
     * the one the title is given to now.
     */
    public void addFavorite(String title, String locationString) {
        removeSearches(title);
    }

    /**
     * Points the saved searches at the favourite to the given location; with null they keep the
     * location they have.
     */
    public void replaceFavorite(Favorite favorite, LocationItem location) {
        addFavorite(favorite.getTitle(), favorite.getLocationString(), location);
    }

    /**
     * Points the saved searches at the favourite of that title to the given location; with null
     * they keep the location they have.
     */
    public void addFavorite(String title, String locationString, LocationItem location) {
        if (location == null) {
            return;
        }
        for (JourneyQuery search : searches) {
            if (isFavorite(search.getDepartureLocation(), title)) {
                search.setDepartureLocation(location);
            }
            if (isFavorite(search.getArrivalLocation(), title)) {
                search.setArrivalLocation(location);
            }
        }
        sync();
    }

    private void removeSearches(String title) {
        for (JourneyQuery search : searches) {
            if (usesFavorite(search, title)) {
                searches.remove(search);
            }
        }
        sync();
    }

    private static boolean usesFavorite(JourneyQuery search, String title) {
        return isFavorite(search.getDepartureLocation(), title) || isFavorite(search.getArrivalLocation(), title);
    }

    private static boolean isFavorite(LocationItem location, String title) {
        return location != null && location.getName() != null && location.getName().equalsIgnoreCase(title);
    }

    // endregion

    // region searches

    public List<JourneyQuery> getSearches() {
        return searches;
    }

    /**
     * False when an equal search is already saved.
     */
    public boolean addSearch(LocationItem departure, LocationItem arrival, Map<String, Boolean> products) {
        return addSearch(new JourneyQuery(this, departure, arrival, products));
    }

    /**
     * False when an equal search is already saved; otherwise the search is added and uploaded.
     */
    public boolean addSearch(JourneyQuery search) {
        if (searches.contains(search)) {
            return false;
        }
        searches.add(search);
        sync();
        return true;
    }

    public void removeSearch(JourneyQuery search) {
        searches.remove(search);
        sync();
    }

    // endregion

    // region journeys

    public List<Journey> getJourneys() {
        return journeys;
    }

    public void setJourneys(List<Journey> journeys) {
        this.journeys.clear();
        this.journeys.addAll(journeys);
    }

    public boolean hasJourney(String identifier) {
        return getJourney(identifier) != null;
    }

    public Journey getJourney(String identifier) {
        for (Journey journey : journeys) {
            if (journey.getIdentifier().equals(identifier)) {
                return journey;
            }
        }
        return null;
    }

    /**
     * Saves the connection as a journey from departure to arrival and uploads it.
     */
    public void saveRoute(LocationItem arrival, LocationItem departure, Trip connection) {
        addJourney(new Journey(this, context, arrival, departure, connection), true);
    }

    /**
     * Adds the journey unless one with its identifier is saved, and caches its connection for
     * Journey.loadConnection. With commit the profile is synchronised (see sync).
     */
    public void addJourney(Journey journey, boolean commit) {
        if (!journeys.contains(journey)) {
            journeys.add(journey);
        }
        if (journey.getConnection() != null) {
            RecordStoreCache.open(context, "TALNOLOR_CLOUD").putString(cacheKeyPrefix + "." + journey.getIdentifier(),
                    ConnectionParser.connectionToJson(journey.getConnection(), context));
        }
        if (commit) {
            sync();
        }
    }

    public void removeRoute(Journey journey) {
        journeys.remove(journey);
        RecordStoreCache.open(context, "TALNOLOR_CLOUD").remove(cacheKeyPrefix + "." + journey.getIdentifier());
        if (userToken != null) {
            sync();
        }
    }

    // endregion

    // region storage and cloud

    /**
     * Stores the profile through CloudAccount when it is the current one, and drops the cached
     * pictures of deleted favourites.
     */
    public void save() {
        RecordStoreCache images = RecordStoreCache.open(context, "IMAGES");
        for (Favorite favorite : deleted) {
            images.remove(TalnolorUtils.md5Hex(favorite.getKey() + imageSuffix));
        }
        deleted.clear();
        if (CloudAccount.getCurrentProfile() == this) {
            try {
                CloudAccount.setProfile(this);
            } catch (CloudException e) {
                // not initialised: nothing is stored yet
            }
        }
    }

    /**
     * With true the change is stored and synchronised (see sync).
     */
    public void setChanged(boolean changed) {
        if (changed) {
            sync();
        }
    }

    /**
     * Tells the change listeners and refreshables. With upload, a logged-in profile first sends
     * its lists to the cloud on a worker thread, which tells them when done.
     */
    void notifyChanged(boolean upload) {
        if (upload && userToken != null) {
            changes.incrementAndGet();
            new Thread(new ProfileSyncTask(this, false)).start();
            return;
        }
        for (ChangeListener listener : listeners) {
            listener.onChange();
        }
        for (Refreshable refreshable : refreshables) {
            refreshable.refresh();
        }
    }

    /**
     * Stores the profile (see save); a logged-in profile also uploads its journeys, favourites and
     * searches on a worker thread. The listeners are told afterwards.
     */
    public void sync() {
        save();
        notifyChanged(true);
    }

    /**
     * False uploads the journeys, favourites and searches of a logged-in profile on a worker
     * thread; true loads them from the cloud there.
     */
    public void setSynced(boolean synced) {
        if (userToken != null) {
            new Thread(new ProfileSyncTask(this, synced)).start();
        }
    }

    /**
     * True loads the journeys, favourites and searches from the cloud on a worker thread.
     */
    public void setRefreshing(boolean refreshing) {
        setSynced(refreshing);
    }

    /**
     * False reloads a logged-in profile's journeys, favourites and searches from the cloud on the
     * calling thread; the UI thread takes them (see download).
     */
    public void setLoaded(boolean loaded) {
        if (!loaded && userToken != null) {
            download();
        }
    }

    /**
     * False sends the journey preferences and personal data of a logged-in profile to the cloud,
     * on the calling thread, so a later save of them lands after these.
     */
    public void setSettingsSynced(boolean synced) {
        if (!synced && userToken != null) {
            try {
                CloudAccount.submitRequest("preferences", preferences.toJson());
                CloudAccount.submitRequest("personsProfile", getPersonsProfile());
            } catch (CloudException e) {
                // not initialised: nothing to send
            }
        }
    }

    /**
     * Sends the lists to the cloud, once the cloud's were read (see downloaded); before, it only
     * downloads. A journey whose connection is not yet deposited gets the next free safe key and
     * its connection is deposited under it first.
     */
    synchronized void upload() {
        if (!downloaded) {
            download();
            return;
        }
        int count = changes.get();
        try {
            int nextKey = 0;
            for (Journey journey : journeys) {
                nextKey = Math.max(nextKey, journey.getSafeKey() + 1);
            }
            JSONArray journeyArray = new JSONArray();
            for (Journey journey : journeys) {
                if (journey.getSafeKey() == -1 && journey.getConnection() != null
                        && CloudAccount.submitRequest("" + nextKey,
                        ConnectionParser.connectionToJson(journey.getConnection(), context)) == 0) {
                    journey.setSafeKey(nextKey++);
                }
                journeyArray.put(new JSONObject(journey.toJson()));
            }
            boolean sent = CloudAccount.submitRequest("journeys", journeyArray.toString()) == 0;

            JSONArray favoriteArray = new JSONArray();
            for (Favorite favorite : favorites) {
                favoriteArray.put(new JSONObject(favorite.toJson()));
            }
            sent &= CloudAccount.submitRequest("favorites", favoriteArray.toString()) == 0;

            JSONArray searchArray = new JSONArray();
            for (JourneyQuery search : searches) {
                searchArray.put(new JSONObject(search.toJson()));
            }
            sent &= CloudAccount.submitRequest("searches", searchArray.toString()) == 0;
            if (sent) {
                uploaded = count;
            }
        } catch (JSONException | CloudException e) {
            // the lists stay local until the next sync
        }
        notifyChanged(false);
    }

    /**
     * Reads the cloud's lists and hands them to the UI thread (see apply); a list that is not read
     * leaves the local lists as they are.
     */
    synchronized void download() {
        try {
            JSONArray[] arrays = {readArray("journeys"), readArray("favorites"), readArray("searches")};
            int known = uploaded;
            new Handler(Looper.getMainLooper()).post(() -> apply(arrays, !downloaded || changes.get() != known));
        } catch (CloudException e) {
            // not initialised or not read: the local lists stay
            notifyChanged(false);
        }
    }

    /**
     * On the UI thread, where the lists shown change: replaces each list for which the cloud holds
     * a value, or with merge (the first time, or after a change not uploaded when they were read)
     * adds its entries to the local ones and uploads them; an entry that does not parse is
     * skipped. Journeys already known keep their loaded connection.
     */
    private void apply(JSONArray[] arrays, boolean merge) {
        JSONArray array = arrays[0];
        if (array != null) {
            List<Journey> loaded = new LinkedList<>();
            if (merge) {
                loaded.addAll(journeys);
            }
            for (int i = 0; i < array.length(); i++) {
                try {
                    Journey journey = new Journey(this, array.getJSONObject(i).toString(), false);
                    Journey known = getJourney(journey.getIdentifier());
                    if (!loaded.contains(journey)) {
                        loaded.add(known != null ? known : journey);
                    }
                } catch (JSONException e) {
                    // skipped
                }
            }
            setJourneys(loaded);
        }
        array = arrays[1];
        if (array != null) {
            if (!merge) {
                favorites.clear();
            }
            for (int i = 0; i < array.length(); i++) {
                try {
                    Favorite favorite = new Favorite(this, array.getJSONObject(i).toString());
                    if (!favorites.contains(favorite)) {
                        favorites.add(favorite);
                    }
                } catch (JSONException e) {
                    // skipped
                }
            }
            save();
        }
        array = arrays[2];
        if (array != null) {
            if (!merge) {
                searches.clear();
            }
            for (int i = 0; i < array.length(); i++) {
                try {
                    JourneyQuery search = new JourneyQuery(this, array.getJSONObject(i).toString());
                    if (!searches.contains(search)) {
                        searches.add(search);
                    }
                } catch (JSONException e) {
                    // skipped
                }
            }
        }
        downloaded = true;
        notifyChanged(false);
        if (merge) {
            notifyChanged(true);
        }
    }

    private JSONArray readArray(String key) throws CloudException {
        NamedResponse response = CloudAccount.isLoggedIn() ? CloudAccount.api.dataSafeLookUp(userToken, key) : null;
        if (response == null || response.getStatus() != 0 && response.getStatus() != 101) {
            throw new CloudException("The cloud's " + key + " was not read");
        }
        String value = response.getName();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Drops what this profile cached on the device: its journeys' connections and its favourites'
     * pictures. Called when the user logs out.
     */
    public void cleanup() {
        RecordStoreCache routes = RecordStoreCache.open(context, "TALNOLOR_CLOUD");
        for (Journey journey : journeys) {
            routes.remove(cacheKeyPrefix + "." + journey.getIdentifier());
        }
        RecordStoreCache images = RecordStoreCache.open(context, "IMAGES");
        for (Favorite favorite : favorites) {
            images.remove(TalnolorUtils.md5Hex(favorite.getKey() + imageSuffix));
        }
        listeners.clear();
        refreshables.clear();
    }

    public void addListener(ChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void addRefreshable(Refreshable refreshable) {
        if (refreshable != null && !refreshables.contains(refreshable)) {
            refreshables.add(refreshable);
        }
    }

    public void removeRefreshable(Refreshable refreshable) {
        refreshables.remove(refreshable);
    }

    // endregion

    /**
     * Reads a location written by locationToJson. The flag that the callers pass is not needed for
     * that.
     */
    static LocationItem parseLocation(TalnolorContext context, JSONObject json, boolean flag) throws JSONException {
        return json == null ? null : LocationItem.parse(json.getString("name"), json.getString("data"));
    }

    /**
     * A location as its name and LocationItem.serialize text.
     */
    static JSONObject locationToJson(TalnolorContext context, LocationItem location) throws JSONException {
        if (location == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put("name", location.getName());
        result.put("data", location.serialize());
        return result;
    }

    /**
     * Runs an upload (false) or a download (true) of a profile's lists.
     */
    private static final class ProfileSyncTask implements Runnable {
        private final UserProfile profile;
        private final boolean download;

        ProfileSyncTask(UserProfile profile, boolean download) {
            this.profile = profile;
            this.download = download;
        }

        @Override
        public void run() {
            if (download) {
                profile.download();
            } else {
                profile.upload();
            }
        }
    }

    /**
     * A stored list of option values, addressed by slot.
     */
    static final class PreferenceSlots {
        private final RecordStoreCache store;
        private final String key;
        private final List<String> values = new LinkedList<>();

        PreferenceSlots(RecordStoreCache store, String key) {
            this.store = store;
            this.key = key;
            String stored = store.getString(key);
            if (!TextUtils.isEmpty(stored)) {
                Collections.addAll(values, stored.split("\n"));
            }
        }

        /**
         * "0" for a slot never written.
         */
        synchronized String getAt(int slot) {
            return slot < values.size() ? values.get(slot) : "0";
        }

        synchronized void setAt(int slot, String value) {
            while (values.size() <= slot) {
                values.add("0");
            }
            values.set(slot, value);
        }

        synchronized void add(String value) {
            values.add(value);
        }

        synchronized void commit() {
            store.putString(key, TextUtils.join("\n", values));
        }
    }
}
