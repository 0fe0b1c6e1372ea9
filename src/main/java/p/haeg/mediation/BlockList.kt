package p.haeg.mediation

/**
 * The creatives that are blocked, and the rules an ad's data may break.
 */
class BlockList @JvmOverloads constructor(val creativeIds: Set<String>, val rules: List<BlockRule> = emptyList())
