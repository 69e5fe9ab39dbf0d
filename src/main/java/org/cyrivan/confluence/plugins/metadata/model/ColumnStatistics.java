/*
 * Keeps a running total over a column's cell text and returns it typed as a duration, an integer
 * or a decimal.
 */
package org.cyrivan.confluence.plugins.metadata.model;

import org.cyrivan.confluence.utils.Duration;
import org.cyrivan.confluence.utils.MathUtils;

public class ColumnStatistics {

  private boolean isDuration;
  private boolean isInteger = true;
  private double total = 0.0;

  public ColumnStatistics() {
  }

  /**
   * Unparseable text is skipped; a Duration sets the duration flag for good, and a Double clears
   * the integer flag for good.
   */
  public void recordValue(String value) {
    Number number = MathUtils.parseNumber(value);
    if (number != null) {
      total += number.doubleValue();
      if (number instanceof Duration) {
        isDuration = true;
      } else if (number instanceof Double) {
        isInteger = false;
      }
    }
  }

  public boolean isInteger() {
    return isInteger;
  }

  public boolean isDuration() {
    return isDuration;
  }

  /**
   * Duration takes precedence over integer; for example, if the values parse as 1 and 2.5 (a
   * Double), the total is the double 3.5.
   */
  public Number getTotal() {
    if (isDuration()) {
      return new Duration((long)total);
    } else if (isInteger()) {
      return (int)total;
    } else {
      return total;
    }
  }
}
