/*
 * Routes the menu commands of a screen. Both constructors build a MainMenu for the donor fragment.
 * The three-argument constructor also adds an unlabelled OK item; choosing it runs the onAccept
 * hook and then pushes the callback fragment through the app. Every other command goes to the
 * MainMenu.
 */
package de.rendavia.mticket.response;

public class CommandController implements ActionListener {
  protected ActionItem okButton;

  private BaseScreenFragment callback;

  MainMenu handler;
  private TalnolorContext context;

  public CommandController(TalnolorContext context, BaseScreenFragment donor) {
    this.context = context;
    handler = new MainMenu(context);
    handler.buildMenu(donor);
  }

  public CommandController(TalnolorContext context, BaseScreenFragment donor, BaseScreenFragment callback) {
    this(context, donor);

    this.callback = callback;
    okButton = new ActionItem("", ActionItem.ACTION_MOVE, 1);
    donor.addMenuItem(okButton);
  }

  protected void onAccept() {

  }

  @Override
  public void onAction(ActionItem command, BaseScreenFragment source) {
    if (command == okButton) {
      onAccept();
      // This needs a context with a UI, because AppContextProvider.getApp throws.
      context.getApp().pushPageOnCurrentStack(callback, callback, 9);
    } else {
      handler.handleCommand(command);
    }
  }

}
