package com.appharbr.sdk.configuration.model.adnetworks

/**
 * A poller of the remote config: every interval milliseconds, for at most duration milliseconds
 * and repeatCount tries.
 */
data class RefDynamicPollerConfigAdNetworksDetails(
    val interval: Long = 200L,
    val duration: Long = 5000L,
    val repeatCount: Int = 25,
)
