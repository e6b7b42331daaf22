package com.welrotec.intutracksct.UI.Activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.UI.adapters.FilterAdapter
import com.welrotec.intutracksct.UI.adapters.FilterValueAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.prefs.Preferences

/**
 * The filters of AppSingleton: their labels on the left, the values of the selected one on the
 * right. Apply returns RESULT_OK with the ticks kept; cancel puts back the filters the history
 * screen saved before opening this one.
 */
class FilterActivity : BaseActivity(), FilterAdapter.FilterAdapterCallback {
    private lateinit var valueList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        val filterList = findViewById<RecyclerView>(R.id.morefilter_rv_left)
        filterList.layoutManager = LinearLayoutManager(this)
        filterList.adapter = FilterAdapter(this)
        valueList = findViewById(R.id.moreFilter_rv_right)
        valueList.layoutManager = LinearLayoutManager(this)
        // With no filters the right-hand list is left without an adapter, so selectFilter is never
        // called with an index that has no filter.
        if (AppSingleton.getInstance().filters.isNotEmpty()) selectFilter(0)
        findViewById<View>(R.id.moreFilterApply).setOnClickListener {
            // Apply keeps the edited filters in AppSingleton as they are; only cancel reloads the
            // saved copy.
            setResult(RESULT_OK)
            finish()
        }
        // Cancel goes through onBackPressed, so the cancel button and the back key both restore
        // the saved filters.
        findViewById<View>(R.id.btn_cancel).setOnClickListener { onBackPressed() }
    }

    override fun selectFilter(position: Int) {
        valueList.adapter = FilterValueAdapter(this, position)
    }

    override fun onBackPressed() {
        // The ticks changed on this screen are dropped by replacing them with the copy from
        // Preferences.
        AppSingleton.getInstance().filters = Preferences.loadFilters(this)
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }
}
