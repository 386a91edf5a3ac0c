package de.rendavia.mticket.response;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.Vector;

/**
 * Rows with a label and an icon-only toggle. Each item's checked state is kept in its ToggleItem,
 * and the views only mirror it.
 */
public class ToggleListAdapter extends ArrayAdapter<ToggleItem> {
  private Context context;

  public ToggleListAdapter(Context context, ToggleItem[] source) {
    super(context, R.layout.haf_dialog_map_elements, source);
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.haf_dialog_map_elements, parent, false);

    HafTextView text = (HafTextView) rowView.findViewById(R.id.dialog_row_text);
    text.setText(this.getItem(position).getText());
    // The label's selected state mirrors the checked state.
    text.setSelected(this.getItem(position).isChecked());
    ToggleButton check = (ToggleButton) rowView.findViewById(R.id.dialog_row_toggle);
    // remove the text completely
    check.setText(null);
    // The on and off texts are cleared as well, or the toggle would show them whenever its state
    // changes.
    check.setTextOn(null);
    check.setTextOff(null);
    check.setChecked(this.getItem(position).isChecked());
    check.setButtonDrawable(this.getItem(position).getIcon());
    return rowView;
  }

  /**
   * toggle state of item with given index and update its view accordingly
   * 
   * @param position  index of item in ToggleListAdapter
   * @param view      view associated with item
   */
  public void toggleItem(int position, View view) {
    ToggleItem item = this.getItem(position);
    item.setChecked(!item.isChecked());
    // The view must be a row from getView: a RelativeLayout with the label at child 0 and the
    // toggle at child 1.
    ToggleButton checkToggle = (ToggleButton) ((RelativeLayout) view).getChildAt(1);
    checkToggle.setChecked(item.isChecked());
    HafTextView checkText = (HafTextView) ((RelativeLayout) view).getChildAt(0);
    checkText.setSelected(item.isChecked());
  }

  /**
   * get boolean array of checked states of all contained items
   *
   * @return  boolean array of checked states
   */
  public boolean[] getCheckedStates() {
    // One entry per item, in adapter order. An empty adapter gives an empty array.
    boolean[] res = new boolean[getCount()];
    for (int i = 0; i < res.length; i++) {
      res[i] = getItem(i).isChecked();
    }
    return res;
  }

  /**
   * gets the values of all checked elements as a string vector
   */
  public Vector<String> getSelectedNames() {
    // Collects values, not display texts, in adapter order. The result is empty if nothing is
    // checked.
    Vector<String> result = new Vector<String>();
    for (int i = 0; i < getCount(); i++) {
      if (getItem(i).isChecked()) {
        result.add(getItem(i).getValue());
      }
    }
    return result;
  }

}
