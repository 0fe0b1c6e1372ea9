/*
 * Counts saves per creative id in one shared map: shouldSendSample is true only for a creative
 * with no save yet, and each saveOrUpdateSample adds one to its count.
 */
package com.appharbr.sdk.engine.features.samplead;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import p.haeg.mediation.AdEventData;
import p.haeg.mediation.SaveStatus;

/**
 * Samples each creative once: a sample is wanted for a creative until one has been saved.
 */
public class SampleAdDataHandler {
    public static final SampleAdDataHandler instance = new SampleAdDataHandler();
    public final Map<String, Integer> samples = new ConcurrentHashMap<>();

    public static SampleAdDataHandler getInstance() {
        return instance;
    }

    public boolean shouldSendSample(AdEventData adEventData) {
        return adEventData != null && adEventData.getCreativeId() != null && !samples.containsKey(adEventData.getCreativeId());
    }

    public SaveStatus saveOrUpdateSample(AdEventData adEventData) {
        if (adEventData == null || adEventData.getCreativeId() == null) {
            return SaveStatus.ERROR;
        }
        // merge is atomic on the concurrent map: the first save stores 1 and returns INSERTED, a
        // second gets 2 and returns UPDATED.
        Integer count = samples.merge(adEventData.getCreativeId(), 1, Integer::sum);
        return count == 1 ? SaveStatus.INSERTED : SaveStatus.UPDATED;
    }
}
