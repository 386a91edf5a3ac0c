/*
 * Builds toasts centered on screen from a custom inflated layout whose text view shows the
 * message. The resource-id overload resolves the string and then delegates to the text overload.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;

public class QixxitToast extends Toast
{
  public static Toast createToast(Context context, int stringResId, int duration)
  {
    return createToast(context, context.getResources().getString(stringResId), duration);
  }

  public static Toast createToast(Context context, CharSequence text, int duration)
  {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View toastView = inflater.inflate(R.layout.haf_qixxittoast, null);
    
    TextView textView = toastView.findViewById(R.id.toast_text);
    textView.setText(text);

    // The factories return plain Toast objects, not instances of this class.
    Toast toast = new Toast(context);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setView(toastView);
    toast.setDuration(duration);

    return toast;
  }

  protected QixxitToast()
  {
    super(null);
  }
}
