/*
 * Callback that receives a PlayerInfo, and a lambda can implement it.
 */
package p.haeg.mediation

fun interface PlayerInfoListener {
    fun onPlayerInfo(playerInfo: PlayerInfo)
}
