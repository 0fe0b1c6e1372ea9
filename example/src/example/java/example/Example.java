/*
 * Runs two ads through the library on Robolectric and prints what it chose for each: a banner
 * validated by AdValidator and a rewarded ad built by RewardedAdFactory. A local ReportServer is
 * started and ReportSender is pointed at it. The engine is initialized and a remote config is
 * loaded before any ad is made. Each network callback is then fired by hand through the listener
 * that MediationParams holds, and pump lets main-thread and background work run between steps. At
 * the end every request the server received is parsed as JSON and printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.chartboost.sdk.view.CBImpressionActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p.haeg.mediation.AdEvent;
import p.haeg.mediation.AdLifecycle;
import p.haeg.mediation.AdUnitType;
import p.haeg.mediation.AdValidator;
import p.haeg.mediation.BaseAdWrapper;
import p.haeg.mediation.ConfigManager;
import p.haeg.mediation.EventData;
import p.haeg.mediation.MediationParams;
import p.haeg.mediation.ReportSender;
import p.haeg.mediation.RewardedAdFactory;
import p.haeg.mediation.server.ReportServer;

/**
 * An app that shows a Facebook banner and an AdMob rewarded ad (served by Chartboost) through the
 * library, with the networks played by the stand-ins, and prints what the library made of them.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // The server is closed when this block ends, so only report requests that arrive before
        // the final prints are listed.
        try (ReportServer server = new ReportServer()) {
            // Set before any ad exists, so every report made below goes to the local server.
            ReportSender.baseUrl = server.baseUrl();
            AHSdkConfiguration configuration = new AHSdkConfiguration();
            // Lists only the two formats made below, banner and rewarded.
            configuration.adFormats = Arrays.asList(AdFormat.BANNER, AdFormat.REWARDED);
            // Runs before the ads are made; it registers ActivityProvider on the application,
            // which is how the activity resumed further down gets seen.
            AppHarbr.initialize(RuntimeEnvironment.getApplication(), configuration);
            // Sets md to 2 under the Chartboost rewarded activity and webview sections.
            ConfigManager.INSTANCE.load(new JSONObject("{\"CHARTBOOST\":{\"rewarded\":{\"activity\":{\"md\":2},\"webview\":{\"md\":2}}}}"));

            // A Facebook banner, checked by AdValidator.
            AdView banner = new AdView(RuntimeEnvironment.getApplication(), "fb-placement");
            // Puts a WebView inside the banner, so the banner has web content in its view tree
            // when it is checked.
            banner.addView(new WebView(RuntimeEnvironment.getApplication()));
            // The load below is fired through bannerParams.getAdListener() after createAd has run,
            // so it reaches whatever listener the params hold by then, not necessarily this one.
            MediationParams bannerParams = new MediationParams(AdSdk.FACEBOOK, banner, null, appBannerListener(), null, "fb-placement");
            // The banner's unit type is given here; the rewarded params get none, and their extras
            // are printed only after the factory has run.
            bannerParams.setExtras(AdUnitType.FACEBOOK_BANNER);
            AdLifecycle bannerAd = AdValidator.createAd(bannerParams);
            print("Facebook banner", bannerAd);
            ((AdListener) bannerParams.getAdListener()).onAdLoaded(banner);
            // Gives the load's posted work about 300 ms to run before the controller is read.
            pump(300);
            // Read after the load and pump, so it shows the controller as it stands once the load
            // has been handled.
            System.out.println("  controller: " + ((BaseAdWrapper<?>) bannerAd).adController.getClass().getSimpleName());

            // An AdMob rewarded ad, made by RewardedAdFactory; AdMob's mediation serves it from Chartboost.
            AHAdMobRewardedAd rewardedHandle = new AHAdMobRewardedAd();
            MediationParams rewardedParams = new MediationParams(AdSdk.ADMOB, rewardedHandle, null, appRewardedCallback(), null, "admob-rewarded");
            AdLifecycle rewarded = RewardedAdFactory.createRewardedAd(rewardedParams);
            print("AdMob rewarded (unit type " + rewardedParams.getExtras() + ")", rewarded);
            BaseAdWrapper<?> wrapper = (BaseAdWrapper<?>) rewarded;
            // A printing handler is registered for every AdEvent before the load, so each event
            // fired during load, show and dismiss is printed with its data's class.
            for (AdEvent event : AdEvent.values()) {
                wrapper.eventBus.register(new EventData<Object>(event, data -> {
                    System.out.println("  event " + event + (data == null ? "" : " (" + data.getClass().getSimpleName() + ")"));
                    // The handler is a Kotlin function returning Unit, so the Java lambda must
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                }));
            }
            // The only adapter named is the Chartboost mediation adapter; if
            // ResponseTracker.trackAdapter gets this name, the lowercase "chartboost" in it maps
            // to AdSdk.CHARTBOOST.
            RewardedAd rewardedAd = new RewardedAd("admob-rewarded", new ResponseInfo(Collections.singletonList(
                    new AdapterResponseInfo("com.google.ads.mediation.chartboost.ChartboostMediationAdapter", null)), "ChartboostMediationAdapter"));
            ((RewardedAdLoadCallback) rewardedParams.getAdListener()).onAdLoaded(rewardedAd);
            pump(300);
            System.out.println("  network read from the response: " + wrapper.adController.getAdSdk()
                    + ", controller: " + wrapper.adController.getClass().getSimpleName());
            // setup drives the activity through create, start and resume, so ActivityProvider
            // makes it the current activity and triggers ON_AD_ACTIVITY_DISPLAYED with it.
            CBImpressionActivity activity = Robolectric.buildActivity(CBImpressionActivity.class).setup().get();
            FrameLayout content = new FrameLayout(activity);
            content.addView(new WebView(activity));
            // The WebView content is in place before the show callback is fired.
            activity.setContentView(content);
            // Show and dismiss go through whichever callback the loaded ad holds now, with a pump
            // after each so handlers run before the next step.
            rewardedAd.getFullScreenContentCallback().onAdShowedFullScreenContent();
            pump(300);
            rewardedAd.getFullScreenContentCallback().onAdDismissedFullScreenContent();
            pump(300);

            System.out.println("The report server received:");
            for (ReportServer.Received request : server.received) {
                // JSONObject.put with a null value leaves the key out, so optString prints an
                // empty string for any field the impression did not have.
                JSONObject body = new JSONObject(request.body);
                System.out.println("  " + request.method + " " + request.path + ": sdk " + body.optString("sdk")
                        + ", unit " + body.optString("ad_unit") + ", mediation " + body.optString("mediation") + ", impression " + body.optString("uuid"));
            }
        }
    }

    /**
     * Shows which adapter class the library picked for the ad.
     */
    static void print(String what, AdLifecycle adapter) {
        System.out.println(what + ": adapter " + adapter.getClass().getSimpleName());
    }

    /**
     * Advances the main looper in 5 ms steps and sleeps 5 ms of real time after each, so other
     * threads can work too; 300 gives at most about 60 rounds.
     */
    static void pump(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    /**
     * Only onAdLoaded prints, so "app: banner loaded" shows that the load reached the app's
     * listener.
     */
    static AdListener appBannerListener() {
        return new AdListener() {
            public void onError(Ad ad, AdError adError) { }
            public void onAdLoaded(Ad ad) { System.out.println("  app: banner loaded"); }
            public void onAdClicked(Ad ad) { }
            public void onLoggingImpression(Ad ad) { }
        };
    }

    static RewardedAdLoadCallback appRewardedCallback() {
        return new RewardedAdLoadCallback() {
            public void onAdLoaded(RewardedAd ad) {
                System.out.println("  app: rewarded ad loaded");
                // The app sets its own callback on each loaded ad; its prints show whether the
                // show and dismiss fired later reach it.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdShowedFullScreenContent() { System.out.println("  app: rewarded ad shown"); }
                    public void onAdDismissedFullScreenContent() { System.out.println("  app: rewarded ad dismissed"); }
                });
            }
        };
    }
}
