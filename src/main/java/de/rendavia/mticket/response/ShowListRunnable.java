/*
 * Runnable that, when run, passes its stored context and list to TicketLibraryApi.syncTickets with
 * the flag true.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import java.util.List;

final class ShowListRunnable implements Runnable {
  final Context context;
  final List items;

  ShowListRunnable(Context context, List items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public void run() {
    TicketLibraryApi.syncTickets(context, items, true);
  }
}
