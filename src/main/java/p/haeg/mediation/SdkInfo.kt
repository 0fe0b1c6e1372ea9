package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * A network SDK that the app may bundle.
 */
abstract class SdkInfo {
    abstract val sdk: AdSdk
    abstract val sdkName: String
    abstract fun isSdkAvailable(): Boolean
}
