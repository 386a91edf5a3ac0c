/*
 * Serves as the InvocationHandler of a SpinnerAdapter proxy, so a HafDefaultTextSpinner can show a
 * prompt row at a negative position. The constructor looks up SpinnerAdapter.getView once, and
 * invoke compares each call with that method. A getView call with a negative position goes to
 * createPromptView, which inflates a text item styled with the spinner's error and correct flags,
 * its hint colour and its prompt text. Every other call goes to the wrapped adapter.
 */
package de.rendavia.mticket.response;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafDefaultTextSpinner;
import de.talnolor.framework.HafTextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler for a {@link SpinnerAdapter} proxy. Calls of getView with a
 * negative position create a prompt view; all other calls are forwarded to the
 * wrapped adapter.
 */
public class SpinnerViewHandler implements InvocationHandler {
  final HafDefaultTextSpinner spinner;
  protected SpinnerAdapter adapter;
  protected Method getViewMethod;

  public SpinnerViewHandler(HafDefaultTextSpinner spinner, SpinnerAdapter adapter) {
    this.spinner = spinner;
    this.adapter = adapter;

    try {
      this.getViewMethod = SpinnerAdapter.class.getMethod("getView", new Class[]{
          Integer.TYPE, View.class, ViewGroup.class});
    } catch (Exception e) {
      // A failed lookup becomes an unchecked exception, so construction fails at once.
      throw new RuntimeException(e);
    }
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    try {
      return method.equals(this.getViewMethod) && (Integer) args[0] < 0
          ? createPromptView((Integer) args[0], (View) args[1], (ViewGroup) args[2])
          : method.invoke(this.adapter, args);
    } catch (InvocationTargetException e) {
      // Unwraps the adapter's own exception, so callers of the proxy see it rather than the
      // reflection wrapper.
      throw e.getTargetException();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  protected View createPromptView(int position, View convertView, ViewGroup parent) {
    View view;
    if (position < 0) {
      HafTextView labelView = (HafTextView) LayoutInflater.from(
          this.spinner.getContext()).inflate(
          R.layout.haf_simple_spinner_item, parent, false);
      view = labelView;
      // Copies the spinner's error and correct state so the prompt matches its validation look.
      labelView.setError(HafDefaultTextSpinner.isError(this.spinner));
      labelView.setCorrect(HafDefaultTextSpinner.isCorrect(this.spinner));
      labelView.setTextColor(this.spinner.getContext().getResources()
          .getColorStateList(R.color.haf_spinner_text_hint));
      labelView.setText(this.spinner.getPrompt());
    } else {
      view = this.adapter.getView(position, convertView, parent);
    }

    return view;
  }
}
