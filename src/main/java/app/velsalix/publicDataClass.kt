/*
 * Holds a mutable lastTimestamp, which starts at 1 for each new instance.
 */
package app.velsalix

class publicDataClass {
    var lastTimestamp: Long = 1
}
