package de.rendavia.mticket.response;

import android.content.Context;

import de.talnolor.main.TalnolorApp;

/**
 * TalnolorContext for use without a UI. getApp always throws, so code run through this provider must
 * not reach for the app.
 */
public class AppContextProvider implements TalnolorContext {
  private ServerConfig serverConfig;
  private Context context;

  /**
   * creates a new provider for the given context
   *
   * @param context the context
   */
  public AppContextProvider(Context context) {
    this.context = context;
    // context is assigned first, since this provider is passed to ServerConfig.load while it is
    // still being constructed.
    serverConfig = ServerConfig.load(this);
  }

  @Override
  public Context getContext() {
    return context;
  }

  /**
   * gets an app context object
   * @throws UnsupportedOperationException always, since this provider has no UI
   */
  @Override
  public TalnolorApp getApp() {
    throw new UnsupportedOperationException("No UI for this Context");
  }

  @Override
  public ServerConfig getConfig() {
    return serverConfig;
  }
}
