package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

import java.util.Stack;

/**
 * Places next on the tab's stack according to mode. Throws IllegalArgumentException for a dialog
 * holder, a null next, a current with no stack, a current missing from the stack, or an unknown
 * mode.
 */
public class StackPushTask implements Runnable {

    final TalnolorBaseApp app;
    final String tag;
    final BaseScreenFragment current;
    final BaseScreenFragment next;
    final int mode;

    public StackPushTask(TalnolorBaseApp app, String tag, BaseScreenFragment current, BaseScreenFragment next, int mode) {
        this.app = app;
        this.tag = tag;
        this.current = current;
        this.next = next;
        this.mode = mode;
    }

    @Override
    public void run() {
        String survivorTag = tag;
        BaseScreenFragment survivorCurrent = current;

        // dialog must not be pushed
        try {
            // The cast succeeds for an AbstractDialogHolder, so only then is the throw reached;
            // other types end in the catch.
            AbstractDialogHolder screen = (AbstractDialogHolder) next;
            throw new IllegalArgumentException("next is dialog");
        } catch (ClassCastException e) {
            // ignore
        }

        if (next == null) {
            throw new IllegalArgumentException("added next with null");
        }

        if (survivorTag == null) {
            survivorTag = TalnolorBaseApp.getCurrentTab(app);
        }

        // if for maintab no stack existing, create one
        if (!TalnolorBaseApp.getStacks(app).containsKey(survivorTag)) {

            // A new stack holds only next, so a non-null current cannot be on it.
            if (survivorCurrent != null) {
                throw new IllegalArgumentException("current set with empty stack");
            }

            Stack<BaseScreenFragment> stack = new Stack<>();
            stack.push(next);
            TalnolorBaseApp.getStacks(app).put(survivorTag, stack);
        } else {

            // Retrieve stack, if next already on stack, pop back to next.
            Stack<BaseScreenFragment> stack = TalnolorBaseApp.getStacks(app).get(survivorTag);

            boolean nextOnStack = false;

            // Mode 12 skips the pop-back search and clears the stack further down.
            if (stack.contains(next) && mode != 12) {
                // with a current other than next, next only counts if it lies below current
                if (current != null && (next != current || !stack.contains(current))) {
                    // Scans from the bottom and stops at current, so next counts only below
                    // current. If current is absent, the whole stack is scanned.
                    for (int i = 0; i < stack.size() && stack.get(i) != current; ) {
                        if (stack.get(i) == next) {
                            nextOnStack = true;
                        }

                        i++;
                    }
                } else {
                    nextOnStack = true;
                }
            }

            // pop to next
            if (nextOnStack) {

                // Pops down to next and keeps next on top.
                while (stack.peek() != next) {
                    stack.pop();
                }
                TalnolorBaseApp.addTransitionFlag(app, 2);
            }

            // or check if current is on stack at all.
            // if not the case throw exception
            else if (!nextOnStack && current != null && !stack.contains(current)) {
                // -> current is not found in stack

                // if next is a dialog just display this one without crash
                if (!next.getShowsDialog()) {
                    String curClassName = null ;
                    String nextClassName = null;

                    if(current != null)
                    {
                        curClassName  = current.getClass().getCanonicalName();
                    }

                    if(next != null)
                    {
                        nextClassName = next.getClass().getCanonicalName();
                    }
                    throw new IllegalArgumentException("current not found on stack:" + curClassName + ", next:" + nextClassName);
                } else {
                    app.queuePage(next);
                }
            } else {

                // With no current, the top of the stack is taken as the survivor.
                if (current == null && !stack.empty()) {
                    survivorCurrent = stack.peek();
                }

                switch (mode) {

                // Mode 7 keeps survivorCurrent and everything below it, and adds flag 4 once for
                // each popped screen.
                case 7:

                    TalnolorBaseApp.addTransitionFlag(app, 1);

                    // remove everything above survivorCurrent
                    while (!stack.empty() && stack.peek() != survivorCurrent) {
                        stack.pop();
                        TalnolorBaseApp.addTransitionFlag(app, 4);
                    }
                    break;

                // Mode 9 pops survivorCurrent as well. If it is not found, the stack ends up
                // empty.
                case 9:

                    // items are removed up to and including survivorCurrent
                    while (!stack.empty() && stack.pop() != survivorCurrent) {
                        // keep pop on
                    }
                    TalnolorBaseApp.addTransitionFlag(app, 4);

                    break;

                case 12:

                    // only next remains on the stack
                    stack.clear();
                    TalnolorBaseApp.addTransitionFlag(app, 4);
                    break;

                default:
                    throw new IllegalArgumentException("no such mode supported: " + mode);
                }

                // Every supported mode ends by pushing next; unknown modes have already thrown.
                stack.push(next);
            }
        }
    }
}
