/*
 * Holds a link's title, subtitle, Uri and category. All fields are set once in the constructor,
 * and the class exposes no getters.
 */
package de.rendavia.mticket.response;

import android.net.Uri;

public class LinkInfo {
    private final String title;
    private final String subtitle;
    private final Uri link;
    private final String category;

    public LinkInfo(final String title, final String subtitle,
                    final Uri link, final String category) {
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;
        this.category = category;
    }
}
