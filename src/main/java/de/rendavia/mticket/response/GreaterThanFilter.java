/*
 * Matches when the value, converted to a double, exceeds any Number in values: with 10 and 20, 15
 * matches.
 */
package de.rendavia.mticket.response;

final class GreaterThanFilter extends ValueFilter {

  @Override
  protected boolean matches(Object value) {
    Double converted = toDouble(value);
    if (converted != null) {
      for (Object item : values) {
        if (item instanceof Number && converted > ((Number)item).doubleValue()) {
          return true;
        }
      }
    }
    return false;
  }
}
