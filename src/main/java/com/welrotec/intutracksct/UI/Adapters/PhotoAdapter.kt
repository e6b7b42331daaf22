/*
 * Binds each photo's URL to a ZoomImageView in a large-image row, loading it through Glide with
 * rounded corners. The photos list is only read here and is never changed by the adapter.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welrotec.intutracksct.Bean.Epod.Photos
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.ZoomImageView

class PhotoAdapter(mContext: Context, private var photos: ArrayList<Photos>) : RecyclerView.Adapter<PhotoAdapter.LargeImageViewHolder>() {

    private val context = mContext

    override fun onBindViewHolder(holder: PhotoAdapter.LargeImageViewHolder, position: Int) {
        return bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LargeImageViewHolder {
        return inflateHolder(parent)
    }

    private fun inflateHolder(viewGroup: ViewGroup): LargeImageViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(R.layout.item_large_image, viewGroup, false)
        return LargeImageViewHolder(view)
    }

    private fun bindHolder(epodLargeHolder: LargeImageViewHolder, position: Int) {
        // RoundedCorners takes its radius in pixels, so the corners are 16 px whatever the screen
        // density. No crop is applied, so the image keeps its own shape within the view.
        val requestOptions = RequestOptions().transforms(RoundedCorners(16))
        Glide.with(context).load(photos[position].url).apply(requestOptions).into(epodLargeHolder.zoomImageView)
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    /**
     * Looks up the zoomable image view once per holder, so binds do not search the layout again.
     */
    inner class LargeImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val zoomImageView: ZoomImageView = itemView.findViewById(R.id.iv_large_epod)
    }
}
