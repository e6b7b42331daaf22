package com.welrotec.intutracksct.Utilities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

/**
 * Loads a photo file for upload: scaled down by powers of two until its longer side is under
 * MAX_SIDE pixels, and turned upright by the rotation its EXIF data records.
 */
class ImageScaler private constructor() {

    fun loadScaledBitmap(path: String): Bitmap {
        val bounds = BitmapFactory.Options()
        // This first pass reads only the size and allocates no pixels.
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        // Halves until the longer side is below MAX_SIDE, so exactly 1280 still halves. 4000x3000
        // goes 4000, 2000, 1000, giving sampleSize 4 and 1000x750.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize >= MAX_SIDE) sampleSize *= 2
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(path, options)
        val degrees = ExifInterface(path).rotationDegrees
        if (degrees == 0) return bitmap
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    companion object {
        private const val MAX_SIDE = 1280
        private val instance = ImageScaler()

        fun getInstance(): ImageScaler = instance
    }
}
