/*
 * Holds up to five Slot objects by 1-based index, slot n in array cell n-1; every accessor
 * validates the index, so 0 or 6 throws IllegalArgumentException.
 */
package de.rendavia.mticket.response;

/**
 * Table for the slots. The fixed length is 5 slots.
 */
class SlotTable {
    private Slot[] slots;

    public SlotTable() {
        slots = new Slot[5];
    }

    private void checkIndex(int index) {
        if (index < 1 || index > 5) {
            throw new IllegalArgumentException("Index must be between 1 and 5 inclusive.");
        }
    }

    public Slot get(int index) {
        checkIndex(index);
        return this.slots[index-1];
    }

    public void clear(int index) {
        this.checkIndex(index);
        this.slots[index-1] = null;
    }

    public void set(Slot slot) {
        // Placement comes from the slot's own index, replacing any slot already there.
        this.checkIndex(slot.getIndex());
        this.slots[slot.getIndex()-1] = slot;
    }

    public boolean hasAny() {
        boolean found = false;
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean isEmpty(int index) {
        this.checkIndex(index);
        return this.slots[index-1] == null;
    }

    public Slot[] toArray() {
        // Shallow copy of length five: changes to it don't affect the table; empty cells are null.
        return slots.clone();
    }
}
