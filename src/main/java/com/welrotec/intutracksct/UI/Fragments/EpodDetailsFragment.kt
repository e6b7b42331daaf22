/*
 * Shows an e-POD's photos twice, once as a horizontal strip of thumbnails and once as a horizontal
 * list of large photos. ThumbnailAdapter's click callback keeps the two in step.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Epod.EpodListResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.UI.adapters.PhotoAdapter
import com.welrotec.intutracksct.UI.adapters.ThumbnailAdapter

/**
 * Shows the photos of one e-POD (argument "epod", an EpodListResult): a row of thumbnails and the
 * large, zoomable photos; tapping a thumbnail brings its large photo into view.
 */
class EpodDetailsFragment : Fragment(), ThumbnailAdapter.ImageClickListener {
    lateinit var largeList: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_epod_details, container, false)
        // The argument has to be present; DashboardActivity.onEpodSelected sets it under this key.
        val epod = arguments!!.getSerializable("epod") as EpodListResult
        val thumbnails = view.findViewById<RecyclerView>(R.id.rv_images)
        thumbnails.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        thumbnails.adapter = ThumbnailAdapter(requireContext(), this, epod.epod.photos)
        largeList = view.findViewById(R.id.rv_images_large)
        largeList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Both adapters get the same photos list, so a thumbnail's index is also the position of
        // its large photo, which onImageSelected relies on.
        largeList.adapter = PhotoAdapter(requireContext(), epod.epod.photos)
        return view
    }

    override fun onImageSelected(index: Int) {
        largeList.scrollToPosition(index)
    }
}
