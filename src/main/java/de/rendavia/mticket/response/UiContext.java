/*
 * TalnolorContext for code without a UI: it wraps a plain Context and loads the server config once
 * in the constructor. getApp always throws, so only getContext and getConfig work.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.talnolor.main.TalnolorApp;

public class UiContext implements TalnolorContext {

    private Context context;
    private ServerConfig session;

    public UiContext(Context context) {
        this.context = context;
        this.session = ServerConfig.load(this);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public TalnolorApp getApp() {
        throw new UnsupportedOperationException("No UI for this Context");

    }

    @Override
    public ServerConfig getConfig() {
        return session;
    }
}
