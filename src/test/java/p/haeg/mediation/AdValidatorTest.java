/*
 * Checks that AdValidator.createAd and RewardedAdFactory turn MediationParams into the right
 * wrapper or adapter for each AdUnitType, ad object and listener. Most tests build their params
 * through the create helpers, which store the unit type as extras before calling createAd. A
 * failure shows up in one of two ways: an AdSetupException with a fixed message, or a null result
 * when the ad object's class does not fit the format.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdValidatorTest {
    @Before
    public void setUp() throws Exception {
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration());
        ConfigManager.INSTANCE.load(new JSONObject());
    }

    /**
     * Shorthand for formats whose listener does not matter; a plain Object fills the listener
     * slot.
     */
    static AdLifecycle create(AdUnitType type, AdSdk mediation, Object ad) throws AdSetupException {
        return create(type, mediation, ad, new Object());
    }

    static AdLifecycle create(AdUnitType type, AdSdk mediation, Object ad, Object listener) throws AdSetupException {
        // The arguments are, in order, the mediation SDK, the ad object, the listener and the ad
        // unit id "unit", with two null slots between them. createAd chooses its adapter from the
        // AdUnitType set as extras.
        MediationParams params = new MediationParams(mediation, ad, null, listener, null, "unit");
        params.setExtras(type);
        return AdValidator.createAd(params);
    }

    @Test
    public void eachFormatGetsItsNetworksAdapter() throws Exception {
        assertTrue(create(AdUnitType.ADMOB_BANNER, AdSdk.ADMOB, new Object()) instanceof AdMobBannerAd);
        assertTrue(create(AdUnitType.GAM_NATIVEAD, AdSdk.GAM, new Object()) instanceof GamNativeAdLoader);
        assertTrue(((NetworkAdWrapper) create(AdUnitType.ADMOB_NATIVE_CUSTOM_AD, AdSdk.ADMOB, new Object())).nativeTracker instanceof NativeAdAdapter);
        assertTrue(create(AdUnitType.ADMOB_REWARDED_AD, AdSdk.ADMOB, new AHAdMobRewardedAd(), new RewardedAdLoadCallback() { }) instanceof AdMobRewardedWrapper);
        // The adapter follows the unit type, not the mediation, so a FYBER_INTERSTITIAL created
        // under AdSdk.MAX still gets a FyberInterstitialAdapter.
        NetworkAdWrapper fyber = (NetworkAdWrapper) create(AdUnitType.FYBER_INTERSTITIAL, AdSdk.MAX, new Object());
        assertTrue(fyber.adController instanceof FyberInterstitialAdapter);
        NetworkAdWrapper pangle = (NetworkAdWrapper) create(AdUnitType.PANGLE_BANNER, AdSdk.ADMOB, new PAGBannerAd(null));
        assertTrue(pangle.adController instanceof PangleBannerAdapter);
        NetworkAdWrapper unity = (NetworkAdWrapper) create(AdUnitType.UNITY_BANNER, AdSdk.UNITY, new Object());
        assertTrue(unity.nativeTracker instanceof UnityInterstitialAd);
        assertTrue(create(AdUnitType.MAX_REWARDED_AD, AdSdk.MAX, new Object()) instanceof MaxRewardedAd);
        // ADMOB_INTERSTITIAL splits on the ad object's class: an AHAdMobInterstitialAd gives
        // AdMobAppHarbrInterstitialAd, an InterstitialAd gives AdMobInterstitialAd, and a plain
        // Object gives null further down.
        assertTrue(create(AdUnitType.ADMOB_INTERSTITIAL, AdSdk.ADMOB, new AHAdMobInterstitialAd()) instanceof AdMobAppHarbrInterstitialAd);
        assertTrue(create(AdUnitType.ADMOB_INTERSTITIAL, AdSdk.ADMOB, new InterstitialAd("u")) instanceof AdMobInterstitialAd);
    }

    @Test
    public void fyberRewardedIsReadFromItsAdSpot() throws Exception {
        // The spot is registered with the manager before the wrapper exists, and the wrapper is
        // handed only a plain Object. So "fyber-crid" can reach the wrapper's tracker only through
        // the manager's spot and its impression data.
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        spot.addUnitController(new InneractiveFullscreenUnitController() {
            final String unit = "placement";
        });
        ImpressionData impression = new ImpressionData();
        impression.setCreativeId("fyber-crid");
        spot.setAdContent(impression);
        NetworkAdWrapper fyber = (NetworkAdWrapper) create(AdUnitType.FYBER_REWARDED_AD, AdSdk.FYBER, new Object());
        assertEquals("fyber-crid", fyber.adController.activityTracker.getCreativeId());
    }

    @Test
    public void missingTypeThrowsAndAnUnexpectedAdObjectGivesNull() throws Exception {
        try {
            // A null unit type in the extras makes createAd throw rather than return null.
            create(null, AdSdk.ADMOB, new Object());
            fail();
        } catch (AdSetupException e) {
            assertEquals("Couldn't find correct Ad Format Per SDK Network", e.getMessage());
        }
        assertNull(create(AdUnitType.ADMOB_INTERSTITIAL, AdSdk.ADMOB, new Object()));
        assertNull(create(AdUnitType.MINTEGRAL_INTERSTITIAL, AdSdk.MINTEGRAL, new Object()));
    }

    @Test
    public void rewardedFactoryChecksTheListenerAndSetsTheUnitType() throws Exception {
        // The listener slot is null, which the ADMOB rewarded path rejects with the message
        // checked below.
        MediationParams noListener = new MediationParams(AdSdk.ADMOB, new AHAdMobRewardedAd(), null, null, null, "unit");
        try {
            RewardedAdFactory.createRewardedAd(noListener);
            fail();
        } catch (AdSetupException e) {
            assertEquals("AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener", e.getMessage());
        }
        MediationParams params = new MediationParams(AdSdk.ADMOB, new AHAdMobRewardedAd(), null, new RewardedAdLoadCallback() { }, null, "unit");
        assertTrue(RewardedAdFactory.createRewardedAd(params) instanceof AdMobRewardedWrapper);
        // Besides building the wrapper, the factory writes the unit type and the format back into
        // the params object it was given.
        assertEquals(AdUnitType.ADMOB_REWARDED_AD, params.getExtras());
        assertEquals(AdFormat.REWARDED, params.getFormat());

        // The INMOBI case accepts a null listener. CHARTBOOST has no rewarded case and ends in the
        // "Unexpected value" error.
        MediationParams inMobi = new MediationParams(AdSdk.INMOBI, new Object(), null, null, null, "unit");
        assertTrue(RewardedAdFactory.createRewardedAd(inMobi) instanceof InMobiRewardedAd);
        try {
            RewardedAdFactory.createRewardedAd(new MediationParams(AdSdk.CHARTBOOST, new Object(), null, new Object(), null, "unit"));
            fail();
        } catch (AdSetupException e) {
            assertEquals("Unexpected value: CHARTBOOST", e.getMessage());
        }
    }
}
