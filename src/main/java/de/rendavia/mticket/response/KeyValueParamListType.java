package de.rendavia.mticket.response;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.KeyValueParam;

import java.util.List;

/**
 * Captures the generic type List<KeyValueParam> for JSON conversion.
 */
final class KeyValueParamListType extends TypeToken<List<KeyValueParam>> {
}
