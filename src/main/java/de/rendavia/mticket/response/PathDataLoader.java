/*
 * Fetches the walking path of one section of a connection and collects it as coordinate pairs and
 * labelled segments. loadWalkPath builds a request URL from config keys and from the connection
 * list's request context, fetches it with the given client and parses the reply with this object
 * as listener. onJson appends each "segment" and "koord" element to its list, and callers read the
 * results afterwards through the count and element getters. The lists are created on demand and
 * never cleared, so a second load on the same instance adds to the first.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PathDataLoader implements JsonStreamListener {
    private Vector koordList;
    private Vector segmentList;

    /**
     * Returns true after a reply was parsed or replaced by the fallback line. Returns false when
     * the list has no request context or the fetch throws RequestException.
     */
    public boolean loadWalkPath(TalnolorContext context, ConnectionList connectionList, Connection connection, int section, TalnolorHttpClient client) {
        boolean loaded = false;
        UrlBuilder urlBuilder = new UrlBuilder(context.getConfig().getValue("URL_FW_SERVER"), context.getConfig().getValue("URL_FW_DOCUMENT"));
        urlBuilder.addVersion(context);

        // Adds numbered pairs URL_FW_KEY_i and URL_FW_VAL_i from 0 up to the first missing key:
        // with KEY_0 and KEY_1 present and KEY_2 absent, exactly two parameters are added.
        for (int i = 0; context.getConfig().hasKey("URL_FW_KEY_" + i); ++i) {
            urlBuilder.addParam(context.getConfig().getValue("URL_FW_KEY_" + i),
                    context.getConfig().getValue("URL_FW_VAL_" + i));
        }

        // Without a request context no request is made and the result stays false.
        if (connectionList.getRequestContext() != null) {
            // A scroll context of "---" means none, so the parameter is left out.
            if (!connectionList.getRequestContext().getScrollContext().equals("---")) {
                urlBuilder.addParam(context.getConfig().getValue("URL_FW_LD"), connectionList.getRequestContext().getScrollContext());
            }

            urlBuilder.addParam(context.getConfig().getValue("URL_FW_SEQNR"), "" + connectionList.getRequestContext().getSequence());
            urlBuilder.addParam(context.getConfig().getValue("URL_FW_IDENT"), connectionList.getRequestContext().getRequestId());
            urlBuilder.addParam(context.getConfig().getValue("URL_FW_ELEMENT"), "" + section);
            // With URL_FW_CONID configured, the connection id is sent under both the CONID and ID
            // names. The section number is sent one-based, so section 0 becomes "1". Connection
            // types 1, 2 and 3 ask for "COMPLETE" instead.
            if (context.getConfig().hasKey("URL_FW_CONID")) {
                urlBuilder.addParam(context.getConfig().getValue("URL_FW_CONID"), connection.getConnectionId());
                urlBuilder.addParam(context.getConfig().getValue("URL_FW_ID"), connection.getConnectionId());
                int type = connection.getConnectionType();
                if (type != 2 && type != 3 && type != 1) {
                    urlBuilder.addParam(context.getConfig().getValue("URL_FW_CONSEC"), "" + (section + 1));
                } else {
                    urlBuilder.addParam(context.getConfig().getValue("URL_FW_CONSEC"), "COMPLETE");
                }
            } else {
                // Otherwise the checksum/version string is split at the first character with code
                // 95: the part before it is the checksum and the part after it is the version. The
                // character must be present, since indexOf would give -1 and substring(0, -1)
                // throws.
                String checksumVersion = connection.getChecksumVersion();
                String checksum = checksumVersion.substring(0, checksumVersion.indexOf(95));
                String version = checksumVersion.substring(checksumVersion.indexOf(95) + 1);
                urlBuilder.addParam(context.getConfig().getValue("URL_FW_CHECKSUM"), checksum);
                urlBuilder.addParam(context.getConfig().getValue("URL_FW_VERSION"), version);
            }

            byte[] data;
            try {
                data = client.fetch(UrlBuilder.applyLanguage(context, urlBuilder.toUrl()));
            } catch (RequestException e) {
                // Cancelled or not, a failed fetch returns false and leaves both lists untouched.
                if (client.isCancelled()) {
                    return false;
                }
                return false;
            }

            // The parser calls back onJson for each element it reads, filling the lists before
            // loaded is set.
            XmlStreamParser parser = new XmlStreamParser(this);
            try {
                parser.parse(data);
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to a straight line between the section's end points
                this.koordList = new Vector();
                this.koordList.addElement(connection.getStartCoord(section));
                this.koordList.addElement(connection.getEndCoord(section));
                // With the segments dropped, getSegmentCount returns 0 and callers see only the
                // two end coordinates.
                this.segmentList = null;
                loaded = true;
            }
        }
        return loaded;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    /**
     * Attributes may come in any order, and unknown keys are ignored. A segment starts from the
     * defaults icon "UNKNOWN", empty texts, startIdx 0 and endIdx 1; an index that fails to parse
     * keeps its default. The segment is stored as five strings in that order, so getSegmentField
     * fields 0 to 4 are icon, text1, text2, startIdx and endIdx.
     */
    @Override
    public boolean onJson(String name, Hashtable attributes, boolean empty, String content) {
        if (name.equals("segment")) {
            String icon = "UNKNOWN";
            String text1 = "";
            String text2 = "";
            int startIdx = 0;
            int endIdx = 1;
            Enumeration keys = attributes.keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) attributes.get(key);
                if (key.equals("icon")) {
                    icon = value;
                } else if (key.equals("text1")) {
                    text1 = value;
                } else if (key.equals("text2")) {
                    text2 = value;
                } else if (key.equals("startIdx")) {
                    try {
                        startIdx = Integer.parseInt(value);
                    } catch (Exception e) {
                    }
                } else if (key.equals("endIdx")) {
                    try {
                        endIdx = Integer.parseInt(value);
                    } catch (Exception e) {
                    }
                }
            }

            String[] segment = new String[]{icon, text1, text2, "" + startIdx, "" + endIdx};
            if (this.segmentList == null) {
                this.segmentList = new Vector();
            }

            this.segmentList.addElement(segment);
        } else if (name.equals("koord")) {
            Enumeration keys = attributes.keys();
            // x goes to slot 0 and y to slot 1, and a missing one stays 0. Unlike the segment
            // indexes, an unparsable coordinate throws NumberFormatException out of onJson.
            int[] koord = new int[2];

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) attributes.get(key);
                if (key.equals("x")) {
                    koord[0] = Integer.parseInt(value);
                } else if (key.equals("y")) {
                    koord[1] = Integer.parseInt(value);
                }
            }

            if (this.koordList == null) {
                this.koordList = new Vector();
            }

            this.koordList.addElement(koord);
        }

        return false;
    }

    public int getSegmentCount() {
        return this.segmentList == null ? 0 : this.segmentList.size();
    }

    public int getKoordCount() {
        return this.koordList == null ? 0 : this.koordList.size();
    }

    /**
     * Requires segment to be below getSegmentCount(); when there are no segments the list is null
     * and any call throws.
     */
    public String getSegmentField(int segment, int field) {
        return ((String[]) this.segmentList.elementAt(segment))[field];
    }

    /**
     * Returns the stored [x, y] array itself; index must be below getKoordCount().
     */
    public int[] getKoord(int index) {
        return (int[]) this.koordList.elementAt(index);
    }
}
