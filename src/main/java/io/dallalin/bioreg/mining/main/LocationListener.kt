/*
 * Declares a class built from an activity and a MainViewModel; its body is empty.
 */
package io.dallalin.bioreg.mining.main

import androidx.appcompat.app.AppCompatActivity

import io.dallalin.bioreg.mining.MainViewModel

class LocationListener(activity: AppCompatActivity, mainViewModel: MainViewModel) {

}
