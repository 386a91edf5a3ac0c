package de.rendavia.mticket.response;

import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Matches strings and numbers that start with one of the filter values, ignoring case.
 */

final class CaseInsensitivePrefixFilter extends ValueFilter
{
  @Override
  protected boolean matches(Object value)
  {
    boolean result = false;

    // Numbers are matched through their toString form; for example, 125 matches the filter value
    // "12".
    boolean isstring = value instanceof String;
    boolean isnumber = value instanceof Number;

    if (isstring || isnumber)
    {
      String str = value.toString();

      // Pattern.quote keeps regex characters in a filter value literal. Non-string filter values
      // never match.
      for (Object val:values)
        if (val instanceof String && str.matches("(?i)" + Pattern.quote(((String)val).toString()) + ".*"))
        {
          result = true;
          break;
        }
    }

    return result;
  }
}
