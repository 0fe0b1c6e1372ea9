/*
 * Turns a format key from MediationParams.getExtras() into the adapter object that wraps one ad
 * network's ad of that format, and checks that a request carries an ad listener. createAd switches
 * on the key. Most cases construct one class directly; a few choose the class from the runtime
 * type of the ad object or from whether the Yandex SDK reports itself as modern. A null key is the
 * only case that throws to the caller. An unmatched key, an ad object of an unexpected type, or
 * any Throwable raised while constructing all return null, so callers must handle a null result.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;

public class AdValidator {


    /**
     * Returns a new adapter for the key, or null. Example: YANDEX_BANNER gives YandexBannerAd when
     * YandexSdkInfo.INSTANCE.isModernSdk() is true and YandexLegacyBannerAd when it is false.
     */
    public static AdLifecycle createAd(MediationParams mediationParams) throws AdSetupException {
        // Checked before the switch because switching on a null enum throws NullPointerException.
        // Inside the try that would be caught and turned into a null return, so this check makes a
        // missing key an AdSetupException instead.
        if (mediationParams.getExtras() == null) {
            throw new AdSetupException("Couldn't find correct Ad Format Per SDK Network");
        }
        try {
            switch (mediationParams.getExtras()) {

                case ADMOB_BANNER:
                    return new AdMobBannerAd(mediationParams);
                case MAX_BANNER:
                    return new MaxBannerAd(mediationParams);
                case MAX_INTERSTITIAL:
                    return new MaxInterstitialAd(mediationParams);
                case MAX_NATIVE_AD:
                    return new MaxNativeAd(mediationParams);
                case MAX_REWARDED_AD:
                    return new MaxRewardedAd(mediationParams);

                // Both native keys use GamNativeAdLoader; only the AdJsonKey given to
                // AdmobGamNativeAdReflectionIds differs between them.
                case ADMOB_NATIVEAD:
                    return new GamNativeAdLoader(
                            mediationParams, new AdmobGamNativeAdReflectionIds(AdJsonKey.ADMOB_NATIVE_JSON)
                    );
                case GAM_NATIVEAD:
                    return new GamNativeAdLoader(
                            mediationParams, new AdmobGamNativeAdReflectionIds(AdJsonKey.GAM_NATIVE_JSON)
                    );
                case ADMOB_INTERSTITIAL:
                    // AHAdMobInterstitialAd is tested first, so an ad object that also matches
                    // InterstitialAd still gets the AppHarbr adapter.
                    if (mediationParams.getAdObject() instanceof AHAdMobInterstitialAd) {
                        return new AdMobAppHarbrInterstitialAd(mediationParams);
                    } else if (mediationParams.getAdObject() instanceof InterstitialAd) {
                        return new AdMobInterstitialAd(mediationParams);
                    }
                    // Any other ad object, including null, falls out of the switch and ends in the
                    // null return below.
                    break;
                case ADMOB_REWARDED_AD:
                    return new AdMobRewardedWrapper(mediationParams);
                case ADMOB_REWARDED_INTERSTITIAL_AD:
                    return new AdMobRewardedInterstitialAd(mediationParams);
                case GAM_INTERSTITIAL:
                    return new GamInterstitialAd(mediationParams);
                case GAM_REWARDED_AD:
                    return new GamRewardedAd(mediationParams);
                case GAM_REWARDED_INTERSTITIAL_AD:
                    return new GamRewardedInterstitialAd(mediationParams);
                case GAM_BANNER:
                    return new GamBannerAd(mediationParams);
                case ADMOB_NATIVE_CUSTOM_AD:
                    // Custom native ads use NativeCustomAdLoader with the same reflection-id type
                    // as the plain native cases, but with a custom-ad JSON key.
                    return new NativeCustomAdLoader(mediationParams, new AdmobGamNativeAdReflectionIds(AdJsonKey.ADMOB_NATIVE_CUSTOM_AD_JSON));

                case GAM_NATIVE_CUSTOM_AD:
                    return new NativeCustomAdLoader(mediationParams, new AdmobGamNativeAdReflectionIds(AdJsonKey.GAM_NATIVE_CUSTOM_AD_JSON));

                case YANDEX_BANNER:
                    // isModernSdk() is read on every call, so the modern or legacy Yandex class is
                    // chosen each time an adapter is created.
                    return YandexSdkInfo.INSTANCE.isModernSdk() ? new YandexBannerAd(mediationParams) : new YandexLegacyBannerAd(mediationParams);
                case YANDEX_INTERSTITIAL:
                    return YandexSdkInfo.INSTANCE.isModernSdk() ? new YandexInterstitialAd(mediationParams) : new YandexLegacyInterstitialAd(mediationParams);
                case YANDEX_REWARDED:
                    return YandexSdkInfo.INSTANCE.isModernSdk() ? new YandexRewardedAd(mediationParams) : new YandexLegacyRewardedAd(mediationParams);

                case MYTARGET_BANNER:
                    return new MyTargetBannerAd(mediationParams);

                case MYTARGET_INTERSTITIAL:
                    return new MyTargetInterstitialAd(mediationParams);

                case MYTARGET_NATIVE:
                    return new MyTargetNativeAd(mediationParams);

                case MYTARGET_REWARDED:
                    return new MyTargetRewardedAd(mediationParams);

                case PANGLE_BANNER:
                    return new PangleBannerAd(mediationParams);

                case PANGLE_INTERSTITIAL:
                    return new PangleInterstitialAd(mediationParams);

                case PANGLE_NATIVE:
                    return new PangleNativeAd(mediationParams);

                case PANGLE_REWARDED:
                    return new PangleRewardedAd(mediationParams);

                case FYBER_BANNER:
                    return new FyberBannerAd(mediationParams);

                case FYBER_INTERSTITIAL:
                    return new FyberInterstitialAd(mediationParams);

                case FYBER_REWARDED_AD:
                    return new FyberRewardedController(mediationParams);

                case MESON_BANNER:
                    return new MesonBannerAd(mediationParams);

                case MESON_INTERSTITIAL:
                    return new MesonInterstitialAd(mediationParams);

                case MESON_REWARDED:
                    return new MesonRewardedAd(mediationParams);

                case APPDEAL_BANNER:
                    return new AppdealBannerAd(mediationParams);

                case APPDEAL_INTERSTITIAL:
                    return new AppdealInterstitialAd(mediationParams);

                case APPDEAL_REWARDED:
                    return new AppdealRewardedAd(mediationParams);


                case INMOBI_BANNER:
                    return new InMobiBannerAd(mediationParams);
                case INMOBI_INTERSTITIAL:
                    return new InMobiInterstitialAd(mediationParams);
                case INMOBI_REWARDED:
                    return new InMobiRewardedAd(mediationParams);
                case INMOBI_NATIVE:
                    return new InMobiNativeAd(mediationParams);

                case MINTEGRAL_BANNER:
                    return new MintegralBannerAd(mediationParams);

                case MINTEGRAL_INTERSTITIAL:
                    // Uses the same type dispatch as ADMOB_INTERSTITIAL: a video handler gets
                    // MintegralInterstitialVideoAd, a plain handler gets MintegralInterstitialAd,
                    // and anything else falls through to null.
                    if (mediationParams.getAdObject() instanceof MBInterstitialVideoHandler) {
                        return new MintegralInterstitialVideoAd(mediationParams);
                    } else if (mediationParams.getAdObject() instanceof MBInterstitialHandler) {
                        return new MintegralInterstitialAd(mediationParams);
                    }
                    break;
                case MINTEGRAL_REWARDED:
                    return new MintegralRewardedAd(mediationParams);
                case MINTEGRAL_NATIVEAD:
                    return new MintegralNativeAd(mediationParams);

                case UNITY_BANNER:
                    return new UnityBannerAd(mediationParams);

                case FACEBOOK_BANNER:
                    return new FacebookBannerAd(mediationParams);
                case FACEBOOK_INTERSTITIAL:
                    return new FacebookInterstitialAd(mediationParams);

                case FACEBOOK_REWARDED_AD:
                    return new FacebookRewardedAd(mediationParams);

                case FACEBOOK_NATIVEAD:
                    return new FacebookNativeAd(mediationParams);
                case FACEBOOK_NATIVE_BANNER_AD:
                    return new FacebookNativeBannerAd(mediationParams);

                case AUTOMATTIC_BANNER:
                    return new AutomatticBannerAd(mediationParams);
                case AUTOMATTIC_INTERSTITIAL:
                    return new AutomatticInterstitialAd(mediationParams);
                case AUTOMATTIC_REWARDED:
                    return new AutomatticRewardedAd(mediationParams);

                case IRONSOURCE_BANNER:
                    return new IronSourceBannerController(mediationParams);
                case IRONSOURCE_INTERSTITIAL:
                    return new IronSourceInterstitialAd(mediationParams);
                case IRONSOURCE_REWARDED:
                    return new IronSourceRewardedAd(mediationParams);

                case ADCOLONY_BANNER:
                    return new AdColonyBannerAd(mediationParams);
                case ADCOLONY_INTERSTITIAL:
                    return new AdColonyInterstitialAdapter(mediationParams);

                case XMEDIATOR_BANNER:
                    return new XMediatorBannerAd(mediationParams);
                case XMEDIATOR_INTERSTITIAL:
                    return new XMediatorInterstitialAd(mediationParams);
                case XMEDIATOR_REWARDED:
                    return new XMediatorRewardedAd(mediationParams);
                case CUSTOM_BANNER:
                    return new CustomBannerAd(mediationParams);
                case CUSTOM_INTERSTITIAL:
                    return new CustomInterstitialAd(mediationParams);
                case CUSTOM_REWARDED:
                    return new CustomRewardedAd(mediationParams);

                case PREBID_BANNER:
                    return new PrebidBannerAd(mediationParams);
                case PREBID_INTERSTITIAL:
                    return new PrebidInterstitialAd(mediationParams);
                case PREBID_NATIVE:
                    return new PrebidNativeAd(mediationParams);
                case PREBID_REWARDED:
                    return new PrebidRewardedAd(mediationParams);

                case ADMOST_BANNER:
                    return new AdMostBannerAd(mediationParams);

                case ADMOST_INTERSTITIAL:
                    return new AdMostInterstitialAd(mediationParams);

                case ADMOST_REWARDED:
                    return new AdMostRewardedAd(mediationParams);
                // A key without a case here is not an error; it shows up only as a null result.
                default:
                    break;
            }
        } catch (Throwable e) {
            // Catches Errors as well as Exceptions from any adapter constructor. They are logged,
            // and the method returns null instead of throwing.
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Acts only as a guard. It returns normally when getAdListener() is non-null and otherwise
     * throws AdSetupException with the caller's msg.
     */
    public static void checkAdRequest(MediationParams mediationParams, String msg) throws AdSetupException {
        if (mediationParams.getAdListener() == null) {
            throw new AdSetupException(msg);
        }
    }
}
