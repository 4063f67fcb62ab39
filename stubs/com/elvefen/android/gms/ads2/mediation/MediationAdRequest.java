// Stand-in for the Play services ads SDK's MediationAdRequest (no registry serves it): the request
// handed to a mediation adapter.
package com.elvefen.android.gms.ads2.mediation;

public interface MediationAdRequest {
}
