/*
 * Fills one shared event record and sends copies of it. init copies placement, mediation info and
 * creative id into the record, bind adds the ad's JSON, and report sends a copy for each broken
 * rule. pause stops sending, release starts it again, and releaseResources drops the record.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Reports a checked ad that shows no WebView: its impression, and one report per rule it broke.
 */
public class AdReporter<T> {
    public AdEventData eventData;
    public final AdFormat format;
    public final EventBus eventBus;
    public final boolean verified;
    public final boolean sample;
    /**
     * Volatile, so a pause set on one thread is seen by a report running on another.
     */
    public volatile boolean paused;

    public AdReporter(AdEventData eventData, AdTrackerBase adapter, AdConfig config, AdFormat format, T adObject, EventBus eventBus, boolean verified, boolean sample) {
        this.eventData = eventData;
        this.format = format;
        this.eventBus = eventBus;
        this.verified = verified;
        this.sample = sample;
    }

    public void init(String placement, AdTrackerBase adapter, String mediationInfo, AdConfig config) {
        eventData.setPlacement(placement);
        eventData.setMediationInfo(mediationInfo);
        eventData.setCreativeId(adapter.getCreativeId());
    }

    /**
     * A null JSON keeps whatever content was bound before.
     */
    public void bind(T adObject, JSONObject adJson) {
        if (adJson != null) {
            eventData.setAdContent(adJson.toString());
        }
    }

    /**
     * Sends the impression with the rule it broke; a blocking rule's counts as shown.
     */
    public void report(T adObject, JSONObject adJson, BlockRule rule, boolean blocking, boolean sample) {
        // After releaseResources the record is null, so report sends nothing from then on.
        if (eventData == null || paused) {
            return;
        }
        // Sends a copy with the same impression uuid, so the block rule set here never reaches the
        // shared record or a later report. The sample argument passed on is the method's own, not
        // the field.
        AdEventData copy = new AdEventData(eventData, eventData.getImpressionUuid());
        copy.setBlockRule(rule);
        ReportSender.getInstance().send(new QueuedImpression<>(blocking, sample, true, copy, ServerResponse.class, null));
    }

    public void pause() {
        paused = true;
    }

    /**
     * Clears the pause, so report sends again.
     */
    public void release() {
        paused = false;
    }

    public void releaseResources() {
        eventData = null;
    }
}
