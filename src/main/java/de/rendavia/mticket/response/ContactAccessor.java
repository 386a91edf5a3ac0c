package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for different implementation of accessing the system data 
 * of the contact app on different versions of the OS.
 * 
 */
public abstract class ContactAccessor
{
    private static ContactAccessor instance;

    /**
     * Singleton
     * 
     * @return an instance for the version the app is running on
     */
    public static ContactAccessor getInstance()
    {
        if (instance == null)
        {
            Class<? extends ContactAccessor> cls = null;
            String name = null;

            // Below SDK level 5 the older implementation is chosen. Loading it by name keeps
            // either class from being referenced directly here.
            if (TalnolorUtils.getSdkVersion() < 5)
            {
                name = "de.talnolor.android.ContactAccessorOldApi";
            }
            else
            {
                name = "de.talnolor.android.ContactAccessorNewApi";
            }

            try
            {
                // asSubclass rejects a class that does not extend ContactAccessor. newInstance
                // needs an accessible no-argument constructor.
                cls = Class.forName(name).asSubclass(ContactAccessor.class);
                instance = cls.newInstance();
            }
            catch (Exception exc)
            {
                // Any load failure surfaces as IllegalStateException. The instance stays null, so
                // the next call tries again.
                throw new IllegalStateException(exc);
            }
        }

        return instance;
    }

    /**
     * Loads all the names of the address book
     * 
     * @param context the context to work in
     * @return the entries of the address book
     */
    public abstract ArrayList<HashMap<String, Object>> loadContacts(Context context);

    /**
     * Loads the photo of one contact
     * 
     * @param context the context to work in
     * @param id the id of the contact
     * @return the loaded photo
     */
    public abstract Bitmap loadPhoto(Context context, String id);
}
