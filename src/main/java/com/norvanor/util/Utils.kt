/*
 * Declares an empty class with no members or behavior.
 */
package com.norvanor.util

class Utils
