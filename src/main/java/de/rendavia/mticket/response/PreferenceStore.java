package de.rendavia.mticket.response;

/**
 * Adds nothing; static calls such as getLong and put are inherited from BasePreferences.
 */
public class PreferenceStore extends BasePreferences {

}
