/*
 * Labels the 1461 items of a wheel covering four years of days as "weekday, day. month", counting
 * from 1 January of a base year that is rounded down to a multiple of four. The weekday is
 * computed by arithmetic on a year derived from the index, and the December and January flags
 * shift that year by four.
 */
package de.rendavia.mticket.response;

import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;

public class CalendarWheelAdapter extends WheelAdapterBase {
  private Calendar calendar = Calendar.getInstance();

  private String[] weekdayNames;
  private String[] monthNames;
  private int baseYear;
  private boolean decemberAdjust;
  private boolean januaryAdjust;

  @Override
  public CharSequence getItemText(int index) {
    calendar.set(Calendar.YEAR, baseYear);
    calendar.set(Calendar.MONTH, 0);
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.add(Calendar.DAY_OF_MONTH, index);

    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int monthIndex = calendar.get(Calendar.MONTH);
    int month = monthIndex + 1;
    // Indexes 0 to 365 fall in the base year, which is taken as 366 days long; each later year
    // takes 365. For example, index 800 gives 1 + (800 - 366) / 365 = 2, so the year is base + 2.
    int year = baseYear + (index < 366 ? 0 : (1 + ((index - 366) / 365)));

    if (decemberAdjust && monthIndex == 11) {
      year -= 4;
    }
    if (januaryAdjust && monthIndex == 0) {
      year += 4;
    }

    // January and February count as months 13 and 14 of the previous year
    if (monthIndex < 2) {
      month += 12;
      year -= 1;
    }

    // day of week, 0 = Sunday
    int sum = month * 2 + day;
    sum = (month * 3 + 3) / 5 + sum + year + year / 4 - year / 100;
    // For 1 January 2024 this gives month 13, year 2023 and sum 27, then 8 + 27 + 2023 + 505 - 20
    // = 2543, and (5 + 2543 + 1) % 7 = 1, which is Monday.
    int weekday = (year / 400 + sum + 1) % 7;
    return weekdayNames[weekday] + ", " + day + ". " + monthNames[monthIndex];
  }

  @Override
  public int getItemsCount() {
    return (365 + (365 + (365 + 366)));
  }

  public void setBaseYear(int baseYear) {
    // For example, 2026 becomes 2024, which matches the 366-day first year that getItemText
    // assumes.
    baseYear /= 4;
    this.baseYear = baseYear * 4;
  }

  public int getBaseYear() {
    return baseYear;
  }

  public void setDecemberAdjust() {
    decemberAdjust = true;
  }

  public void setJanuaryAdjust() {
    januaryAdjust = true;
  }

  public void resetAdjustments() {
    januaryAdjust = false;
    decemberAdjust = false;
  }

  @Override
  protected void configureTextView(TextView view) {
    super.configureTextView(view);
    view.setGravity(Gravity.RIGHT);
  }

}
