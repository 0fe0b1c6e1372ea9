package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for a Fyber impression's data.
 */
public class ImpressionData {
    String creativeId;

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }
}
