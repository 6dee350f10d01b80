/*
 * Text helpers: one normalizes a numeric string by stripping redundant zeros, and two shorten text
 * to fit a pixel width, measured with a temporary GC.
 */
package com.miremex.components;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class StringUtils {
  public static final String ELLIPSIS = "..."; //$NON-NLS-1$

  /**
   * Returns null when Double.valueOf rejects the trimmed text; otherwise "007.500e05" loses its
   * leading zeros to "7.500e05", splits off the exponent "e05", drops fraction zeros to "7.5" and
   * returns "7.5e05".
   */
  public static String getNormalizeDoubleValue(String text) {
    String result = text.trim();
    try {
      Double.valueOf(result);
    } catch (NumberFormatException e) {
      return null;
    }
    // remove all heading 0s
    while (result.startsWith("0")) {
      result = result.substring(1, result.length());
    }
    // remove trailing zeros of the fraction; the exponent keeps its zeros
    String exponent = result.replaceFirst("^[^eE]*", "");
    result = result.substring(0, result.length() - exponent.length());
    boolean doRemoveTrailingZeros = result.contains(",") || result.contains(".");
    if (doRemoveTrailingZeros) {
      while (result.endsWith("0")) {
        result = result.substring(0, result.length() - 1);
      }
      // last symbol after removing trailing zeros (if needed) can be , or .
      if (result.endsWith(",") || result.endsWith(".")) {
        result = result.substring(0, result.length() - 1);
      }
    }
    // A zero value such as "0.0" ends up empty here and becomes "0".
    if (result.length() == 0) {
      result = "0";
    }
    return result + exponent;
  }

  /**
   * Replaces characters in the middle with ELLIPSIS until the width is below width minus 5,
   * starting from a cut sized by the overflow ratio: 40 chars measuring 200px against w=100 give
   * delta=round(0.95*40*0.5)=19, from=20-9=11 and to=30. Each loop step widens the gap by one on
   * both sides; the text is returned unchanged if no cut fits.
   */
  public static String shortenText2(final String t, final int width) {
    if (t == null) {
      return null;
    }
    // Disposed on every return path below.
    GC gc = new GC(Display.getDefault());
    final int w = width - 5;
    String text = t;
    int l = gc.textExtent(text).x;
    if (l < w) {
      gc.dispose();
      return text;
    }
    int n = text.length();
    int delta = Math.round(0.95f * n * (1 - ((float) w) / l));

    int l2 = n / 2;
    int from = l2 - delta / 2;
    int to = l2 + (delta / 2) + 1;

    for (; from >= 0 && to < n; from--, to++) {
      String t1 = text.substring(0, from);
      String t2 = text.substring(to, n);
      String nt = t1 + ELLIPSIS + t2;

      l = gc.textExtent(nt).x;
      if (l < w) {
        gc.dispose();
        return nt;
      }
    }
    gc.dispose();
    return text;
  }

  /**
   * Cuts from the end instead, estimating the fitting length from the width of 'a': w=100 with 7px
   * per 'a' gives cw=14, so the first 11 characters are kept, followed by ELLIPSIS.
   */
  public static String shortenText(String t, int w) {
    GC gc = new GC(Display.getCurrent());
    String text = t;
    if (gc.textExtent(text).x > w) {
      int cw = w / gc.getCharWidth('a');
      int shortenTo = cw - 3;
      if (shortenTo > text.length()) {
        shortenTo = text.length();
      }
      if (shortenTo < 0) {
        shortenTo = 0;
      }
      text = t.substring(0, shortenTo) + ELLIPSIS;
    }
    gc.dispose();
    return text;
  }
}
