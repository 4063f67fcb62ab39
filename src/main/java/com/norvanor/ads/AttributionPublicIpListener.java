package com.norvanor.ads;

import com.norvanor.util.StringUtils;

// Passes the received public IP to the registration task and starts it.
public final class AttributionPublicIpListener extends AdsModel.PublicIpListener {
    final AdsModel adsModel;

    public AttributionPublicIpListener(AdsModel adsModel) {
        adsModel.super();
        this.adsModel = adsModel;
    }

    @Override
    public final void onComplete(String ip) {
        super.onComplete(ip);
        if (!StringUtils.isEmpty(ip)) {
            adsModel.registrationTask.ipAddress = ip;
        }
        adsModel.registrationTask.execute();
    }
}
