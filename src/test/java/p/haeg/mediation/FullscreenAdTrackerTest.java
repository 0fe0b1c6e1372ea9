/*
 * Drives the fullscreen ad time limit and the pollers through an EventBus on which every AdEvent
 * is recorded as its name in events, with Robolectric's main looper stepped by hand. A
 * RewardedAdController registers the source it resolves on the bus. Once a display event arrives
 * for an allowed activity or for a dialog, advancing the clock past the configured limit produces
 * the force-close and limit events, and an ON_AD_CLOSED sent before then prevents them. Other
 * tests check how settings and the SDK configuration decide whether a source is resolved, and how
 * activity and player-view polling react to things that appear later.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdActivity;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTrackerTest {
    /**
     * A distinct view class, so the extractor below can be asked for exactly this type and no
     * other view in the hierarchy matches.
     */
    public static class PlayerFrame extends FrameLayout {
        public PlayerFrame(android.content.Context context) {
            super(context);
        }
    }

    final CoroutineScope main = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    final EventBus eventBus = new EventBus(null);
    /**
     * A CopyOnWriteArrayList lets entries be added from another thread while the test reads or
     * iterates over it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final AHSdkConfiguration configuration = new AHSdkConfiguration();

    @Before
    public void setUp() {
        // Drops whatever activity an earlier test left in the provider, so pollers only see
        // activities built in this test.
        ActivityProvider.currentActivity = new WeakReference<>(null);
        configuration.adFormats = Arrays.asList(AdFormat.REWARDED, AdFormat.INTERSTITIAL);
        // idle(6) in the tests advances the clock past this limit of 5, while a close sent before
        // idling cancels it.
        configuration.limitDuration = 5;
        configuration.rewardedListener = new RewardedAdDisplayListener() {
            public void onRewardedAdDisplayedByActivity(Activity activity, AdSdk adNetwork, String adUnitId) {
                events.add("listener " + adNetwork + " " + adUnitId);
            }

            public void onRewardedAdDisplayedByDialog(Dialog dialog, AdSdk adNetwork, String adUnitId) {
                events.add("listener dialog");
            }
        };
        // The SDK is initialised with this same configuration object, and the settings test later
        // changes its fields after this call.
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), configuration);
        AdSettingsProvider.INSTANCE.setSettings(new AdSettings());
        // One recording listener per AdEvent, so events lists every triggered event by name, in
        // the order it arrived.
        for (AdEvent event : AdEvent.values()) {
            eventBus.register(new EventData<Object>(event, data -> {
                events.add(event.name());
                return Unit.INSTANCE;
            }));
        }
    }

    /**
     * Builds a rewarded controller with AdMob as both SDK arguments that accepts only AdActivity,
     * by class name, and registers its resolved source on the bus so display and close events
     * reach it.
     */
    RewardedAdController rewarded() {
        RewardedAdController controller = new RewardedAdController(eventBus, main, AdSdk.ADMOB, AdSdk.ADMOB,
                Collections.singletonList(AdActivity.class.getName()), "unit-1");
        eventBus.register(controller.resolveSource());
        return controller;
    }

    /**
     * Advances the paused main looper's clock by whole seconds and runs every task that falls due,
     * which is how the limit timer fires without real waiting.
     */
    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void adStillDisplayedAfterTheLimitIsReportedAndOneClosedInTimeIsNot() {
        Activity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        rewarded();
        eventBus.triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        idle(6);
        // The listener entry follows the display event at once, and the force-close and limit
        // events appear only after the clock passes the limit.
        assertEquals(Arrays.asList("ON_AD_ACTIVITY_DISPLAYED", "listener ADMOB unit-1", "BEFORE_AD_FORCE_CLOSED",
                "ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION"), events);

        events.clear();
        eventBus.triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        // Closing before the limit elapses must cancel the pending force close.
        eventBus.triggerEvent(AdEvent.ON_AD_CLOSED, null);
        idle(6);
        assertFalse(events.contains("BEFORE_AD_FORCE_CLOSED"));
    }

    @Test
    public void activityOutsideTheAllowedNamesIsLeftAlone() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        rewarded();
        // A plain Activity is not in the allowed names list, so no force close follows.
        eventBus.triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, other);
        idle(6);
        assertFalse(events.contains("BEFORE_AD_FORCE_CLOSED"));
    }

    @Test
    public void dialogStillShownAfterTheLimitIsHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.show();
        rewarded();
        eventBus.triggerEvent(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog);
        idle(6);
        // For a dialog the force close actually hides it, and AFTER_AD_FORCE_CLOSED follows, which
        // the activity case above does not record.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("ON_AD_DIALOG_DISPLAYED", "listener dialog", "BEFORE_AD_FORCE_CLOSED",
                "ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION", "AFTER_AD_FORCE_CLOSED"), events);
    }

    @Test
    public void settingsAndConfigurationDecideTheSourceAndItsLimit() {
        // With ADMOB in the settings' network list, a controller for ADMOB resolves no source.
        AdSettingsProvider.INSTANCE.setSettings(new AdSettings(true, Collections.singletonList(AdSdk.ADMOB), 0, 0));
        assertNull(new RewardedAdController(eventBus, main, AdSdk.ADMOB, AdSdk.ADMOB, Collections.emptyList(), null).resolveSource());

        // With an empty network list the loader resolves, and the settings' 8 replaces the
        // configured limit of 5.
        AdSettingsProvider.INSTANCE.setSettings(new AdSettings(true, Collections.emptyList(), 0, 8));
        InterstitialDelayedLoader loader = new InterstitialDelayedLoader(eventBus, main, AdSdk.MAX, AdSdk.FYBER, Collections.emptyList());
        assertNotNull(loader.resolveSource());
        assertEquals(8, loader.getLimitDuration());

        // Naming only UNITY in the configuration's networks leaves a MAX/FYBER loader without a
        // source.
        configuration.limitDurationAdNetworks = Collections.singletonList(AdSdk.UNITY);
        assertNull(new InterstitialDelayedLoader(eventBus, main, AdSdk.MAX, AdSdk.FYBER, Collections.emptyList()).resolveSource());
        configuration.adFormats = Collections.singletonList(AdFormat.BANNER);
        // The loader built earlier now also resolves nothing, so these checks run on each
        // resolveSource call, not once at construction.
        assertNull(loader.resolveSource());
    }

    @Test
    public void activityPollerFindsTheActivityOnceItAppearsAndStopsAfterItsCount() throws Exception {
        // Only the arguments differ from patient below: this poller has given up by the time the
        // activity appears, at about 1.1 seconds, so no display event is sent.
        RefDynamicPollerConfigAdNetworksDetails quick = new RefDynamicPollerConfigAdNetworksDetails(20L, 1000L, 3);
        new AdMobGamPollers(quick, null, null, main, eventBus, new ReporterHolderTest.Tracker()).startPollers(null, "a", "e");
        pumpFor(1100);
        Robolectric.buildActivity(AdActivity.class).setup();
        pumpFor(300);
        assertFalse(events.contains("ON_AD_ACTIVITY_DISPLAYED"));

        RefDynamicPollerConfigAdNetworksDetails patient = new RefDynamicPollerConfigAdNetworksDetails(20L, 5000L, 100);
        // Clears the activity built in the first half, so the second poller can only find the one
        // created below.
        ActivityProvider.currentActivity = new WeakReference<>(null);
        new AdMobGamPollers(patient, null, null, main, eventBus, new ReporterHolderTest.Tracker()).startPollers(null, "a", "e");
        pumpFor(100);
        Robolectric.buildActivity(AdActivity.class).setup();
        // Waits in real time, up to five seconds, for the poller to report the new AdActivity;
        // exactly one display event is expected.
        pumpUntil(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("ON_AD_ACTIVITY_DISPLAYED"), events);
    }

    /** Runs the main thread until the condition holds, for at most five seconds. */
    static void pumpUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Stops early as soon as the condition holds; on timeout it just returns, leaving the
        // caller's assertions to fail.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            pumpFor(10);
        }
    }

    /**
     * Steps the main looper 5 ms at a time and sleeps 5 ms of real time between steps, so work on
     * other threads can post back before the next step; the wall clock, not the looper clock, ends
     * the loop.
     */
    static void pumpFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    @Test
    public void playerViewIsFoundInTheActivityOrByPolling() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        PollerParams poller = new PollerParams(20L, 2000L, 50, main, Dispatchers.getMain(), Dispatchers.getMain(), "p", "player");
        PlayerViewExtractor extractor = new PlayerViewExtractor(new PlayerConfig(AdSdk.ADMOB, AdFormat.REWARDED, PlayerType.VAST, main,
                AdJsonKey.UNCACHEABLE, Dispatchers.getMain(), Dispatchers.getMain(), "p", PlayerConfigOwner.AD, poller)) {
        };
        List<Object> found = new CopyOnWriteArrayList<>();
        // No PlayerFrame exists yet, so the extractor has to keep polling instead of answering at
        // once.
        extractor.extractAsync(PlayerFrame.class, activity, player -> {
            found.add(player);
            return Unit.INSTANCE;
        });
        pumpFor(100);
        assertEquals(Collections.emptyList(), found);
        PlayerFrame player = new PlayerFrame(activity);
        // The view is added after the first search, so only polling can find it; the exact same
        // instance is expected back.
        content.addView(player);
        pumpUntil(() -> !found.isEmpty());
        assertEquals(Collections.singletonList(player), found);

        // The player is now already in the content view, so a single idle of the looper is enough
        // for the callback, with no real-time wait.
        extractor.extractAsync(PlayerFrame.class, activity, p -> {
            found.add(p);
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(player, player), found);
    }
}
