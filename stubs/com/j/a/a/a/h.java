// Stand-in for a payment provider's device-data kit (no registry serves it): the environment it is set up for.
package com.j.a.a.a;

public enum h {
    UNKNOWN
}
