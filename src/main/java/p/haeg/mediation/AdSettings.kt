package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * Settings of the fullscreen duration limit: whether it is on, the networks it is off for, and
 * the least and most seconds it allows.
 */
data class AdSettings(
    val isEnabled: Boolean = true,
    val disabledNetworks: List<AdSdk> = emptyList(),
    val minDuration: Long = 0L,
    val maxDuration: Long = 0L,
)

object AdSettingsProvider {
    @Volatile
    var settings = AdSettings()

    fun provideSettings() = settings
}
