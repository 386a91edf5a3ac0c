/*
 * Makes an image button that, once a number picker is attached, ends that picker's hold-down
 * repeat when the press ends. A touch or trackball event with ACTION_UP or ACTION_CANCEL, or
 * releasing the DPAD center or Enter key, calls stopRepeating. stopRepeating uses the button's own
 * view id to choose which picker flag to clear. setNumberPicker must be called before any of these
 * events arrive, because stopRepeating calls the picker directly.
 */
package de.talnolor.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import de.talnolor.android.qixxit.R;

/**
 * ImageButton used by the NumberPicker
 */
public class HafNumberPickerButton extends ImageButton {

    private HafNumberPicker picker;


    public HafNumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HafNumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HafNumberPickerButton(Context context) {
        super(context);
    }

    public void setNumberPicker(HafNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The repeat is stopped first, and then the event still goes to the normal ImageButton
        // handling, so clicks and long clicks keep working.
        handleTouch(event);
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        handleTouch(event);
        return super.onTrackballEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            stopRepeating();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            stopRepeating();
        }
    }

    private void stopRepeating() {
        // The view id decides the direction. A button whose id is neither increment nor decrement
        // does nothing here.
        if (R.id.increment == getId()) {
            this.picker.stopIncrementing();
        } else if (R.id.decrement == getId()) {
            this.picker.stopDecrementing();
        }
    }

}
