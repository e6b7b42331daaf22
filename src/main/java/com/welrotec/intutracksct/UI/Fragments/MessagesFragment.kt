/*
 * Displays the user's messages as a list. onCreate broadcasts "MESSAGES" as the screen title, and
 * onCreateView inflates the layout and sets up the RecyclerView and API client. onViewCreated
 * starts the fetch. The response reaches showMessages through the listener, which builds a
 * MessagesAdapter from its result list.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Notification.Messages.MessageResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.MessagesAdapter

class MessagesFragment : Fragment() {

    internal lateinit var rv_msgs: RecyclerView

    internal lateinit var apiUtility: APIUtility

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_messages, container, false)
        initViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fetch starts only here, after initViews, so apiUtility and rv_msgs are set when the
        // call and its callback run.
        loadMessages()
    }

    private fun initViews(rootView: View) {

        apiUtility = IntuApplication.getApiClient()!!

        rv_msgs = rootView.findViewById(R.id.rv_messages)
        // LinearLayoutManager lays rows out vertically by default.
        rv_msgs.layoutManager = LinearLayoutManager(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendTitleBroadcast()
    }

    private fun sendTitleBroadcast() {
        val intent = Intent("title_broadcast")
        intent.putExtra("title", "MESSAGES")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    private fun loadMessages() {
        apiUtility.getMessages(activity!!, object : APIUtility.ResponseListener<Any>{
            override fun onResult(response: Any?) {
                // The listener is typed Any, so the response is cast; a response of another type
                // throws ClassCastException.
                showMessages(response as MessageResponse?)
            }
        })
    }

    private fun showMessages(response: MessageResponse?) {
        // response!! throws on a null response. Each call replaces the adapter instead of adding
        // to the old list.
        rv_msgs.adapter = MessagesAdapter(activity!!, response!!.result)

    }

    private var cachedViews: HashMap<Any, Any>? = null

    private fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
