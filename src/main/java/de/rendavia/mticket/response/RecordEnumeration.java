package de.rendavia.mticket.response;

/**
 * Walks the record ids a store held when the enumeration was made, in ascending order.
 */
public class RecordEnumeration {

    private int[] ids;
    private int next;

    RecordEnumeration(int[] ids) {
        this.ids = ids;
    }

    public boolean hasNextElement() {
        return ids != null && next < ids.length;
    }

    public int nextRecordId() throws StoreException {
        if (!hasNextElement()) {
            throw new StoreException("no more records");
        }
        return ids[next++];
    }

    public void destroy() {
        ids = null;
    }

}
