package de.rendavia.mticket.response;

/**
 * Commands that input fields send to their screen's action listener.
 */
final class CommandItems {
    /**
     * Sent when a text field changes between empty and filled.
     */
    static final ActionItem VALUE_CHANGED = new ActionItem("VALUE_CHANGED", ActionItem.ACTION_MOVE, 0);

    private CommandItems() {
    }
}
