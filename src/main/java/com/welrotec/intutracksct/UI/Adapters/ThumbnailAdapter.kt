/*
 * Shows each photo as a small cropped thumbnail and reports taps to the hosting fragment by list
 * index. The fragment passed in must implement ImageClickListener, because the constructor casts
 * it and fails at once otherwise. Glide loads each URL into the row's ImageView.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welrotec.intutracksct.Bean.Epod.Photos
import com.welrotec.intutracksct.R

class ThumbnailAdapter(mContext: Context, fragment: Fragment, private var photos: ArrayList<Photos>) : RecyclerView.Adapter<ThumbnailAdapter.EpodImageViewHolder>() {
    private val context = mContext
    val listener = fragment as ImageClickListener

    override fun onBindViewHolder(holder: ThumbnailAdapter.EpodImageViewHolder, position: Int) {
        return bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpodImageViewHolder {
        return inflateHolder(parent)
    }

    private fun inflateHolder(viewGroup: ViewGroup): EpodImageViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(R.layout.item_epod_images, viewGroup, false)
        return EpodImageViewHolder(view)
    }

    private fun bindHolder(epodImageHolder: EpodImageViewHolder, position: Int) {

        // CenterCrop runs before RoundedCorners, so the image first fills the view's bounds and
        // the 16 px corners are cut on the cropped result.
        val requestOptions = RequestOptions().transforms(CenterCrop(), RoundedCorners(16))
        Glide.with(context)
                .load(photos[position].url)
                .apply(requestOptions).into(epodImageHolder.imageView)

        // The listener gets the position captured at bind time, which is an index into photos.
        epodImageHolder.imageView.setOnClickListener {
            listener.onImageSelected(position)
        }
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    inner class EpodImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_epod)

    }

    /**
     * Implemented by the hosting fragment; index is the photo's position in the list this adapter
     * was given.
     */
    interface ImageClickListener {
        fun onImageSelected(index: Int)
    }
}
