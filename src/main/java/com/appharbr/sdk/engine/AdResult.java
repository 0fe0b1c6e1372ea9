package com.appharbr.sdk.engine;

import java.util.HashSet;
import java.util.Set;

/**
 * The outcome of an ad's check: its state, raised only to a more severe one, and the reasons it
 * was blocked.
 */
public class AdResult {
    public AdStateResult adStateResult;
    public final Set<AdBlockReason> blockReasons = new HashSet<>();

    public AdResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    public void changeAdStateIfNeeded(AdStateResult state) {
        if (state != null && state.ordinal() > adStateResult.ordinal()) {
            adStateResult = state;
        }
    }

    public void merge(AdResult other) {
        changeAdStateIfNeeded(other.adStateResult);
        blockReasons.addAll(other.blockReasons);
    }

    public void releaseResources() {
        blockReasons.clear();
    }
}
