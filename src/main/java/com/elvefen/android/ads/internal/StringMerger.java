package com.elvefen.android.ads.internal;

import android.text.TextUtils;

/**
 * Resolves two string values to a single string.
 */
@KeepAnnotation
public abstract class StringMerger {
  /**
   * Merger which takes the second value of two provided values.
   */
  @KeepAnnotation
  public static final StringMerger LAST_WINS = new StringMerger() {
    @Override
    public final String merge(String firstValue, String secondValue) {
      // The first value is ignored, even when the second value is null.
      return secondValue;
    }
  };
  /**
   * Merger which takes the first non-null value.
   */
  @KeepAnnotation
  public static final StringMerger FIRST_NON_NULL = new StringMerger() {
    @Override
    public final String merge(String firstValue, String secondValue) {
      // Only null falls through to the second value; an empty first value is kept.
      return firstValue == null ? secondValue : firstValue;
    }
  };
  /**
   * Merger which joins two comma-separated strings.
   */
  @KeepAnnotation
  public static final StringMerger COMMA_JOIN = new StringMerger() {
    // Strips leading and trailing commas and leaves inner ones; null and empty input come back
    // unchanged. Example: ",,a,b," becomes "a,b".
    private String trimCommas(String value) {
      if (!TextUtils.isEmpty(value)) {

        // Find the first non-comma character from the start and end.
        int length = value.length();
        int start = 0;
        while (start < value.length() && value.charAt(start) == ',') {
          start++;
        }

        int end = length;
        while (end > start && value.charAt(end - 1) == ',') {
          end--;
        }

        // If nothing changed return the original string here.
        if (start == 0 && end == value.length()) {
          // Returns the same instance when there are no edge commas to strip.
          return value;
        }

        return value.substring(start, end);
      } else {
        return value;
      }
    }

    @Override
    public final String merge(String firstValue, String secondValue) {
      // Both sides are trimmed first, so the join never produces doubled or edge commas. If one
      // side is empty after trimming, the other is returned as is, and that may be null.
      firstValue = trimCommas(firstValue);
      secondValue = trimCommas(secondValue);
      if (TextUtils.isEmpty(firstValue)) {
        return secondValue;
      } else {
        if (TextUtils.isEmpty(secondValue)) {
          return firstValue;
        } else {
          // Example: "a,b" and "c" give "a,b,c". The capacity is both lengths plus one for the
          // separator.
          return new StringBuilder(
              String.valueOf(firstValue).length() + 1 + String.valueOf(secondValue).length())
                  .append(firstValue).append(",").append(secondValue).toString();
        }
      }
    }
  };

  /**
   * Merges two string values into one.
   */
  public abstract String merge(String firstValue, String secondValue);
}
