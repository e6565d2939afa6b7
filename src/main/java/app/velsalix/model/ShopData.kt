/*
 * Mutable record of non-null fields: four zeroed ints, t "-", m 1000.
 */
package app.velsalix.model

class ShopData {
    var o1: Int = 0
    var o2: Int = 0
    var o3: Int = 0
    var o4: Int = 0
    var t: String = "-"
    var m: Int = 1000
    var n: String = ""
}
