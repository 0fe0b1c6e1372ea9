/*
 * Describes the MAX SDK and reports it available when the AppLovin SDK class is present.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

class MaxSdkInfo : SdkInfo() {
    override val sdk: AdSdk = AdSdk.MAX
    override val sdkName: String
        get() = MaxSdkName.MAX.sdkName
    override fun isSdkAvailable() = ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk")

}
