package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Which player to look for in an ad, and how: its network, format and kind, the scope and
 * dispatchers to search on, the poller's key and the poller to fall back to.
 */
class PlayerConfig(
    val adSdk: AdSdk,
    val adFormat: AdFormat,
    val playerDataFormat: PlayerType,
    val scope: CoroutineScope,
    val adJsonKey: AdJsonKey,
    val dispatcher: CoroutineDispatcher,
    val uiDispatcher: CoroutineDispatcher,
    val prefKey: String? = null,
    val ownerType: PlayerConfigOwner,
    val pollerParams: PollerParams? = null,
)

/**
 * A player search, with the player config of its network and format from the remote config.
 */
abstract class PlayerAdapterBase(config: PlayerConfig) {
    val adSpec = (ConfigManager.sdkConfig.getAdNetworkConfig(config.adSdk, config.adFormat) as? PlayerConfigSource)
        ?.getPlayerConfig(config.playerDataFormat, config.ownerType) ?: RefPlayerConfigBase()
}
