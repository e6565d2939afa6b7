/*
 * Mutable holder of three nullable Long counters, each starting at zero.
 */
package app.velsalix.model

class PointsData {
    var s: Long? = 0
    var t: Long? = 0
    var b: Long? = 0
}
