/*
 * Shows one image, loaded by Picasso from the "url" intent extra into a zoomable view, and passes
 * that same address to AppUtils to download it when the download icon is tapped.
 */
package com.welrotec.intutracksct.UI.Activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.Utilities.ZoomImageView
import com.squareup.picasso.Picasso

class ImageViewActivity : AppCompatActivity() {

    lateinit var zoomImageView: ZoomImageView
    lateinit var download: ImageView
    lateinit var rootLayout: RelativeLayout

    lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)

        /* Casting variables */
        zoomImageView = findViewById(R.id.iv_full)
        download = findViewById(R.id.iv_download)
        rootLayout = findViewById(R.id.root)
        // Set before the click listener and the Picasso load below, because both read this field.
        url = intent.getStringExtra("url")

        download.setOnClickListener {
            AppUtils.downloadImage(this@ImageViewActivity, url)
        }

        // Picasso fetches the image asynchronously, so the view fills in after onCreate returns.
        Picasso.get().load(url).into(zoomImageView)
    }
}
