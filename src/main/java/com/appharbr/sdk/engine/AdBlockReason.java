package com.appharbr.sdk.engine;

import java.util.Objects;

/**
 * Why an ad was blocked: the reason that the broken block rule gives.
 */
public final class AdBlockReason {
    public final String reason;

    public AdBlockReason(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdBlockReason && Objects.equals(reason, ((AdBlockReason) o).reason);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(reason);
    }

    @Override
    public String toString() {
        return reason;
    }
}
