package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class ShareOptionsAdapter.
 */
class ShareOptionsAdapter extends BaseAdapter {

    /**
     * The owning share dialog.
     */
    final ShareDialog shareDialog;

    /**
     * The entries.
     */
    private Map<String, Drawable> entries;

    /**
     * The host.
     */
    private TalnolorContext host;

    /**
     * Instantiates a new share options adapter.
     *
     * @param shareDialog the owning share dialog
     * @param host        the host
     */
    public ShareOptionsAdapter(ShareDialog shareDialog, TalnolorContext host) {
        this.shareDialog = shareDialog;
        // LinkedHashMap keeps insertion order, so list positions follow the order of addOption
        // calls.
        entries = new LinkedHashMap<String, Drawable>();
        this.host = host;
    }

    /**
     * Adds the option.
     *
     * @param option the option
     * @param image  the image
     */
    public void addOption(String option, Drawable image) {
        // A duplicate label replaces the earlier icon and keeps its original position.
        entries.put(option, image);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return entries.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // This builds a key array on each call. A position outside 0..getCount()-1 throws.
        return entries.keySet().toArray()[position];
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) host.getApp().getLayoutInflater().inflate(R.layout.haf_share_adapter_layout, null);
        // The icon is looked up by the label, so the label and its icon always come from the same
        // entry.
        String labelText = entries.keySet().toArray()[position].toString();
        label.setText(labelText);
        Drawable image = entries.get(labelText);

        Resources res = this.host.getContext().getResources();

        // A null icon gives a plain text row with no padding.
        if (image != null) {
            // This is 5 dp in pixels: at density 2.0 it is 10 px, and at 1.5 it is 7 px after
            // truncation.
            label.setCompoundDrawablePadding((int) (5 * res.getDisplayMetrics().density));
            label.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
        }
        return label;
    }


}
