package de.rendavia.mticket.response;

/**
* Local listener that lets the command router handle every command and passes it on to the
* delegated listener, except the title command, which redraws the current screen.
*/
class CommandForwarder implements ActionListener {

    final ResponsePage outer;
    final ActionListener delegate;

    CommandForwarder(ResponsePage outer, ActionListener delegate) {
        this.outer = outer;
        this.delegate = delegate;
    }

    @Override
    public void onAction(ActionItem command, BaseScreenFragment source) {

        // The router handles every command, the title command included.
        outer.commandRouter.handleCommand(command);
        if (command.equals(outer.titleCommand)) {
            // This is here JUST to redraw the content again.
            outer.talnolorContext.getApp().pushPageOnCurrentStack(outer.talnolorContext.getApp().getTopPage(), null, 9);
        } else {
            // The delegate never receives the title command.
            delegate.onAction(command, source);
        }

    }

}
