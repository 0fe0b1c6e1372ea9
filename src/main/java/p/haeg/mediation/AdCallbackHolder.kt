package p.haeg.mediation

/**
 * The callbacks of an ad's tracking.
 */
class AdCallbackHolder
