/*
 * Keeps in-memory copies of named RecordStores so lookups need no store access. The static cache
 * and idCache maps hold one records map and one record-id map per store name. Every instance
 * opened on that name shares these maps and therefore their locks. The first open of a name loads
 * the store, and later opens reuse memory. Each record holds the key bytes, a zero byte and the
 * value bytes. put and remove update single records by their stored id, while populate, clear and
 * a lenient load rewrite the whole store through save.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Represents a single RecordStore. The records may be looked up and enumerated
 * without requesting the content from the RecordStore every time.
 */
public final class RecordStoreCache {

    /**
     * Maps a store name to that store's key-to-value map; it is null until the first open and
     * again after deleteAll or deleteStore.
     */
    private static Hashtable<String, Hashtable<String, byte[]>> cache;
    /**
     * Maps a store name to that store's key-to-record-id map, kept beside cache so put and remove
     * can address single records.
     */
    private static Hashtable<String, Hashtable<String, Integer>> idCache;
    private String storeName;
    private TalnolorContext context;

    /**
     * This map is shared with every other instance of the same store name, and all methods lock on
     * it, so the lock is shared too.
     */
    private Hashtable<String, byte[]> records;
    private Hashtable<String, Integer> recordIds;

    private RecordStoreCache(TalnolorContext context, String theStoreName, Hashtable<String, byte[]> theCache,
                             Hashtable<String, Integer> theIds, boolean populateCache) {
        records = theCache;
        recordIds = theIds;
        this.storeName = theStoreName;
        this.context = context;
        if (populateCache) {
            load();
        }
    }

    /**
     * Synchronized on the class, so two threads opening a new name cannot both create maps for it
     * and load it twice.
     */
    public static synchronized RecordStoreCache open(TalnolorContext context, String storeName) {
        RecordStoreCache rsc;
        if (cache == null) {
            cache = new Hashtable<String, Hashtable<String, byte[]>>();
            idCache = new Hashtable<String, Hashtable<String, Integer>>();
        }
        Hashtable<String, byte[]> theCache = cache.get(storeName);
        if (theCache == null) {
            theCache = new Hashtable<String, byte[]>();
            Hashtable<String, Integer> theIds = new Hashtable<String, Integer>();
            // The new maps are registered before the constructor loads, and load fills these same
            // objects.
            cache.put(storeName, theCache);
            idCache.put(storeName, theIds);
            rsc = new RecordStoreCache(context, storeName, theCache, theIds, true);
        } else {
            Hashtable<String, Integer> theIds = idCache.get(storeName);
            // A name that is already known reuses the maps in memory, and nothing is read from the
            // store.
            rsc = new RecordStoreCache(context, storeName, theCache, theIds, false);
        }
        return rsc;
    }

    /**
     * Adds or overwrites each entry and keeps keys that are not in the argument; the store is
     * rewritten once, after all entries.
     */
    public void populate(Hashtable<String, ? extends Object> hashtable) {
        synchronized (records) {
            Enumeration<String> keys = hashtable.keys();
            while (keys.hasMoreElements()) {
                try {
                    String key = keys.nextElement();
                    Object uncast = hashtable.get(key);
                    byte[] value;
                    try {
                        // if the value is of type string:
                        // convert it to a byte array
                        String stringValue = (String) uncast;
                        value = StringUtils.toBytes(stringValue);
                    } catch (ClassCastException e) {
                        try {
                            // if the value is of type byte[]
                            value = (byte[]) uncast;
                        } catch (ClassCastException notBytes) {
                            // else use toString of the object, and then
                            // convert value to bytes
                            value = StringUtils.toBytes(uncast.toString());
                        }
                    }
                    records.put(key, value);
                } catch (Exception e) {
                    // A failing entry is logged and skipped, and the remaining entries are still
                    // added and saved.
                    System.out.println("RMS-populate: " + "Exception " + e.toString() + " caught.");
                }
            }
            save();
        }
    }

    public void clear() {
        synchronized (records) {
            // Both maps are emptied before save, so save deletes the store and recreates it with
            // no records.
            records.clear();
            recordIds.clear();
            save();
        }
    }

    public boolean contains(String id) {
        synchronized (records) {
            // The null check is needed because Hashtable.containsKey(null) throws
            // NullPointerException.
            return (id == null) ? false : records.containsKey(id);
        }
    }

    public Enumeration<byte[]> getValues() {
        synchronized (records) {
            // The lock covers only creating the enumeration, not walking it, and the enumeration
            // reads the live shared map.
            return records.elements();
        }
    }

    public Set<Map.Entry<String, byte[]>> getEntries() {
        synchronized (records) {
            // The returned set is a live view of the shared map, not a copy.
            return records.entrySet();
        }
    }

    public byte[] get(String id) {
        synchronized (records) {
            return records.get(id);
        }
    }

    public String getString(String id) {
        synchronized (records) {
            String ret;
            // get takes the same lock again, which Java monitors allow.
            byte[] bytes = get(id);
            if (bytes == null) {
                return null;
            }
            try {
                // A strict decode is tried first, and the lenient decoder is used only if it
                // throws.
                ret = StringUtils.fromBytes(bytes);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ret = StringUtils.fromBytesLenient(bytes);
            }
            return ret;
        }
    }

    public boolean isEmpty() {
        synchronized (records) {
            return records.isEmpty();
        }
    }

    public Enumeration<String> getKeys() {
        synchronized (records) {
            return records.keys();
        }
    }

    /**
     * The store is written before memory, so if the store write fails, the RuntimeException leaves
     * records unchanged.
     */
    public void put(String id, byte[] data) {
        synchronized (records) {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(context, storeName, true);
                byte[] key = StringUtils.toBytes(id);
                byte[] separator = new byte[1];
                separator[0] = (byte) 0;
                // The record layout is id bytes, one zero byte, then data. load splits at the
                // first zero byte, so an id reads back intact only if its encoded bytes contain no
                // zero.
                key = StringUtils.concat(key, StringUtils.concat(separator, data));
                if (records.containsKey(id)) {
                    // A known id overwrites its existing record. A new id gets a fresh record,
                    // whose id is kept for later updates and deletes.
                    rs.setRecord(recordIds.get(id).intValue(), key, 0, key.length);
                } else {
                    int recordId = rs.addRecord(key, 0, key.length);
                    recordIds.put(id, Integer.valueOf(recordId));
                }
                records.put(id, data);
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            } finally {
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
    }

    public void putString(String id, String string) {
        synchronized (records) {
            put(id, StringUtils.toBytes(string));
        }
    }

    public void remove(String id) {
        synchronized (records) {
            // Unknown ids are a no-op. For a known id, memory is updated before the store, so a
            // store failure still leaves the entry gone from memory.
            if (records.containsKey(id)) {
                RecordStore rs = null;
                records.remove(id);
                int recordId = recordIds.remove(id).intValue();
                try {
                    // A RecordStoreNotOpenException from opening or deleting is ignored, and any
                    // other failure becomes a RuntimeException.
                    rs = RecordStore.openRecordStore(context, storeName, false);
                    rs.deleteRecord(recordId);
                } catch (RecordStoreNotOpenException ex) {
                    // ignored
                } catch (Throwable e) {
                    throw new RuntimeException(e.toString());
                } finally {
                    if (rs != null) {
                        try {
                            rs.closeRecordStore();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
            }
        }
    }

    public int size() {
        synchronized (records) {
            return records.size();
        }
    }

    public static synchronized void deleteAll(TalnolorContext context) {
        // Dropping the static maps makes every later open reload from storage, while instances
        // already open keep their old maps.
        cache = null;
        idCache = null;
        String[] recordStores = RecordStore.listRecordStores(context);
        if (recordStores == null) {
            return;
        }
        for (int i = 0; i < recordStores.length; i++) {
            try {
                System.out.print("Delete RecordStore " + recordStores[i]
                        + "...");
                RecordStore.deleteRecordStore(context, recordStores[i]);
                System.out.println(" done");
            } catch (RecordStoreNotFoundException ex) {
                System.out.println("Couldn't delete RecordStore "
                        + recordStores[i]);
            }
        }
    }

    public static synchronized void deleteStore(TalnolorContext context, String storeName) {
        // This drops the cached maps of all stores, not only storeName, so each store reloads on
        // its next open.
        cache = null;
        idCache = null;
        try {
            System.out.print("Delete RecordStore " + storeName + "...");
            RecordStore.deleteRecordStore(context, storeName);
            System.out.println(" done");
        } catch (RecordStoreNotFoundException ex) {
            System.out.println("Couldn't delete RecordStore " + storeName);
        }
    }

    private void load() {
        RecordStore rs = null;
        RecordEnumeration en = null;
        // The maps are cleared first so that they hold exactly the records found in the store.
        records.clear();
        recordIds.clear();
        boolean converted = false;
        try {
            try {
                rs = RecordStore.openRecordStore(context, storeName, false);
            } catch (RecordStoreNotOpenException ex) {
                // store could not be opened: nothing to load
                return;
            }
            en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                int id = en.nextRecordId();
                // For example, stored bytes "ab", 0, "xy" give id "ab" with value "xy"; a record
                // with no zero byte is skipped.
                byte[] data = rs.getRecord(id);

                // each record holds the key, a zero byte and the value
                for (int i = 0; i < data.length; i++) {
                    if (data[i] == 0) {
                        byte[] idBytes = StringUtils.subArray(data, 0, i);
                        byte[] valueBytes = StringUtils.subArray(data, i + 1, data.length);
                        String idString;
                        try {
                            idString = StringUtils.fromBytes(idBytes);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            idString = StringUtils.fromBytesLenient(idBytes);
                            // converted marks ids that needed the lenient decoder, so the store is
                            // rewritten afterwards with their re-encoded form.
                            converted = true;
                        }

                        records.put(idString, valueBytes);
                        recordIds.put(idString, Integer.valueOf(id));
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure while reading is rethrown as a RuntimeException after the finally block
            // has released the enumeration and the store.
            throw new RuntimeException(e.toString());
        } finally {
            if (en != null) {
                en.destroy();
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        if (converted == true) {
            // save runs only after finally has closed the store, and it then deletes and reopens
            // that store itself.
            this.save();
        }
    }

    /**
     * Rewrites the whole store by deleting it, recreating it and adding every entry again. Each
     * record therefore gets a new id, and recordIds is refreshed for each key.
     */
    private void save() {
        RecordStore rs = null;
        try {
            try {
                // Only a RecordStoreNotOpenException from the delete is ignored; any other failure
                // aborts the save.
                RecordStore.deleteRecordStore(context, storeName);
            } catch (RecordStoreNotOpenException ex) {
                // ignored
            }
            rs = RecordStore.openRecordStore(context, storeName, true);

            Enumeration<String> keys = this.getKeys();
            while (keys.hasMoreElements()) {
                String id = keys.nextElement();
                byte[] value = get(id);

                byte[] key = StringUtils.toBytes(id);
                byte[] separator = new byte[1];
                separator[0] = (byte) 0;
                key = StringUtils.concat(key, StringUtils.concat(separator, value));

                int recordId = rs.addRecord(key, 0, key.length);
                recordIds.put(id, Integer.valueOf(recordId));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }
}
