/*
 * Shows the first stored in-app message whose conditions match a tracked event. No messages are
 * fetched when Config reports disabled. Events whose pev2 value equals the in-app message marker
 * are skipped.
 */
package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class InAppMessageTask implements Runnable {
    final Map data;
    final Map vars;
    final Map extras;

    InAppMessageTask(Map data, Map vars, Map extras) {
        this.data = data;
        this.vars = vars;
        this.extras = extras;
    }

    @Override
    public void run() {
        ArrayList<FlagItem> messages = null;
        if (!Config.isDisabled()) {
            messages = Messaging.getInstance().getMessages();
        }
        if (messages != null && messages.size() > 0) {
            // Events sent by an in-app message itself do not trigger messages
            if (data == null || !data.containsKey("pev2") || !data.get("pev2").toString().equals("ADBINTERNAL:In-App Message")) {
                // The keys of vars and data are lower-cased before matching, while extras is
                // passed on unchanged.
                HashMap<String, Object> lvars = Tracker.lowerCaseKeys(vars);
                HashMap<String, Object> ldata = Tracker.lowerCaseKeys(data);
                Iterator<FlagItem> flagsIter = messages.iterator();
                while (flagsIter.hasNext()) {
                    FlagItem message = flagsIter.next();
                    if (message.matches(ldata, lvars, extras)) {
                        message.show();
                        // At most one message is shown per event.
                        return;
                    }
                }
            }
        }
    }
}
