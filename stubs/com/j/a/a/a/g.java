// Stand-in for a payment provider's device-data kit (no registry serves it): the call that readies a new request; nothing to ready here.
package com.j.a.a.a;

public final class g {
    public static void a() {
    }
}
