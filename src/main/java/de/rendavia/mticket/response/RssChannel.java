package de.rendavia.mticket.response;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A news channel: an RSS feed read from its link, with the news not yet read. Channels are kept
 * in the record store "rss_channels", one JSON record per channel id plus the ordered id list.
 */
public class RssChannel implements JsonStreamListener {
    private static final String STORE = "rss_channels";
    private static final String LIST_KEY = "channel.list";

    private final TalnolorContext context;
    private String id;
    private String link;
    /**
     * Name of the channel's icon, as given by the channel list.
     */
    public String icon;
    private String title = "";
    private String subtitle = "";
    private boolean fixed;
    private boolean subscribed;
    private boolean needsSync;
    private boolean failed;
    private int position;
    private Vector<RssNewsItem> items = new Vector<RssNewsItem>();
    /**
     * Ids of the news marked read; they are not shown again when the feed still carries them.
     */
    private final Vector<String> readIds = new Vector<String>();

    // state of a running parse
    private Vector<RssNewsItem> parsedItems;
    private boolean inItem;
    private boolean inImage;
    private String itemId;
    private String itemTitle;
    private String itemDescription;
    private String itemLink;

    public RssChannel(TalnolorContext context, String id, String link, String icon) {
        this.context = context;
        this.id = id;
        this.link = link;
        this.icon = icon;
    }

    /**
     * Loads the stored channels in the order they were saved.
     */
    public static Vector loadAll(TalnolorContext context) {
        Vector<RssChannel> channels = new Vector<RssChannel>();
        String list = RecordStoreCache.open(context, STORE).getString(LIST_KEY);
        if (list != null) {
            try {
                JSONArray ids = new JSONArray(list);
                for (int i = 0; i < ids.length(); i++) {
                    RssChannel channel = new RssChannel(context, "", "", "");
                    channel.setId(ids.getString(i));
                    if (channel.link != null && channel.link.length() > 0) {
                        channels.addElement(channel);
                    }
                }
            } catch (JSONException e) {
                // an unreadable list counts as no stored channels
            }
        }
        return channels;
    }

    /**
     * Saves every channel with its news and the list of channel ids in the given order.
     */
    public static void saveAll(TalnolorContext context, Vector channels) {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < channels.size(); i++) {
            RssChannel channel = (RssChannel) channels.elementAt(i);
            channel.save(true);
            ids.put(channel.id);
        }
        RecordStoreCache.open(context, STORE).putString(LIST_KEY, ids.toString());
    }

    /**
     * Sets the id and takes over what is stored for that channel: subscription, title and news.
     */
    public void setId(String id) {
        this.id = id;
        String stored = RecordStoreCache.open(context, STORE).getString("channel." + id);
        if (stored == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(stored);
            link = json.optString("link", link);
            icon = json.optString("icon", icon);
            title = json.optString("title", title);
            subtitle = json.optString("subtitle", subtitle);
            fixed = json.optBoolean("fixed", fixed);
            subscribed = json.optBoolean("subscribed", subscribed);
            needsSync = json.optBoolean("needsSync", needsSync);
            failed = json.optBoolean("failed", failed);
            position = json.optInt("position", position);
            JSONArray read = json.optJSONArray("read");
            readIds.removeAllElements();
            for (int i = 0; read != null && i < read.length(); i++) {
                readIds.addElement(read.getString(i));
            }
            JSONArray news = json.optJSONArray("items");
            items = new Vector<RssNewsItem>();
            for (int i = 0; news != null && i < news.length(); i++) {
                JSONObject item = news.getJSONObject(i);
                items.addElement(new RssNewsItem(context, item.getString("id"), item.optString("title"),
                        item.optString("description"), item.optString("link")));
            }
        } catch (JSONException e) {
            // an unreadable record leaves the channel as given
        }
    }

    /**
     * Stores this channel; with items its unread news are stored too.
     */
    public void save(boolean withItems) {
        try {
            JSONObject json = new JSONObject();
            json.put("link", link).put("icon", icon).put("title", title).put("subtitle", subtitle);
            json.put("fixed", fixed).put("subscribed", subscribed).put("needsSync", needsSync);
            json.put("failed", failed).put("position", position).put("read", new JSONArray(readIds));
            if (withItems) {
                JSONArray news = new JSONArray();
                for (RssNewsItem item : items) {
                    news.put(new JSONObject().put("id", item.getId()).put("title", item.getTitle())
                            .put("description", item.getDescription()).put("link", item.getLink()));
                }
                json.put("items", news);
            }
            RecordStoreCache.open(context, STORE).putString("channel." + id, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the feed from the channel's link. The channel takes the feed's title and description,
     * and its news become the feed's items that are not marked read.
     */
    public void fetch(TalnolorHttpClient client) throws RequestException {
        byte[] data = client.fetch(link);
        new XmlStreamParser(this).parse(data);
        items = parsedItems;
        parsedItems = null;
    }

    @Override
    public void onOpen() {
        parsedItems = new Vector<RssNewsItem>();
        inItem = false;
        inImage = false;
    }

    @Override
    public boolean onJson(String name, Hashtable attributes, boolean leaf, String text) {
        if ("item".equals(name) || "entry".equals(name)) {
            inItem = true;
            itemId = null;
            itemTitle = "";
            itemDescription = "";
            itemLink = null;
        } else if ("/item".equals(name) || "/entry".equals(name)) {
            inItem = false;
            String newsId = itemId != null ? itemId : itemLink != null ? itemLink : itemTitle;
            if (!readIds.contains(newsId)) {
                parsedItems.addElement(new RssNewsItem(context, newsId, itemTitle, itemDescription, itemLink));
            }
        } else if ("image".equals(name)) {
            inImage = true;
        } else if ("/image".equals(name)) {
            inImage = false;
        } else if (text != null && !inImage) {
            if (inItem) {
                if ("title".equals(name)) {
                    itemTitle = text.trim();
                } else if ("description".equals(name)) {
                    itemDescription = text.trim();
                } else if ("link".equals(name)) {
                    itemLink = text.trim();
                } else if ("guid".equals(name)) {
                    itemId = text.trim();
                }
            } else if ("title".equals(name)) {
                title = text.trim();
            } else if ("description".equals(name)) {
                subtitle = text.trim();
            }
        }
        return false;
    }

    @Override
    public void onClose() {
    }

    /**
     * Gives a channel without title its link's host as name. A channel whose link has no host is
     * not usable and throws.
     */
    public void normalize() {
        String host = link == null ? null : Uri.parse(link).getHost();
        if (host == null) {
            throw new IllegalStateException("Channel " + id + " has no valid link");
        }
        if (title == null || title.length() == 0) {
            title = host;
        }
    }

    /**
     * Marks the news read: it leaves the channel and does not come back with the next fetch.
     */
    public void removeItem(RssNewsItem item) {
        items.removeElement(item);
        if (!readIds.contains(item.getId())) {
            readIds.addElement(item.getId());
        }
    }

    public RssNewsItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.elementAt(index) : null;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The list entry: the name, and below it the number of unread news of a channel that is
     * read, or the offer to subscribe.
     */
    public PageItem toItem() {
        String state;
        if (failed) {
            state = TalnolorTexts.getText("RSS_ERR_RSS_PARSE");
        } else if (fixed || subscribed) {
            state = String.valueOf(items.size());
        } else {
            state = TalnolorTexts.getText("RSS_ABONNIEREN");
        }
        return new PageItem(context, getName(), state);
    }

    public String getName() {
        return title != null && title.length() > 0 ? title : id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconName() {
        return icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * A fixed channel counts as subscribed: it is always read and cannot be unsubscribed.
     */
    public boolean isSubscribed() {
        return subscribed || fixed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
