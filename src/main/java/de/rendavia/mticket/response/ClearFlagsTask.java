/*
 * Resets the flagged mark on each FlagItem in the Messaging list, and does nothing when that list
 * is null or empty.
 */
package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.Iterator;

final class ClearFlagsTask implements Runnable {
    @Override
    public final void run() {
        ArrayList items = Messaging.getInstance().getFlagItems();
        if (items != null && items.size() > 0) {
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                ((FlagItem) iterator.next()).flagged = false;
            }
        }

    }
}
