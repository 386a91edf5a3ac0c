/*
 * Runnable that, when run, gives the editor a new TicketProfileScreen built around that same
 * editor as its profile.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.ProfileEditor;

public class EditorInitTask
  implements Runnable
{
  final ProfileEditor editor;

  public EditorInitTask(ProfileEditor editor)
  {
    this.editor = editor;
  }

  @Override
  public void run()
  {
    this.editor.profile = new TicketProfileScreen(this.editor);
  }
}
