/*
 * Holds the targeting values for one mediation ad request behind the MediationAdRequest interface.
 * The constructor takes all seven values at once and stores them in final fields, and each getter
 * returns its field unchanged, so the instance only reports what it was built with.
 */
package com.elvefen.android.ads.internal;

import android.location.Location;

import com.elvefen.android.gms.ads2.mediation.MediationAdRequest;

import java.util.Date;
import java.util.Set;

@KeepAnnotation
public final class MediationAdRequestImpl implements MediationAdRequest {
    private final Date birthday;
    private final int gender;
    private final Set<String> keywords;
    private final Location location;
    private final boolean testing;
    private final int taggedForChildDirectedTreatment;
    private final boolean designedForFamilies;

    public MediationAdRequestImpl(Date birthday, int gender, Set<String> keywords, Location location, boolean testing, int taggedForChildDirectedTreatment, boolean designedForFamilies) {
        this.birthday = birthday;
        this.gender = gender;
        // The set is stored by reference, not copied, so getKeywords returns the caller's own set
        // and later changes to it show through.
        this.keywords = keywords;
        this.location = location;
        this.testing = testing;
        this.taggedForChildDirectedTreatment = taggedForChildDirectedTreatment;
        this.designedForFamilies = designedForFamilies;
    }

    public final Date getBirthday() {
        return this.birthday;
    }

    public final int getGender() {
        return this.gender;
    }

    public final Set<String> getKeywords() {
        return this.keywords;
    }

    public final Location getLocation() {
        return this.location;
    }

    public final int getTaggedForChildDirectedTreatment() {
        return this.taggedForChildDirectedTreatment;
    }

    public final boolean isTesting() {
        return this.testing;
    }

    public final boolean isDesignedForFamilies() {
        return this.designedForFamilies;
    }
}
