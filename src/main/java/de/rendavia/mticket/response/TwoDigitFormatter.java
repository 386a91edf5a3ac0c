package de.rendavia.mticket.response;

import java.util.Formatter;

/**
 * Formats ints with at least two digits, reusing one {@link Formatter}.
 */
public final class TwoDigitFormatter implements IntFormatter {
  /**
   * Buffer, formatter and args are shared across calls, so calls must not overlap.
   */
  final StringBuilder buffer = new StringBuilder();
  final Formatter formatter = new Formatter(this.buffer);
  final Object[] args = new Object[1];

  /**
   * Creates a String representation of the given int that contains at least two
   * digits. In case the int is < 10, a leading zero will be prepended.
   *
   * @param intValue value to be formatted
   */
  public String format(int intValue) {
    this.args[0] = intValue;
    // Cleared first so only this value is returned, e.g. 7 gives "07" and 123 stays "123".
    this.buffer.delete(0, this.buffer.length());
    this.formatter.format("%02d", this.args);

    return this.formatter.toString();
  }
}
