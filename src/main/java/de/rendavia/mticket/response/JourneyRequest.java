/*
 * Holds one journey search (start, target, time and many search options) and converts it to and
 * from a line-based "key=value" text, where serialize and toBytes write the text and the
 * byte-array constructor reads it back through StringUtils.parseProperties. Boolean options travel
 * as "1"/"0", and the complete flag decides whether the extended block (via, products, type,
 * destinations, server type, train data, filters) is written and read at all. The requestType
 * value, 0 or 1, splits behaviour across the constructors, describe, getHashKey and isSimpleRoute.
 * describe builds a " | " separated summary text, and getHashKey and getLocationHash reduce chosen
 * fields to short hex keys.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Mutable request holder; the same instance is filled by setters or by parsing and then read by
 * serialize, describe and the hash methods.
 */
public class JourneyRequest {
	// Request bestehend aus Abfahrtszeit, Start- und Ziel-Station
	private boolean complete = true;
	private LocationItem startLocation;
	private LocationItem targetLocation;
	private DateTimeUtil requestTime;
	
	// Weitere Informationen
	private LocationItem[] viaLocations = new LocationItem[ConnectionRequestForm.viaCount];
	private String products = "";
	/**
	 * 0 is set by the constructor that takes two locations, 1 by the one that takes a target name;
	 * describe tests for 1 and getHashKey tests for 0, each putting every other value in its other
	 * branch.
	 */
	private int requestType = 0;
	private LocationItem[] possibleDestinations;
	private String textFilter;
	private String clientTag = null;
	private String clientRef = null;
	private boolean optionalFlag = false;
	private String comment = null;
	private int serverType = 0;
	
	/**
	 * -1 marks no train; serialize writes these three numbers in every complete request, so the
	 * defaults appear as "-1".
	 */
	private int trainNumber = -1;
	private int cycleNumber = -1;
	private int poolUic = -1;
	private String trainName = null;
	private int startStationIndex = 0;
	private int targetStationIndex = 0;
	private LocationItem trainStation = null;
	private DateTimeUtil trainTime = null;
	private LocationItem[] trainStops = null;
	private DateTimeUtil secondaryTime;
	private boolean departure = true;
	private boolean bikeExtra = false;
	private boolean defaultSort = true;
	private boolean fuzzySearch = true;
	private boolean bikeAllowed = false;
	private boolean expertMode = false;
	private boolean sotRequest = false;
	private boolean pushRequest = false;
	private boolean wheelchair = false;
	private boolean directConnection = false;
	private int minChangeTime = 0;
	private boolean unsharpSearch = false;
	private boolean cheapConnection = false;
	private String checksum = null;
	private String vnParameter = null;
	private boolean followUpTimetable = true;
	private String notes = null;
	/**
	 * Owned by this object and never replaced: setQixxitFilters copies entries into it, and
	 * getQixxitFilters hands out this same live map, whose current contents serialize writes.
	 */
	private Map<String, Boolean> qixxitFilters = new HashMap<String, Boolean>();
	// Options of the search that are not part of the serialized text
	private boolean online = true;
	private boolean alternativeSearch = false;
	private boolean correctionMode = true;
	private boolean plannedTime = false;
	private boolean prognosisEnabled = true;
	private boolean carTotalEnabled = true;
	private String correlation = null;
	private String selectedConnectionId = null;
	private String favoriteKey = null;
	private String profile = null;
	private String url = null;
	
	
	

	
	/**
	 * Location-to-location search, so requestType is 0.
	 */
	public JourneyRequest(LocationItem startLocation, LocationItem targetLocation, DateTimeUtil requestTime) {
		requestType = 0;
		this.requestTime = requestTime;
		this.startLocation = startLocation;
		this.targetLocation = targetLocation;
	}
	
	/**
	 * Only a name is known for the target, so it is wrapped in a new LocationItem and requestType
	 * is 1.
	 */
	public JourneyRequest(LocationItem startLocation, String targetLocationName, DateTimeUtil requestTime) {
		requestType = 1;
		this.startLocation = startLocation;
		this.targetLocation = new LocationItem(targetLocationName);
		this.requestTime = requestTime;
	}
	
	/**
	 * Rebuilds a request from bytes produced by toBytes; keys that are absent leave the field
	 * defaults in place, except where noted below.
	 */
	public JourneyRequest(byte data[]) {
		// Prüfe Datenformat
		try {
			// checkFormat throwing is taken as a sign of another encoding, so the data is decoded
			// to a String and re-encoded before parsing.
			StringUtils.checkFormat(data);
		} catch (Exception e) {
			// Anderes Format: Daten zuerst umwandeln
			String s = StringUtils.bytesToString(data);
			data = StringUtils.stringToBytes(s);
		}
		Hashtable<String,String> h = StringUtils.parseProperties(data);
		
		// Lade alle Parameter, die in jedem Request gesetzt sind
		// Parameter Start Station
		startLocation = LocationItem.parse(h.get("startLocationName"), h.get("startLocation"));
		
		// Parameter Ziel Station
		targetLocation = LocationItem.parse(h.get("targetLocationName"), h.get("targetLocation"));
		
		// Parameter Request Time
		if (h.containsKey("requestTime")) {
			requestTime = new DateTimeUtil();
			requestTime.setMillis(Long.parseLong(h.get("requestTime")));
		} else {
			requestTime = null;
		}
		// departure defaults to true but is turned off when the key is missing or "0", so text
		// without "bdepart" loads as an arrival search.
		if (h.containsKey("bdepart") == false || Integer.parseInt(h.get("bdepart")) == 0) {
			departure = false;
		}
		// followUpTimetable follows the same rule: absent or "0" means false.
		if (h.containsKey("bvnnachfahrplan") == false || Integer.parseInt(h.get("bvnnachfahrplan")) == 0) {
			followUpTimetable = false;
		}
		// These optional flags become true only for the exact value "1"; any other number leaves
		// them false.
		if (h.containsKey("bbike") && Integer.parseInt(h.get("bbike")) == 1) {
			bikeAllowed = true;
		}
		if (h.containsKey("wheelchair") && Integer.parseInt(h.get("wheelchair")) == 1) {
			wheelchair = true;
		}
		if (h.containsKey("directconnection") && Integer.parseInt(h.get("directconnection")) == 1) {
			directConnection = true;
		}
		// Only positive values are taken; "0" or a negative number keeps minChangeTime at 0.
		if (h.containsKey("minchangetime") && Integer.parseInt(h.get("minchangetime")) > 0) {
			minChangeTime = Integer.parseInt(h.get("minchangetime"));
		}
		if (h.containsKey("unsharpsearch") && Integer.parseInt(h.get("unsharpsearch")) == 1) {
			unsharpSearch = true;
		}
		if (h.containsKey("sotrequest") && Integer.parseInt(h.get("sotrequest")) == 1) {
			sotRequest = true;
		}
		if (h.containsKey("cheapconnection") && Integer.parseInt(h.get("cheapconnection")) == 1) {
			cheapConnection = true;
		}
		// "bcomplete" must be present, because Integer.parseInt throws NumberFormatException on
		// null; "serverType", "iTrainNr", "iCycleNr" and "iPoolUic" are likewise required when it
		// is not 0.
		if (Integer.parseInt(h.get("bcomplete")) == 0) {
			complete = false;
		} else {
			vnParameter = h.get("vnparameter");
			
			// Lade alle Parameter, die nur in einem vollständigen Request gesetzt sind
			if (h.containsKey("viaLocation")) {
				// Parameter via station
				viaLocations[0] = LocationItem.parse(h.get("viaLocationName"), h.get("viaLocation"));
			}
			
			// Parameter products
			products = h.get("productsField");
			
			// Parameter request type
			requestType = Integer.parseInt( h.get("type"));
			
			// Parameter possible destinations
			Vector<LocationItem> v = new Vector<LocationItem>();
			// Indices must run from 0 without gaps: with keys possibleDestinations0 and
			// possibleDestinations1 the loop reads two entries and stops at the missing
			// possibleDestinations2; v.size() is the next index to try.
			while (h.containsKey("possibleDestinations"+v.size())) {
				v.addElement(LocationItem.parse(h.get("possibleDestinations"+v.size()+"Name"), h.get("possibleDestinations"+v.size())));
			}
			if (v.size() > 0) {
				possibleDestinations = new LocationItem[v.size()];
				v.copyInto(possibleDestinations);
			} else {
				// No destinations are stored as null, not as an empty array, matching
				// setPossibleDestinations.
				possibleDestinations = null;
			}
			
			// Parameter text filter
			if (h.containsKey("textFilter")) {
				textFilter = h.get("textFilter");
			} else {
				textFilter = null;
			}
			
			// Parameter server type
			serverType = Integer.parseInt(h.get("serverType"));
			
			// Parameter train info
			trainNumber = Integer.parseInt(h.get("iTrainNr"));
			cycleNumber = Integer.parseInt(h.get("iCycleNr"));
			poolUic = Integer.parseInt(h.get("iPoolUic"));
			// The train block is read only when both "sTrain" and "iStartStationTrain" exist;
			// "baseTimeTrainSearch" and "iTargetStationTrain" are then required too.
			if (h.containsKey("sTrain") && h.containsKey("iStartStationTrain")) {
				trainName = h.get("sTrain");
				trainTime = new DateTimeUtil();
				trainTime.setMillis(Long.parseLong(h.get("baseTimeTrainSearch")));
				startStationIndex = Integer.parseInt(h.get("iStartStationTrain"));
				targetStationIndex = Integer.parseInt(h.get("iTargetStationTrain"));
			}
			if (h.containsKey("checksum")) {
				checksum = h.get("checksum");	
			}

			// qixxit filters
			if (h.containsKey("qixxitfilter")) {
				String filter = h.get("qixxitfilter");
				if (!TextUtils.isEmpty(filter)) {
					// The pattern "\\|" splits on a literal pipe, giving alternating key and value
					// parts: "a|true|b|false" yields {a=true, b=false}, and any value other than
					// "true" becomes false.
					String[] split = TextUtils.split(filter, "\\|");
					for (int i = 0; i < split.length; i += 2) { // Step Size
						qixxitFilters.put(split[i], "true".equals(split[i + 1]));
					}
				}
			}
		}
	}
	
	/**
	 * Writes one "key=value\n" line per field in the key names the byte constructor reads;
	 * startLocation and targetLocation must be non-null because their names are read
	 * unconditionally.
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		sb.append("startLocationName=").append(startLocation.getName()).append("\n");
		sb.append("startLocation=").append(startLocation.serialize()).append("\n");
		sb.append("targetLocationName=").append(targetLocation.getName()).append("\n");
		sb.append("targetLocation=").append(targetLocation.serialize()).append("\n");
		if (requestTime != null) {
			// Time travels as UTC milliseconds and is left out entirely when no time is set, which
			// the parser turns back into a null requestTime.
			sb.append("requestTime=").append(requestTime.getUtcMillis() + "").append("\n");
		}
		sb.append("bdepart=").append(departure ? "1" : "0").append("\n");
		sb.append("bvnnachfahrplan=").append(followUpTimetable ? "1" : "0").append("\n");
		if (vnParameter != null) {
			sb.append("vnparameter=").append(getVnParameter()).append("\n");
		}
		sb.append("bbike=").append(bikeAllowed ? "1" : "0").append("\n");
		sb.append("wheelchair=").append(wheelchair ? "1" : "0").append("\n");
		sb.append("cheapconnection=").append(cheapConnection ? "1" : "0").append("\n");
		sb.append("directconnection=").append(directConnection ? "1" : "0").append("\n");
		// minchangetime is always written, even as "0", which the parser treats the same as
		// absent.
		sb.append("minchangetime=").append(minChangeTime + "").append("\n");
		sb.append("sotrequest=").append(sotRequest ? "1" : "0").append("\n");
		sb.append("unsharpsearch=").append(unsharpSearch ? "1" : "0").append("\n");
		sb.append("bcomplete=").append(complete ? "1" : "0").append("\n");
		// An incomplete request stops after the basic flags; only checksum and filters can follow.
		if (complete) {
			if (viaLocations != null && viaLocations[0] != null) {
				sb.append("viaLocationName=").append(viaLocations[0].getName()).append("\n");
				sb.append("viaLocation=").append(viaLocations[0].serialize()).append("\n");
			}
			sb.append("productsField=").append(products).append("\n");
			sb.append("type=").append(requestType + "").append("\n");
			int i = 0;
			// Index i in both key names matches the gap-free numbering the parser expects.
			while (possibleDestinations != null && i < possibleDestinations.length) {
				sb.append("possibleDestinations"+i+"Name=").append(possibleDestinations[i].getName()).append("\n");
				sb.append("possibleDestinations"+i+"=").append(possibleDestinations[i].serialize()).append("\n");
				i++;
			}
			if (textFilter != null) {
				sb.append("textFilter=").append(textFilter).append("\n");
			}
			sb.append("serverType=").append(serverType).append("\n");
			sb.append("iTrainNr=").append(trainNumber + "").append("\n");
			sb.append("iCycleNr=").append(cycleNumber + "").append("\n");
			sb.append("iPoolUic=").append(poolUic + "").append("\n");
			// The four train lines are written only when trainName is set and startStationIndex is
			// non-zero; trainTime must then be non-null.
			if (trainName != null && startStationIndex != 0) {
				sb.append("sTrain=").append(trainName).append("\n");
				sb.append("baseTimeTrainSearch=").append(trainTime.getUtcMillis() + "").append("\n");
				sb.append("iStartStationTrain=").append(startStationIndex + "").append("\n");
				sb.append("iTargetStationTrain=").append(targetStationIndex + "").append("\n");
			}
		}
		// checksum is written whether or not the request is complete.
		if (checksum != null) {
			sb.append("checksum=").append(checksum).append("\n");
		}

		// qixxit filters
		if (qixxitFilters != null && !qixxitFilters.isEmpty()) {
			sb.append("qixxitfilter=");
			boolean first = true;
			for (String key : qixxitFilters.keySet()) {
				if (!first) {
					sb.append('|');
				}
				sb.append(key + "|" + qixxitFilters.get(key));
				first = false;
			}
			sb.append('\n');
		}

		return sb.toString();
	}
	
	public byte[] toBytes() {
		// Produces the byte form that the byte-array constructor accepts.
		return StringUtils.stringToBytes(serialize());
	}
	
	public void setPossibleDestinations(LocationItem[] possibleDestinations) {
		// An empty array is stored as null so that "no destinations" has one representation, the
		// same one the parser produces.
		if (possibleDestinations != null && possibleDestinations.length == 0) {
			this.possibleDestinations = null;
		} else {
			this.possibleDestinations = possibleDestinations;
		}
	}
	
	public void setTextFilter(String textFilter) {
		// An empty filter is stored as null, so serialize leaves out the "textFilter" line.
		if (textFilter != null && textFilter.equals("")) {
			this.textFilter = null;
		} else {
			this.textFilter = textFilter;
		}
	}
	
	/**
	 * number must be below ConnectionRequestForm.viaCount, the fixed array length.
	 */
	public void setViaLocation(int number, LocationItem via) {
		viaLocations[number] = via;
	}
	
	public void setStartLocation(LocationItem l) { startLocation = l; }
	public void setTargetLocation(LocationItem l) { targetLocation = l; }
	public void setRequestType(int type) { requestType = type; }
	public void setProducts(String prd) { 
		// null becomes "", which keeps getHashKey's products.equals("") call from failing and
		// makes serialize write an empty "productsField=" line.
		if (prd != null) {
			products = prd; 
		} else {
			products = "";
		}
	}
	public void setComplete(boolean complete) { this.complete = complete; }
	public boolean isComplete() { return complete; }
	public LocationItem getStartLocation() { return startLocation; }
	public LocationItem getTargetLocation() { return targetLocation; }
	public LocationItem[] getPossibleDestinations() { return possibleDestinations; }
	public String getTextFilter() { return textFilter; }
	/**
	 * Builds a display summary from localized texts; type 1 lists direction, products and each
	 * possible destination, every other type lists the options that differ from a plain search.
	 */
	public String describe(TalnolorContext acp) {
		StringBuffer sb = new StringBuffer();
		if (requestType == 1) {
			if (isDeparture()) {
				sb.append(TalnolorTexts.getText("DEPARTURE"));
			} else {
				sb.append(TalnolorTexts.getText("ARRIVAL"));
			}
			sb.append(" | ");
			String products = AnabSelector.getProductsText(acp, this);
			if (!"".equals(products)) {
				sb.append(TalnolorTexts.getText("OV_HEAD_PROD"));
				sb.append(": ");
				sb.append(products);
				sb.append(" | ");
			}
			LocationItem[] allPossible = this.getPossibleDestinations();
			if (allPossible != null && allPossible.length > 0) {
				for (int i = 0; i < allPossible.length; i++) {
					sb.append(TalnolorTexts.getText("AN_AB_DIRECTION"));
					sb.append(" ");
					sb.append(allPossible[i].getName());
					sb.append(" | ");
				}
			}
		} else {
			if (sotRequest) {
				sb.append(TalnolorTexts.getText("SOTREQUEST"));
				sb.append(" | ");
			}
			// Every via slot is checked here, not only the serialized slot 0.
			for (int j=0; j < ConnectionRequestForm.viaCount; j++) {
				if (this.getViaLocation(j) != null) {
					sb.append(TalnolorTexts.getText("CR_VIA"));
					sb.append(": ");
					sb.append(this.getViaLocation(j).getName());
					sb.append(" | ");
				}
			}
			String products = AnabSelector.getProductsText(acp, this);
			if (!"".equals(products)) {
				sb.append(TalnolorTexts.getText("OV_HEAD_PROD"));
				sb.append(": ");
				sb.append(products);
				sb.append(" | ");
			}
			// A min-change-time label is shown only when a configured default exists and the
			// request's value differs from it.
			if (acp.getConfig().hasKey("MINCHANGETIME_DEFAULT")) {
				if (Integer.parseInt(acp.getConfig().getValue("MINCHANGETIME_DEFAULT")) != minChangeTime) {
					// Scans MINCHANGETIME_0, MINCHANGETIME_1 and so on until a key is missing;
					// each value has the form "minutes:textKey". With minChangeTime 10 and
					// MINCHANGETIME_1 = "10:MC10", the text for "MC10" is appended and the scan
					// stops.
					for (int i = 0; acp.getConfig().hasKey("MINCHANGETIME_" + i); i++) {
						String[] mintime = StringUtils.split(acp.getConfig().getValue("MINCHANGETIME_" + i), ":");
						if (mintime.length == 2 && Integer.parseInt(mintime[0]) == minChangeTime) {
							sb.append(TalnolorTexts.getText(mintime[1]));
							sb.append(" | ");
							break;
						}
					}
				}
			}
			if (cheapConnection) {
				sb.append(TalnolorTexts.getText("FASTCONNECTIONS_OFF"));
				sb.append(" | ");
			}
			if (directConnection) {
				sb.append(TalnolorTexts.getText("DIRECTCONNECTION"));
				sb.append(" | ");
			}
			if (bikeAllowed) {
				sb.append(TalnolorTexts.getText("FAHRRAD"));
				sb.append(" | ");
			}
		}
		// Every segment added above ends with " | ", so the last occurrence is always the trailing
		// separator and removing from there to the end drops only that.
		if (sb.length() > 0) {
			sb.delete(sb.lastIndexOf(" | "), sb.length());
		}
		return sb.toString();
	}
	public LocationItem getViaLocation(int index) { return viaLocations[index]; }
	public String getProducts() { return products; }
	public DateTimeUtil getRequestTime() { return requestTime; }
	/**
	 * Concatenates fields that identify the search and returns the hex form of String.hashCode, so
	 * different requests can share a key. Example: start "A", target "B", empty products, bike
	 * allowed gives "AB11111111111111b" before hashing.
	 */
	public String getHashKey() {
		String hashKey = startLocation.getName();
		if (requestType == 0) {
			hashKey += targetLocation.getName();
			// All via slots count here, so requests that differ only in a via stop get different
			// keys.
			for (int i=0; i<viaLocations.length; i++) {
				if (viaLocations[i] != null) {
					hashKey += viaLocations[i].getName();
				}
			}
			if (products.equals("")) {
				// An empty product string is replaced by this fixed string, so "" and this value
				// produce the same key.
				hashKey += "11111111111111";
			} else {
				hashKey += products;
			}
			// Each letter suffix is appended in a fixed order, so a given set of options always
			// produces the same string.
			if (isBikeAllowed()) {
				hashKey += "b";
			}
			if (isDirectConnection()) {
				hashKey += "d";
			}
			if (isWheelchair()) {
				hashKey += "w";
			}
			if (isCheapConnection()) {
				hashKey += "c";
			}
			if (isSotRequest()) {
				hashKey += "sot";
			}
			if (getMinChangeTime() > 0) {
				hashKey += "mc" + getMinChangeTime();
			}
		} else {
			// For type 1 the target name is not used; the destinations' query numbers and the
			// direction take its place.
			LocationItem[] ld = this.getPossibleDestinations();
			if (ld != null && ld.length > 0) {
				for (int i=0; i<ld.length; i++) {
					hashKey += ld[i].parseQueryNumber();
				}
			}
			if (isDeparture()) {
				hashKey += "dep";
			} else {
				hashKey += "arr";
			}
			if (products.equals("")) {
				hashKey += "11111111111111";
			} else {
				hashKey += products;
			}
		}
		// Negative hash codes print as eight hex digits in two's complement, so the key is at most
		// eight characters long.
		return Integer.toHexString(hashKey.hashCode());
	}
	public String getLocationHash() {
		// Erzeugt einen einzeiligen alphanumerischen Key
		return Integer.toHexString((startLocation.getName() + targetLocation.getName()).hashCode()); 
	}
	
	public int getRequestType() { return requestType; }
	public void setRequestTime(DateTimeUtil date) { this.requestTime = date; }
	public void setServerType(int serverType) { this.serverType = serverType; }
	public int getServerType() { return serverType; }
	public String getComment() { return comment; }
	/**
	 * These values reach serialize only when trainName is non-null and startStationIndex is not 0.
	 */
	public void setTrainInfo(String trainName, DateTimeUtil trainTime, int startStationIndex, int targetStationIndex) {
		this.trainName = trainName;
		this.trainTime = trainTime;
		this.startStationIndex = startStationIndex;
		this.targetStationIndex = targetStationIndex;
	}
	public String getTrainName() { return trainName; }
	public int getStartStationIndex() { return startStationIndex; }
	public int getTargetStationIndex() { return targetStationIndex; }
	public void setTrainNumbers(int trainNr, int cycleNr, int poolUic) {
		this.trainNumber = trainNr;
		this.cycleNumber = cycleNr;
		this.poolUic = poolUic;
	} 
	/**
	 * Sets the three train numbers through setTrainNumbers plus station, name and time; the start
	 * and target station indices keep their previous values.
	 */
	public void setTrainDetails(int trainNr, int cycleNr, int poolUic, String trainName, LocationItem trainStation, DateTimeUtil trainTime) {
		setTrainNumbers(trainNr, cycleNr, poolUic);
		this.trainStation = trainStation;
		this.trainName = trainName;
		this.trainTime = trainTime;
	}
	/**
	 * Overwrites trainName as well, so it replaces any name given by setTrainInfo or
	 * setTrainDetails.
	 */
	public void setTrainStops(String trainName, LocationItem[] stops) {
		this.trainName = trainName;
		this.trainStops = stops;
	}
	public int getTrainNumber() { return trainNumber; }
	public int getCycleNumber() { return cycleNumber; }
	public int getPoolUic() { return poolUic; }
	public void setDeparture(boolean departure) { this.departure = departure; }
	public boolean isDeparture() { return departure; }
	public void setOptionalFlag(boolean flag) { optionalFlag = flag; }
	public boolean isOptionalFlag() { return optionalFlag; }
	public void setBikeExtra(boolean bikeExtra) { this.bikeExtra = bikeExtra; }
	public boolean isBikeAllowed() { return bikeAllowed; }
	public void setBikeAllowed(boolean bikeAllowed) { this.bikeAllowed = bikeAllowed; }
	public void setSotRequest(boolean sot) { sotRequest = sot; }
	public void setPushRequest(boolean push) { pushRequest = push; }
	public boolean isSotRequest() { return sotRequest; }
	public boolean isFuzzySearch() { return unsharpSearch; }
	/**
	 * vnParameter and followUpTimetable are set together; serialize writes "vnparameter" only when
	 * it is non-null, while "bvnnachfahrplan" is always written.
	 */
	public void setVnParameter(String vnParameter, boolean followUp) { this.vnParameter = vnParameter; this.followUpTimetable = followUp; }
	public String getVnParameter() { return vnParameter; }
	public boolean isFollowUpTimetable() { return followUpTimetable; }
	public LocationItem getTrainStation() { return trainStation; }
	public DateTimeUtil getTrainTime() { return trainTime; }
	public boolean isExpertMode() { return expertMode;}
	
	public String getChecksum() {
		return checksum;
	}
	
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	public LocationItem[] getTrainStops() { return trainStops; }

	public boolean isDefaultSort() {
		return defaultSort;
	}

	public boolean isUnsharpSearch() {
		return unsharpSearch;
	}

	public void setSecondaryTime(DateTimeUtil secondaryTime) {
		this.secondaryTime = secondaryTime;
	}

	public DateTimeUtil getSecondaryTime() {
		return secondaryTime;
	}

	public void setClientTag(String clientTag) {
		this.clientTag = clientTag;
	}

	public String getClientTag() {
		return clientTag;
	}

	public void setClientRef(String clientRef) {
		this.clientRef = clientRef;
	}

	public String getClientRef() {
		return clientRef;
	}

	public void setWheelchair(boolean wheelchair) {
		this.wheelchair = wheelchair;
	}

	public boolean isWheelchair() {
		return wheelchair;
	}

	public boolean isDirectConnection() {
		return directConnection;
	}

	public void setDirectConnection(boolean directConnection) {
		this.directConnection = directConnection;
	}

	public int getMinChangeTime() {
		return minChangeTime;
	}

	public void setMinChangeTime(int minChangeTime) {
		this.minChangeTime = minChangeTime;
	}

	public boolean isCheapConnection() {
		return cheapConnection;
	}

	public void setCheapConnection(boolean cheapConnection) {
		this.cheapConnection = cheapConnection;
	}
	
	/**
	 * Returns false for a type 1 arrival search or when bike, a positive min change time, direct
	 * or cheap connection, or a second via is set; the viaCount > 1 check guards the
	 * getViaLocation(1) read against the array bound. Wheelchair and sotRequest do not affect the
	 * result.
	 */
	public boolean isSimpleRoute() {
		return (!isDeparture() &&
			getRequestType() == 1) ||
			(isBikeAllowed() ||	(getMinChangeTime() > 0) || isDirectConnection() || 
			(isCheapConnection()) || (ConnectionRequestForm.viaCount > 1 && getViaLocation(1) != null)
			)
			? false : true;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public String getNotes() {
		return notes;
	}

	/**
	 * Copies the entries instead of keeping the caller's map, so later changes to that map do not
	 * reach this request.
	 */
	public void setQixxitFilters(Map<String, Boolean> qixxitFilters) {
		this.qixxitFilters.clear();
		this.qixxitFilters.putAll(qixxitFilters);
	}

	public Map<String, Boolean> getQixxitFilters() {
		return qixxitFilters;
	}

	/**
	 * These options are set and read here but never written by serialize, so a request rebuilt
	 * from bytes has the field defaults.
	 */
	public void setOnline(boolean online) { this.online = online; }
	public void setAlternativeSearch(boolean alternativeSearch) { this.alternativeSearch = alternativeSearch; }
	public void setCorrectionMode(boolean correctionMode) { this.correctionMode = correctionMode; }
	public boolean isCorrection() { return correctionMode; }
	public boolean isPlannedTime() { return plannedTime; }
	public boolean isPrognosisEnabled() { return prognosisEnabled; }
	public boolean isCarTotalEnabled() { return carTotalEnabled; }
	public String getCorrelation() { return correlation; }
	public String getSelectedConnectionId() { return selectedConnectionId; }
	public String getFavoriteKey() { return favoriteKey; }
	public String getProfile() { return profile; }
	public String getUrl() { return url; }
}
