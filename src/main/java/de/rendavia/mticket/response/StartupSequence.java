/*
 * Runs the startup steps by walking TreeNode steps from a node up through its parents. Each node's
 * index chooses the step: open a stack and go on, show a dialog and wait for an answer, or show a
 * hint that closes the app. A null node or any other index marks startup done and handles the
 * pending intent.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

public class StartupSequence implements Runnable {

    final TalnolorBaseApp app;

    private StartupSequence(TalnolorBaseApp app) {
        this.app = app;
    }

    public StartupSequence(TalnolorBaseApp app, AccessMarker marker) {
        this(app);
    }

    @Override
    public void run() {

        // This default root has index 0, so with the startup check disabled dispatch goes straight
        // to finishLoad.
        TreeNode tree = new TreeNode(null, null, 0);

        if (!TalnolorBaseApp.isStartupCheckDisabled(app)) {
            tree = app.getNavigationModel();
        }

        dispatch(tree);
    }

    final void dispatch(TreeNode node) {

        if (node == null) {
            finishLoad();
        } else {
            switch (node.getIndex()) {

            // Index 1 opens the stack the node names and continues with the parent at once.
            case 1:

                String run = node.getText();
                app.openStack(run);
                dispatch(node.getParent());
                break;

            case 2:

                // StepCallback calls dispatch with this node's parent, so the walk pauses until
                // the dialog completes.
                MessageDialog dialog = new MessageDialog(app, node.getLabel(),
                        node.getText(), new StepCallback(this, node),
                        0);

                app.pushDialog(dialog);

                break;

            case 3:

                // explain and finish
                MessageDialog hint = new MessageDialog(app, node.getLabel(),
                        node.getText(), new BackCallback(app),
                        0);
                app.pushDialog(hint);
                break;

            default:

                finishLoad();
                break;
            }
        }
    }

    private void finishLoad() {
        TalnolorBaseApp.setStartupDone(app, true);

        // The launch or new intent is handled here, and cleared once it has been handled.
        if (app.handleIntent()) {
            app.setIntent(null);
        }
    }
}
