/*
 * Reads a little-endian binary resource, which may be packed, and exposes its fields through fixed
 * byte offsets. The constructor unpacks the bytes, picks the string charset and locates the
 * section base. Every getter then reads shorts and ints from the data array, most of them through
 * a header block whose position is the int at offset 70 and whose first int gives its length. A
 * field beyond that length falls back to a default. Strings are stored as offsets relative to a
 * string table base at offset 36 and are decoded up to a NUL byte, while attribute pairs, entry
 * chains and info messages are walked by index from tables that the header points to.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides access to resource file data.
 * <p>
 * It imports an array of bytes.
 */
public final class ResourceFile {

    /**
     * Bytes that every reader works on: the unpacked form, or the input array itself when
     * unpacking threw.
     */
    private byte[] data;

    /**
     * Selects UTF-8 instead of Latin-1 in readCString and readStringLimited; it is still false
     * while the constructor reads the charset name, so that name is always decoded as Latin-1.
     */
    private boolean utf8 = false;

    /**
     * Base of the section used by the subsection getters; 0 means no section, and then
     * getSubsectionCount returns 1 and the type, index, name and end getters return 0.
     */
    private int sectionOffset = 0;

    /**
     * Created on the first getAttributePriority call and never rebuilt afterwards, even when it
     * was left empty.
     */
    private Hashtable priorityCache = null;

    public ResourceFile(byte[] theData) throws Exception {
        // Any exception from unpacking is taken to mean the input is not packed, and the raw bytes
        // are used unchanged.
        try {
            data = DataUnpacker.unpack(theData);
        } catch (Exception e) {
            data = theData;
        }
        // The flag must be set before other strings are read because readCString depends on it;
        // upper-casing makes "utf-8" match as well.
        if (getCharset().toUpperCase().equals("UTF-8")) utf8 = true;

        if (data.length < 2) throw new Exception("Empty Data");
        if (!isSupportedVersion()) throw new Exception("Wrong Data Version");

        // i is the header block offset; its int at +12 becomes the section base, which is reset to
        // 0 when that section reports more than one subsection, e.g. a count of 2.
        int i = readInt(70);
        if (i > 0) {
            sectionOffset = readInt(i + 12);
            if (getSubsectionCount() > 1) {
                sectionOffset = 0;
            }
        }
    }

    /**
     * Returns the description of the resources.
     */
    public String getDescription() {
        return getStringAt(readUnsignedShort(46));
    }

    /**
     * Checks whether the version of the current data is supported.
     *
     * @return <code>true</code> if the version is supported, else <code>false</code>
     */
    public boolean isSupportedVersion() {
        return (readUnsignedShort(0) == 5 || readUnsignedShort(0) == 6);
    }

    /**
     * Checks whether the version of the current data is v6 or later.
     *
     * @return <code>true</code> if the version is v6 or later, else <code>false</code>
     */
    public boolean isVersionSixOrLater() {
        // Unlike isSupportedVersion, any value from 6 upward counts, so version 7 passes here even
        // though the constructor rejects it.
        return (readUnsignedShort(0) >= 6);
    }

    /**
     * Returns the version code of the current data.
     */
    public String getVersionCode() {
        // Reads at most 6 bytes from offset 48 and stops early at a NUL, so the field needs no
        // terminator.
        return readStringLimited(48, 6);
    }

    public int getRevision() {
        return readUnsignedShort(44);
    }

    public int getScale() {
        return readUnsignedShort(20);
    }

    public int[] getOriginCoordinates() {
        return new int[]{readInt(22), readInt(26)};
    }

    public int getEntryCount() {
        // Also the number of hash slots that getEntries and hasEntries walk.
        return readUnsignedShort(30);
    }

    /**
     * Returns author name.
     */
    public String getAuthor() {
        return getStringAt(readUnsignedShort(2));
    }

    /**
     * Returns source information.
     */
    public String getSource() {
        return getStringAt(readUnsignedShort(4));
    }

    public int getSubtypeCount() {
        return readUnsignedShort(6);
    }

    public int[] getExtent() {
        return new int[]{readInt(8), readInt(12)};
    }

    /**
     * Returns the map name.
     */
    public String getMapName() {
        return getStringAt(readUnsignedShort(16));
    }

    /**
     * Returns the map code.
     */
    public String getMapCode() {
        return getStringAt(readUnsignedShort(18));
    }

    /**
     * i is relative to the string table base stored as an int at offset 36; e.g. a base of 1000
     * and an i of 12 read the NUL-terminated string at 1012.
     */
    public String getStringAt(int i) {
        int offset = readInt(36);
        return readCString(i + offset);
    }

    public int getLevelCount() {
        return readUnsignedShort(40);
    }

    public int getLevelIndex() {
        return readUnsignedShort(42);
    }

    public boolean isCompressed() {
        // Flag bits live in the int at offset 66: bit 1 here, bit 2 for isExtended and bit 4 for
        // hasChecksum.
        return ((readInt(66) & 1) == 1);
    }

    public boolean isExtended() {
        return ((readInt(66) & 2) == 2);
    }

    /**
     * Returns map title.
     */
    public String getTitle() {
        // The block's first int is its length; the field at +18 is read only when that length
        // covers both of its bytes, otherwise the "---" placeholder is kept.
        String title = "---";
        int offset = readInt(70);
        if (offset != 0) {
            int length = readInt(offset + 0);
            if (length >= 20)
                title = getStringAt(readUnsignedShort(offset + 18));
        }
        return title;
    }

    /**
     * Returns the extended title.
     */
    public String getExtendedTitle() {
        // Shares the field at +26 with getTitleCompact; the extended flag decides which of the two
        // returns it, and the other returns "---".
        String title = "---";
        int offset = readInt(70);
        if (offset != 0 && isExtended()) {
            int length = readInt(offset + 0);
            if (length >= 28) {
                offset += 26;
                title = getStringAt(readUnsignedShort(offset));
            }
        }
        return title;
    }

    /**
     * Returns the extended subtitle.
     */
    public String getExtendedSubtitle() {
        // Same pairing as the titles, at +28: needs a length of at least 30 and the extended flag
        // set.
        String subtitle = "---";
        int offset = readInt(70);
        if (offset != 0 && isExtended()) {
            int length = readInt(offset + 0);
            if (length >= 30) {
                offset += 28;
                subtitle = getStringAt(readUnsignedShort(offset));
            }
        }
        return subtitle;
    }

    /**
     * Returns the title.
     */
    public String getTitleCompact() {
        // Counterpart of getExtendedTitle for data without the extended flag.
        String title = "---";
        int offset = readInt(70);
        if (offset != 0 && !isExtended()) {
            int length = readInt(offset + 0);
            if (length >= 28) {
                offset += 26;
                title = getStringAt(readUnsignedShort(offset));
            }
        }
        return title;
    }

    /**
     * Returns the subtitle.
     */
    public String getSubtitleCompact() {
        String subtitle = "---";
        int offset = readInt(70);
        if (offset != 0 && !isExtended()) {
            int length = readInt(offset + 0);
            if (length >= 30) {
                offset += 28;
                subtitle = getStringAt(readUnsignedShort(offset));
            }
        }
        return subtitle;
    }

    public int getOptionalId() {
        // A value of 65535 in the field, or a block shorter than 32 bytes, yields -1.
        int id = -1;
        int offset = readInt(70);
        if (offset != 0) {
            int length = readInt(offset + 0);
            if (length >= 32) {
                int oid = readUnsignedShort(offset + 30);
                if (oid != 65535)
                    id = oid;
            }
        }
        return id;
    }

    private String getCharset() {
        // Default used when the block is absent or shorter than 34 bytes.
        String charset = "iso-8859-1";
        int offset = readInt(70);
        if (offset != 0) {
            int length = readInt(offset + 0);
            if (length >= 34)
                charset = getStringAt(readUnsignedShort(offset + 32));
        }
        return charset;
    }

    /**
     * Returns the copyright note.
     */
    public String getCopyrightNote() {
        String copyrightpage = "---";
        int offset = readInt(70);
        if (offset != 0) {
            int length = readInt(offset + 0);
            if (length >= 36)
                copyrightpage = getStringAt(readUnsignedShort(offset + 34));
        }
        return copyrightpage;
    }

    public int readUnsignedShort(int offset) {
        // Low byte first, e.g. bytes 0x34 0x12 give 0x1234; masking with 255 stops negative bytes
        // from sign-extending.
        return (((data[offset + 0] & 255) + (data[offset + 1] & 255) * 256));
    }

    public int readInt(int offset) {
        // Little-endian like readUnsignedShort; a top byte of 128 or more overflows into a
        // negative int, e.g. bytes 00 00 00 80 give Integer.MIN_VALUE.
        return (((data[offset + 0] & 255) + (data[offset + 1] & 255) * 256)
                + (data[offset + 2] & 255) * 65536) + (data[offset + 3] & 255) * 16777216;
    }

    public byte readByte(int offset) {
        return data[offset];
    }

    public String readCString(int offset) {
        // Scans to the first zero byte; end is the byte count passed to the decoder and excludes
        // the terminator.
        int end = 0;
        while (data[offset + end] != 0)
            end++;
        if (utf8)
            return StringUtils.decodeUtf8(data, offset, end);
        else
            return StringUtils.decodeLatin1(data, offset, end);
    }

    public String readStringLimited(int offset, int maxLen) {
        int end = 0;
        // Stops at maxLen when no NUL comes first, so a full-width field decodes all maxLen bytes.
        while (end < maxLen && data[offset + end] != 0)
            end++;
        if (utf8)
            return StringUtils.decodeUtf8(data, offset, end);
        else
            return StringUtils.decodeLatin1(data, offset, end);
    }

    /**
     * Reads block+4, the offset of the connection records that ServiceDaysCalculator reads (0 for
     * none), which differs from getSectionBase, the value the constructor derived from block+12.
     */
    public int getSectionOffset() {
        int offset = readInt(70);
        if (offset == 0)
            return 0;
        else
            return readInt(offset + 4);
    }

    public int getZoneCount() {
        int offset = readInt(70);
        if (offset == 0)
            return 0;
        else
            return readUnsignedShort(offset + 16);
    }

    public int getMinIndex() {
        // Returns -1 rather than 0 when there is no block, while getZoneCount returns 0 and
        // getRegionName returns null.
        int offset = readInt(70);
        if (offset == 0)
            return -1;
        else
            return readUnsignedShort(offset + 8);
    }

    public String getRegionName() {
        int offset = readInt(70);
        if (offset == 0)
            return null;
        else
            return getStringAt(readUnsignedShort(offset + 10));
    }	// getRegionName

    public int getSectionBase() {
        return sectionOffset;
    }

    public int getSubsectionCount() {
        // Without a section the data counts as a single subsection; otherwise the count is the
        // short at the section base.
        if (sectionOffset == 0) return 1;
        return readUnsignedShort(sectionOffset + 0);
    }

    public int getTypeOffset() {
        if (sectionOffset == 0) return 0;
        // A subsection count of 0 switches to fixed offsets of 4, 8 and 8 for the type, index and
        // name getters instead of reading them.
        if (getSubsectionCount() == 0) return 4;
        return readUnsignedShort(sectionOffset + 4);
    }

    public int getIndexOffset() {
        if (sectionOffset == 0) return 0;
        if (getSubsectionCount() == 0) return 8;
        return readUnsignedShort(sectionOffset + 6);
    }

    public int getNameOffset() {
        if (sectionOffset == 0) return 0;
        if (getSubsectionCount() == 0) return 8;
        return readUnsignedShort(sectionOffset + 8);
    }

    public int getExtraOffset() {
        // Relies on getTypeOffset, so when there is no section or the type offset is 10 or less it
        // returns 0 without reading +10.
        if (getTypeOffset() <= 10) return 0;
        return readUnsignedShort(sectionOffset + 10);
    }

    public int getEndOffset() {
        if (sectionOffset == 0) return 0;
        // The short at +12 is relative, so the result is absolute, e.g. a base of 500 and a stored
        // 40 give 540.
        return sectionOffset + readUnsignedShort(sectionOffset + 12);
    }

    public int getTableOffset() {
        int offset = readInt(70);
        // The block must be at least 24 bytes long to hold the int at +20.
        if (offset == 0 || readInt(offset + 0) < 24)
            return 0;

        offset = readInt(offset + 20);
        // The table is accepted only when its first short, the entry type, is 0 or 1; getEntryMap
        // further requires 1.
        if (getEntryType(offset) == 0 || getEntryType(offset) == 1)
            return offset;
        else
            return 0;
    }

    public int getEntryType(int offset) {
        return readUnsignedShort(offset);
    }

    public Enumeration getEntries() {
        // The table holds a 2-byte type followed by one unsigned-short slot per entry count; each
        // slot heads a chain whose links and entry positions are relative to the table offset.
        Hashtable entryTable = new Hashtable();
        int offset = getTableOffset();
        if (offset == 0)
            return entryTable.elements();

        int maxCounter = getEntryCount();

        while (maxCounter > 0) {
            maxCounter--;

            // Slot n is at table+2+2n, and the slots are walked from the last down to the first.
            int itemOffset = readUnsignedShort(offset + 2 + maxCounter * 2);
            while (itemOffset != 0) {
                int flags = readUnsignedShort(offset + itemOffset + 4);
                // Only entries with either of the two low flag bits set are kept, keyed by the
                // string at +10; a later entry with the same name replaces an earlier one, and the
                // value is the absolute entry offset.
                if ((flags & 3) > 0)
                    entryTable.put(getStringAt(readUnsignedShort(offset + itemOffset + 10)), new Integer(offset + itemOffset));
                // The link at +16 is relative to the table; 0 ends the chain.
                itemOffset = readUnsignedShort(itemOffset + offset + 16);
            }
        }

        return entryTable.elements();

    }

    public boolean hasEntries() {
        int offset = getTableOffset();
        if (offset == 0)
            return false;

        int maxCounter = getEntryCount();

        while (maxCounter > 0) {
            maxCounter--;

            int itemOffset = readUnsignedShort(offset + 2 + maxCounter * 2);
            // Any non-zero slot is enough, and flags are not checked here as they are in
            // getEntries.
            if (itemOffset != 0)
                return true;
        }

        return false;

    }

    public String getEntryName(int offset) {
        return getStringAt(readUnsignedShort(offset + 0));
    }

    public int getEntryLink(int offset) {
        int mapID = readUnsignedShort(offset + 2);
        // The value 65535 marks no link and becomes -1.
        if (mapID == 65535)
            return -1;
        else
            return (mapID);
    }

    public boolean isEntryHidden(int offset) {
        int flags = readUnsignedShort(offset + 4);
        return ((flags & 1) > 0);
    }

    public String getEntryLabel(int offset, boolean mapCloser) {
        // mapCloser picks the string at +6, otherwise the one at +8 is used.
        return getStringAt(readUnsignedShort((mapCloser ? offset + 6 : offset + 8)));
    }

    public String getEntryDescription(int offset) {
        return getStringAt(readUnsignedShort(offset + 12));
    }

    public String getEntryDetail(int offset) {
        return getStringAt(readUnsignedShort(offset + 14));
    }

    public Hashtable getEntryMap(int offset) {
        // Returns null unless the entry table has type 1; the short at +18 is the first
        // attribute-pair index passed to readAttributeMap.
        if (getEntryType(getTableOffset()) != 1)
            return null;
        else
            return readAttributeMap(readUnsignedShort(offset + 18));
    }

    public String[] getAttributePair(int index) {
        String[] pair = null;
        int offset = readInt(70);
        // Needs a block of at least 40 bytes and a non-zero pair table offset at +36; each pair is
        // 4 bytes holding two string references, e.g. index 3 reads +12 and +14.
        if (offset != 0 && readInt(offset + 0) >= 40) {
            int pairOffset = readInt(offset + 36);
            if (pairOffset != 0) {
                pair = new String[2];
                pair[0] = getStringAt(readUnsignedShort(pairOffset + (index * 4) + 0));
                pair[1] = getStringAt(readUnsignedShort(pairOffset + (index * 4) + 2));
            }
        }
        return pair;
    }

    public Hashtable readAttributeMap(int index) {
        if (!isVersionSixOrLater())
            return null;

        Hashtable map = new Hashtable();
        // Reads consecutive pairs from index until a missing pair or a "---" key; a later
        // duplicate of a key overwrites the earlier one.
        while (index < 65536) {
            String[] pair = getAttributePair(index);

            index++;
            if (pair == null || pair[0].equals("---"))
                return map;

            map.put(pair[0], pair[1]);
        }
        return map;
    }

    public String lookupAttribute(int index, String key) {
        if (!isVersionSixOrLater())
            return null;

        // Same walk as readAttributeMap, but it stops at the first matching key, so the earliest
        // duplicate wins; returns null when the terminator comes before any match.
        while (index < 65536) {
            String[] pair = getAttributePair(index);
            index++;

            if (pair == null || pair[0].equals("---"))
                return null;
            if (pair[0].equals(key)) return pair[1];
        }
        return null;
    }

    public Hashtable getAttributeMap() {
        Hashtable map = null;
        int offset = readInt(70);
        // Needs a block length of 50 to cover the starting index at +48; returns null without it,
        // and readAttributeMap also returns null before version 6.
        if (offset != 0 && readInt(offset + 0) >= 50) {
            map = readAttributeMap(readUnsignedShort(offset + 48));
        }
        return map;
    }

    protected int getAttributeTable() {
        int offset = 0;
        int block = readInt(70);
        // Returns 0 when the block is missing or shorter than 48 bytes.
        if (block != 0 && readInt(block + 0) >= 48)
            offset = readInt(block + 44);
        return offset;
    }

    public boolean hasChecksum() {
        return (readInt(66) & 4) == 4;
    }

    public byte[] getRawData() {
        // Returns the internal array itself, so any change to it shows up in every later read.
        return data;
    }

    public int getAttributePriority(String key) {
        // The cache is created before the checks, so when the attribute map or AttributePrios is
        // missing, the empty cache makes this call and every later call return -1.
        if (priorityCache == null) {
            priorityCache = new Hashtable();

            Hashtable attribs = getAttributeMap();
            if (attribs == null) {
                return -1;
            }
            String temp = (String) attribs.get("AttributePrios");

            if (temp == null) {
                return -1;
            }

            // Parses entries of the form *KK?value: two key characters after each asterisk, one
            // skipped separator, then the value up to the next asterisk; e.g. "*ab:12*cd:3" maps
            // ab to 12 and cd to 3.
            int pos = temp.indexOf("*", 0);
            int nextPos;
            while (pos != -1) {
                String thisKey = temp.substring(pos + 1, pos + 3);
                nextPos = temp.indexOf("*", pos + 4);

                String val = temp.substring(pos + 4, nextPos == -1 ? temp.length() : nextPos);

                // Values that do not parse as integers are skipped, so that key later reads as -1.
                try {
                    priorityCache.put(thisKey, Integer.parseInt(val));
                } catch (Exception e) {
                }

                pos = nextPos;
            }
        }

        Integer res = (Integer) priorityCache.get(key);

        if (res == null) {
            return -1;
        }
        return res.intValue();
    }

    /**
     * Reads an unsigned short of the header block at the given position, or returns the default
     * when there is no block or it is too short to hold the field.
     */
    private int readHeaderShort(int position, int defaultValue) {
        int offset = readInt(70);
        // The block must cover the whole field, e.g. position 24 needs a length of at least 26.
        if (offset == 0 || readInt(offset + 0) < position + 2)
            return defaultValue;
        return readUnsignedShort(offset + position);
    }

    /**
     * The error class of the reply, at block+24. 0 without one.
     */
    public int getErrorClass() {
        return readHeaderShort(24, 0);
    }

    /**
     * The error code within the class, at block+40. 0 without one.
     */
    public int getErrorCode() {
        return readHeaderShort(40, 0);
    }

    /**
     * The info messages are attribute pairs of title and text, starting at the pair index stored at
     * block+42 and ending at a title of "---"; 65535 means no messages. The keys are the pair
     * indices.
     */
    public Enumeration getMessageKeys() {
        Vector keys = new Vector();
        int index = readHeaderShort(42, 65535);
        // Stops before 65535, so the default yields no keys; otherwise it collects consecutive
        // pair indices until a missing pair or a "---" title.
        while (index < 65535) {
            String[] pair = getAttributePair(index);
            if (pair == null || pair[0].equals("---"))
                break;
            keys.addElement(new Integer(index));
            index++;
        }
        return keys.elements();
    }

    public boolean hasHimMessages() {
        return getMessageKeys().hasMoreElements();
    }

    public String getMessageTitle(int index) {
        // Expects an index from getMessageKeys; without a pair table getAttributePair returns null
        // and indexing it throws NullPointerException.
        return getAttributePair(index)[0];
    }

    public String getMessageText(int index) {
        return getAttributePair(index)[1];
    }

    /**
     * The name of the result sequence, at block+50, used to ask for the next page of it.
     */
    public String getRequestId() {
        int offset = readInt(70);
        // Needs a block length of at least 52 to cover the field at +50; returns null otherwise.
        if (offset == 0 || readInt(offset + 0) < 52)
            return null;
        return getStringAt(readUnsignedShort(offset + 50));
    }

    /**
     * The number of this page in the result sequence, at block+52.
     */
    public int getSequence() {
        return readHeaderShort(52, 0);
    }

    /**
     * The context for scrolling on from this page, at block+54; "---" when there is none.
     */
    public String getScrollContext() {
        int offset = readInt(70);
        if (offset == 0 || readInt(offset + 0) < 56)
            return "---";
        return getStringAt(readUnsignedShort(offset + 54));
    }
}
