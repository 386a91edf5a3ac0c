package de.rendavia.mticket.response;

import java.util.Vector;

/** a location as used in searches */
public class LocationItem {

    /** strings of accepted values for type attribute */
    public static final String[] locationTypes = { "LOC_ALLTYPE", "LOC_STATION",
            "LOC_ADDRESS", "LOC_POI" };

    /** name/description of this location */
    private String name = null;
    /** address of this location */
    private String address = null;
    /** subtitle of this node */
    private String subtitle = null;
    /** description of this node */
    private String description = null;
    /** whether this item should be tagged as a favorite */
    private boolean favorite = false;
    /** query string of this location */
    private String query = null;
    /** type of this location */
    private int type = 0;
    /** whether this item is bookmarked */
    private boolean bookmarked = false;
    private int category;

    /* coordinates x/y */
    private int posX = 0;
    private int posY = 0;

    /* additional children information for use in location tree */
    /** distance of this location from some point */
    private int distance = 0;
    /** a vector of location subitems */
    private Vector children = new Vector();
    /** name of source list */
    private String sourceName = null;
    /** level of source list */
    private int sourceLevel = -1;
    /** index in source list */
    private int sourceIndex = -1;
    /** sort order */
    private int sortOrder = -1;

    /** weight of this location */
    private int weight = -1;
    
    /* optional location fields */
    private String street;
    private String city;
    private String country;
    private String phone;
    private String website;
    private String note;
    /** DateTime details */
    private DateTimeUtil details;
    private String url;
    private String tag;
    private boolean selected;
    private boolean enabled;
    private String extra;
    private String code;

    private int rank;

	public LocationItem() {
    }

    public LocationItem(String name) {
        this.name = name;
    }

    /**
     * creates a geo location with the given coordinates
     *
     * @param name name of the location
     * @param x    x coordinate
     * @param y    y coordinate
     */
    public LocationItem(String name, int x, int y) {
        // The query carries the name and coordinates, so later setName or setPosX calls do not
        // update it.
        query = "A=16@O=" + name + "@X=" + x + "@Y=" + y;
        this.name = name;
        this.posX = x;
        this.posY = y;
    }

    /**
     * creates a location with the given id and coordinates
     *
     * @param name name of the location
     * @param type id of the location, used as the L= part of the query
     * @param x    x coordinate
     * @param y    y coordinate
     */
    public LocationItem(String name, int type, int x, int y) {
        // The type argument goes only into the L= part. The stored type is always 1, matching A=1
        // in the query.
        query = "A=1@O=" + name + "@L=" + type + "@X=" + x + "@Y=" + y;
        this.name = name;
        this.posX = x;
        this.posY = y;
        this.type = 1;
    }

    /**
     * creates a location with the given query
     *
     * @param name  name of the location
     * @param query query to go to this location
     */
    public LocationItem(String name, String query) {
        this.name = name;
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
	}

    public void setAddress(String address) {
        this.address = address;
	}

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Types 98 and 97 also overwrite the name, so setting the name must come after setType to
        // keep it.
        this.type = type;
        if (98 == type)
            this.name = TalnolorTexts.getText("LOC_CURRENT");
        if (97 == type)
            this.name = TalnolorTexts.getText("CURRENT_TRIP");
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    /**
     * The index of the matching entry in locationTypes becomes the type, e.g. "LOC_ADDRESS" gives
     * 2. If nothing matches, the type is left unchanged.
     */
    public void setTypeByName(String valueOf) {
        for (int i = 0; i < locationTypes.length; i++) {
            if (locationTypes[i].equals(valueOf)) {
                setType(i);
            }
        }
    }

    /**
     * Items are equal when their names are equal, whatever their query, type or coordinates.
     */
    public boolean equals(Object o) {
        if (o instanceof LocationItem) {
            String otherName = ((LocationItem) o).getName();
            return getName() == null ? otherName == null : getName().equals(otherName);
        }
        return false;
    }

    public String toString() {
        return name;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posx) {
        this.posX = posx;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posy) {
        this.posY = posy;
    }

    /**
     * @return a string that can be stored in local storage and can be
     * deserialized from there
     */
    public String serialize() {
        // Field order is query, type, x, y, address. parse reads them back by position, so both
        // must change together.
        String[] values = new String[]{getQuery(),
                String.valueOf(getType()),
                String.valueOf(getPosX()),
                String.valueOf(getPosY()),
                (getAddress() != null) ? String.valueOf(getAddress()) : ""};
        return StringUtils.join(values, "\u00a7");
    }

    /**
     * @param name name of the new location
     * @param data a string containing a valid serialized representation of this class
     * @return a new LocationItem with the data given in the serialized data
     */
    public static LocationItem parse(String name, String data) {
        if (data == null)
            return null;
        LocationItem item = null;
        String[] parts = StringUtils.split(data, "\n\u00a7");
        if (parts.length > 0) {
            item = new LocationItem(name);
            item.setQuery(parts[0]);
            // Going through setType means types 97 and 98 replace the given name with a looked-up
            // text.
            item.setType(Integer.parseInt(parts[1]));
            // Coordinates are read only when at least four parts exist. Otherwise they stay 0.
            if (parts.length > 3) {
                item.setPosX(Integer.parseInt(parts[2]));
                item.setPosY(Integer.parseInt(parts[3]));
                // The address is set only for exactly five parts with a non-empty last part, so an
                // address stored as empty comes back as null.
                if (parts.length == 5 && parts[4] != null && parts[4].length() != 0)
                    item.setAddress(parts[4]);
            }
        }
        return item;
    }

    /**
     * This returns the list held by this item, so changes made by callers change its children.
     */
    public Vector getChildren() {
        return children;
    }

    /**
     * A meta station groups other stations, held as its children.
     */
    public boolean isMeta() {
        return !children.isEmpty();
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getFavorite() {
        return favorite;
    }

    /**
     * Returns the whole query read as a number, or else the digits right after the first "L=". For
     * "A=1@O=X@L=8000105@X=1@Y=2" this gives 8000105. It returns 0 when the query is null, has no
     * "L=", has no digits after it, or the digits overflow an int.
     */
    public int parseQueryNumber() {
        int ret = 0;
        if (query != null) {
            try {
                ret = Integer.parseInt(query);
            } catch (NumberFormatException e) {
                try {
                    // If "L=" is missing, indexOf gives -1 and substring throws. The catch below
                    // turns that into 0.
                    String level = query.substring(query.indexOf("L="));
                    int i = 2;
                    while (i < level.length() && Character.isDigit(level.charAt(i))) {
                        i++;
                    }
                    // With no digit after "L=", this parses an empty string and throws, so the
                    // result stays 0.
                    ret = Integer.parseInt(level.substring(2, i));
                } catch (Exception ex) {
                }
            }
        }
        return ret;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setSource(String name, int level, int index) {
        sourceName = name;
        sourceLevel = level;
        sourceIndex = index;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public int getSourceLevel() {
        return sourceLevel;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setDetails(DateTimeUtil details) {
        this.details = details;
    }

    public DateTimeUtil getDetails() {
        return details;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * A bookmarked location is one typed by name: the search looks it up by that name.
     */
    public void setSearchByName(boolean searchByName) {
        setBookmarked(searchByName);
    }

    public boolean needsLookup() {
        return getBookmarked();
    }

    /**
     * Locations other than stations, such as addresses and POIs, are kept only temporarily.
     */
    public boolean isTemporary() {
        return type != 1;
    }

    public boolean isEmpty() {
        return name == null || name.length() == 0;
    }
}
