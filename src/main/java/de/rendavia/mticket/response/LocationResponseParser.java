/*
 * Turns a location-search XML response into a Vector of LocationItem objects, and builds the XML
 * for the matching request. parse runs an XmlStreamParser with this object as its listener. The
 * parser calls onJson for each element: MLc elements are converted by parseLocation, and Err
 * elements record an error code. results, seenIds and allowDuplicates are reset by each parse call
 * and read by onJson, so one parse must finish before the next starts on the same instance.
 * buildRequest wraps buildElement, and typeName maps back what parseType maps forward.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LocationResponseParser implements JsonStreamListener
{
    private TalnolorContext session;
    /**
     * Code from the last Err element. parse does not reset it, so a value from an earlier call
     * survives into later calls until it is overwritten.
     */
    private String errorCode = null;
    private Vector results;
    /**
     * Names already added to results during the current parse. Only the keys matter; the values
     * are empty strings.
     */
    private Hashtable seenIds;
    private boolean allowDuplicates = false;

    public LocationResponseParser(TalnolorContext session)
    {
        this.session = session;
    }

    public Vector parse(byte[] data, boolean allowDuplicates)
    {
        // Each call builds a fresh parser, so the state machine starts from its initial state
        // every time.
        XmlStreamParser parser = new XmlStreamParser(this);
        this.results = new Vector();
        this.seenIds = new Hashtable();
        this.allowDuplicates = allowDuplicates;
        // Any exception from the parser, such as IllegalArgumentException on malformed markup, is
        // printed and swallowed. Items added before the failure stay in the returned Vector, so a
        // truncated response yields a partial list instead of an error.
        try { parser.parse(data); } catch (Exception e) { e.printStackTrace(); }
        return results;
    }

    @Override
    public void onOpen()
    {

    }

    @Override
    public boolean onJson(String tag, Hashtable attributes, boolean isLeaf, String content)
    {
        if (tag.equals("MLc"))
        {
            LocationItem item = parseLocation(session, attributes);
            // Null means parseLocation rejected the element. Duplicates are judged by name: with
            // allowDuplicates false, a second MLc with the same n value is dropped even if its
            // other attributes differ. The name is non-null here, as Hashtable.put requires,
            // because parseLocation only returns items that passed isValid.
            if (item != null && (allowDuplicates || !seenIds.containsKey(item.getName())))
            {
                results.addElement(item);
                seenIds.put(item.getName(), "");
            }
        }
        else if (tag.equals("Err"))
        {
            // Only the code attribute is kept, and a later Err element overwrites an earlier one.
            errorCode = (String) attributes.get("code");
            // Every attribute value of the Err element is printed to standard output.
            Enumeration enu = attributes.elements();
            while (enu.hasMoreElements()) System.out.println((String) enu.nextElement());
        }
        // Returning false tells XmlStreamParser not to capture raw inner markup for any element.
        return false;
    }

    @Override
    public void onClose()
    {
        
    }

    /**
     * Maps each attribute key to one setter and ignores unknown keys. It returns the item only
     * when isValid passes, otherwise null. Hashtable enumeration order is unspecified, so when
     * both i and r are present, whichever is visited last decides the query and the bookmarked
     * flag.
     */
    public static LocationItem parseLocation(TalnolorContext session, Hashtable attributes)
    {
        LocationItem item = new LocationItem();
        Enumeration e = attributes.keys();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String value = (String) attributes.get(key);
            // i marks the item as not bookmarked and r as bookmarked; both store their value as
            // the query. Non-numeric x and y fall back to 0, while a non-numeric class value
            // leaves the distance untouched.
            if (key.equals("n")) item.setName(value);
            else if (key.equals("i")) { item.setQuery(value); item.setBookmarked(false); }
            else if (key.equals("t")) item.setType(parseType(value));
            else if (key.equals("r")) { item.setBookmarked(true); item.setQuery(value); }
            else if (key.equals("x")) { try { item.setPosX(Integer.parseInt(value)); } catch (NumberFormatException ex) { item.setPosX(0); } }
            else if (key.equals("y")) { try { item.setPosY(Integer.parseInt(value)); } catch (NumberFormatException ex) { item.setPosY(0); } }
            else if (key.equals("class")) { try { item.setDistance(Integer.parseInt(value)); } catch (NumberFormatException ex) {} }
            else if (key.equals("o")) item.setAddress(value);
            else if (key.equals("cat"))
            {
                // cat holds |-separated category tokens. Each token is looked up in the config
                // entries POI1, POI2 and so on, whose values must split on : into exactly three
                // parts. The third part of an entry whose second part equals the token becomes the
                // subtitle. Example: POI1 = a:12:Parking with cat = 7|12 gives the subtitle
                // Parking through token 12.
                String[] tokens = StringUtils.split(value, "|");
                for (int c = 0; c < tokens.length; c++)
                {
                    // Scanning stops at the first missing POIn key, so entries after a gap in the
                    // numbering are never consulted.
                    for (int d = 1; session.getConfig().hasKey("POI" + d); d++)
                    {
                        String[] lineTok = StringUtils.split(session.getConfig().getValue("POI" + d), ":");
                        if (lineTok.length == 3 && lineTok[1].equals(tokens[c]))
                        {
                            item.setSubtitle(lineTok[2]);
                            // Tokens are tried in order, so the earliest matching token wins even
                            // when a later token also has an entry.
                            c = tokens.length;    // also ends the outer loop
                            break;
                        }
                    }
                }
            }
            else if (key.equals("p_type")) item.setCity(value);
            else if (key.equals("p_street")) item.setCountry(value);
            else if (key.equals("p_zip")) item.setPhone(value);
            else if (key.equals("p_city")) item.setWebsite(value);
            else if (key.equals("p_slots"))
            {
                try
                {
                    // Here and for p_available_slots below, -1 marks a non-numeric value, kept
                    // apart from a parsed 0.
                    item.setSortOrder(Integer.parseInt(value));
                }
                catch (NumberFormatException nfe)
                {
                    item.setSortOrder(-1);
                }
            }
            else if (key.equals("p_available_slots"))
            {
                try
                {
                    item.setWeight(Integer.parseInt(value));
                }
                catch (NumberFormatException nfe)
                {
                    item.setWeight(-1);
                }
            }
            else if ("p_provider_name".equals(key))
            {
                item.setNote(value);
            }
            else if ("p_license_plate".equals(key))
            {
                item.setUrl(value);
            }
            else if ("p_charge_level".equals(key))
            {
                item.setTag(value);
            }
            else if ("p_state_of_exterior".equals(key))
            {
                // Only the exact, case-sensitive string GOOD sets the flag; any other value,
                // including good, sets it false. The interior state below works the same way.
                item.setSelected("GOOD".equals(value));
            }
            else if ("p_state_of_interior".equals(key))
            {
                item.setEnabled("GOOD".equals(value));
            }
            else if ("p_booking_android".equals(key))
            {
                item.setExtra(value);
            }
            else if ("p_booking".equals(key))
            {
                item.setCode(value);
            }
            else if (key.equals("dist"))
            {
                try
                {
                    // dist fills the category field, using 0 for a non-numeric value.
                    item.setCategory(Integer.parseInt(value));
                }
                catch (NumberFormatException e1)
                {
                    item.setCategory(0);
                }
            }
        }
        return isValid(item) ? item: null;
    }

    /**
     * Maps ST to 1, ADR to 2, POI to 3 and any other string to 0. s must not be null, since
     * s.equals would throw NullPointerException.
     */
    public static int parseType(String s)
    {
        int type = 0;
        if (s.equals("ADR")) type = 2;
        else if (s.equals("POI")) type = 3;
        else if (s.equals("ST")) type = 1;
        return type;
    }

    private static boolean isValid(LocationItem item)
    {
        // Both query and name must contain a non-whitespace character. An MLc element without an i
        // or r attribute, or without n, is therefore always dropped.
        return item != null && item.getQuery() != null && !item.getQuery().trim().equals("") && item.getName() != null && !item.getName().trim().equals("");
    }

    public String buildRequest(TalnolorContext session, LocationItem loc)
    {
        String req;
        // Without a street the request is a plain MLcReq. With one, MLcReq also carries dataSource
        // PSFILE and the street as psCountry, and buildElement sends the name as *. The lang
        // attribute holds the literal <LANG2> marker, and the whole string goes through
        // UrlBuilder.applyLanguage before it is returned.
        if (loc.getStreet() == null)
        {
            req = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
                    + "<ReqC ver=\"" + TalnolorUtils.getVersionName(session) + "\" prod=\"androidversion\" lang=\""
                    + "<LANG2>" + "\">" + "<MLcReq>" + buildElement(loc) + "</MLcReq>"
                    + "</ReqC>");
        }
        else
        {
            req = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
                    + "<ReqC ver=\"" + TalnolorUtils.getVersionName(session) + "\" prod=\"androidversion\" lang=\""
                    + "<LANG2>" + "\">" + "<MLcReq dataSource=\"PSFILE\" psCountry=\"" + loc.getStreet() + "\">" + buildElement(loc) + "</MLcReq>"
                    + "</ReqC>");
        }
        return UrlBuilder.applyLanguage(session, req);
    }

    public static String buildElement(LocationItem loc)
    {
        String name = loc.getName();
        int type = loc.getType();
        String query = loc.getQuery();
        // Example: type 1, query Q, not bookmarked, x 10, y 20, and no street, address or source,
        // with name N and query Q as returned by MatchMeScreen.escapeXml, gives <MLc n="N" t="ST"
        // i="Q" x="10" y="20" />.
        String elem = "<MLc ";
        if (loc.getStreet() != null)
            elem += "n=\"" + "*" + "\" t=\"" + typeName(type) + "\" ";
        else if (name != null)
            elem += "n=\"" + MatchMeScreen.escapeXml(name) + "\" t=\"" + typeName(type) + "\" ";
        // A query takes precedence: the f filter below is written only when the query is null.
        if (query != null)
        {
            // A bookmarked query is sent as r alone, with no coordinates or address. An
            // unbookmarked one is sent as i with x, y and an optional o.
            if (loc.getBookmarked())
                elem += "r=" + "\"" + MatchMeScreen.escapeXml(query) + "\" ";
            else
            {
                elem += "i=" + "\"" + MatchMeScreen.escapeXml(query) + "\" ";
                elem += "x=" + "\"" + loc.getPosX() + "\" ";
                elem += "y=" + "\"" + loc.getPosY() + "\" ";
                if (loc.getAddress() != null)
                {
                    elem += "o=" + "\"" + MatchMeScreen.escapeXml(loc.getAddress()) + "\" ";
                }
            }
        }
        else if (loc.getSourceName() != null || (loc.getStreet() == null && loc.getSourceLevel() != -1 && loc.getSourceIndex() != -1))
        {
            elem += "f=\"";
            if (loc.getSourceName() != null) elem += "selectStationAttribute;" + loc.getSourceName();
            if (loc.getStreet() == null && loc.getSourceLevel() != -1 && loc.getSourceIndex() != -1)
            {
                // The ; separator appears only when both parts are written. Example: source name
                // A, level 2, index 5 and no street give
                // f="selectStationAttribute;A;selectStationNumberFilter;2;5".
                elem += (loc.getSourceName() != null) ? ";" : "";
                elem += "selectStationNumberFilter;" + loc.getSourceLevel() + ";" + loc.getSourceIndex();
            }
            elem += "\" ";
        }
        elem += "/>";
        return elem;
    }

    public static String typeName(int type)
    {
        String s;
        switch (type)
        {
        // default sits before case 0 and falls into its assignment, so 0 and any unrecognized
        // value both give ALLTYPE.
        default: // fall through
        case 0: s = "ALLTYPE"; break;
        case 1: s = "ST"; break;
        case 2: s = "ADR"; break;
        case 3: s = "POI"; break;
        }
        return s;
    }

    /**
     * Returns null until some parse has seen an Err element.
     */
    public String getErrorCode()
    {
        return errorCode;
    }
}
