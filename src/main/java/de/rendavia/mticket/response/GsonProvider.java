/*
 * Holds one Gson, built when the class loads, with custom adapters for JsonValueMap and
 * TicketHeaderContent deserialization and for Integer serialization. getGson hands every caller
 * that same instance.
 */
package de.rendavia.mticket.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.rendavia.mticket.model.JsonValueMap;
import de.rendavia.mticket.model.ticket.TicketHeaderContent;

public class GsonProvider {
	
	private static Gson gson = new GsonBuilder().registerTypeAdapter(JsonValueMap.class, new JsonValueMapDeserializer())
                    .registerTypeAdapter(Integer.class, new IntegerSerializer())
                    .registerTypeAdapter(TicketHeaderContent.class, new TicketHeaderContentDeserializer())
                    .create();
	
	/**
	 * @return a {@link Gson} instance.
	 */
	public static Gson getGson() {
		return gson;
	}

}
