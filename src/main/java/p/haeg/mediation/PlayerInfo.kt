package p.haeg.mediation

/**
 * What is known of an ad's player.
 */
class PlayerInfo
