/*
 * Carries one impression's fields from the ad to the report sent for it: network, mediation,
 * format, ids, markup, content and block rule. The copy constructors carry every field across
 * except closed, which starts false. The one-argument copy gets a new random UUID, so it is
 * reported as a separate impression. toJson writes the report body, with enums as their names and
 * the block rule as its id. release clears html and adContent and keeps everything else.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One impression of an ad, as it is reported. A copy keeps the given UUID; a reset copy gets a new
 * one.
 */
public class AdEventData {
    /**
     * Random in every constructor except the two-argument copy, so impressions stay distinct
     * unless a UUID is handed in.
     */
    public String impressionUuid;
    public String adUnitId;
    public String placement;
    public AdSdk adSdk;
    public AdSdk mediationSdk;
    public AdFormat adFormat;
    public AdFormat originalAdFormat;
    public NativeFormat nativeFormat;
    public FormatDetails formatDetails;
    public String creativeId;
    public String tag;
    public String lTag;
    public String html;
    public String url;
    public String adContent;
    public String mediationInfo;
    public BlockRule blockRule;
    public String eventDetail;
    public boolean closed;

    /**
     * Every field other than the UUID, ad unit and network starts null or false.
     */
    public AdEventData(String adUnitId, AdSdk adSdk) {
        this.impressionUuid = UUID.randomUUID().toString();
        this.adUnitId = adUnitId;
        this.adSdk = adSdk;
    }

    public AdEventData(AdEventData other) {
        // Same data with a new random UUID: a separate impression.
        this(other, UUID.randomUUID().toString());
    }

    public AdEventData(AdEventData other, String impressionUuid) {
        // Goes through the base constructor, whose random UUID is then replaced by the given one.
        this(other.adUnitId, other.adSdk);
        this.impressionUuid = impressionUuid;
        mediationSdk = other.mediationSdk;
        placement = other.placement;
        adFormat = other.adFormat;
        originalAdFormat = other.originalAdFormat;
        nativeFormat = other.nativeFormat;
        formatDetails = other.formatDetails;
        creativeId = other.creativeId;
        tag = other.tag;
        lTag = other.lTag;
        html = other.html;
        url = other.url;
        adContent = other.adContent;
        mediationInfo = other.mediationInfo;
        blockRule = other.blockRule;
        // closed is not copied, so a copy of a closed impression starts open.
        eventDetail = other.eventDetail;
    }

    /**
     * JSONObject.put with a null value removes the key, so unset fields are left out of the body
     * and only closed is always written. For example, with no mediationSdk the body has no
     * "mediation" key, and a reader's optString gives an empty string.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("uuid", impressionUuid)
                .put("ad_unit", adUnitId)
                .put("placement", placement)
                .put("sdk", getAdNetwork())
                .put("mediation", mediationSdk == null ? null : mediationSdk.name())
                .put("format", getAdFormatName())
                .put("original_format", originalAdFormat == null ? null : originalAdFormat.name())
                .put("native_format", nativeFormat == null ? null : nativeFormat.name())
                .put("format_details", formatDetails == null ? null : formatDetails.toString())
                .put("crid", creativeId)
                .put("tag", tag)
                .put("ltag", lTag)
                .put("html", html)
                .put("url", url)
                .put("ad_content", adContent)
                .put("mediation_info", mediationInfo)
                .put("block_rule", blockRule == null ? null : blockRule.id)
                .put("event_detail", eventDetail)
                .put("closed", closed);
    }

    /**
     * Drops the markup and content once the impression's requests are done with it.
     */
    public void release() {
        // Only these two are cleared; the ids and UUID stay, so toJson still works afterwards,
        // just without the html and ad_content keys.
        html = null;
        adContent = null;
    }

    public void markClosed() {
        // One way only: nothing in this class sets closed back to false.
        closed = true;
    }

    public String getImpressionUuid() {
        return impressionUuid;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getAdNetwork() {
        // The enum's name, or null when unset, which toJson then leaves out.
        return adSdk == null ? null : adSdk.name();
    }

    public String getAdFormatName() {
        return adFormat == null ? null : adFormat.name();
    }

    public void setAdSdk(AdSdk adSdk) {
        this.adSdk = adSdk;
    }

    public void setMediationSdk(AdSdk mediationSdk) {
        this.mediationSdk = mediationSdk;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public void setOriginalAdFormat(AdFormat originalAdFormat) {
        this.originalAdFormat = originalAdFormat;
    }

    public void setNativeFormat(NativeFormat nativeFormat) {
        this.nativeFormat = nativeFormat;
    }

    public void setFormatDetails(FormatDetails formatDetails) {
        this.formatDetails = formatDetails;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLTag() {
        return lTag;
    }

    public void setLTag(String lTag) {
        this.lTag = lTag;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public void setMediationInfo(String mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    public void setBlockRule(BlockRule blockRule) {
        this.blockRule = blockRule;
    }

    public void setEventDetail(String eventDetail) {
        this.eventDetail = eventDetail;
    }
}
