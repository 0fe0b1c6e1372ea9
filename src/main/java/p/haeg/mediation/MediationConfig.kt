package p.haeg.mediation

/** The config of a mediation's rewarded ads. */
typealias MediationConfig = RewardedAdConfig
