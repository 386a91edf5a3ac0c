/*
 * A LinearLayout that shows the data of a DataAdapter, with optional horizontal dividers between
 * items. Its divider settings come from styled XML attributes or setters, and its orientation
 * comes from the standard Android orientation attribute. Setting an adapter swaps the registered
 * AdapterObserver and posts an UpdateRunnable to the main looper. The observer and the runnable
 * reach this view's private state only through the static access methods.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.rendavia.mticket.response.AdapterObserver;
import de.rendavia.mticket.response.DataAdapter;
import de.rendavia.mticket.response.ListRowClickListener;
import de.rendavia.mticket.response.UpdateRunnable;
import de.talnolor.android.R.styleable;
import de.talnolor.android.qixxit.R;

public class CustomListView extends LinearLayout {

    private int dividerPadding;
    private boolean addDividers;
    private boolean dividerAtEnd;
    private int dividerPaddingEnd;
    private boolean isReady = false;
    private DataAdapter adapter = null;
    private ListRowClickListener itemClickListener = null;
    private AdapterObserver adapterObserver = null;

    // Accessors used by the observer and update runnable classes
    public static int accessDividerPadding(CustomListView view) {
        return view.dividerPadding;
    }

    public static View accessCreateDividerView(CustomListView view) {
        return view.createDividerView();
    }

    public static DataAdapter accessAdapter(CustomListView view) {
        return view.adapter;
    }

    public static ListRowClickListener accessItemClickListener(CustomListView view) {
        return view.itemClickListener;
    }

    public static void accessScheduleUpdate(CustomListView view) {
        view.scheduleUpdate();
    }

    public static boolean accessDividerAtEnd(CustomListView view) {
        return view.dividerAtEnd;
    }

    public static int accessDividerPaddingEnd(CustomListView view) {
        return view.dividerPaddingEnd;
    }

    public static boolean accessIsReady(CustomListView view) {
        return view.isReady;
    }

    public static boolean accessAddDividers(CustomListView view) {
        return view.addDividers;
    }

    public CustomListView(Context context) {
        super(context);
        init(null);
    }


    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }




    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }




    private void init(AttributeSet attrs) {
        readStyleAttributes(attrs);
        // Defaults to filling the parent in both directions, with children placed at the top and
        // centred horizontally.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }


    private void readStyleAttributes(AttributeSet attrs) {


        // Indices 0 to 2 are positions in the CustomListView styleable array. With the
        // one-argument constructor attrs is null, so the values fall back to false, false and 0.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
                attrs, styleable.CustomListView, 0, 0);
        try {
            addDividers = attributes.getBoolean(0, false);
            dividerAtEnd = attributes.getBoolean(1, false);
            dividerPadding = attributes.getDimensionPixelSize(2, 0);
            // The end padding is always reset to 0 here and is never read from attributes.
            dividerPaddingEnd = 0;
        } finally {
            // Recycling in finally returns the array even if a read throws.
            attributes.recycle();
        }

        TypedArray orientationAttributes = getContext().getTheme().obtainStyledAttributes(
                attrs, new int[] { android.R.attr.orientation }, 0, 0);
        // read the orientation
        try {
            // If the orientation attribute is absent, the view is vertical.
            setOrientation(orientationAttributes.getInt(0, VERTICAL));
        } finally {
            orientationAttributes.recycle();
        }
    }




    public void setAdapter(DataAdapter adapter) {
        // Unregistering first stops the previous adapter from notifying this view once it is
        // replaced.
        if (this.adapter != null && adapterObserver != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
        this.adapter = adapter;

        // A null adapter leaves no observer registered, but an update is still scheduled.
        if (adapter != null) {
            adapterObserver = new AdapterObserver(this);
            adapter.registerDataSetObserver(adapterObserver);
        }

        scheduleUpdate();

    }






    /**
     * Each call posts a separate runnable on a new main-looper Handler. The update therefore runs
     * later on the main thread, even when requested from another thread.
     */
    private void scheduleUpdate() {
        new Handler(Looper.getMainLooper())
                .post(new UpdateRunnable(this));
    }



    private View createDividerView() {
        // Passing this with attachToRoot false gives the divider LinearLayout params without
        // adding it as a child.
        return LayoutInflater.from(getContext()).inflate(
                R.layout.haf_divider_horiz, this, false);
    }

    public final void setOnItemClickListener(ListRowClickListener itemClickListener) {
        // No update is scheduled here, because the listener is read through
        // accessItemClickListener.
        this.itemClickListener = itemClickListener;
    }

    public final void setAddDividers(boolean addDividers) {
        this.addDividers = addDividers;
        // Rescheduling makes the changed divider setting take effect.
        scheduleUpdate();
    }


}
