/*
 * Declares an empty subclass that inherits everything from c_2.
 */
package com.startapp.android.publish.ads.a;

public class a_2 extends c_2 {
}
