package de.rendavia.mticket.response;

/**
 * Context that a loader runs its requests in: the app context, configuration and app of
 * {@link TalnolorContext}.
 */
public interface RequestContext extends TalnolorContext {
}
