package com.appharbr.sdk.configuration;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

import p.haeg.mediation.RewardedAdDisplayListener;

/**
 * What the app sets the SDK to do: the ad formats it verifies, how many seconds a fullscreen ad may
 * stay up (0: no limit) and on which networks (none listed: all), and who hears of rewarded ads
 * shown.
 */
public class AHSdkConfiguration {
    public List<AdFormat> adFormats = new ArrayList<>();
    public long limitDuration;
    public List<AdSdk> limitDurationAdNetworks = new ArrayList<>();
    public RewardedAdDisplayListener rewardedListener;

    public List<AdFormat> getAdFormats() {
        return adFormats;
    }

    public long getLimitDuration() {
        return limitDuration;
    }

    public List<AdSdk> getLimitDurationAdNetworks() {
        return limitDurationAdNetworks;
    }
}
