/*
 * Static hub for tracking work. The submit methods wrap their arguments in task objects and hand
 * them to executors from Config: event tasks go to the event executor, and the timed event and
 * batch tasks go to the task executor. It also holds a FullscreenHandler listener and a FlagItem
 * callback, each read and written under its own lock object. lowerCaseKeys prepares property maps
 * by lowering their keys.
 */
package de.rendavia.mticket.response;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class Tracker {

    public static final Integer version = 750183;

    private static FullscreenHandler listener = null;

    private static final Object listenerLock = new Object();

    private static int minLevel = -1;
    private static int maxLevel = -1;

    private static FlagItem callback = null;

    private static final Object callbackLock = new Object();

    /**
     * Copies the map with all keys in lower case; null for a null or empty map.
     */
    protected static HashMap<String, Object> lowerCaseKeys(Map<String, Object> source) {
        HashMap<String, Object> l_props = null;
        HashMap<String, Object> l_res = null;
        Set<Map.Entry<String, Object>> props_set = null;

        if (source != null && source.size() > 0) {
            l_props = new HashMap<String, Object>(source.size());

            props_set = source.entrySet();
            for (Map.Entry<String, Object> prop : props_set) {
                // Keys that differ only in case collide and the entry iterated last wins, e.g.
                // "Name" and "NAME" leave one "name" entry; toLowerCase uses the default locale.
                l_props.put(prop.getKey().toLowerCase(), prop.getValue());
            }

            l_res = l_props;
        }

        return l_res;
    }

    protected static void submitPending() {
        Config.getEventExecutor().execute(new CallbackQueueWaiter());
    }

    protected static void submitEvent(Map<String, Object> pageObj, Map<String, Object> eventObj) {
        // TrackingTask takes the event map first and the page map second, the reverse of this
        // method's parameters.
        Config.getEventExecutor().execute(new TrackingTask(eventObj, pageObj));
    }

    protected static void submitTimedEvent(Map<String, Object> pageObj, Map<String, Object>
            eventObj, Map<String, Object> userInfoObj) {
        Config.getTaskExecutor().execute(new InAppMessageTask(pageObj, eventObj, userInfoObj));
    }

    protected static void setListener(FullscreenHandler paramFullScreenHandlerInterface) {
        // listener and callback each have their own lock, so setting one never waits on the other.
        synchronized (listenerLock) {
            listener = paramFullScreenHandlerInterface;
        }
    }

    public static FullscreenHandler getListener() {
        synchronized (listenerLock) {
            return listener;
        }
    }

    protected static void submitBatch() {
        Config.getTaskExecutor().execute(new ClearFlagsTask());
    }

    public static int getMinLevel() {
        return minLevel;
    }

    public static int getMaxLevel() {
        return maxLevel;
    }

    protected static FlagItem getCallback() {
        FlagItem result = null;

        synchronized (callbackLock) {
            result = callback;
        }

        return result;
    }

    protected static void setCallback(FlagItem _callback) {
        synchronized (callbackLock) {
            callback = _callback;
        }
    }



}
