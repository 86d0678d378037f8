/*
 * Mutable holder for one finger: template and finger ids, fpiso and fpwsq strings with their sizes
 * and a quality score, or a skip flag with a reason.
 */
package io.dallalin.bioreg.mining.data.model

class Fingerprint {
    var templateid: Int = 0
    var fingerid: Int = 0
    var fpiso: String = ""
    var fpwsq: String = ""
    var fpquality: Int = 0
    var fpisosize: Int = 0
    var fpwsqsize: Int = 0
    var skip: Boolean = false
    var skipreason: String = ""
}
