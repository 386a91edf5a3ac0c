/*
 * Holds a tag, a list of strings, a level, a name and a version code so they can travel through a
 * Parcel. Writing is delegated to SafeParcelCreator.write, and the CREATOR is a SafeParcelCreator.
 */
package de.rendavia.mticket.response;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ParcelableStringList implements SafeParcelable
{
    private final int version;
    
    private final String tag;
    
	/**
	 * Filled only by the constructor. getItemsCopy hands out copies, so this list itself is never
	 * returned.
	 */
	private final List<String> items = new ArrayList<String>();
    
    private final int level;
    

    public static final SafeParcelCreator CREATOR = new SafeParcelCreator();

    private final String name;


    /*package*/ ParcelableStringList(final int versionCode, final String tag, final List<String> items, final int level, final String actionId)
    {
        this.version = versionCode;
        this.tag = tag;
        // addAll copies the entries, so later changes to the caller's list are not seen here. A
        // null list throws NullPointerException.
        this.items.addAll(items);
        this.level = level;
        this.name = actionId;
    }

    public ParcelableStringList(final String tag, final Collection<String> items, final int level, final String actionId)
    {
      // The public constructor always uses version code 3. The ArrayList copy turns any Collection
      // into the List the package constructor takes.
      this(3, tag, new ArrayList<>(items), level, actionId);
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        SafeParcelCreator.write(this, out, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getLevel()
    {
        return this.level;
    }

    public String getName()
    {
        return this.name;
    }

    public List<String> getItemsCopy()
    {
        return new ArrayList<String>(this.items);
    }

    public int getVersion()
    {
        return this.version;
    }

    public String getTag()
    {
        return this.tag;
    }

}
