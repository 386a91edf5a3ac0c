/*
 * Holds a saved favourite location of a user profile: a title, a serialized location and an icon
 * that is either one of six built-in symbols or custom image bytes. Instances are built from
 * server JSON, from the line-based debug string or from explicit values. Each takes its identifier
 * and list position from the owning UserProfile and is written back through toJson and
 * toDebugString. Icons are kept as an index from 0 to 5 that the static tables turn into circle,
 * fav and ic drawables or a view id. Equality, hashing and duplicate checks use the location key,
 * compared ignoring case.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;

import de.talnolor.android.qixxit.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The natural ordering is by list position, so sorting a profile's favorites puts them in display
 * order.
 */
public class Favorite implements Comparable {

    /**
     * Index-to-drawable tables, one per icon style. All three use the keys 0 to 5, so one stored
     * index selects the matching icon in every style.
     */
    private static SparseIntArray circleIcons;
    private static SparseIntArray favIcons;
    private static SparseIntArray icIcons;
    /**
     * Maps each icon index to the view id of its picker image; the extra key -1 stands for an own
     * image.
     */
    private static SparseIntArray imageViewIds;
    private UserProfile profile;
    private int identifier;
    private String title;
    private String locationString;
    /**
     * Icon index from 0 to 5 from the tables, or -1 when a custom image is set or no table knew
     * the given id.
     */
    private int imageResource;
    /**
     * Custom image bytes; when non-null they take precedence over imageResource for drawing and
     * serialization.
     */
    private byte[] image;
    int position;

    @Override
    public int compareTo(Object o) {
        // A non-Favorite argument throws ClassCastException.
        return this.comparePosition((Favorite) o);
    }

    static {
        // Values must stay distinct within each table, because setImageResource looks ids up in
        // reverse with indexOfValue.
        circleIcons = new SparseIntArray();
        circleIcons.put(0, R.drawable.haf_circle_fav_star);
        circleIcons.put(1, R.drawable.haf_circle_fav_male);
        circleIcons.put(2, R.drawable.haf_circle_fav_home);
        circleIcons.put(3, R.drawable.haf_circle_fav_heart);
        circleIcons.put(4, R.drawable.haf_circle_fav_female);
        circleIcons.put(5, R.drawable.haf_circle_fav_office);

        favIcons = new SparseIntArray();
        favIcons.put(0, R.drawable.haf_fav_star);
        favIcons.put(1, R.drawable.haf_fav_male);
        favIcons.put(2, R.drawable.haf_fav_home);
        favIcons.put(3, R.drawable.haf_fav_heart);
        favIcons.put(4, R.drawable.haf_fav_female);
        favIcons.put(5, R.drawable.haf_fav_office);

        icIcons = new SparseIntArray();
        icIcons.put(0, R.drawable.haf_ic_fav_star);
        icIcons.put(1, R.drawable.haf_ic_fav_male);
        icIcons.put(2, R.drawable.haf_ic_fav_home);
        icIcons.put(3, R.drawable.haf_ic_fav_heart);
        icIcons.put(4, R.drawable.haf_ic_fav_female);
        icIcons.put(5, R.drawable.haf_ic_fav_office);

        imageViewIds = new SparseIntArray();
        imageViewIds.put(-1, R.id.fav_image_own);
        imageViewIds.put(0, R.id.fav_image_star);
        imageViewIds.put(1, R.id.fav_image_male);
        imageViewIds.put(2, R.id.fav_image_home);
        imageViewIds.put(3, R.id.fav_image_heart);
        imageViewIds.put(4, R.id.fav_image_femeale);
        imageViewIds.put(5, R.id.fav_image_office);
    }

    /**
     * Finds a favorite of the current profile by title, ignoring case, and returns its icon in
     * style 0 (circle), 1 (fav) or 2 (ic); any other type falls back to the circle style. A title
     * that matches no favorite yields the unknown-location icon.
     */
    public static BitmapDrawable drawableForTitle(String title, int type) {
        BitmapDrawable result = null;

        Favorite searchItem = null;
        Iterator<Favorite> iterator = CloudAccount.getCurrentProfile().getFavorites().iterator();
        while (iterator.hasNext()) {
            Favorite item = iterator.next();
            // When titles repeat, the first case-insensitive match wins.
            if (item.getTitle().equalsIgnoreCase(title)) {
                searchItem = item;
                break;
            }
        }
        if (searchItem == null) {
            result = (BitmapDrawable) CloudAccount.getCurrentProfile().context.getContext().getResources().getDrawable(R.drawable.haf_ic_loc_unknown);
        } else {
            switch (type) {
                case 0:
                    result = searchItem.getCircleDrawable();
                    break;
                case 1:
                    result = searchItem.getFavDrawable();
                    break;
                case 2:
                    result = searchItem.getIcDrawable();
                    break;
                default:
                    result = searchItem.getCircleDrawable();
                    break;
            }
        }
        return result;
    }

    /**
     * Returns the first favorite of the current profile whose title matches ignoring case, or null
     * when none does.
     */
    public static Favorite findByTitle(String title) {
        Favorite result = null;

        Iterator<Favorite> iterator = CloudAccount.getCurrentProfile().getFavorites().iterator();
        while (iterator.hasNext()) {
            Favorite item = iterator.next();
            if (item.getTitle().equalsIgnoreCase(title)) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Builds a favorite from a server JSON object with title, location and icon. Any failure while
     * parsing, including a missing key or a cache error, is rethrown as a JSONException without
     * its cause.
     */
    Favorite(UserProfile profile, String json) throws JSONException {
        try {
            this.profile = profile;
            JSONObject fav = new JSONObject(json);
            // Newlines become spaces so the title fits on one line of the toDebugString format.
            this.title = fav.getString("title").replace("\n", " ");

            // Each parsed favorite uses up a fresh identifier and the next position from the
            // profile.
            this.identifier = profile.nextId();
            this.position = profile.nextPosition();

            JSONObject locationObject = fav.getJSONObject("location");
            LocationItem location = new LocationItem(locationObject.getString("name"), locationObject.getString("tripleID"));
            location.setPosX(locationObject.getInt("xcoord"));
            location.setPosY(locationObject.getInt("ycoord"));
            location.setType(locationObject.getInt("type"));
            location.setAddress(locationObject.getString("name"));

            // The location is kept only in LocationItem's serialized form; getKey, toJson and
            // equals parse it back when needed.
            this.locationString = location.serialize();

            // Title and locationString must already be set here, because getKey needs both to
            // compute the cache key.
            RecordStoreCache cache = RecordStoreCache.open(profile.context, "IMAGES");
            JSONObject icon = fav.getJSONObject("icon");
            String image_key = icon.getString("imageKey");
            // Known image keys map to built-in icons through their view ids. Any other key is
            // treated as a custom image kept in the IMAGES cache under the MD5 of getKey() plus
            // the profile's image suffix. If the cache has no entry, imageResource keeps its field
            // default 0, the star index.
            if ("FavoritesStar".equals(image_key))
                setImageResource(R.id.fav_image_star);
            else if ("FavoritesMale".equals(image_key))
                setImageResource(R.id.fav_image_male);
            else if ("FavoritesHome".equals(image_key))
                setImageResource(R.id.fav_image_home);
            else if ("FavoritesHeart".equals(image_key))
                setImageResource(R.id.fav_image_heart);
            else if ("FavoritesFemale".equals(image_key))
                setImageResource(R.id.fav_image_femeale);
            else if ("FavoritesWork".equals(image_key))
                setImageResource(R.id.fav_image_office);
            else if (cache.contains(TalnolorUtils.md5Hex(getKey() + profile.imageSuffix)))
                setImage(StringUtils.decodeBase64(cache.getString(TalnolorUtils.md5Hex(getKey() + profile.imageSuffix))));

        } catch (Exception e) {
            throw new JSONException("could not parse JSON-data");
        }
    }

    /**
     * Creates a favorite with a built-in icon, given as any view id or drawable id known to the
     * tables, plus a fresh identifier and position.
     */
    Favorite(UserProfile profile, String title, String locationAsString, int imageResource) {
        this(profile, -1, title, locationAsString, imageResource, null, -1);
    }

    /**
     * Creates a favorite with custom image bytes; the 0 passed as the id matches no table entry,
     * so imageResource ends as -1.
     */
    Favorite(UserProfile profile, String title, String locationAsString, byte[] image) {
        this(profile, -1, title, locationAsString, 0, image, -1);
    }

    /**
     * Shared constructor. An id or position of -1 means "take the next one from the profile"; any
     * other value is kept, as fromString does when restoring.
     */
    private Favorite(UserProfile profile, int id, String title, String locationAsString, int imageResource, byte[] image, int position) {
        if (profile == null) {
            throw new IllegalArgumentException("profile may not be null");
        }
        this.profile = profile;
        this.identifier = (id == -1) ? profile.nextId() : id;
        // A null title throws NullPointerException here.
        this.title = title.replace("\n", " ");
        this.locationString = locationAsString;
        setImageResource(imageResource);
        // This assignment comes after setImageResource, so the image argument wins even when
        // setImageResource has just cleared it.
        this.image = image;
        this.position = (position == -1) ? profile.nextPosition() : position;
    }

    /**
     * Builds the identity key from the location's query followed by its name. The key drives
     * equals, hashCode and the image cache key, so changing the location changes all three.
     */
    public String getKey() {
        LocationItem location = LocationItem.parse(this.title, this.locationString);
        return location.getQuery() + location.getName();
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    /**
     * Circle-style icon. A custom image is cropped to a circle the size of the built-in circle
     * star. Otherwise the index is looked up; for -1 SparseIntArray.get returns 0, getDrawable
     * throws NotFoundException, and the x icon is used.
     */
    private BitmapDrawable getCircleDrawable() {
        BitmapDrawable result = null;

        if (image != null) {
            BitmapDrawable marker = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(R.drawable.haf_circle_fav_star);
            Rect rect = new Rect(0, 0, marker.getBitmap().getWidth(), marker.getBitmap().getHeight());
            result = new BitmapDrawable(profile.context.getContext().getResources(), TalnolorUtils.cropCircle(rect, getBitmap()));
        } else {
            try {
                result = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(circleIcons.get(imageResource));
            } catch (Resources.NotFoundException e) {
                result = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(R.drawable.haf_circle_fav_x);
            }
        }

        return result;
    }

    /**
     * Same scheme as getCircleDrawable, sized to the normal background circle and falling back to
     * the fav star.
     */
    private BitmapDrawable getFavDrawable() {
        BitmapDrawable result = null;

        if (image != null) {
            BitmapDrawable marker = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(R.drawable.haf_bg_circle_normal);
            Rect rect = new Rect(0, 0, marker.getBitmap().getWidth(), marker.getBitmap().getHeight());
            result = new BitmapDrawable(profile.context.getContext().getResources(), TalnolorUtils.cropCircle(rect, getBitmap()));
        } else {
            try {
                result = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(favIcons.get(imageResource));
            } catch (Resources.NotFoundException e) {
                result = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(R.drawable.haf_fav_star);
            }
        }

        return result;
    }

    /**
     * Same scheme again, sized to the ic star and falling back to the unknown-location icon.
     */
    private BitmapDrawable getIcDrawable() {
        BitmapDrawable result = null;

        if (image != null) {
            BitmapDrawable marker = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(R.drawable.haf_ic_fav_star);
            Rect rect = new Rect(0, 0, marker.getBitmap().getWidth(), marker.getBitmap().getHeight());
            result = new BitmapDrawable(profile.context.getContext().getResources(), TalnolorUtils.cropCircle(rect, getBitmap()));
        } else {
            try {
                result = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(icIcons.get(imageResource));
            } catch (Resources.NotFoundException e) {
                result = (BitmapDrawable) profile.context.getContext().getResources().getDrawable(R.drawable.haf_ic_loc_unknown);
            }
        }

        return result;
    }

    /**
     * Returns null when there is no image; decodeByteArray also returns null for bytes it cannot
     * decode.
     */
    private Bitmap getBitmap() {
        Bitmap bitmap = null;

        if (image != null) {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        }

        return bitmap;
    }

    public void setImage(byte[] image) {
        this.image = image;
        // Switching to a custom image drops the built-in index, so every caller then draws and
        // serializes the bytes.
        this.imageResource = -1;
    }

    /**
     * Accepts a view id or a drawable id of any style and stores the shared index. Example:
     * R.drawable.haf_fav_home is in neither imageViewIds nor circleIcons but is found in favIcons
     * under key 2, so the index becomes 2. R.id.fav_image_own resolves to -1, the same as an
     * unknown id.
     */
    public void setImageResource(int imageResource) {
        this.imageResource = -1;
        if (imageViewIds.indexOfValue(imageResource) >= 0) {
            this.imageResource = imageViewIds.keyAt(imageViewIds.indexOfValue(imageResource));
        } else if (circleIcons.indexOfValue(imageResource) >= 0) {
            this.imageResource = circleIcons.keyAt(circleIcons.indexOfValue(imageResource));
        } else if (favIcons.indexOfValue(imageResource) >= 0) {
            this.imageResource = favIcons.keyAt(favIcons.indexOfValue(imageResource));
        } else if (icIcons.indexOfValue(imageResource) >= 0) {
            this.imageResource = icIcons.keyAt(icIcons.indexOfValue(imageResource));
        }

        // Only a resolved built-in icon clears the custom image; with -1 the bytes stay.
        if (this.imageResource != -1) {
            this.image = null;
        }
    }

    /**
     * Returns 0 for a key missing from the table; index -1 gives the own-image view.
     */
    public int getImageViewId() {
        return imageViewIds.get(imageResource);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Only moves to a neighbouring slot are accepted, and the reordering is left to UserProfile.
     * Example: from position 4, only 3, 4 or 5 pass the check.
     */
    public void movePosition(int newPosition) {
        if (Math.abs(newPosition - position) > 1)
            throw new IllegalArgumentException("new position must be in [" + (position - 1) + ", " + (position + 1) + "]");

        UserProfile.movePosition(profile, position, newPosition);
    }

    /**
     * Saves the whole profile and notifies it of the change; the favorite has no storage of its
     * own.
     */
    public void save() {
        profile.save();
        profile.notifyChanged(true);
    }

    /**
     * Returns whether the favorite was in the list. It is added to the profile's deleted
     * collection and the profile is saved either way.
     */
    public boolean delete() {
        // remove goes through equals, so a favorite with the same key, ignoring case, is the one
        // removed.
        boolean result = profile.getFavorites().remove(this);
        profile.deleted.add(this);
        profile.save();
        profile.notifyChanged(true);
        return result;
    }

    public int comparePosition(Favorite other) {
        return getPosition() - other.getPosition();
    }

    /**
     * Writes the server JSON format that the JSON constructor reads. Built-in icons get their
     * fixed key with type 1; custom images get the MD5 cache key with type 4. With index -1 and no
     * image, imageKey stays null and org.json's put drops it. A JSONException is swallowed, and
     * whatever was added up to then is returned.
     */
    public String toJson() {
        JSONObject result = new JSONObject();
        try {
            LocationItem location = LocationItem.parse(title, locationString);
            result.put("title", getTitle());
            result.put("timeStamp", 0);
            // This identifier uses the query plus the title, not getKey, which uses the location
            // name.
            result.put("identifier", location.getQuery() + getTitle());
            result.put("subtitle", location.getName());
            JSONObject point = new JSONObject();
            point.put("name", location.getAddress());
            point.put("type", location.getType());
            point.put("xcoord", location.getPosX());
            point.put("ycoord", location.getPosY());
            point.put("tripleID", location.getQuery());
            point.put("externalId", location.parseQueryNumber() + "");
            result.put("location", point);
            JSONObject image = new JSONObject();
            int type = 1;
            String imageKey = null;
            if (this.image != null) {
                imageKey = TalnolorUtils.md5Hex(getKey() + profile.imageSuffix);
                type = 4;
            } else if (imageResource == 0) {
                imageKey = "FavoritesStar";
                type = 1;
            } else if (imageResource == 1) {
                imageKey = "FavoritesMale";
                type = 1;
            } else if (imageResource == 2) {
                imageKey = "FavoritesHome";
                type = 1;
            } else if (imageResource == 3) {
                imageKey = "FavoritesHeart";
                type = 1;
            } else if (imageResource == 4) {
                imageKey = "FavoritesFemale";
                type = 1;
            } else if (imageResource == 5) {
                imageKey = "FavoritesWork";
                type = 1;
            }
            image.put("imageKey", imageKey);
            image.put("type", type);
            result.put("icon", image);
        } catch (JSONException e) {

        }
        return result.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (!(o instanceof Favorite))
            return false;

        Favorite fav = (Favorite) o;
        // Equality is by location key ignoring case; title, icon and position are not compared.
        result = getKey().equalsIgnoreCase(fav.getKey());

        return result;
    }

    /**
     * Each character goes through upper case and then lower case, the same folding as
     * equalsIgnoreCase, so equal keys hash alike. Example: "Ab" and "aB" both hash as "ab":
     * 31*97+98 = 3105.
     */
    @Override
    public int hashCode() {
        String key = getKey();
        int h = 0;
        for (int i = 0; i < key.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
        }
        return h;
    }

    /**
     * Adds the favorite's title, location and icon to the profile unless an equal favorite (same
     * key, ignoring case) is already there; returns whether it was added.
     */
    public static boolean addToProfile(Favorite favorite, UserProfile profile) {
        boolean result = false;
        // check if favorite is already in profile
        if (!profile.getFavorites().contains(favorite)) {

            if (favorite.image != null) {
                profile.addFavorite(favorite.getTitle(),
                        favorite.getLocationString(),
                        favorite.image);
            } else {
                // Without bytes, the icon is passed as its view id, and the constructor maps that
                // back to the index.
                profile.addFavorite(favorite.getTitle(),
                        favorite.getLocationString(),
                        favorite.getImageViewId());
            }

            result = true;
        }
        return result;
    }

    /**
     * Writes six key=value lines in the order fromString reads them by line number: id, name,
     * locationAsString, imageResource index, Base64 image or null, and position.
     */
    public static String toDebugString(Favorite fav) {
        StringBuffer result = new StringBuffer();
        result.append("id=").append(fav.identifier).append("\n");
        result.append("name=").append(fav.getTitle()).append("\n");
        result.append("locationAsString=").append(fav.getLocationString()).append("\n");
        result.append("imageResource=").append(fav.imageResource).append("\n");
        result.append("image=");
        if (fav.image == null) {
            result.append("null");
        } else {
            result.append(StringUtils.encodeBase64(fav.image));
        }
        result.append("\n");
        result.append("position=").append(fav.getPosition()).append("\n");
        return result.toString();
    }

    /**
     * Restores a favorite from toDebugString output, keeping its identifier and position. Fewer
     * than six lines, or a line without '=', throws ArrayIndexOutOfBoundsException; non-numeric
     * fields throw NumberFormatException.
     */
    public static Favorite fromString(UserProfile profile, String input) {
        if (profile == null) {
            throw new IllegalArgumentException("profile may not be null");
        }
        if (input == null) {
            throw new IllegalArgumentException("data may not be null");
        }

        Favorite result = null;
        String[] lines = input.split("\n");

        byte[] image = null;
        // Splitting only at the first '=' keeps values that themselves contain '=', such as Base64
        // padding.
        String encodedImage = lines[4].split("=", 2)[1];
        if (!encodedImage.equals("null")) {
            image = StringUtils.decodeBase64(encodedImage);
        }

        // The stored index is turned back into a view id for the constructor, which maps it to the
        // index again. Example: imageResource=2 gives R.id.fav_image_home and restores index 2; -1
        // gives fav_image_own and restores -1.
        result = new Favorite(profile,
                Integer.parseInt(lines[0].split("=", 2)[1]),
                lines[1].split("=", 2)[1],
                lines[2].split("=", 2)[1],
                imageViewIds.get(Integer.parseInt(lines[3].split("=", 2)[1])),
                image,
                Integer.parseInt(lines[5].split("=", 2)[1]));

        // A restored image is also put back into the IMAGES cache under the key that the JSON
        // constructor looks up.
        if (image != null) {
            RecordStoreCache cache = RecordStoreCache.open(profile.context, "IMAGES");
            cache.putString(TalnolorUtils.md5Hex(result.getKey() + profile.imageSuffix), encodedImage);
        }

        return result;
    }
}
