package de.rendavia.mticket.response;

/**
 * An entry of a SlotTable, which knows its own position (1 to 5).
 */
class Slot {

    private final int index;

    Slot(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
