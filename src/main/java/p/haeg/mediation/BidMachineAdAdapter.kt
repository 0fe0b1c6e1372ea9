/*
 * Reads creative details from a BidMachine ad held by weak reference: its creative id, whether its
 * format is video, and, for formats other than banner, a VAST string read through ViewDataReader.
 * The creative id also serves as a marker that data was collected, because collectData returns
 * early once it is non-blank. getAdMarkup returns that id, not markup. reset clears only vastXml,
 * so the id, adType and creativeType stay in place.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import java.lang.ref.WeakReference

class BidMachineAdAdapter(
    private val adFormat: AdFormat,
    private val config: BidMachineConfig
) : BaseAdAdapter<Any>() {

    private var vastXml: String? = null
    private var creativeId: String = ""
    private var adType: AdCreativeType = AdCreativeType.MRAID
    private var creativeType: MarkupType = MarkupType.MRAID

    override fun getAdType(): AdCreativeType = adType

    override fun getAdMarkup(): String {
        return creativeId
    }

    override fun getVastXml(): String? {
        return vastXml
    }

    override fun reset() {
        vastXml = null
    }

    override fun getData(): Void? = null

    override fun clear() {

    }

    /**
     * Interstitials read through the UNCACHEABLE key, and every other format reads through the
     * BidMachine data-object key.
     */
    private fun getReflectionId() =
        if (adFormat === AdFormat.INTERSTITIAL)
            AdJsonKey.UNCACHEABLE
        else
            AdJsonKey.BID_MACHINE_DATA_OBJECT


    fun isVast() = creativeType == MarkupType.VAST

    override fun collectData(adView: WeakReference<Any>) {
        // A blank id means no result was stored yet. A missing auctionResult or creativeId stores
        // "", so the next call tries again.
        if (creativeId.isNotBlank()) return
        if (!ClassChecker.isClassAvailable("io.bidmachine.BidMachineAd")) return

        val ad = adView.get() as? BidMachineAd<*, *, *, *, *, *> ?: return

        // This runs before the id is stored. It can only switch adType to VIDEO and never switches
        // it back.
        detectVideoFormat(ad)

        creativeId = ad.auctionResult?.creativeId ?: ""

        // Banners skip the VAST read, so their vastXml stays null and creativeType stays MRAID.
        if (adFormat != AdFormat.BANNER) {
            config.details.let { details ->
                ViewDataReader.read<Any>(
                    reflectionId = getReflectionId(),
                    ad = ad,
                    key = details.getKey(),
                    methodOffset = details.getMd()
                )?.data?.let { jsonData ->
                    ((jsonData as? Map<String, Any>)?.get(details.getKey()) as? String).let { vastString ->
                        this.vastXml = vastString
                        // vastXml keeps any string found, but only text starting with "<?xml"
                        // marks the creative as VAST. For example "<?xml version=..." qualifies
                        // and "<VAST ...>" does not.
                        if (vastString != null && vastString.startsWith("<?xml")) {
                            creativeType = MarkupType.VAST
                        }
                    }
                }
            }
        }
    }

    private fun detectVideoFormat(ad: BidMachineAd<*, *, *, *, *, *>) {
        // Checking that the class exists first avoids touching CreativeFormat when the BidMachine
        // library lacks it.
        if (ClassChecker.isClassAvailable("io.bidmachine.CreativeFormat")
        ) {
            val isVideoFormat = ad.auctionResult
                ?.creativeFormat == CreativeFormat.Video
            if (isVideoFormat) {
                adType = AdCreativeType.VIDEO
            }
        }
    }
}
