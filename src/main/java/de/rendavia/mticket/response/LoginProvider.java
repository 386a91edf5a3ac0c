package de.rendavia.mticket.response;

/**
 * The social accounts a user can sign in with; the cloud login takes the provider's name.
 */
public enum LoginProvider {
    Facebook
}
