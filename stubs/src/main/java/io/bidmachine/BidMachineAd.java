package io.bidmachine;

/**
 * Stand-in for a BidMachine ad, which keeps its auction's result.
 */
public class BidMachineAd<SelfType, AdRequestType, AdObjectType, AdObjectParamsType, UnifiedAdRequestParamsType, ListenerType> {
    AuctionResult auctionResult;

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    /** Stand-in for the network loading the ad. */
    public void setAuctionResult(AuctionResult auctionResult) {
        this.auctionResult = auctionResult;
    }
}
