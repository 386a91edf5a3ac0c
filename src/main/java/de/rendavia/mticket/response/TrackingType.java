/*
 * The two kinds of call that TrackingManager.track routes. Each constant carries a string equal to
 * its name, which toString returns and which keys the static typesByName table.
 */
package de.rendavia.mticket.response;

import java.util.HashMap;
import java.util.Map;

public enum TrackingType {

	EVENT("EVENT"),
	SCREEN("SCREEN");
	
    private static Map<String, TrackingType> typesByName;
    
    static {
    	typesByName = new HashMap<String, TrackingType>();
    	TrackingType[] values = values();
    	for (TrackingType trackingType : values) {
    		typesByName.put(trackingType.name, trackingType);
		}
    }
    
    private final String name;
	
	private TrackingType(final String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
}
