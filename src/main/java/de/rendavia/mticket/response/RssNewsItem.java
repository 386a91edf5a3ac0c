package de.rendavia.mticket.response;

import android.text.Html;

/**
 * One news entry of an RSS channel.
 */
public class RssNewsItem {
    private final TalnolorContext context;
    private final String id;
    private final String title;
    private final String description;
    private final String link;

    public RssNewsItem(TalnolorContext context, String id, String title, String description, String link) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    /** The row of the news list: the title, and the description's text (a feed's description is HTML). */
    public PageItem toListItem() {
        return new PageItem(context, title, Html.fromHtml(description).toString().trim());
    }
}
