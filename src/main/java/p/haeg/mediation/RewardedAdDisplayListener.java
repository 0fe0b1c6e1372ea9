package p.haeg.mediation;

import android.app.Activity;
import android.app.Dialog;

import com.appharbr.sdk.engine.AdSdk;

/**
 * The app's listener for a rewarded ad that is shown.
 */
public interface RewardedAdDisplayListener {
    void onRewardedAdDisplayedByActivity(Activity activity, AdSdk adNetwork, String adUnitId);

    void onRewardedAdDisplayedByDialog(Dialog dialog, AdSdk adNetwork, String adUnitId);
}
