/*
 * Mutable record in which every field has a default, so it builds with no arguments; only st and s
 * default to null.
 */
package app.velsalix.model

data class HistoryData(
    var n: String? = "",
    var t: Long? = 0L,
    var c: String? = "0.1",
    var p: Int? = 0,
    var wa: String = "",
    var st: Int? = null,
    var s: Int? = null,
    var k: String = "",
    var f: String = "",
    var a: String = ""
) {
    object exampleTransactionList {
        /**
         * Three sample entries pass seven positional arguments, leaving k, f and a empty.
         */
        val exampleHistory = listOf<HistoryData>(
            HistoryData("Example (BTC)", 21321321321, "0.01", 25, "", 1, 25000),
            HistoryData("Example (LTC)", 21321321321, "0.10", 1, "", 1, 1000),
            HistoryData("Example (ETH)", 21321321321, "0.05", 5, "", 1, 5000)
        )
    }
}
