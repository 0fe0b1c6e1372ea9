package com.appharbr.sdk.configuration.model.adnetworks.player;

/**
 * Whose config a player config is read from: the ad format's.
 */
public enum PlayerConfigOwner {
    AD
}
