/*
 * Feeds the sort dialog's list. Each row shows a sort option's headline and hint, read by position
 * from two string arrays, and a radio button that mirrors the list's checked item. Option 3 is
 * disabled unless the user is logged in, and its hint is hidden while they are logged in.
 * getSortKey uses the owner's sort mode as an index into the same headline array, so sort modes
 * and row positions share one numbering.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafRadioButton;
import de.talnolor.framework.HafTextView;

/**
 * Adapter for the list in the sorting dialog.
 */
class SortOptionAdapter extends ArrayAdapter<String> {
    final ConnectionOverviewScreen owner;

    /**
     * Headlines of sort options.
     */
    private String[] sortKeys;

    /**
     * Explanation for sort options.
     */
    private String[] sortHints;

    /**
     * The list this adapter is attached to.
     */
    private ListView listView;

    /**
     * Constructor.
     */
    public SortOptionAdapter(ConnectionOverviewScreen owner, Context activity) {
        // The headline array supplies both the adapter's items and sortKeys, so the row count
        // equals the number of headlines. The hint array needs at least as many entries as there
        // are headlines.
        super(activity, R.layout.haf_sort_list_element, activity.getResources().getStringArray(R.array.haf_connection_sort_keys));
        this.owner = owner;
        sortKeys = activity.getResources().getStringArray(R.array.haf_connection_sort_keys);
        sortHints = activity.getResources().getStringArray(R.array.haf_connection_sort_hints);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is cast and kept as the list view so its checked position can be read. This
        // requires the adapter to be attached only to a ListView.
        listView = (ListView) parent;
        // A recycled row is reused when one is passed in; a new row is inflated only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) owner.talnolorContext.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.haf_sort_list_element, parent, false);
        }

        ((HafTextView) convertView.findViewById(R.id.haf_sort_entry_header)).setText(sortKeys[position]);

        // hint
        String subtext = sortHints[position];
        ((HafTextView) convertView.findViewById(R.id.haf_sort_entry_hint)).setText(subtext);
        // A null or empty hint, or option 3 while logged in, hides the hint line. Every other row
        // sets the hint visible explicitly, because a recycled row may still have it hidden.
        if (subtext == null || subtext.isEmpty() || (position == 3 && CloudAccount.isLoggedIn())) {
            convertView.findViewById(R.id.haf_sort_entry_hint).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.haf_sort_entry_hint).setVisibility(View.VISIBLE);
        }
        // select
        if (listView != null && listView.getCheckedItemPosition() == position) {
            ((HafRadioButton) convertView.findViewById(R.id.haf_sort_entry_radio)).setChecked(true);
        } else {
            ((HafRadioButton) convertView.findViewById(R.id.haf_sort_entry_radio)).setChecked(false);
        }

        return convertView;
    }

    /**
     * Headline of the owner's sort mode.
     */
    String getSortKey() {
        // The owner's sort mode is used directly as an index, so it must lie within the headline
        // array.
        return sortKeys[owner.sortMode];
    }

    @Override
    public boolean isEnabled(int position) {
        // Matches the hint rule in getView: option 3 can only be picked when logged in, and every
        // other row is always enabled.
        if (position == 3 && !CloudAccount.isLoggedIn()) {
            return false;
        } else {
            return true;
        }
    }
}
