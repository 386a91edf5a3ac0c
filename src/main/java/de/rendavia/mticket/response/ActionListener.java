package de.rendavia.mticket.response;

/**
 * Listener for actions on an {@link ActionItem}.
 */
public interface ActionListener {
    /**
     * Called when an action is triggered.
     *
     * @param item     The item that triggered the action.
     * @param fragment The fragment involved.
     */
    void onAction(ActionItem item, BaseScreenFragment fragment);
}
