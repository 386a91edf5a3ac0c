package de.rendavia.mticket.response;

import de.rendavia.mticket.model.JsonValueMap;
import de.rendavia.mticket.model.ticket.TicketHeaderContent;

public class GsonProvider {
	
	/**
	 * Built once at class load and shared, so every caller gets the same adapters for
	 * JsonValueMap, Integer and TicketHeaderContent.
	 */
	private static Gson2 gson = new GsonBuilder2().registerTypeAdapter(JsonValueMap.class, new JsonValueMapDeserializer())
                    .registerTypeAdapter(Integer.class, new IntegerSerializer())
                    .registerTypeAdapter(TicketHeaderContent.class, new TicketHeaderContentDeserializer())
                    .create();
	
	/**
	 * @return a {@link Gson2} instance.
	 */
	public static Gson2 getGson() {
		return gson;
	}

}
