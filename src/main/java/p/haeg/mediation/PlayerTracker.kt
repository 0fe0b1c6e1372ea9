package p.haeg.mediation

import android.content.Context
import android.media.AudioTrack
import android.media.MediaPlayer
import android.os.Build
import android.view.SurfaceView
import android.view.TextureView
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Tracks an ad's player: once the ad's player data is ready, finds the player of its kind in it
 * (a view of the activity, or an object within the config's depth) and keeps it.
 */
abstract class PlayerTracker(config: PlayerConfig) : PlayerViewExtractor(config) {
    abstract val playerClass: Class<*>

    @Volatile
    var player: Any? = null

    fun track(from: Any) = extractAsync(playerClass, from) { found -> if (found != null) player = found }
}

class AudioTrackPlayerTracker(config: PlayerConfig) : PlayerTracker(config) {
    override val playerClass: Class<*> = AudioTrack::class.java
}

class MediaPlayerTracker(config: PlayerConfig) : PlayerTracker(config) {
    override val playerClass: Class<*> = MediaPlayer::class.java
}

class VastPlayerTracker(config: PlayerConfig) : PlayerTracker(config) {
    constructor(
        adSdk: AdSdk, adFormat: AdFormat, playerType: PlayerType, scope: CoroutineScope, adJsonKey: AdJsonKey,
        dispatcher: CoroutineDispatcher, uiDispatcher: CoroutineDispatcher, prefKey: String?, ownerType: PlayerConfigOwner,
        pollerParams: PollerParams?,
    ) : this(PlayerConfig(adSdk, adFormat, playerType, scope, adJsonKey, dispatcher, uiDispatcher, prefKey, ownerType, pollerParams))

    override val playerClass: Class<*> = TextureView::class.java
}

class PlayerAdTracker(config: PlayerConfig) : PlayerTracker(config) {
    override val playerClass: Class<*> = SurfaceView::class.java
}

class WebAdTracker(config: PlayerConfig) : PlayerTracker(config) {
    override val playerClass: Class<*> = WebView::class.java
}

class PangleBannerPlayerAdapter(config: PlayerConfig) : PlayerTracker(config) {
    override val playerClass: Class<*> = TextureView::class.java
}

/** Whether players are tracked: the remote setting "player". */
object PlayerSettings {
    fun isPlayerEnabled() = RemoteConfig.settings.isEnabled("player")
}

/** Whether AudioTrack players can be tracked on this device. */
object AudioTrackSupport {
    fun isSupported(context: Context?) = context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
