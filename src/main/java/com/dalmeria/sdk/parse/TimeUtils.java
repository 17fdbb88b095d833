/*
 * Converts hh:mm:ss style strings to milliseconds and holds patterns for such times and for
 * percentages from 0% to 100%.
 */
package com.dalmeria.sdk.parse;

import java.util.regex.Pattern;

public abstract class TimeUtils {

  public static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(.\\d{3})?");
  public static final Pattern PERCENT_PATTERN = Pattern.compile("((\\d{1,2})|(100))%");

  /**
   * Needs exactly three colon-separated parts; hours and minutes parse as ints and seconds as a
   * float, so "01:02:03.5" gives 3600000 + 120000 + 3500 = 3723500. Null, a wrong part count or an
   * unparsable part returns -1.
   */
  public static int parseTimeToMillis(String timeString) {
    if (timeString == null) {
      return -1;
    }

    String[] times = timeString.split(":");
    if (times.length != 3) {
      return -1;
    }

    int result;
    try {
      result = 3600_000 * Integer.parseInt(times[0]) +
          60_000 * Integer.parseInt(times[1]) +
          (int) (1000 * Float.parseFloat(times[2]));
    } catch (NumberFormatException e) {
      return -1;
    }

    return result;
  }
}
