package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "prebid" section of a format's config: the mediation adapter names that serve prebid ads,
 * and how deep to search the ad for its native string and the bidder's key map.
 */
public class PrebidBidderInfo {
    public List<String> adapterNames = new ArrayList<>();
    @SerializedName("native_string")
    public RefGenericConfigAdNetworksDetails nativeString = new RefGenericConfigAdNetworksDetails();
    @SerializedName("prebid_map")
    public RefGenericConfigAdNetworksDetails prebidMap = new RefGenericConfigAdNetworksDetails();

    public RefGenericConfigAdNetworksDetails getNativeString() {
        return nativeString;
    }

    public RefGenericConfigAdNetworksDetails getPrebidMap() {
        return prebidMap;
    }

    public List<String> getAdapterNames() {
        return adapterNames;
    }
}
