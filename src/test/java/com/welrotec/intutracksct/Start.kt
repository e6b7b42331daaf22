/*
 * Walks through a plain launch of the app. It starts from the manifest's launcher intent, builds
 * each activity with that intent, lets the main looper run two seconds of simulated time, then
 * prints the visible texts and saves a PNG of the window. After that it follows the first activity
 * the screen started. The walk ends when a screen starts nothing, or after five screens.
 */
package com.welrotec.intutracksct

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start (README): opens the manifest's launcher activity as a user would, with the backend
 * stand-in running, and follows the screens a plain launch reaches. For each it prints the text it
 * shows and saves a PNG under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        StandIn.restart()
        val context = RuntimeEnvironment.getApplication()
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var step = 1
        // A null intent or one without a component ends the walk early; the step limit ends a
        // chain of screens that keeps starting new ones.
        while (intent?.component != null && step <= 5) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Runs whatever the screen posted to the main looper within two seconds of simulated
            // time, so delayed steps show before the capture.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            show(activity, "$step-${type.simpleName}")
            // Only the first started activity is followed; if there is none, the result is null
            // and the loop stops.
            intent = shadowOf(activity).nextStartedActivity
            step++
        }
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("== $name")
        printTexts(root)
        // A window that was never laid out has zero width or height, and createBitmap throws on
        // zero, so each side is raised to at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        // A blank field shows its hint in brackets instead, so a hint Email prints as [Email]; a
        // view with neither text nor hint prints nothing.
        if (view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank()))
            println("   ${view.javaClass.simpleName}: ${view.text.ifBlank { "[${view.hint}]" }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
