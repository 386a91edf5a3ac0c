/*
 * Gives access to the Android Context, the ServerConfig and the TalnolorApp instance.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.talnolor.main.TalnolorApp;

public interface TalnolorContext {

    Context getContext();

    ServerConfig getConfig();

    TalnolorApp getApp();

}
