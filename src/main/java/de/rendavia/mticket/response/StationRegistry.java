/*
 * Keeps named locations in the persistent key-value store "bhflist", with side stores "bhfalias"
 * mapping alternate names to stored names, "bhftime" holding per-name last-use timestamps, and
 * "temploc" holding a rotating list of temporary entries. Constructing an instance seeds an empty
 * store from the text asset "station"; every other operation is static and obtains the stores by
 * name through RecordStoreCache.open. Lookups fall back from a name to its alias, finds and saves
 * stamp the use time, and removals also clear relations, favorites and aliases that point at the
 * name. Two static timestamps let callers detect whether anything changed since they last read.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StationRegistry {
	/**
	 * Both change markers start at 1 and are later set to wall-clock milliseconds: lastUpdated on
	 * structural changes, lastTimeStored whenever a use time is written.
	 */
	private static long lastUpdated = 1;
	private static long lastTimeStored = 1;
	private TalnolorContext context;
	private RecordStoreCache stationStore;
	
	public StationRegistry(TalnolorContext context) {
		this.context = context;
		stationStore = RecordStoreCache.open(this.context, "bhflist");
		// The import only runs while the store holds nothing, so the asset is not parsed again
		// once entries exist.
		if (stationStore.isEmpty())
			importStations();
	}
	
	/**
	 * Parses the asset as lines of name, separator character 167, id, newline, collecting
	 * name-to-id pairs in a table that is written to the store in one populate call.
	 */
	private void importStations() {
		String stationData = TalnolorTexts.readTextAsset(context, "station");
		if (stationData != null) {
			Hashtable stationTable = new Hashtable();
 			String stationName = "";
            StringBuffer buffer = new StringBuffer(50);
            final int len = stationData.length();
            char c;
			
            for (int i=0; i < len; i++) {
                c = stationData.charAt(i);
                // Only the first separator on a line ends the name; later ones stay in the buffer
                // and are turned into line breaks in the id below.
                if (c == 167 && stationName.equals(""))	{
                	stationName = buffer.toString().trim();
                	buffer.setLength(0);
                } else if (c == 10) {
                	String stationId = buffer.toString().trim().replace((char) 167, (char) 10);
                    buffer.setLength(0);
                    if (stationName.length() > 0 && stationId.length() > 0) {
                    	// an alias for the station name may follow after a micro sign
                    	int canonicalIdx = stationName.indexOf(0xb5);  // mu
                    	if (canonicalIdx != -1) {
                    		String canonicalName = stationName.substring(canonicalIdx + 1);
                            // For a name field X, mu, Y the table key becomes X and the alias
                            // store maps Y to X, which is how findStation later resolves Y.
                            stationName = stationName.substring(0, canonicalIdx); 
                    		RecordStoreCache aliases = RecordStoreCache.open(context, "bhfalias");
                    		aliases.putString(canonicalName, stationName);
                    	}
        				stationTable.put(stationName, stationId);
                    }
    				// Cleared on every newline so the next line's first separator again ends a
    				// name.
    				stationName = "";
                } else {
                	buffer.append(c);
                }
            }
            stationStore.populate(stationTable);
		}
		lastUpdated = System.currentTimeMillis();
	}
	
	public static LocationItem getStation(TalnolorContext context, String name) {
		return findStation(context, name, true);
	}

	/**
	 * Tries the name as a stored key first; on a miss it looks the name up as an alias and retries
	 * with the name it maps to. The use time is stamped under the name as passed, and only when a
	 * record was found. The item is parsed with the requested name even when the record came
	 * through an alias, and the record is null on a full miss.
	 */
	public static LocationItem findStation(TalnolorContext context, String name, boolean markAsUsed) {
		RecordStoreCache stationStore = RecordStoreCache.open(context, "bhflist");
		String oldName = name;
		String result = stationStore.getString(name);
		if (result == null) {
			RecordStoreCache aliases = RecordStoreCache.open(context, "bhfalias");
			String alias = aliases.getString(name);
			if (alias != null)
				result = stationStore.getString(alias);
		}
		if (result != null && markAsUsed)
			touchStationTime(context, name);
		return LocationItem.parse(oldName, result);
	}
	
	public static void saveStation(TalnolorContext context, LocationItem station) {
		RecordStoreCache stationStore = RecordStoreCache.open(context, "bhflist");
		RecordStoreCache aliases = RecordStoreCache.open(context, "bhfalias");
		RecordStoreCache.open(context, "bhftime"); 
		
		station.getQuery();
		aliases.getString(station.getName());
		
		int maxTemp = 0;
		// A missing or non-numeric MAX_TMPLOC leaves maxTemp at 0, which turns off the rotation
		// below.
		try {
			maxTemp = Integer.parseInt(context.getConfig().getValue("MAX_TMPLOC"));
		} catch (Exception e) {
		}		
		int rotation = 0;
		// Temporary entries fill maxTemp numbered slots in a ring. Example with maxTemp 3 and
		// counter "2": rotation is 2, the name in slot "2" is evicted, slot "2" receives the new
		// name and counter becomes "0". Taking counter modulo maxTemp keeps the slot in range if
		// the limit shrinks.
		if (maxTemp > 0  &&  station.isTemporary()) {
			RecordStoreCache temporaries = RecordStoreCache.open(context, "temploc");
			String counterStr = temporaries.getString("counter");
			int counter = 0;
			if (counterStr != null)
				counter = Integer.parseInt(counterStr);
			rotation = counter % maxTemp;
			String oldName = temporaries.getString("" + rotation);
			if (oldName != null) {  // delete old temporary location
				LocationItem oldStation = getStation(context, oldName);
				if (oldStation != null) {
					// An evicted entry that still backs a favorite is kept.
					if (!FavoritesPage.hasFavoriteFor(context, oldStation))
						removeStation(context, oldStation);
				}
			}
			temporaries.putString("" + rotation, station.getName());
			temporaries.putString("counter", "" + ((rotation + 1)%maxTemp));
		}
		
		// Written after any eviction, so if the evicted slot held this same name the fresh record
		// is what remains.
		stationStore.putString(station.getName(), station.serialize());
		touchStationTime(context, station.getName());
		
		lastUpdated = System.currentTimeMillis();
	}
	
	/**
	 * Removes a station from the registry. If there are relations, they are deleted as well.
	 */
	public static void removeStation(TalnolorContext context, LocationItem station) {
		RecordStoreCache stationStore = RecordStoreCache.open(context, "bhflist");
		RecordStoreCache aliases = RecordStoreCache.open(context, "bhfalias");
		RecordStoreCache stationTime = RecordStoreCache.open(context, "bhftime"); 
		
		RelationListPage.deleteRelationsWith(context, station);
		FavoritesPage.removeFavoritesFor(context, station);
		// Drops every alias whose target is this name, so findStation can no longer resolve
		// through it.
		for (Enumeration e = aliases.getKeys(); e.hasMoreElements();) {
			String alias = (String) e.nextElement();
			if (aliases.getString(alias).equals(station.getName()))
				aliases.remove(alias);
		}		
		stationStore.remove(station.getName());
		stationTime.remove(station.getName());
		
		lastUpdated = System.currentTimeMillis();
	}
	
	public static void clearAll(TalnolorContext context) {
		RecordStoreCache stationStore = RecordStoreCache.open(context, "bhflist");
		RecordStoreCache aliases = RecordStoreCache.open(context, "bhfalias");
		RecordStoreCache stationTime = RecordStoreCache.open(context, "bhftime"); 
		
		// Each stored entry gets the same cleanup as removeStation: relations, favorites, aliases,
		// record and use time.
		for (Enumeration e = stationStore.getKeys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			LocationItem station = LocationItem.parse(name, stationStore.getString(name));
			RelationListPage.deleteRelationsWith(context, station);
			FavoritesPage.removeFavoritesFor(context, station);
			for (Enumeration s = aliases.getKeys(); s.hasMoreElements();) {
				String alias = (String) s.nextElement();
				if (aliases.getString(alias).equals(station.getName()))
					aliases.remove(alias);
			}		
			stationStore.remove(station.getName());
			stationTime.remove(station.getName());
		}
		lastUpdated = System.currentTimeMillis();
	}
	
	public static void renameStation(TalnolorContext context, String oldName, String newName) {
		RecordStoreCache stationStore = RecordStoreCache.open(context, "bhflist");
		// The record is copied under newName, and only newName gets a fresh use time.
		stationStore.putString(newName, stationStore.getString(oldName));
		touchStationTime(context, newName);
		lastUpdated = System.currentTimeMillis(); 
	}
	
	public static boolean hasStation(TalnolorContext context, String name) {
		RecordStoreCache stationStore = RecordStoreCache.open(context, "bhflist");
		return (stationStore.getString(name) != null);
	}
	
	/**
	 * With considerStationTimes the later of the two markers is returned, so use-time stamps alone
	 * count as a change; without it only structural changes do.
	 */
	public static synchronized long getLastModified(boolean considerStationTimes) {
		long result = lastUpdated;
		if (considerStationTimes)
			result = Math.max(result, lastTimeStored);
		return result;
	}
	
	public static long getStationTime(TalnolorContext context, String station) {
		RecordStoreCache stationTime = RecordStoreCache.open(context, "bhftime");
		// Names never stamped report 0; stamps are the decimal millisecond strings written by
		// touchStationTime.
		return stationTime.contains(station)
			? Long.parseLong(stationTime.getString(station))
			: 0;
	}
	
	/**
	 * Moves lastTimeStored but not lastUpdated, so only getLastModified(true) sees these updates.
	 */
	private static void touchStationTime(TalnolorContext context, String station) {
		RecordStoreCache stationTime = RecordStoreCache.open(context, "bhftime");
		stationTime.putString(station, String.valueOf(System.currentTimeMillis()));
		lastTimeStored = System.currentTimeMillis();
	}
	
	/**
	 * A null types array returns every name; otherwise a station is kept when its type equals any
	 * listed value. Returns null if reading the store throws before the array is built.
	 */
	public static String[] getStationNames(TalnolorContext context, int[] types) {
		String[] result = null; 
		try {
			Vector locNames = new Vector();

			RecordStoreCache stationStore = RecordStoreCache.open(context,
					"bhflist");
			for (Enumeration e = stationStore.getKeys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				LocationItem station = LocationItem.parse(name, stationStore
						.getString(name));
				if (types == null) {
					locNames.add(station.getName());
					continue;
				}

				boolean isNeeded = false;
				for (int i = 0; i < types.length; i++)
					if (station.getType() == types[i])
						isNeeded = true;
				if (isNeeded)
					locNames.add(station.getName());
			}
			result = new String[locNames.size()];
			try {
				locNames.copyInto(result);
			} catch (Throwable t) {
			}
		} catch (Throwable t) {
		}
		return result;
	}
	
	/**
	 * Same filtering as getStationNames but yields parsed items; a failure while reading ends the
	 * scan and returns the items gathered so far, possibly an empty vector.
	 */
	public static Vector<LocationItem> getStations(TalnolorContext context, int[] types) {
		Vector<LocationItem> result = new Vector<LocationItem>();
		try {
			RecordStoreCache stationStore = RecordStoreCache.open(context, "bhflist");
			for (Enumeration e = stationStore.getKeys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				LocationItem station = LocationItem.parse(name, stationStore.getString(name));
				if (types != null) {  // filter is active?
					boolean isNeeded = false;
					for (int i = 0; i < types.length; i++)
						if (station.getType() == types[i])
							isNeeded = true;
					if (!isNeeded)
						continue;
				}
				result.add(station);
			}
		} catch (Throwable t) {
		}
		return result;
	}
}
