/*
 * Maps a rewarded-ad request's mediation to an AdUnitType, stores that type in the params and
 * hands creation to AdValidator. For many mediations, AdValidator.checkAdRequest first checks the
 * request, with a message naming the listener or instance that integration needs. Others are
 * mapped without a check. A mediation with no case throws AdSetupException.
 */
package p.haeg.mediation;

public class RewardedAdFactory {

    /**
     * Any mediation without a case here, including future ones, reaches the default branch and
     * throws.
     */
    public static AdLifecycle createRewardedAd(MediationParams params) throws AdSetupException {
        AdUnitType type;
        switch (params.getMediation()) {
            case ADMOB:
                AdValidator.checkAdRequest(params, "AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                type = AdUnitType.ADMOB_REWARDED_AD;
                break;
            // ADMOST, APPODEAL, AUTOMATTIC, CUSTOM, INMOBI, MESON, XMEDIATOR, MINTEGRAL and PREBID
            // are mapped with no request check.
            case ADMOST:
                type = AdUnitType.ADMOST_REWARDED;
                break;
            case APPODEAL:
                type = AdUnitType.APPDEAL_REWARDED;
                break;
            case AUTOMATTIC:
                type = AdUnitType.AUTOMATTIC_REWARDED;
                break;
            case CUSTOM:
                type = AdUnitType.CUSTOM_REWARDED;
                break;
            // MAX and APPLOVIN share one check and one unit type.
            case MAX:
            case APPLOVIN:
                AdValidator.checkAdRequest(params, "AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                type = AdUnitType.MAX_REWARDED_AD;
                break;
            case FACEBOOK:
                AdValidator.checkAdRequest(params, "Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                type = AdUnitType.FACEBOOK_REWARDED_AD;
                break;
            case FYBER:
                AdValidator.checkAdRequest(params, "Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                type = AdUnitType.FYBER_REWARDED_AD;
                break;
            case GAM:
                AdValidator.checkAdRequest(params, "GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                type = AdUnitType.GAM_REWARDED_AD;
                break;
            case IRONSOURCE:
                AdValidator.checkAdRequest(params, "IronSource Rewarded Ad Integration must have 'RewardedVideoListener' listener");
                type = AdUnitType.IRONSOURCE_REWARDED;
                break;
            case INMOBI:
                type = AdUnitType.INMOBI_REWARDED;
                break;
            case MESON:
                type = AdUnitType.MESON_REWARDED;
                break;
            case XMEDIATOR:
                type = AdUnitType.XMEDIATOR_REWARDED;
                break;
            case MINTEGRAL:
                type = AdUnitType.MINTEGRAL_REWARDED;
                break;
            case PREBID:
                type = AdUnitType.PREBID_REWARDED;
                break;
            case UNITY:
                AdValidator.checkAdRequest(params, "Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                type = AdUnitType.UNITY_REWARDED_AD;
                break;
            case VUNGLE:
                AdValidator.checkAdRequest(params, "Vungle Rewarded Video Ad Integration must have [com.vungle.ads.BaseAdListener]");
                type = AdUnitType.VUNGLE_REWARDED_AD;
                break;
            case PANGLE:
                AdValidator.checkAdRequest(params, "Pangle Rewarded Video Ad Integration must have [PAGRewardedAdLoadListener]");
                type = AdUnitType.PANGLE_REWARDED;
                break;
            case MYTARGET:
                AdValidator.checkAdRequest(params, "MyTarget Rewarded Ad Integration must have [RewardedAdListener]");
                type = AdUnitType.MYTARGET_REWARDED;
                break;
            case YANDEX:
                // Yandex requests are checked only when isSdkDisabled() returns true; otherwise
                // they are mapped unchecked.
                if (SdkConfigHolder.INSTANCE.isSdkDisabled()) {
                    AdValidator.checkAdRequest(params, "Yandex Rewarded Ad Integration must have [RewardedAdLoadListener]");
                }
                type = AdUnitType.YANDEX_REWARDED;
                break;
            default:
                throw new AdSetupException("Unexpected value: " + params.getMediation());
        }
        // The chosen type travels to createAd as the params' extras.
        params.setExtras(type);
        return AdValidator.createAd(params);
    }

}
