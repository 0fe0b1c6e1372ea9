/*
 * Holds a creative id and format fixed at construction and returns them unchanged.
 */
package io.bidmachine;

/**
 * Stand-in for the result of a BidMachine auction.
 */
public class AuctionResult {
    final String creativeId;
    final CreativeFormat creativeFormat;

    public AuctionResult(String creativeId, CreativeFormat creativeFormat) {
        this.creativeId = creativeId;
        this.creativeFormat = creativeFormat;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public CreativeFormat getCreativeFormat() {
        return creativeFormat;
    }
}
