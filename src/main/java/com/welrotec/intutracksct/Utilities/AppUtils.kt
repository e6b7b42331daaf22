/*
 * Groups stateless helpers used across screens: alert and toast display, debug logging, date and
 * time text from epoch milliseconds, phone and email checks, view measuring, resolving a media URI
 * to a file path and queueing a download. Every date helper goes through format, which builds a
 * new SimpleDateFormat in the device's default locale and time zone.
 */
package com.welrotec.intutracksct.Utilities

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.welrotec.intutracksct.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object AppUtils {

    /**
     * "hh" is the 12-hour clock, so each pattern that uses it pairs it with "a" for AM or PM.
     */
    private const val DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a"
    private const val TIME_FORMAT = "hh:mm a"
    private const val SHORT_DATE_FORMAT = "dd MMM"

    /**
     * The context is asserted non-null. The dialog is titled with the app name, and its OK button
     * only dismisses it.
     */
    fun showAlertDialog(context: Context?, message: String?) {
        AlertDialog.Builder(context!!)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    fun showToast(context: Context?, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun logDebug(tag: String?, message: String?) {
        Log.d(tag, message.toString())
    }

    /**
     * A new formatter is made on every call because SimpleDateFormat keeps mutable state between
     * uses.
     */
    private fun format(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    /** Epoch milliseconds as date and time, e.g. "05 Mar 2021, 04:30 PM". */
    fun formatDateTime(millis: Long): String = format(DATE_TIME_FORMAT, millis)

    fun formatTime(millis: Long): String = format(TIME_FORMAT, millis)

    fun formatShortDate(millis: Long): String = format(SHORT_DATE_FORMAT, millis)

    /**
     * The text must parse as a Long of epoch milliseconds. A null or non-numeric value throws
     * before any formatting.
     */
    fun formatDateFromMillisString(millis: String?): String = formatDateTime(millis!!.toLong())

    /** Time passed since the given epoch milliseconds, e.g. "2h 15m". */
    fun formatTimeDifference(millis: Long): String {
        // Elapsed whole minutes are split into hours and remaining minutes, e.g. 75 minutes gives
        // "1h 15m".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - millis)
        return "${minutes / 60}h ${minutes % 60}m"
    }

    /** Whole hours in a duration given in milliseconds. */
    fun getHoursDifference(duration: Long): Long = TimeUnit.MILLISECONDS.toHours(duration)

    /**
     * Encodes the text as UTF-8 bytes and reads them back as ISO-8859-1. Each non-ASCII character
     * therefore turns into several Latin-1 characters, e.g. "é" becomes "Ã©". A null value becomes
     * "null".
     */
    fun convertUtf8ToIso(value: Any?): String =
        String(value.toString().toByteArray(Charsets.UTF_8), Charsets.ISO_8859_1)

    /**
     * matches needs the whole string to fit, so only exactly ten ASCII digits pass, with no "+" or
     * spaces.
     */
    fun isValidMobileNumber(number: String): Boolean = number.matches(Regex("[0-9]{10}"))

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun measureViewHeight(view: View): Int {
        // Unspecified specs let the view measure at the size it wants, with no limit from a
        // parent.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return view.measuredHeight
    }

    /**
     * Reads the DATA column of the first row. The query result is asserted non-null, and use
     * closes the cursor on return.
     */
    fun getFilePathFromUri(context: Context, uri: Uri?): String {
        val column = MediaStore.Images.Media.DATA
        context.contentResolver.query(uri!!, arrayOf(column), null, null, null)!!.use {
            it.moveToFirst()
            return it.getString(it.getColumnIndexOrThrow(column))
        }
    }

    fun downloadImage(activity: Activity, url: String?) {
        val uri = Uri.parse(url)
        // The saved file takes the URL's last path segment as its name, and the system
        // notification stays visible after the download completes.
        val request = DownloadManager.Request(uri)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.lastPathSegment)
        (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
