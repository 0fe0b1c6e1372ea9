/*
 * Checks that the per-format config classes parse their JSON sections into typed details: raw,
 * core, prebid and player sections, per-section keys, and the amd overrides used by getActualMd.
 * Missing sections must give empty key lists, empty strings or preset numbers, except prebid,
 * which stays null.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigParsingTest {
    @Test
    public void formatConfigReadsRawCorePrebidAndPlayer() throws Exception {
        // Each config is keyed first by format name, "banner" here, then by section name.
        JSONObject root = new JSONObject("{\"banner\":{"
                + "\"raw\":{\"keys\":[\"crid\",\"adm\"],\"value\":\"crid\",\"md\":4},"
                + "\"core\":{\"me\":7},"
                + "\"prebid\":{\"adapterNames\":[\"PrebidAdapter\"]},"
                + "\"player\":{\"vast\":{\"pvk\":[\"com.example.PlayerView\"]}}}}");
        BannerAdJson config = new BannerAdJson(root);

        assertEquals(Arrays.asList("crid", "adm"), config.getRawConfig().getKeys());
        assertEquals("crid", config.getRawConfig().getValue());
        assertEquals(4, config.getRawConfig().getMd());
        assertEquals(7, config.getCoreConfig().getMe());
        assertEquals(Collections.singletonList("PrebidAdapter"), config.getPrebidConfig().getAdapterNames());
        assertEquals(Collections.singletonList("com.example.PlayerView"),
                config.getPlayerConfig(PlayerType.VAST, PlayerConfigOwner.AD).getPlayerViewPackageKeys());
        // No MRAID player is configured, yet its config still exists, with an empty key list.
        assertTrue(config.getPlayerConfig(PlayerType.MRAID, PlayerConfigOwner.AD).getPlayerViewPackageKeys().isEmpty());
    }

    @Test
    public void missingSectionsGiveEmptyDetails() throws Exception {
        // Only an empty banner section is given, so every section the class reads is missing.
        NativeAdConfig config = new NativeAdConfig(new JSONObject("{\"banner\":{}}"));
        assertTrue(config.getRawConfig().getKeys().isEmpty());
        assertTrue(config.getCoreConfig().getKeys().isEmpty());
        assertNull(config.getPrebidConfig());

        // With a null root the parser still answers: an empty creative id key, and 1 as the
        // max_obj md.
        AdConfigParser parser = new AdConfigParser(null, "native");
        assertEquals("", parser.getCreativeId().getKey());
        assertEquals(1, parser.getMaxObject().getMd());

        IronSourceBannerConfig ironSource = new IronSourceBannerConfig(new JSONObject());
        assertEquals("", ironSource.getNetworkDetails().getKey());
    }

    @Test
    public void sectionParsersReadTheirKeys() throws Exception {
        AdConfigParser parser = new AdConfigParser(new JSONObject("{\"native\":{"
                + "\"crid\":{\"key\":\"creativeId\",\"ml\":40},\"data\":{\"key\":\"d\"},\"data_target\":{\"key\":\"t\"},"
                + "\"g_obj\":{\"md\":3},\"max_obj\":{\"md\":6}}}"), "native");
        // crid carries both key and ml; data, data_target, g_obj and max_obj are each read from
        // their own section.
        assertEquals("creativeId", parser.getCreativeId().getKey());
        assertEquals(40, parser.getCreativeId().getMl());
        assertEquals("d", parser.getData().getKey());
        assertEquals("t", parser.getDataTarget().getKey());
        assertEquals(3, parser.getGoogleObject().getMd());
        assertEquals(6, parser.getMaxObject().getMd());

        // ex_obj fills exoplayer, and ex_dpc fills the dynamic poller's interval, duration and
        // repeatCount.
        RewardedAdDetails details = new RewardedAdDetails(new JSONObject("{\"rewarded\":{"
                + "\"ex_obj\":{\"md\":5},\"ex_dpc\":{\"interval\":100,\"duration\":900,\"repeatCount\":9}}}"));
        assertEquals(5, details.exoplayer.getMd());
        assertEquals(100, details.exoplayerDynamicPoller.getInterval());
        assertEquals(900, details.exoplayerDynamicPoller.getDuration());
        assertEquals(9, details.exoplayerDynamicPoller.getRepeatCount());

        IronSourceBannerConfig ironSource = new IronSourceBannerConfig(
                new JSONObject("{\"banner\":{\"raw\":{\"key\":\"banner_%s\"}}}"));
        // "%s" is kept as given. DataSourcesTest reads the key filled with the unit id, as
        // "banner_unit-1".
        assertEquals("banner_%s", ironSource.getNetworkDetails().getKey());

        // Given both sections, this config takes rewarded_interstitial ("v"), while
        // RewardedAdConfig reads rewarded ("w").
        GamRewardedInterstitialAdapter gam = new GamRewardedInterstitialAdapter(
                new JSONObject("{\"rewarded_interstitial\":{\"raw\":{\"value\":\"v\"}},\"rewarded\":{\"raw\":{\"value\":\"w\"}}}"));
        assertEquals("v", gam.getRawConfig().getValue());
        assertEquals("w", new RewardedAdConfig(new JSONObject("{\"rewarded\":{\"raw\":{\"value\":\"w\"}}}")).getRawConfig().getValue());
    }

    @Test
    public void actualDepthPrefersMediationAndFormatThenMediation() throws Exception {
        RefGenericConfigAdNetworksDetails details = new BannerAdJson(new JSONObject(
                "{\"banner\":{\"raw\":{\"md\":2,\"amd\":{\"MAX\":5,\"MAX_BANNER\":8}}}}")).getRawConfig();
        // amd overrides md. MAX with BANNER matches "MAX_BANNER" and gives 8. MAX with NATIVE
        // finds no "MAX_NATIVE" and falls back to "MAX", giving 5. ADMOB has no entry, so the base
        // md 2 applies.
        assertEquals(8, details.getActualMd(AdSdk.MAX, AdFormat.BANNER));
        assertEquals(5, details.getActualMd(AdSdk.MAX, AdFormat.NATIVE));
        assertEquals(2, details.getActualMd(AdSdk.ADMOB, AdFormat.BANNER));
    }

    @Test
    public void maxSdkIsAbsentWithoutItsClasses() {
        // In this test environment, MaxSdkInfo must report the SDK as unavailable.
        assertFalse(new MaxSdkInfo().isSdkAvailable());
    }
}
