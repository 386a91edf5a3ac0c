package de.talnolor.test;

import de.rendavia.mticket.response.AppConfig;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.CloudSyncManager;
import de.rendavia.mticket.response.CloudTicketStore;
import de.rendavia.mticket.response.ConnectionCache;
import de.rendavia.mticket.response.LagePlanConfig;
import de.rendavia.mticket.response.LanguageSettings;
import de.rendavia.mticket.response.OnlineUrlConfig;
import de.rendavia.mticket.response.RecordStoreCache;

import java.lang.reflect.Field;

/** Robolectric keeps statics between tests: this forgets CloudAccount's state and the stores and caches held in memory, as a new process would. */
public final class CloudReset {

    private CloudReset() {
    }

    /** The next CloudAccount.initialize and RecordStoreCache.open start over, reading what is on disk. */
    public static void reset() throws Exception {
        set(CloudAccount.class, "initialized", false);
        set(CloudAccount.class, "profile", null);
        set(CloudAccount.class, "cachedProfile", null);
        set(RecordStoreCache.class, "cache", null);
        set(CloudTicketStore.class, "profileStore", null);
        set(CloudTicketStore.class, "ticketStore", null);
        set(CloudSyncManager.class, "instance", null);
        set(ConnectionCache.class, "instance", null);
        set(AppConfig.class, "instance", null);
        set(LagePlanConfig.class, "instance", null);
        set(OnlineUrlConfig.class, "instance", null);
        set(LanguageSettings.class, "instance", null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
