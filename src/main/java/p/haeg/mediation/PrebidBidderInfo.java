package p.haeg.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * The "prebid" section of a format's config: the mediation adapter names that serve prebid ads.
 */
public class PrebidBidderInfo {
    public List<String> adapterNames = new ArrayList<>();

    public List<String> getAdapterNames() {
        return adapterNames;
    }
}
