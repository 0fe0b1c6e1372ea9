/*
 * Decides how to handle a loaded ad from its format and the mediation SDK that served it. It
 * returns an AdController, or a NativeAdWrapper for natives, or null when no branch applies.
 * loadAdForFormat sends each format to its own builder, and each builder then branches on the
 * mediation SDK. GAM goes through cache-id extraction on an AdRequestObject built from the GAM
 * config. ADMOB and MAX first require the adapter name to match a configured prebid adapter name.
 * Configuration is read from ConfigManager.sdkConfig on every call, so results follow whatever
 * configuration is loaded at that moment.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal object AdNetworkFactory {

    /**
     * Only BANNER, INTERSTITIAL and REWARDED can produce a controller; any other format returns
     * null and leaves the spec untouched.
     */
    fun loadAdForFormat(
        adFormat: AdFormat,
        adNetworkParams: AdNetworkParams
    ): AdController? {
        val mediationSdk = adNetworkParams.adSpec.mediationSdk
        return when (adFormat) {
            AdFormat.BANNER -> getBannerAd(mediationSdk, adNetworkParams)
            AdFormat.INTERSTITIAL -> getInterstitialAd(mediationSdk, adNetworkParams)
            AdFormat.REWARDED -> getRewardedAd(mediationSdk, adNetworkParams)
            else -> null
        }?.also {
            // Writes the controller's reported ad SDK back onto its wrapper's spec, using
            // AdSdk.NONE when the controller reports none; nothing is written when the controller
            // has no wrapper or the wrapper has no spec.
            it.adWrapper?.adSpec?.setAdSdk(it.adSdk ?: AdSdk.NONE)
        }
    }

    private fun getInterstitialAd(
        mediationSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdController? {
        return when (mediationSdk) {
            AdSdk.GAM -> {
                // The cache id comes from a request object built with the GAM interstitial key; if
                // no id is found, the result is null and no controller is created.
                PrebidCacheIdResolver(adNetworkParams)
                    .extractCacheId(createAdObject(AdJsonKey.GAM_INTERSTITIAL_JSON, adNetworkParams))
                    ?.createAdController(adNetworkParams)
            }

            AdSdk.ADMOB -> {
                // The adapter-name check runs before any loader is built, so a null or unmatched
                // adapter name yields null.
                if (!adNetworkParams.adapterName.isAdapterSupported(
                        mediationSdk,
                        AdFormat.INTERSTITIAL
                    )
                ) {
                    null
                } else {
                    AdmobInterstitialLoader().createAdController(adNetworkParams)
                }
            }

            AdSdk.MAX -> {
                if (!adNetworkParams.adapterName.isAdapterSupported(
                        mediationSdk,
                        AdFormat.INTERSTITIAL
                    )
                ) {
                    null
                } else {
                    AdmobInterstitialLoader().createAdController(adNetworkParams)
                }
            }

            else -> {
                handleUnsupportedFormat(AdFormat.INTERSTITIAL)
                null
            }
        }
    }

    private fun getRewardedAd(
        mediationSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdController? {
        return when (mediationSdk) {
            AdSdk.GAM -> {
                PrebidCacheIdResolver(adNetworkParams)
                    .extractCacheId(createAdObject(AdJsonKey.GAM_REWARDED_JSON, adNetworkParams))
                    ?.createAdController(adNetworkParams)
            }

            AdSdk.ADMOB -> {
                if (!adNetworkParams.adapterName.isAdapterSupported(
                        mediationSdk,
                        AdFormat.REWARDED
                    )
                ) {
                    null
                } else {
                    // Rewarded adapters get a VastPrebidConfig holding the ADMOB rewarded keys for
                    // WebView, dialog and ExoPlayer; the MAX branch below differs only in using
                    // the MAX keys.
                    RewardedAdapter(
                        adNetworkParams,
                        VastPrebidConfig(
                            AdJsonKey.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                            AdJsonKey.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                            AdJsonKey.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                        )
                    )
                }
            }

            AdSdk.MAX -> {
                if (!adNetworkParams.adapterName.isAdapterSupported(
                        mediationSdk,
                        AdFormat.REWARDED
                    )
                ) {
                    null
                } else {
                    RewardedAdapter(
                        adNetworkParams,
                        VastPrebidConfig(
                            AdJsonKey.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                            AdJsonKey.PREBID_MAX_REWARDED_VAST_DIALOG,
                            AdJsonKey.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                        )
                    )
                }
            }

            else -> {
                handleUnsupportedFormat(AdFormat.REWARDED)
                null
            }
        }
    }

    private fun getBannerAd(
        mediationSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdController? {
        return when (mediationSdk) {
            AdSdk.GAM -> {
                // GAM banners try three factories in order: MAX, then the prebid cache-id
                // resolver, then the prebid loader. The first non-null extractCacheId result is
                // used. All three are constructed up front, but later ones are not queried once
                // one succeeds.
                createAdObject(AdJsonKey.GAM_BANNER_JSON, adNetworkParams).let {
                    listOf<AdLoaderFactory>(
                        MaxLoaderFactory(adNetworkParams),
                        PrebidCacheIdResolver(adNetworkParams),
                        PrebidLoaderFactory(adNetworkParams)
                    ).firstNotNullOfOrNull { loader -> loader.extractCacheId(it) }
                        ?.createAdController(adNetworkParams)
                }
            }

            AdSdk.ADMOB -> {
                if (!adNetworkParams.adapterName.isAdapterSupported(
                        mediationSdk,
                        AdFormat.BANNER
                    )
                ) {
                    null
                } else {
                    BannerMraidAdapter(
                        adNetworkParams,
                        VastPrebidConfig(AdJsonKey.PREBID_ADMOB_BANNER_MRAID_WEBVIEW)
                    )
                }
            }

            AdSdk.MAX -> {
                if (!adNetworkParams.adapterName.isAdapterSupported(
                        mediationSdk,
                        AdFormat.BANNER
                    )
                ) {
                    null
                } else {
                    // Under MAX, a spec whose ad SDK is AMAZON gets the Amazon banner adapter; any
                    // other ad SDK gets the MRAID adapter with the MAX WebView key.
                    if (adNetworkParams.adSpec.adSdk == AdSdk.AMAZON) {
                        BannerAdapterAmazon(adNetworkParams)
                    } else {
                        BannerMraidAdapter(
                            adNetworkParams,
                            VastPrebidConfig(AdJsonKey.PREBID_MAX_BANNER_MRAID_WEBVIEW)
                        )
                    }
                }
            }

            else -> {
                handleUnsupportedFormat(AdFormat.BANNER)
                null
            }
        }
    }

    private fun handleUnsupportedFormat(format: AdFormat) {
    }

    /**
     * Unlike the other builders, this returns a wrapper and takes the requested NativeFormat
     * directly; without in-app bidding it returns null before looking at the mediation SDK.
     */
    fun getNativeAd(
        adSpec: AdSpec,
        ad: Any?,
        inAppBidding: InAppBidding?,
        adapterName: String?,
        nativeFormat: NativeFormat
    ): NativeAdWrapper? {
        inAppBidding ?: return null
        val mediationSdk = adSpec.mediationSdk
        return when (mediationSdk) {
            // Builds fresh params and asks for a cache id with no request object. Only a
            // NativeAdController result is used, and its loader factory builds the wrapper from
            // both the requested native format and the controller's own.
            AdSdk.GAM -> {
                (PrebidCacheIdResolver(
                    createAdNetworkParams(
                        adSpec,
                        ad,
                        inAppBidding
                    )
                ).extractCacheId(null) as? NativeAdController)
                    ?.let { nativeController ->
                        nativeController.nativeLoaderFactory?.create(
                            ad, inAppBidding, adSpec, nativeFormat,
                            nativeController.nativeFormat
                        )
                    }
            }

            AdSdk.ADMOB -> {
                if (!adapterName.isAdapterSupported(mediationSdk, AdFormat.NATIVE)) {
                    null
                } else {
                    // The ADMOB and MAX branches build the same wrapper and differ only in the
                    // UUID key handed to NativeStringUuid.
                    NativeAdWrapper(
                        NativeAdFactory(),
                        NativeAdAdapter(
                            inAppBidding,
                            NativeStringUuid(
                                createAdNetworkParams(adSpec, ad, inAppBidding),
                                AdJsonKey.PREBID_ADMOB_NATIVE_STRING_UUID
                            ),
                            adSpec, nativeFormat
                        )
                    )
                }
            }

            AdSdk.MAX -> {
                if (!adapterName.isAdapterSupported(mediationSdk, AdFormat.NATIVE)) {
                    null
                } else {
                    NativeAdWrapper(
                        NativeAdFactory(),
                        NativeAdAdapter(
                            inAppBidding,
                            NativeStringUuid(
                                createAdNetworkParams(adSpec, ad, inAppBidding),
                                AdJsonKey.PREBID_MAX_NATIVE_STRING_UUID
                            ),
                            adSpec,
                            nativeFormat
                        )
                    )
                }
            }

            else -> {
                handleUnsupportedFormat(AdFormat.NATIVE)
                null
            }
        }
    }

    /**
     * Each call creates a new callback holder and a new EventBus on the AppHarbr context, so these
     * params share neither with any other params object.
     */
    private fun createAdNetworkParams(
        adSpec: AdSpec,
        ad: Any?,
        inAppBidding: InAppBidding
    ): AdNetworkParams {
        return AdNetworkParams(
            adCallbackHolder = AdCallbackHolder(),
            adSpec = adSpec,
            adObject = ad,
            eventBus = EventBus(AppHarbr.getContext()),
            inAppBidding = inAppBidding
        )
    }

    /**
     * Matches by substring: the name is supported if it contains any prebid adapter name
     * configured for this SDK and format. For example, a configured "Prebid" accepts
     * "com.x.PrebidAdapter". A null name gives false, as does a config that is not a
     * PlayerConfigSource or one with no names.
     */
    private fun String?.isAdapterSupported(
        mediationSdk: AdSdk,
        adFormat: AdFormat
    ): Boolean {
        this ?: return false
        (ConfigManager.sdkConfig.getAdNetworkConfig(mediationSdk, adFormat) as? PlayerConfigSource)
            ?.prebidConfig?.adapterNames?.forEach {
                if (this.contains(it)) {
                    return true
                }
            }
        return false
    }

    /**
     * Always reads the GAM entry for the spec's format; the config is null when that entry is not
     * a GamAdRequest.
     */
    private fun createAdObject(refId: AdJsonKey, adNetworkParams: AdNetworkParams):AdRequestObject {
        val adFormat = adNetworkParams.adSpec.adFormat
        val config = ConfigManager.sdkConfig.getAdNetworkConfig(
            AdSdk.GAM,
            adFormat
        ) as? GamAdRequest

        val mediationSdk = adNetworkParams.adSpec.mediationSdk

        return AdRequestObject(
            config,
            mediationSdk, adFormat, refId
        ).apply {
            // The ad object is held weakly, so the request object does not keep the ad alive.
            adObjectReference = WeakReference(adNetworkParams.adObject)
        }
    }


}
