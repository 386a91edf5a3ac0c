/*
 * Resumes a StartupSequence after a dialog step: for any choice, dispatch continues at the step's
 * parent.
 */
package de.rendavia.mticket.response;

class StepCallback implements IntCompleteListener {

    final StartupSequence owner;
    final TreeNode step;

    StepCallback(StartupSequence owner, TreeNode step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void onComplete(int choice) {
        owner.dispatch(step.getParent());
    }

}
