/*
 * Writes an exception's localized message to the Android error log under the Common.SYSTAG tag,
 * using fixed text when the exception carries no message.
 */
package io.dallalin.bioreg.mining.main

import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import io.dallalin.bioreg.mining.Common

class ErrorHandler {
    private val mainActivity: AppCompatActivity
    constructor(activity: AppCompatActivity){
        this.mainActivity = activity
    }


    fun logIt(exception: Exception){
        val msg = if (exception.localizedMessage == null) "Blank exception message" else exception.localizedMessage!!
        Log.e(Common.SYSTAG, msg)

    }
}
