package de.rendavia.mticket.response;

import de.rendavia.mticket.model.log.LogMessage;

import java.util.List;

final class LogMessageListType extends TypeToken<List<LogMessage>> {
}
