/*
 * Lists tracker environments, each with a string value and a flag marking internal environments.
 */
package com.norvanor.adapters.trackers;

public enum TrackerEnvironment {
  _str("str", true),
  staging("staging", true),
  integration("integration", true),
  beta("beta", false),
  prod("production", false),
  unknown("", false);

  public final boolean internal;
  public final String value;

  TrackerEnvironment(String value, boolean internal) {
    this.value = value;
    this.internal = internal;
  }

  /**
   * Matches the constant name, not the value, so "prod" maps to prod but "production" maps to
   * unknown. An unknown name prints a stack trace and falls back to unknown, while a null name
   * throws NullPointerException.
   */
  public static TrackerEnvironment fromName(String environment) {
    TrackerEnvironment environmentEnum;

    try {
      environmentEnum = TrackerEnvironment.valueOf(environment);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      environmentEnum = TrackerEnvironment.unknown;
    }

    return environmentEnum;
  }
}
