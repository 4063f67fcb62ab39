package com.norvanor.adapters.trackers;

public enum Environment2 {
  _str("str", true),
  staging("staging", true),
  integration("integration", true),
  beta("beta", false),
  prod("production", false),
  unknown("", false);

  public final boolean internal;
  public final String value;

  Environment2(String value, boolean internal) {
    this.value = value;
    this.internal = internal;
  }

  /**
   * Matches constant names, not values. "prod" gives prod, while "production" logs a stack trace
   * and gives unknown.
   */
  public static Environment2 fromName(String environment) {
    Environment2 environmentEnum;

    try {
      environmentEnum = Environment2.valueOf(environment);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      environmentEnum = Environment2.unknown;
    }

    return environmentEnum;
  }
}
