/*
 * Declares a class constructed from a Context; its body is empty.
 */
package io.dallalin.bioreg.mining.main

import android.content.Context

class NetworkListener(ctx: Context) {
}
