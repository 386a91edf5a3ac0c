/*
 * Captures List<LogMessage> as a Gson type so that a log list serializes with its element type.
 */
package de.rendavia.mticket.response;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.log.LogMessage;

import java.util.List;

final class LogMessageListType extends TypeToken<List<LogMessage>> {
}
