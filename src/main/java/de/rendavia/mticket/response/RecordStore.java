/*
 * Keeps named stores of byte records on disk, one private folder per store and one file per
 * record, named by its decimal id. openRecordStore finds or creates the folder and builds an
 * instance whose next id comes from the files already there. Every record call and
 * enumerateRecords first checks the open flag, so they work only until closeRecordStore. Each
 * openRecordStore call builds a new instance with its own id counter; the static methods lock the
 * class and the record methods lock the instance.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A named store of byte records with ids counting up from 1, kept in the app's private storage:
 * one folder a store, one file a record, so its content survives a restart of the app.
 */
public class RecordStore {

    private final File folder;
    private int nextId;
    private boolean open = true;

    private RecordStore(File folder) {
        this.folder = folder;
        int[] ids = listIds();
        // Files 1, 3 and 7 give nextId 8 and an empty folder gives 1, so a removed highest id can
        // be handed out again after reopening.
        nextId = ids.length == 0 ? 1 : ids[ids.length - 1] + 1;
    }

    private static File getRoot(TalnolorContext context) {
        return context.getContext().getDir("recordstores", Context.MODE_PRIVATE);
    }

    private static File getFolder(TalnolorContext context, String name) {
        // Encoding lets any store name serve as a single folder name; listRecordStores decodes it
        // back.
        return new File(getRoot(context), Uri.encode(name));
    }

    /**
     * Without create, a store that does not exist yet throws RecordStoreNotFoundException.
     */
    public static synchronized RecordStore openRecordStore(TalnolorContext context, String name, boolean create)
            throws StoreException {
        File folder = getFolder(context, name);
        if (!folder.isDirectory()) {
            if (!create) {
                throw new RecordStoreNotFoundException(name);
            }
            if (!folder.mkdirs()) {
                throw new StoreException("cannot create " + name);
            }
        }
        return new RecordStore(folder);
    }

    public static synchronized void deleteRecordStore(TalnolorContext context, String name)
            throws RecordStoreNotFoundException {
        File folder = getFolder(context, name);
        if (!folder.isDirectory()) {
            throw new RecordStoreNotFoundException(name);
        }
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // File.delete removes only an empty directory, so the record files go first; failed
            // deletes are not reported.
            files[i].delete();
        }
        folder.delete();
    }

    /**
     * Returns null when there is no store.
     */
    public static synchronized String[] listRecordStores(TalnolorContext context) {
        String[] names = getRoot(context).list();
        if (names == null || names.length == 0) {
            return null;
        }
        for (int i = 0; i < names.length; i++) {
            // The array from list() is reused, and each entry is decoded in place.
            names[i] = Uri.decode(names[i]);
        }
        return names;
    }

    private int[] listIds() {
        String[] names = folder.list();
        int count = 0;
        int[] ids = new int[names == null ? 0 : names.length];
        for (int i = 0; i < ids.length; i++) {
            try {
                // Files whose names are not integers are skipped without taking a slot, so count
                // can stay below the array length.
                ids[count] = Integer.parseInt(names[i]);
                count++;
            } catch (NumberFormatException e) {
                // not a record file
            }
        }
        ids = Arrays.copyOf(ids, count);
        // list() gives no order, so the ids are sorted: "10", "2" and "x" give [2, 10].
        Arrays.sort(ids);
        return ids;
    }

    private void checkOpen() throws RecordStoreNotOpenException {
        if (!open) {
            throw new RecordStoreNotOpenException(folder.getName());
        }
    }

    private File getRecordFile(int id) throws StoreException {
        checkOpen();
        // Every record method goes through here, so a closed store throws before touching the
        // folder.
        return new File(folder, String.valueOf(id));
    }

    private void writeRecord(File file, byte[] data, int offset, int length) throws StoreException {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // FileOutputStream replaces any earlier content of the file, so setRecord
                // overwrites the whole record.
                out.write(data, offset, length);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new StoreException(e.toString());
        }
    }

    public synchronized int addRecord(byte[] data, int offset, int length) throws StoreException {
        int id = nextId;
        writeRecord(getRecordFile(id), data, offset, length);
        // The counter moves only after a successful write, so a failed add uses no id.
        nextId++;
        return id;
    }

    public synchronized void setRecord(int id, byte[] data, int offset, int length) throws StoreException {
        File file = getRecordFile(id);
        if (!file.isFile()) {
            throw new StoreException("no record " + id);
        }
        writeRecord(file, data, offset, length);
    }

    public synchronized byte[] getRecord(int id) throws StoreException {
        File file = getRecordFile(id);
        // For a missing file the length is 0 and opening it throws, which becomes "no record".
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    // Reading stops early at end of file; any unread bytes stay zero.
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new StoreException("no record " + id);
        }
        return data;
    }

    public synchronized void deleteRecord(int id) throws StoreException {
        // delete returns false when the file is not there, which reports an unknown id.
        if (!getRecordFile(id).delete()) {
            throw new StoreException("no record " + id);
        }
    }

    /**
     * Filter and comparator are ignored: the records come by ascending id.
     */
    public synchronized RecordEnumeration enumerateRecords(Object filter, Object comparator, boolean keepUpdated)
            throws StoreException {
        checkOpen();
        // The ids are listed once here, so records added or deleted later do not show in this
        // enumeration.
        return new RecordEnumeration(listIds());
    }

    public synchronized void closeRecordStore() {
        // Only the flag changes; opening the same name again gives a fresh open instance.
        open = false;
    }

}
