package p.haeg.mediation

/**
 * The creatives that are blocked.
 */
class BlockList(val creativeIds: Set<String>)
