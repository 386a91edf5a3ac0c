/*
 * Reacts to any action item by pushing the connection request screen onto the app's current page
 * stack.
 */
package de.rendavia.mticket.response;

class ActionHandler implements ActionListener {
    final LayoutPassListener owner;

    ActionHandler(LayoutPassListener obj) {
        this.owner = obj;
    }

    @Override
    public void onAction(ActionItem item, BaseScreenFragment screen) {
        owner.owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.owner, null, 9);
    }
}
