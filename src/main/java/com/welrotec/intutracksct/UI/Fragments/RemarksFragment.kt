package com.welrotec.intutracksct.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.welrotec.intutracksct.R

/**
 * The e-POD's remarks tab: who received the goods and what they remark. Each value is null while
 * its field is blank.
 */
class RemarksFragment : Fragment() {
    lateinit var nameInput: EditText
    lateinit var remarksInput: EditText

    /**
     * Reading this or remarks before onCreateView throws, since both inputs are lateinit.
     * Surrounding spaces are trimmed, so "  " counts as blank and gives null.
     */
    val name: String?
        get() = nameInput.text.toString().trim().ifEmpty { null }

    val remarks: String?
        get() = remarksInput.text.toString().trim().ifEmpty { null }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_epod_remarks, container, false)
        nameInput = view.findViewById(R.id.et_name)
        remarksInput = view.findViewById(R.id.et_remarks)
        return view
    }
}
