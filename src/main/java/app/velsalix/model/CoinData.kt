/*
 * Immutable record pairing a name and two integers with four draw strings.
 */
package app.velsalix.model

data class CoinData(
    val name: String,
    val multi: Int,
    val image: Int,
    val draw1: String,
    val draw2: String,
    val draw3: String,
    val draw4: String
)
