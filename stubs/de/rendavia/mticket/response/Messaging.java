package de.rendavia.mticket.response;

import java.util.ArrayList;

/**
 * Stand-in for the analytics library's in-app messaging store. No message list is fetched from
 * a server, so it holds only the messages and flag items added to it here.
 */
final class Messaging {
    private static final Messaging instance = new Messaging();

    /**
     * Address of the message list; none is configured.
     */
    String url;
    private final ArrayList<FlagItem> messages = new ArrayList<FlagItem>();
    private final ArrayList<FlagItem> flagItems = new ArrayList<FlagItem>();
    private boolean loaded;

    static Messaging getInstance() {
        return instance;
    }

    synchronized ArrayList<FlagItem> getMessages() {
        return new ArrayList<FlagItem>(messages);
    }

    synchronized ArrayList<FlagItem> getFlagItems() {
        return new ArrayList<FlagItem>(flagItems);
    }

    /**
     * Called when loading the message list has ended.
     */
    synchronized void onFinished() {
        loaded = true;
    }
}
