/*
 * Keeps a single instance, created eagerly in the companion and reached through getInstance.
 * Screens read and write its fields directly, and the trip and filter lists start empty rather
 * than null.
 */
package com.welrotec.intutracksct.Utilities

import android.app.Activity
import com.welrotec.intutracksct.Bean.Filters.Filters
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResult

/**
 * Process-wide state shared between screens. `id`, `getId()` and `currentTrip` all read the one
 * selected e-POD/trip id that `setSelectedId` writes.
 */
class AppSingleton private constructor() {
    var credits: String? = null
    var startBlocked = false
    var filters: ArrayList<Filters> = ArrayList()
    var trips: ArrayList<HomeTripsResult> = ArrayList()
    private var selectedId: String? = null
    private var height = 0
    private var currentActivity: Activity? = null

    /**
     * The JvmName makes this getter selectedId() on the JVM. Without it, the property's getter
     * would be getId() and clash with the getId() function declared below.
     */
    @get:JvmName("selectedId")
    val id: String?
        get() = selectedId

    val currentTrip: String?
        get() = selectedId

    fun getId(): String? = selectedId

    fun setSelectedId(id: String?) {
        selectedId = id
    }

    fun isStartBlocked(): Boolean = startBlocked

    fun setSheetHeight(sheetHeight: Int) {
        height = sheetHeight
    }

    fun setActivity(activity: Activity?) {
        currentActivity = activity
    }

    companion object {
        private val instance = AppSingleton()

        fun getInstance(): AppSingleton = instance
    }
}
