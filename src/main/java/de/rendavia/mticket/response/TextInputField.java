/*
 * Implements one text input row on a response page whose behaviour depends on inputType: 3 builds
 * an autocomplete station field, 6 a compact station field that opens the station search on tap,
 * and any other value a plain edit text. Typed text is kept in text. For station fields, a chosen
 * non-meta location is kept in hintText while text is emptied, so getText and getValue return the
 * hint when nothing is typed. createView has to run before bind and onKey, which dereference
 * textView. Updates to an existing view are posted to the UI thread through the small Runnable
 * classes of this package, which reach this object's package-private fields directly.
 */
package de.rendavia.mticket.response;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.DelayedAutoCompleteTextView;
import de.talnolor.android.qixxit.R;

public class TextInputField extends PageItem implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener,
		LocationSearchListener, ActionListener, StationListener {
	/**
	 * Null until createView; the package's Runnables and StationItemClickListener use it directly.
	 */
	TextView textView = null;
	private ImageView moreButton = null;
	ImageView clearButton = null;
	private LinearLayout container = null;
	/**
	 * Last known typed text; getText refreshes it from the view.
	 */
	String text = "";
	private final String emptyValue = "";
	/**
	 * For station fields, the name of a chosen non-meta location, also shown as the view's hint.
	 */
	String hintText = "";
	private ColorStateList hintColors;
	private int inputType = 0;
	private int inputFlags = -1;
	/**
	 * Passed to the station search and the dropdown adapters; null until setFilterIds is called.
	 */
	private int filterIds[] = null;
	BaseScreenFragment listener;
	protected ActionItem backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
	protected ActionItem okCommand = new ActionItem(TalnolorTexts.getText("CMD_OK"), ActionItem.ACTION_OUTSIDE, 0);
	/**
	 * Sent to the screen's menu listener by the clear button; it is DELETE_COMMAND unless an
	 * inputDoneAction is given.
	 */
	ActionItem submitCommand;
	public static final ActionItem DELETE_COMMAND = new ActionItem("DELETE", ActionItem.ACTION_OUTSIDE, 6);
	private String searchKey = null;
	private String pendingText = null;
	private String title = null;
	private boolean showClearButton;
	private boolean useFullList;
	/**
	 * Registry modification time read when the dropdown adapter was last built; onFocusChange
	 * compares against it.
	 */
	private long focusTimestamp;

	public TextInputField(TalnolorContext c, String title, String hint, String value, int inputType, int inputFlags,
			BaseScreenFragment l) {
		this(c, title, hint, value, inputType, inputFlags, false, null, l);
	}

	public TextInputField(TalnolorContext c, String title, String hint, String value, int inputType, int inputFlags,
			boolean showClearButton, ActionItem inputDoneAction, BaseScreenFragment l) {
		super(c, title);
		this.title = title;
		setTag(hint);
		// Runs before inputType is assigned, so setValue(String) still sees inputType 0 and takes
		// its display-text branch even for station fields.
		setValue(value);
		this.inputType = inputType;
		this.inputFlags = inputFlags;
		listener = l;
		setStyle("TA_INPUT");
		layoutName = "default";
		this.showClearButton = showClearButton;
		submitCommand = inputDoneAction == null ? DELETE_COMMAND : inputDoneAction;
		// Type 3 and every type other than 4 and 5 use the TEXT image.
		String bitmap = "TEXT";
		if (inputType == 3) {
			bitmap = "TEXT";
		} else if (inputType == 4) {
			bitmap = "CALENDAR";
		} else if (inputType == 5) {
			bitmap = "TIME";
		}
		BitmapLoader img = null;
		BitmapLoader imgS = null;
		// A failed load leaves that image null, and setImages then receives null instead of an
		// array.
		try {
			img = new BitmapLoader(c, "haf_buttons", bitmap);
			imgS = new BitmapLoader(c, "haf_buttons_s", bitmap);
		} catch (Exception e) {
		}
		setImages(img == null ? null : new BitmapLoader[] { img },
				imgS == null ? null : new BitmapLoader[] { imgS }, new int[] { 0 });
	}

	/**
	 * Sets the text to the text field (and immediately to its parent textView)
	 * 
	 * @param value
	 *            the new text
	 */
	public void setValue(String value) {
		// Station types store the text and update a live view, leaving the hint untouched.
		if (inputType == 3 || inputType == 6) {
			text = value;
			if (textView != null) {
				context.getApp().runOnUiThread(new SetTextRunnable(this, value));
			}
		} else {
			text = value;
			setDisplayText(text);
		}
	}

	public String getText() {
		if (textView != null) {
			// Reading the view back means text typed since the last setValue wins.
			text = textView.getText().toString();
			if (text.equals("")) {
				// With no typed text, the view's hint becomes hintText, so a hint of Main Station
				// makes getText return Main Station.
				hintText = textView.getHint().toString();
			}
		}
		return text.equals("") ? hintText : text;
	}

	@Override
	public void showPicker(boolean background) {
		// Only station types open a search; other types ignore the call.
		if (inputType != 3 && inputType != 6) {
			return;
		}
		int searchType = 0;
		try {
			// searchType stays 0 when getHint() is not a number.
			searchType = Integer.parseInt(getHint());
		} catch (Exception e) {
		}
		StationSearchScreen sss = new StationSearchScreen(context, title, listener, this, searchType,
				StationRegistry.getStation(context, (String) getValue()), filterIds, true, useFullList);
		sss.setInitialLocation(searchKey, -1, -1);
		// The typed text seeds the search unless it only repeats the hint.
		if (textView != null && textView.getText().toString().length() > 0
				&& !textView.getText().toString().equals(textView.getHint().toString())) {
			sss.setSearchText(textView.getText().toString());
		}
		context.getApp().pushPageOnCurrentStack(sss, listener, 7);
	}

	@Override
	public void onStationChosen(LocationItem station, int searchType) {
		// A listener that handles stations receives the choice itself; otherwise the field stores
		// it and returns to the listener's page.
		if (listener instanceof StationListener) {
			((StationListener) listener).onStationChosen(station, searchType);
		} else {
			setValue(station);
			context.getApp().pushPageOnCurrentStack(listener, null, 9);
		}
	}

	@Override
	public void setValue(Object o) {
		// Cases: non-station types, and non-LocationItem values on station fields, go to PageItem,
		// with a LocationItem reduced to its name; a meta location becomes typed text; a non-meta
		// location becomes the hint with empty text; null on a station field clears both. Example:
		// a non-meta location named Central on a type 3 field leaves text empty and hintText
		// Central, so getValue returns Central.
		if (inputType != 3 && inputType != 6 || o != null) {
			if (inputType != 3 && inputType != 6 || !(o instanceof LocationItem)) {
				super.setValue(o instanceof LocationItem ? ((LocationItem) o).getName() : o);
			} else if (((LocationItem) o).isMeta()) {
				setValue(((LocationItem) o).getName());
			} else {
				hintText = ((LocationItem) o).getName();
				if (textView != null) {
					String hint = hintText;
					context.getApp().runOnUiThread(new SetHintRunnable(this, hint));
				}
				// The literal resolves to setValue(String), which empties text and the view's
				// text.
				setValue("");
				super.setValue(hintText);
			}
		} else {
			setValue("");
			clearHint();
		}
		// Refreshed from getValue, so a hint-only station keeps the clear button shown.
		if (clearButton != null) {
			context.getApp().runOnUiThread(new RefreshClearButtonRunnable(this));
		}
	}

	@Override
	public Object getValue() {
		// Returns a String, the typed text or else the hint, never the stored LocationItem;
		// callers cast it to String.
		return getText();
	}

	public void setFilterIds(int[] filterIds) {
		this.filterIds = filterIds;
	}

	public void clearHint() {
		hintText = "";
		if (textView != null) {
			context.getApp().runOnUiThread(new ResetHintRunnable(this));
		}
	}

	@Override
	protected void createView() {
		int visible = 0;
		container = new LinearLayout(context.getApp());
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (inputType == 3) {
			// The posted Runnable also attaches the dropdown adapter.
			context.getApp().runOnUiThread(new CreateAutoCompleteRunnable(this));
		} else if (inputType == 6) {
			textView = ViewFactory.createTextView(context.getApp(), hintText, null, true);
			textView.setHint(hintText);
			// The compact station field is not typed into: a tap opens the station search. Set with
			// the view, as a style change builds the row's views again without binding them.
			textView.setOnClickListener(v -> showPicker(false));
		} else {
			// Only inputType 2 and 65536 are passed through to the edit text; any other value
			// becomes 0.
			int type = inputType == 2 ? 2 : inputType == 65536 ? 65536 : 0;
			textView = ViewFactory.createEditText(context.getApp(), text, hintText, type, inputFlags);
		}
		hintColors = textView.getHintTextColors();
		// The clear button overlays the right edge of the text in a FrameLayout; gravity 16 is
		// CENTER_VERTICAL and 21 adds RIGHT.
		if (showClearButton) {
			FrameLayout layout = new FrameLayout(context.getApp());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = 16;
			layout.addView(textView, params);
			clearButton = new ImageView(context.getApp());
			clearButton.setId(viewId);
			clearButton.setImageResource(R.drawable.haf_icon_clear);
			FrameLayout.LayoutParams clearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			clearParams.gravity = 21;
			layout.addView(clearButton, clearParams);
			// GONE (8) when getValue is empty; because getValue falls back to the hint, a
			// hint-only station leaves it VISIBLE (0).
			clearButton.setVisibility(getValue() == null || ((String) getValue()).length() == 0 ? 8 : visible);
			container.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		} else {
			container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		}
		if (inputType == 3 || inputType == 6) {
			// The more button is added only when the row has no right icon; bind routes its clicks
			// to the screen.
			if (rightIcon == null) {
				moreButton = new ImageView(context.getApp());
				moreButton.setId(viewId);
				moreButton.setBackgroundResource(R.haf_drawable.TA_MORE);
				container.addView(moreButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
			}
			if (inputType == 6) {
				textView.setBackgroundResource(R.haf_drawable.TA_EDIT_SIMPLE);
			}
		}
		setView(container);
	}

	final void setupAdapter() {
		// Default history type, replaced by 1 or 2 for the abItem and anItem tags.
		int type = 7;
		// Recorded before building, so onFocusChange can tell whether the registry changed since.
		focusTimestamp = StationRegistry.getLastModified(false);
		// Three sources in priority order: online search when the config flag is on, the history
		// list when history is enabled, otherwise the registry's station names.
		if (context.getConfig().isEnabled("ONLINE_STATIONS_FOR_STATION_TEXTAREA")) {
			LocationSearchAdapter adapter = new LocationSearchAdapter(context.getApp(), filterIds);
			adapter.applyFilter(searchKey, -1, -1);
			adapter.setListener(this);
			AutoCompleteTextView autoComplete = (AutoCompleteTextView) this.textView;
			autoComplete.setAdapter(adapter);
			// these setters are looked up by reflection as older platforms lack them
			try {
				autoComplete.getClass().getDeclaredMethod("setDropDownVerticalOffset", int.class).invoke(autoComplete, 0);
			} catch (Exception e) {
			}
			// -1 is MATCH_PARENT; the dropdown height is set only on SDK level 7.
			if (TalnolorUtils.getSdkVersion() == 7) {
				try {
					autoComplete.getClass().getMethod("setDropDownHeight", int.class).invoke(autoComplete, -1);
				} catch (Exception e) {
				}
			}
		} else if (context.getConfig().isHistoryEnabled()) {
			if (getTag().equals("abItem")) {
				type = 1;
			} else if (getTag().equals("anItem")) {
				type = 2;
			}
			((AutoCompleteTextView) this.textView).setAdapter(new LocationAdapter(context.getApp(), type));
		} else {
			String[] names = StationRegistry.getStationNames(context, filterIds);
			// A null name list becomes an empty array, so the adapter always gets a list.
			String[] list = names == null ? new String[0] : names;
			((AutoCompleteTextView) this.textView)
					.setAdapter(new DropdownAdapter(context.getApp(), DropdownAdapter.toItems(list)));
		}
	}

	@Override
	public void bind(ResponsePage screen) {
		boolean enabled = true;
		super.bind(screen);
		// Registering here lets afterTextChanged, onTextChanged and onKey report edits to the
		// page.
		textView.addTextChangedListener(this);
		textView.setOnKeyListener(this);
		textView.setEnabled(!screen.isBusy());
		if (moreButton != null) {
			moreButton.setClickable(true);
			// Clicks and focus changes on the more button go to the screen itself, not to this
			// field.
			moreButton.setOnClickListener(screen);
			moreButton.setFocusable(true);
			moreButton.setOnFocusChangeListener(screen);
			moreButton.setEnabled(!screen.isBusy());
		}
		if (clearButton != null) {
			clearButton.setClickable(true);
			clearButton.setOnClickListener(new ClearButtonClickListener(this, screen));
			clearButton.setFocusable(true);
			clearButton.setOnFocusChangeListener(screen);
			// enabled is always true, so the clear button is enabled exactly when the screen is
			// not busy.
			clearButton.setEnabled(screen.isBusy() ? false : enabled);
		}
	}

	@Override
	public void onAction(ActionItem action, BaseScreenFragment screen) {
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Enter key-down is consumed so that only key-up acts on it.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			handled = true;
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			String s = this.textView.getText().toString();
			// Fires only when the text switches between empty and non-empty: text empty and view B
			// fires, but text B and view Be does not.
			if (!s.equals(text) && (s.length() == 0 || text.length() == 0) && listener != null
					&& listener.getMenuListener() != null) {
				text = s;
				listener.getMenuListener().onAction(CommandItems.VALUE_CHANGED, listener);
			}
			// StationItemClickListener calls onKey with a synthetic Enter key-up to reach this
			// branch.
			if (inputType == 3 && view == this.textView && keyCode == KeyEvent.KEYCODE_ENTER) {
				if (view instanceof AutoCompleteTextView) {
					((AutoCompleteTextView) view).performCompletion();
				}
				// move the focus to the next edit field below, or close the keyboard if there is none
				View next = this.textView;
				do {
					// 130 is FOCUS_DOWN; views that are not EditText are skipped, and an
					// AutoCompleteTextView counts as an EditText.
					next = next.focusSearch(130);
				} while (next != null && !(next instanceof EditText));
				if (next != null) {
					next.requestFocus();
				} else {
					InputMethodManager imm = (InputMethodManager) context.getApp().getSystemService("input_method");
					if (imm != null) {
						// Flag 2 is HIDE_NOT_ALWAYS.
						imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
					}
					if (view instanceof AutoCompleteTextView) {
						((AutoCompleteTextView) view).dismissDropDown();
					}
				}
				return true;
			}
		}
		return handled;
	}

	@Override
	public boolean isCompact() {
		return inputType == 6;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Unlike onKey, this fires VALUE_CHANGED on every text change, including text set by
		// setValue once bind has registered the watcher.
		if (listener != null && listener.getMenuListener() != null) {
			listener.getMenuListener().onAction(CommandItems.VALUE_CHANGED, listener);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		// Uses the typed characters rather than getValue, so emptying the text hides the button
		// even when a hint remains.
		if (clearButton != null) {
			context.getApp().runOnUiThread(new UpdateClearButtonRunnable(this, sequence));
		}
	}

	/**
	 * In landscape with the hardware keyboard hidden the soft keyboard would take over the whole
	 * screen; it is kept in place so that the suggestions stay visible.
	 */
	public void updateOrientation(int orientation, int hardKeyboardHidden) {
		// Does nothing before createView.
		if (textView != null) {
			int flag = android.view.inputmethod.EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			boolean keep = orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
					&& hardKeyboardHidden == android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES;
			// Landscape with the hard keyboard hidden ORs in IME_FLAG_NO_EXTRACT_UI; any other
			// combination masks it out, leaving the other options intact.
			textView.setImeOptions(keep ? textView.getImeOptions() | flag : textView.getImeOptions() & ~flag);
		}
	}

	public void setAutoCompleteDelay(int first, int second) {
		// Has no effect unless the view is a DelayedAutoCompleteTextView.
		if (textView instanceof DelayedAutoCompleteTextView) {
			((DelayedAutoCompleteTextView) textView).updateFilteringState(first, second);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Adapter built at time 100 and registry modified at 120 gives expired true, so gaining
		// focus rebuilds the adapter and stores 120.
		boolean expired = focusTimestamp < StationRegistry.getLastModified(false);
		if (view == textView && hasFocus && expired) {
			setupAdapter();
		}
	}

	@Override
	public void onSelectionChanged(int status) {
		// Status 2 marks the page busy and any other status clears it; listeners that are not a
		// ResponsePage are not told.
		if (listener instanceof ResponsePage) {
			((ResponsePage) listener).setBusy(status == 2);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onItemClicked(CharSequence query) {
	}

	@Override
	public void onResultsChanged() {
	}

}
