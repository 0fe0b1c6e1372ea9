package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;

/**
 * A format's config that holds player and prebid settings.
 */
public interface PlayerConfigSource {
    RefPlayerConfigBase getPlayerConfig(PlayerType type, PlayerConfigOwner source);

    PrebidBidderInfo getPrebidConfig();
}
