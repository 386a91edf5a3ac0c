package de.rendavia.mticket.response;

/**
 * Context that a loader runs its requests in: the app context, configuration and app of
 * {@link AppContextProvider2}.
 */
public interface RequestContext extends AppContextProvider2 {
}
