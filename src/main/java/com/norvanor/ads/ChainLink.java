/*
 * Satisfied when this link's primary is available or any later link in the chain is satisfied.
 */
package com.norvanor.ads;

import com.norvanor.net.error.Availability;

public final class ChainLink {
    private Availability primary;
    private ChainLink next;

    public final boolean isSatisfied() {
        return this.primary.isAvailable() || (this.next != null && this.next.isSatisfied());
    }
}
