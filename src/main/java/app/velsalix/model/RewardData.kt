/*
 * Mutable record with nullable fields; n defaults to "OfferCompleted" and the numbers to zero.
 */
package app.velsalix.model

class RewardData {
    var n: String? = "OfferCompleted"
    var t: Long? = 0
    var r: Int? = 0
    var p: Int? = 0
}
