/*
 * Declares the SignaturePad class with an empty body and no constructor parameters.
 */
package io.dallalin.bioreg.mining.main

class SignaturePad {
}
