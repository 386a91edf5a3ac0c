/*
 * Mirrors a map of transport-type selections onto two inflated button layouts, an expanded one and
 * a minimized one, each with its own map from button tag to button. The selection map is shared
 * state. applyButtonStates writes it onto the buttons and tints selected image buttons with a
 * color from the haf_productcolors_sub properties, while saveSelection reads the buttons back into
 * it. getViewWithBackground and updateView hand this work to one-shot layout listeners so that it
 * runs after layout.
 */
package de.rendavia.mticket.response;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class TransportFilterView {
	/**
	 * Hex color strings, looked up by selection key.
	 */
	private Hashtable productColors;
	/**
	 * Held by reference, so saveSelection writes straight into the caller's map.
	 */
	private Map<String, Boolean> selection;
	private TalnolorContext context;
	private View minimizedView;
	private Map<String, View> minimizedButtons;
	private View expandedView;
	private Map<String, View> expandedButtons;
	
	public TransportFilterView(TalnolorContext context, Map<String, Boolean> selection) {
		this.context = context;
		this.selection = selection;
		
		expandedView = context.getApp().getLayoutInflater().inflate(R.layout.haf_transport_filter, null);
		expandedButtons = new HashMap<String, View>();
		bindButtons(expandedButtons, expandedView);
		
		minimizedView = context.getApp().getLayoutInflater().inflate(R.layout.haf_transport_filter_minimized, null);
		minimizedButtons = new HashMap<String, View>();
		bindButtons(minimizedButtons, minimizedView);
		
		productColors = TalnolorTexts.loadProperties(context, "haf_productcolors_sub");
	}
	
	/**
	 * Keys each button by its view tag, so the layout tags must match the selection keys; a
	 * missing id makes getTag throw, and of two equal tags only the later button is kept.
	 */
	private void bindButtons(Map<String, View> buttons, View view) {
		View v = view.findViewById(R.id.haf_filter_car);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_bike);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_walk);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_bus);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_regio);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_train);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_tram);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_fernbus);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_flug);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_carsharing);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_callbike);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_taxi);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_return_car);
		buttons.put((String) v.getTag(), v);
		v = view.findViewById(R.id.haf_filter_carpooling);
		buttons.put((String) v.getTag(), v);
	}
	
	public View getView(boolean full) {
		return getViewWithBackground(full, true);
	}
	
	public View getViewWithBackground(boolean full, boolean background) {
		View v;
		Map<String, View> buttons;
		if (full) {
			v = expandedView;
			buttons = expandedButtons; 
		} else {
			v = minimizedView;
			buttons = minimizedButtons; 
		}
		
		// The background drawable is cleared on the shared view instance, and a later call with
		// background true does not put it back.
		if (!background) {
			v.setBackgroundDrawable(null);
		}
		
		// Die Zustände der Buttons erst nach dem Layouten anwenden.
		ViewTreeObserver observer = v.getViewTreeObserver();
		// Each call registers a new listener, which removes itself after its first layout pass.
		observer.addOnGlobalLayoutListener(new FilterApplyLayoutListener(this, v, buttons, full, background));
		
		return v;
	}
	
	public void updateView(boolean full) {
		View v;
		Map<String, View> buttons;
		if (full) {
			v = expandedView;
			buttons = expandedButtons; 
		} else {
			v = minimizedView;
			buttons = minimizedButtons; 
		}
		
		// Solange die View nicht gezeigt wird, erst nach dem Layouten anwenden.
		if (!v.isShown() && v.getVisibility() != View.VISIBLE) {
			ViewTreeObserver observer = v.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new FilterInvalidateLayoutListener(this, v, buttons, full));
		} else {
			applyButtonStates(buttons, full, true);
			// postInvalidate queues the redraw through the view's message loop, so it also works
			// off the UI thread.
			v.postInvalidate();
		}
	}
	
	public void saveSelection(boolean full) {
		Map<String, View> buttons;
		if (full) {
			buttons = expandedButtons; 
		} else {
			buttons = minimizedButtons; 
		}
		
		// Walks the selection keys, not the buttons: a button without a key is never read, and a
		// key without a button keeps its value because instanceof is false for null.
		Iterator<Entry<String, Boolean>> it = selection.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Boolean> entry = it.next();
			
			if (buttons.get(entry.getKey()) instanceof ToggleButton) {
				selection.put(entry.getKey(), ((ToggleButton) buttons.get(entry.getKey())).isChecked());
			}
			else if (buttons.get(entry.getKey()) instanceof ImageButton) {
				selection.put(entry.getKey(), ((ImageButton) buttons.get(entry.getKey())).isSelected());
			}
		}
	}
	
	/**
	 * Only expanded buttons get the listener, and each is cast to ToggleButton, so an ImageButton
	 * there throws ClassCastException.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		Iterator<View> it = expandedButtons.values().iterator();
		while (it.hasNext()) {
			View view = it.next();
			((ToggleButton) view).setOnCheckedChangeListener(onCheckedChangeListener);
		}
	}

	public Map<String, Boolean> getSelection() {
		return selection;
	}

	/**
	 * Replaces the shared map and refreshes only the minimized view; the expanded view picks up
	 * the new values the next time it is fetched or updated.
	 */
	public void setSelection(Map<String, Boolean> selection) {
		this.selection = selection;
		
		updateView(false);
	}
	
	/**
	 * Pushes each selection entry onto its button: ToggleButtons are checked, and ImageButtons are
	 * selected and tinted. Each true entry, and with background false each false entry too, needs
	 * a product color, otherwise toString is called on null and throws.
	 */
	final void applyButtonStates(Map<String, ? extends View> buttons, boolean full, boolean background) {
		Iterator<Entry<String, Boolean>> it = selection.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Boolean> entry = it.next();
			
			if (buttons.get(entry.getKey()) instanceof ToggleButton) {
				((ToggleButton) buttons.get(entry.getKey())).setChecked(entry.getValue());
			}
			else if (buttons.get(entry.getKey()) instanceof ImageButton) {
				((ImageButton) buttons.get(entry.getKey())).setSelected(entry.getValue());
			}
			
			// Das Button wird selektiert.
			if (entry.getValue()) {
				// For example, "ff0000" parses to 0xff0000 and the OR sets full alpha, giving
				// 0xffff0000, which SRC_IN paints over the icon's opaque pixels; an eight-digit
				// value above 7fffffff makes parseInt throw.
				int color = Integer.parseInt(productColors.get(entry.getKey()).toString(), 16);
				color = 0xff000000 | color;
				PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
				if (buttons.get(entry.getKey()) instanceof ImageButton) {
					ImageButton button = (ImageButton) buttons.get(entry.getKey());
					button.setColorFilter(filter);
					button.getDrawable().invalidateSelf();
				}
			// Das Button wird Deselektiert.
			} else {
				if (buttons.get(entry.getKey()) instanceof ImageButton) {
					ImageButton button = (ImageButton) buttons.get(entry.getKey());

					// Mit Hintergrund kein Filter, sonst die Produktfarbe ohne Deckkraft.
					if (background) {
						button.setColorFilter(null);
					} else {
						int color = Integer.parseInt(productColors.get(entry.getKey()).toString(), 16);
						// ORing with zero leaves the parsed value unchanged, so a six-digit
						// "ff0000" yields 0x00ff0000 with alpha 0.
						color = 0x00000000 | color;
						PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
						button.setColorFilter(filter);
					}

					button.getDrawable().invalidateSelf();
				}
			}
		}
	}
}
