/*
 * Three-valued answer type with YES, NO and MAYBE constants.
 */
package com.norvanor.util;

public enum TriState {
    YES,
    NO,
    MAYBE
}
