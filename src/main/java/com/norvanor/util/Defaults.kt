/*
 * Declares an empty class whose companion object has no members.
 */
package com.norvanor.util

class Defaults {

    companion object
}
