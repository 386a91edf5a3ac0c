/*
 * Keeps one static account state for a cloud service, and initialize must succeed before most
 * other methods, which otherwise throw CloudException. Profile fields live in a key-value record
 * store under keys ending in the user token. While logged out the token is null, so by string
 * concatenation those keys end in "null". Login, session check, token check, account linking and
 * preference saving run on new threads as small Runnable tasks, which call back into applyLogin,
 * logout and getCurrentProfile. Login, logout and setProfile finish with notifyListeners, which
 * passes the current profile to each registered ResultCallback.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.GsonBuilder;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.AlertManager;
import de.talnolor.pojos.CloudTicketData;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccount
{
    /**
     * Created in initialize. Tasks in this package call it directly from their worker threads.
     */
    static CloudService api;
    /**
     * Opened under the name "TALNOLOR_CLOUD". The presence of "profile.userToken" here is the
     * whole test used by isLoggedIn.
     */
    static RecordStoreCache storage;
    /**
     * Its onDone is invoked on every logout.
     */
    private static Callback dataStore;
    static TalnolorContext context;

    /**
     * Set only by initialize. A second initialize call throws instead of re-running setup.
     */
    private static boolean initialized = false;

    /**
     * Registered callbacks, kept free of duplicates and nulls by addListener. Guarded by the class
     * lock.
     */
    private static List<ResultCallback> listeners;
    /**
     * The profile stored under the null token, loaded lazily by getProfile and returned while
     * logged out. applyLogin moves its favorites, journeys and tickets to the logged-in profile.
     */
    private static UserProfile profile;
    /**
     * Cache of the logged-in profile. It is cleared on login and logout so that getCurrentProfile
     * re-reads it for the current token.
     */
    private static UserProfile cachedProfile;
    private static GuidanceState cloudStore;

    /**
     * Throws CloudException on a second call and IllegalArgumentException on a null argument,
     * before any field is changed.
     */
    public static void initialize(TalnolorContext context, Callback dataStore) throws CloudException
    {
        // sanity checks
        if (isInitialized())
        {
            throw new CloudException("CloudService already initialized");
        }
        if (context == null)
        {
            throw new IllegalArgumentException("context may not be null");
        }
        if (dataStore == null)
        {
            throw new IllegalArgumentException("dataStore may not be null");
        }

        // setup
        CloudAccount.context = context;
        CloudAccount.api = new CloudService(context);
        CloudAccount.storage = RecordStoreCache.open(context, "TALNOLOR_CLOUD");
        CloudTicketStore.setContext(context);
        CloudAccount.cloudStore = new GuidanceState(CloudAccount.storage);
        CloudAccount.dataStore = dataStore;
        CloudAccount.listeners = new LinkedList<>();
        // Must be set before getProfile, because readProfile returns null while initialized is
        // false.
        CloudAccount.initialized = true;
        CloudAccount.profile = getProfile();
        CloudAccount.cachedProfile = null;

        // notify authenticated users
        if (isLoggedIn())
        {
            notifyListeners();
        }
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Scans every entry for a key "profile.userId.<token>" whose value equals userId as decimal
     * text, and returns the third dot-separated segment of that key. For example, key
     * "profile.userId.abc" with value "42" and userId 42 gives "abc". If the token itself contains
     * dots, only the segment up to the next dot is returned. Without a match it returns
     * defUserToken.
     */
    private static String resolveUserToken(String defUserToken, int userId)
    {
        for (Map.Entry<String, byte[]> entry : storage.getEntries())
        {
            if (entry.getKey().startsWith("profile.userId.") && StringUtils.bytesToString(entry.getValue()).equals(userId + ""))
            {
                return entry.getKey().split("\\.")[2];
            }
        }
        return defUserToken;
    }

    private static void renameProfileKeys(String key, String replacement)
    {
        // Changes are first collected and applied after the loop, so the store is not modified
        // while its entries are being iterated.
        Hashtable<String, byte[]> replacements = new Hashtable<>();
        List<String> removes = new LinkedList<>();
        for (Map.Entry<String, byte[]> entry : storage.getEntries())
        {
            // The match uses contains and replace, so every occurrence anywhere in a key is
            // replaced. For example, key "old" turns "profile.mail.old" into "profile.mail.new".
            if (entry.getKey().contains(key))
            {
                removes.add(entry.getKey());
                replacements.put(entry.getKey().replace(key, replacement), entry.getValue());
            }
        }

        // Removals run before puts, so a renamed key that equals one of the removed keys survives.
        for (String rem : removes)
        {
            storage.remove(rem);
        }
        for (Map.Entry<String, byte[]> rep : replacements.entrySet())
        {
            storage.put(rep.getKey(), rep.getValue());
        }
    }

    /**
     * Called by the login and link tasks on worker threads after a successful response. It returns
     * the number of tickets found in the logged-out profile's store, even if moving them later
     * fails.
     */
    static int applyLogin(String userToken, int userId, String mail, String customerNumber)
    {
        // Clearing the cache and storing the token first makes getCurrentProfile below read the
        // profile for the new token.
        cachedProfile = null;
        storage.putString("profile.userToken", userToken);

        // move entries stored under an earlier token of this user to the new token
        String defUserToken = resolveUserToken(userToken, userId);
        // resolveUserToken returns userToken itself when nothing else matches, so keys are renamed
        // only when the same user id was stored under a different token.
        if (!defUserToken.equals(userToken))
        {
            renameProfileKeys(defUserToken, userToken);
        }

        // Concatenation with "" stores a null mail or customer number as the text "null".
        storage.putString("profile.userId." + userToken, userId + "");
        storage.putString("profile.mail." + userToken, mail + "");
        storage.putString("profile.customer." + userToken, customerNumber + "");

        // isClientVersionValid later compares the configured version against this stored value.
        storage.putString("client.version", context.getConfig().getValue("URL_CLOUD_CLIENT_VERSION"));

        UserProfile prOld = profile;
        UserProfile prNew = getCurrentProfile();

        int count = 0;

        // Favorites are collected and removed after the loop, which avoids changing the list while
        // it is being iterated.
        List<Favorite> rem = new LinkedList<>();
        for (Favorite favorite : prOld.getFavorites())
        {
            Favorite.addToProfile(favorite, prNew);
            rem.add(favorite);
        }
        prOld.getFavorites().removeAll(rem);

        // The journeys are copied before the old list is replaced with an empty one, so they can
        // be added to the new profile below.
        List<Journey> routes = new LinkedList<>(prOld.getJourneys());
        prOld.setJourneys(new LinkedList<Journey>());

        List<CloudTicketData> tickets = prOld.getTicketStore().getTickets();
        count = tickets.size();
        for (CloudTicketData ticketData : tickets)
        {
            prNew.getTicketStore().addTicket(ticketData, false);
        }

        // If anything here throws CloudException, the rest is skipped silently. The tickets
        // then stay in both stores and prOld is not saved.
        try
        {
            prNew.setSynced(false);


            prNew.getJourneys().addAll(routes);
            prNew.setSynced(false);

            prNew.setSettingsSynced(false);
            prNew.setRegistered(false);
            prNew.getTicketStore().syncTickets(false);

            for (CloudTicketData ticketData : tickets)
            {
                prOld.getTicketStore().removeTicket(ticketData, false);
            }

            // A null token writes the now emptied logged-out profile back to its "null" keys.
            saveProfile(prOld, null);
        } catch (CloudException re)
        {
        }

        // Removes every registry station that FavoritesPage marks as a favorite, then re-adds the
        // new profile's favorites. The favorite stations then match the logged-in profile.
        for (LocationItem stat : StationRegistry.getStations(context, null))
        {
            if (FavoritesPage.isFavoriteStation(context, stat))
            {
                StationRegistry.removeStation(context, stat);
            }
        }

        // refresh favorites list
        for (Favorite fav : prNew.getFavorites())
        {
            LocationItem station = LocationItem.parse(fav.getTitle(), fav.getLocationString());
            FavoritesPage.addFavoriteStation(context, station);
        }
        notifyListeners();
        return count;
    }

    /**
     * The callback is invoked from the new thread, not from the caller's thread.
     */
    public static void loginInBackground(String username, String password, LongValueCallback callback) throws CloudException
    {
        if (!isInitialized())
        {
            throw new CloudException("CloudService not initialized");
        }

        Runnable runnable = new LoginTask(username, password, callback);
        new Thread(runnable).start();
    }


    public static void loginWithRemember(String email, String password, boolean iAcceptTAC, LongValueCallback callback) throws CloudException
    {
        if (!isInitialized())
        {
            throw new CloudException("CloudService not initialized");
        }
        Runnable runnable = new LoginRememberTask(email, password, iAcceptTAC, callback);
        new Thread(runnable).start();
    }

      /**
       * If no token is stored, it returns without starting a thread and without invoking the
       * callback.
       */
      public static void checkSessionAsync(LongValueCallback callback) throws CloudException
       {
           if (!isInitialized())
           {
               throw new CloudException("CloudService not initialized");
           }
           if (storage == null || !storage.contains("profile.userToken"))
           {
               return;
           }

           new Thread(new SessionCheckTask(callback)).start();
       }

    /**
     * removes all user data
     */
    public static void logout()
    {
        // Only the token pointer and client version are removed. Profile keys under the token
        // stay, so a later login with the same user id finds them through resolveUserToken. With
        // the token gone, listeners receive the logged-out profile.
        if (cachedProfile != null) {
            cachedProfile.cleanup();
        }
        storage.remove("profile.userToken");
        storage.remove("client.version");
        api.logout();
        cachedProfile = null;
        dataStore.onDone();

        clearCookies(context.getContext());

        // Same station purge as in applyLogin. The logged-out profile's favorites are not re-added
        // here.
        for (LocationItem stat : StationRegistry.getStations(context, null))
        {
            if (FavoritesPage.isFavoriteStation(context, stat))
            {
                StationRegistry.removeStation(context, stat);
            }
        }
        CloudSyncManager.getInstance(context).syncAll();
        notifyListeners();
    }

    public static void checkTokenAsync(String plainToken, IntCallback callback) throws CloudException
    {
        if (!isInitialized())
        {
            throw new CloudException("CloudService not initialized");
        }
        // TokenCheckTask sends the token to the service's password reset and reports the status to
        // the callback.
        Runnable runnable = new TokenCheckTask(plainToken, callback);
        new Thread(runnable).start();
    }

    public static boolean isLoggedIn()
    {
        // Only checks that a token is stored locally. It does not ask the server whether the token
        // is still valid.
        return isInitialized() && storage.contains("profile.userToken");
    }

    public static boolean isClientVersionValid() {
        // Returns false when the config lacks "URL_CLOUD_CLIENT_VERSION" or the stored value
        // differs from it. It is true only after applyLogin has stored the same configured value.
        return (isInitialized() && isLoggedIn() && storage.contains("client.version") && context.getConfig().hasKey("URL_CLOUD_CLIENT_VERSION") && (storage.getString("client.version").equals(context.getConfig().getValue("URL_CLOUD_CLIENT_VERSION"))));
    }

    public static void linkAccountAsync(String username, String password, StringResultCallback callback, boolean iAcceptTAC) throws CloudException
    {
        if (!isInitialized())
        {
            throw new CloudException("CloudService not initialized");
        }
        // Blank input, including whitespace only, is answered with status 100 on the caller's
        // thread and starts no thread. The callback is dereferenced here, so it must not be null
        // for such input.
        if (username == null || username.trim().length() == 0 || password == null || password.trim().length() == 0)
        {
            callback.onMessage(100, null);
            return;
        }

        new Thread(new AccountLinkTask(username, password, iAcceptTAC, callback)).start();
    }

    public static boolean deleteAccount() throws CloudException
    {
        if (!isInitialized())
        {
            throw new CloudException("CloudService not initialized");
        }
        boolean success = false;
        // Without a stored token the server is not contacted and false is returned.
        if (storage.getString("profile.userToken") != null)
        {
            int status = api.deleteUser(storage.getString("profile.userToken")).getStatus();
            // Logs out whatever the server answered. The result is true only for status 0.
            logout();
            success = status == 0;
        }
        return success;
    }

    public synchronized static void setProfile(UserProfile newProfile) throws CloudException
    {
        if (!isInitialized())
        {
            throw new CloudException("CloudService not initialized");
        }
        if (newProfile == null)
        {
            throw new IllegalArgumentException("profile may not be null");
        }

        // Writes under the current token, or under the "null" keys when logged out, and then makes
        // the object the cached profile.
        saveProfile(newProfile, storage.getString("profile.userToken"));
        cachedProfile = newProfile;

        notifyListeners();
    }

    /**
     * Each nullable field has its key removed when null, so readProfile falls back to its defaults
     * for it.
     */
    private static void saveProfile(UserProfile newProfile, String userToken) throws CloudException
    {
        if (!isInitialized())
        {
            throw new CloudException("CloudService not initialized");
        }
        if (newProfile == null)
        {
            throw new IllegalArgumentException("profile may not be null");
        }

        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
                registerTypeHierarchyAdapter(JSONObject.class, new JsonObjectSerializer()).
                registerTypeHierarchyAdapter(JSONArray.class, new JsonArrayAdapter()).
                disableHtmlEscaping().
                create();

        if (newProfile.getForename() == null)
        {
            storage.remove("profile.forename." + userToken);
        } else
        {
            storage.putString("profile.forename." + userToken, newProfile.getForename());
        }

        if (newProfile.getSurname() == null)
        {
            storage.remove("profile.surname." + userToken);
        } else
        {
            storage.putString("profile.surname." + userToken, newProfile.getSurname());
        }

        if (newProfile.getImage() == null)
        {
            storage.remove("profile.image." + userToken);
        } else
        {
            storage.put("profile.image." + userToken, newProfile.getImage());
        }

        storage.putString("profile.imageId." + userToken, UserProfile.toImageId(newProfile.getImageResource()) + "");

        // The preferences JSON is always kept locally. With a token it is also pushed to the
        // server in the background, where setPreferenceAsync does nothing when not logged in.
        storage.putString("profile.myqixxit." + userToken, newProfile.getPreferences().toJson());
        if (userToken != null)
        {
            setPreferenceAsync("preferences", newProfile.getPreferences().toJson());
            setPreferenceAsync("personsProfile", newProfile.getPersonsProfile());
        }

        // Clears slots 0 through the old count before writing, so removed favorites do not linger.
        // For example, with an old count of 4 and new identifiers 0 and 2, slots 0 to 4 are
        // removed, then 0 and 2 are written, and the count becomes "2".
        if (storage.contains("profile.favoriteCount." + userToken))
        {
            int fCount = Integer.parseInt(storage.getString("profile.favoriteCount." + userToken));

            for (int i = 0; i <= fCount; i++)
            {
                storage.remove("profile.favorites." + userToken + "." + i);
            }
        }

        // The highest identifier, -1 without favorites. readProfile looks up indices 0 through
        // count, so every stored favorite is found even when identifiers have gaps.
        int count = -1;
        for (Favorite favorite : new LinkedList<Favorite>(newProfile.getFavorites()))
        {
            storage.putString("profile.favorites." + userToken + "." + favorite.getIdentifier(), Favorite.toDebugString(favorite));
            count = Math.max(count, favorite.getIdentifier());
        }
        storage.putString("profile.favoriteCount." + userToken, count + "");

        // The routes key is always removed, but it is rewritten only for the null token, so
        // logged-in profiles keep no local journeys.
        if (storage.contains("profile.routes." + userToken))
        {
            storage.remove("profile.routes." + userToken);
        }

        List<Journey> routes = newProfile.getJourneys();
        if (routes != null)
        {
            if (userToken == null)
            {
                JSONArray array = new JSONArray();
                // A JSONException discards the whole array, which leaves no routes key at all.
                try
                {
                    for (Journey journey : routes)
                    {
                        array.put(new JSONObject(journey.toJson()));
                    }
                    storage.putString("profile.routes." + userToken, array.toString());
                } catch (JSONException je)
                {
                }
            }
        }
    }

    public synchronized static UserProfile getProfile()
    {
        // Loaded once. No shown code resets it after initialize, so later calls return the same
        // object.
        if (profile == null)
        {
            profile = readProfile((String) null);
        }
        return profile;
    }

    /**
     * While logged in, the first call after a cache clear goes through readProfile, which makes
     * network calls on the calling thread.
     */
    public synchronized static UserProfile getCurrentProfile()
    {
        if (!isInitialized())
        {
            return null;
        } else if (!isLoggedIn())
        {
            return profile;
        } else
        {
            if (cachedProfile != null)
            {
                return cachedProfile;
            }
            cachedProfile = readProfile(storage.getString("profile.userToken"));
            return cachedProfile;
        }
    }

    /**
     * write the stored data to the profile object.
     */
    private static UserProfile readProfile(String userToken)
    {
        // Reads the locally stored values first. For a non-null token, server data then overrides
        // names, image, contact fields and preferences. Returns null before initialize.
        if (!isInitialized())
        {
            return null;
        }
        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
                registerTypeAdapter(JSONObject.class, new JsonObjectAdapter())
                .disableHtmlEscaping().
                        create();
        String forename = null;
        String surname = null;
        String mail = null;
        int userId = -1;
        int imageId = 0;
        String customerNumber = null;
        String country = null;
        String city = null;
        byte[] image = null;
        boolean optIn = false;
        String lang = null;
        String email = null;
        String street = null;
        String salutation = null;
        String streetNumber = null;
        String zipCode = null;
        String phone = null;
        String birthDate = null;
        Integer age = null;


        if (storage.contains("profile.userId." + userToken))
        {
            userId = Integer.parseInt(storage.getString("profile.userId." + userToken));
        }
        if (storage.contains("profile.forename." + userToken))
        {
            forename = storage.getString("profile.forename." + userToken);
        }
        if (storage.contains("profile.surname." + userToken))
        {
            surname = storage.getString("profile.surname." + userToken);
        }
        if (storage.contains("profile.mail." + userToken))
        {
            mail = storage.getString("profile.mail." + userToken);
        }
        if (storage.contains("profile.customer." + userToken))
        {
            customerNumber = storage.getString("profile.customer." + userToken);
        }

        if (storage.contains("profile.image." + userToken))
        {
            image = storage.get("profile.image." + userToken);
        }
        if (storage.contains("profile.imageId." + userToken))
        {
            imageId = Integer.parseInt(storage.getString("profile.imageId." + userToken));
        }

        if (userToken != null)
        {
            // For a logged-in token the server's "personsProfile" values take precedence over the
            // local ones.
            NamedResponse nResp = api.dataSafeLookUp(userToken, "personsProfile");
            if (nResp.getName() != null)
            {
                try
                {
                    JSONObject obj = new JSONObject(nResp.getName());
                    if (obj.has("firstName"))
                    {
                        forename = obj.optString("firstName");
                    }
                    if (obj.has("lastName"))
                    {
                        surname = obj.optString("lastName");
                    }
                    if (obj.has("profileImage"))
                    {
                        String profileImage = obj.getString("profileImage");
                        // "MALE" maps to image 1, "FEMALE" to image 2 and any other value to image
                        // 3. If the key is absent, the locally stored imageId is kept.
                        if ("MALE".equals(profileImage))
                        {
                            imageId = UserProfile.toImageId(R.id.profile_image_1);
                        } else if ("FEMALE".equals(profileImage))
                        {
                            imageId = UserProfile.toImageId(R.id.profile_image_2);
                        } else
                        {
                            imageId = UserProfile.toImageId(R.id.profile_image_3);
                        }
                    }
                    if (obj.has("newsletter"))
                    {
                        optIn = obj.optBoolean("newsletter", false);
                    }

                    if (obj.has("lang"))
                    {
                        lang = obj.getString("lang");
                    }

                    // optString with a null fallback leaves missing fields null instead of empty.
                    city = obj.optString("city", null);
                    country = obj.optString("country", null);
                    email = obj.optString("email", null);
                    street = obj.optString("street", null);
                    streetNumber = obj.optString("streetNumber", null);
                    salutation = obj.optString("salutation", null);
                    zipCode = obj.optString("zipCode", null);
                    phone = obj.optString("phone", null);
                    birthDate = obj.optString("birthDate", null);

                    if (obj.has("age")) {
                        // Set only when the key exists. 18 is used if the value is not an int.
                        age = obj.optInt("age", 18);
                    }

                } catch (JSONException je)
                {
                }

                // Called whenever a payload came back, even if parsing failed. After a
                // JSONException, fields parsed before the error keep their values.
                CloudSyncManager.getInstance(context).markChanged(userToken, PaymentType.PAY);
            }
        }

        UserProfile profile = new UserProfile(context, userToken, userId, forename, surname, mail, customerNumber,
                image, UserProfile.toImage(imageId));
        profile.setNewsletter(optIn);
        profile.setLang(lang);
        profile.setCity(city);
        profile.setCountry(country);
        profile.setEmail(email);
        profile.setStreet(street);
        profile.setStreetNumber(streetNumber);
        profile.setSalutation(salutation);
        profile.setZipCode(zipCode);
        profile.setPhone(phone);
        profile.setBirthDate(birthDate);
        profile.setAge(age);

        if(optIn)
            AlertManager.cancelNewsletterAlert(context);

        // While logged out, preferences come from the local copy. While logged in, the server
        // value is used when its status is 0, and otherwise the local copy written by saveProfile,
        // also after any exception.
        if (userToken == null)
        {
            profile.setPreferences(new JourneyPreferences(profile, storage.getString("profile.myqixxit." + userToken)));
        } else
        {
            //get myqixxit preferences from server
            String pref = null;
            try {
                NamedResponse prefResp = api.dataSafeLookUp(userToken, "preferences");
                if (prefResp.getStatus() == 0)
                {
                    pref = prefResp.getName();
                }
            }catch (Exception e)
            {

            }
            if (pref != null)
            {
                profile.setPreferences(new JourneyPreferences(profile, pref));
            } else
            {
                profile.setPreferences(new JourneyPreferences(profile, storage.getString("profile.myqixxit." + userToken)));
            }
        }

        // Slots 0 through count are read and missing ones skipped. A count of -1 yields an empty
        // list.
        if (storage.contains("profile.favoriteCount." + userToken))
        {
            int fCount = Integer.parseInt(storage.getString("profile.favoriteCount." + userToken));
            List<Favorite> favorites = new LinkedList<>();
            for (int i = 0; i <= fCount; i++)
            {
                String fString = storage.getString("profile.favorites." + userToken + "." + i);
                if (fString != null)
                {
                    Favorite f = Favorite.fromString(profile, fString);
                    favorites.add(f);
                }
            }
            profile.setFavorites(favorites);
        }

        if (userToken == null)
        {
            if (storage.contains("profile.routes." + userToken))
            {
                List<Journey> routes = new LinkedList<>();
                // On a parse error, the journeys parsed before it are kept.
                try
                {
                    JSONArray array = new JSONArray(storage.getString("profile.routes." + userToken));
                    for (int i = 0; i < array.length(); i++)
                    {
                        Journey j = (new Journey(profile, array.getJSONObject(i).toString(), false));
                        routes.add(j);
                    }
                } catch (JSONException je)
                {
                }
                profile.setJourneys(routes);
            }
        }

        return profile;
    }

    public static int submitRequest(String reason, String data) throws CloudException
    {
        if (!isInitialized()) throw new CloudException("CloudService not initialized");

        // Stays 101 when not logged in or when the call throws. Otherwise it is the server status.
        // The call runs on the caller's thread.
        int result = 101;

        if (storage != null && isLoggedIn())
        {
            try
            {
                result = api.dataSafeDeposit(storage.getString("profile.userToken"), reason, data).getStatus();
            } catch (Exception e)
            {
            }
        }
        return result;
    }

    public static void setPreferenceAsync(String reason, String data) throws CloudException
    {
        if (!isInitialized()) throw new CloudException("CloudService not initialized");

        if (storage != null && isLoggedIn())
        {
            // Fire and forget: PreferenceSaveTask ignores the response and swallows exceptions.
            new Thread(new PreferenceSaveTask(reason, data)).start();
        }
    }

    public static String getPreference(String reason) throws CloudException
    {
        if (!isInitialized()) throw new CloudException("CloudService not initialized");

        String result = null;

        if (storage != null && isLoggedIn())
        {
            try
            {
                NamedResponse nResp = api.dataSafeLookUp(storage.getString("profile.userToken"), reason);

                // Status 0 gives the name. Status 101, an exception or a logged-out state gives
                // null. Any other status gives the label.
                if (nResp.getStatus() == 0)
                {
                    result = nResp.getName();
                } else if (nResp.getStatus() != 101)
                {
                    result = nResp.getLabel();
                }
            } catch (Exception e)
            {
            }
        }
        return result;
    }

    public static void fetchDataAsync(String key, TokenCallback callback) throws CloudException
    {
        if (!isInitialized()) throw new CloudException("CloudService not initialized");

        // While logged out nothing is started and the callback is never invoked.
        if (storage != null && isLoggedIn())
        {
            Runnable runnable = new UserTokenTask(key, callback);
            new Thread(runnable).start();

        }
    }

    public synchronized static void addListener(ResultCallback listener)
    {
        if (listeners == null)
        {
            listeners = new LinkedList<>();
        }
        // Duplicates and null are ignored. A new listener is called at once with the current
        // profile and false, while the class lock is held.
        if (!listeners.contains(listener) && listener != null)
        {
            listeners.add(listener);
            listener.onResult(getCurrentProfile(), false);
        }
    }

    public synchronized static void removeListener(ResultCallback listener)
    {
        if (listeners == null)
        {
            listeners = new LinkedList<>();
        }
        if (listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    /**
     * Also called from worker threads. Iterates over a copy of the listeners taken under the class
     * lock.
     */
    private static void notifyListeners()
    {
        List<ResultCallback> copy;
        synchronized (CloudAccount.class)
        {
            copy = listeners == null ? null : new LinkedList<>(listeners);
        }
        if (copy != null)
        {
            for (ResultCallback listener : copy)
            {
                // getCurrentProfile is called once per listener, with true, where addListener
                // passes false.
                listener.onResult(getCurrentProfile(), true);
            }
        }
    }

    public static GuidanceState getCache() throws CloudException
    {
        if (!isInitialized()) throw new CloudException("CloudService not initialized");

        // The GuidanceState built in initialize on the same record store.
        return cloudStore;
    }

    // removes all web view cookies, including session cookies
    static void clearCookies(Context context)
    {
        // startSync before and stopSync plus sync after the removal push the cleared cookie state
        // to persistent storage.
        CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
        syncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        syncManager.stopSync();
        syncManager.sync();
    }
}
