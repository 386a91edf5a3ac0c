/*
 * Hosts an eco indicator made of a horizontal scroll view, a close control and an open control
 * whose label has a subscripted character. A GestureDetector with EcoFlingListener sees every
 * touch before the children do, and can take the gesture from them. applyVisibility shows or hides
 * the scroll view and the close control together, leaving the open control as it is.
 */
package de.talnolor.framework;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.SubscriptSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.rendavia.mticket.response.EcoTouchBlocker;
import de.rendavia.mticket.response.EcoCloseClickListener;
import de.rendavia.mticket.response.EcoToggleClickListener;
import de.rendavia.mticket.response.EcoFlingListener;
import de.talnolor.android.ObservableHorizontalScrollView;
import de.talnolor.android.qixxit.R;

public class QixxitEcoIndicator extends FrameLayout {

    private ObservableHorizontalScrollView scrollView;
    private View closeView;
    private View openView;
    private GestureDetector gestureDetector;

    public QixxitEcoIndicator(Context context) {
        // Delegates to the attribute constructor with no attributes.
        this(context, null);
    }

    public QixxitEcoIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.haf_eco_indicator, this);

        gestureDetector = new GestureDetector(context, new EcoFlingListener(this, null));

        scrollView = (ObservableHorizontalScrollView) findViewById(R.id.haf_eco_scroll);
        scrollView.setOnTouchListener(new EcoTouchBlocker(this));

        closeView = findViewById(R.id.haf_eco_close);
        closeView.setOnClickListener(new EcoCloseClickListener(QixxitEcoIndicator.this));

        openView = findViewById(R.id.haf_eco_open);
        openView.setOnClickListener(new EcoToggleClickListener(this));

        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.haf_eco_co2));
        // Subscripts only the character at index 2. The string needs at least three characters, or
        // setSpan throws.
        builder.setSpan(new SubscriptSpan(), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) openView).setText(builder);
    }

    public ObservableHorizontalScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the rest of the gesture away from the children, so the scroll view
        // stops receiving those events.
        return gestureDetector.onTouchEvent(ev);
    }

    public void applyVisibility(int visibility) {
        scrollView.setVisibility(visibility);
        closeView.setVisibility(visibility);
    }
}
