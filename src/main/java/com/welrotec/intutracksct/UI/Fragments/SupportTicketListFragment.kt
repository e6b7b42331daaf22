/*
 * Shows one list of support tickets, open or closed depending on the "state" argument, and starts
 * the screens for creating a ticket or chatting about one. onCreateView reads the state and wires
 * up the RecyclerView and the create button. onResume then fetches tickets for that state through
 * APIUtility and replaces the adapter, so the list refreshes every time the screen returns. The
 * adapter reports taps back through onPrimaryAction and onSecondaryAction. Ticket creation runs
 * under REQUEST_CODE, and onActivityResult reloads the list when the result code is 1.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Support.Tickets.SupportTicketsResponse
import com.welrotec.intutracksct.Bean.Support.Tickets.SupportTicketsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.ChatActivity
import com.welrotec.intutracksct.UI.Activities.CreateTicketActivity
import com.welrotec.intutracksct.UI.adapters.SupportTicketsAdapter

class SupportTicketListFragment:Fragment(),View.OnClickListener,
    SupportTicketsAdapter.TicketActionListener {

    companion object{
        private var TAG = "SupportTicketListFragment"
    }

    lateinit var rv_support:RecyclerView
    lateinit var apiUtility: APIUtility
    lateinit var fab:TextView
    /**
     * Holds this fragment so that the anonymous response listener in loadTickets can pass it to
     * the adapter.
     */
    lateinit var fragment:Fragment
    private var container:ViewGroup?=null
    private var state:String?=null
    /**
     * This code ties CreateTicketActivity results back to onActivityResult, and both the create
     * button and onSecondaryAction start the activity with it.
     */
    private val REQUEST_CODE =1924

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val analytics = IntuApplication.getAnalytics()!!
        analytics.setCurrentScreen(activity!!,TAG,TAG)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_support_active,container,false)
        this.container = container
        fragment = this
        apiUtility = IntuApplication.getApiClient()!!
        // arguments!! throws if the fragment was created without a bundle. SupportFragment sets
        // "state" to either "OPEN" or "CLOSED".
        state = arguments!!.getString("state")
        rv_support = v.findViewById(R.id.rv_support)
        fab = v.findViewById(R.id.fab)
        fab.setOnClickListener(this)
        rv_support.layoutManager = LinearLayoutManager(activity)
        // The create button shows on the open tickets' list only.
        if(state!!.contains("open", true)){
            fab.visibility = View.VISIBLE
        }else{
            fab.visibility = View.GONE
        }
        setupScrollListener()
        return v
    }

    override fun onResume() {
        super.onResume()
        loadTickets(state)
    }

    private fun loadTickets(state:String?){
        // state!! throws if the bundle held no "state" string, and response!! below throws if the
        // call delivers a null response. Each result replaces the whole adapter rather than
        // updating the existing one.
        apiUtility.getTickets(activity!!,state!!,null, object : APIUtility.ResponseListener<SupportTicketsResponse>{
            override fun onResult(response: SupportTicketsResponse?) {
                // An answer that comes after the user has left the screen is dropped; the next
                // resume loads again.
                val supportTicketsAdapter =
                    SupportTicketsAdapter(activity ?: return, fragment, response!!.result)
                rv_support.adapter = supportTicketsAdapter
            }
        })
    }

    private fun setupScrollListener(){
        rv_support.addOnScrollListener(TicketScrollListener())
    }

    override fun onClick(view: View) {
        if(view.id == R.id.fab){
            val analytics = IntuApplication.getAnalytics()!!
            analytics.logEvent("support_create",null)
            val intent = Intent(activity,CreateTicketActivity::class.java)
            startActivityForResult(intent,REQUEST_CODE)
        }
    }

    //Receives the response from Create Ticket and reloads the ticket list
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1 triggers this reload. onResume, which also runs on return from the
        // activity, calls loadTickets as well.
        if(requestCode == REQUEST_CODE && resultCode == 1){
           loadTickets(state)
        }
    }

    override fun onPrimaryAction(data: SupportTicketsResult) {
        val intent = Intent(activity, ChatActivity::class.java)
        intent.putExtra("data", data)
        // The ticket's own state is compared exactly with "CLOSED", and a match adds the closed
        // flag for the chat screen.
        if (data.state == "CLOSED")
            intent.putExtra("closed", true)
        activity!!.startActivity(intent)
    }

    override fun onSecondaryAction(data: SupportTicketsResult) {
        val intent = Intent(activity,CreateTicketActivity::class.java)
        // Passes the ticket's device and trip_id as extras under the same request code, so a
        // result of 1 reloads the list.
        intent.putExtra("device",data.trip_details.device)
        intent.putExtra("id",data.trip_id)
        startActivityForResult(intent,REQUEST_CODE)
    }



    class TicketScrollListener : RecyclerView.OnScrollListener()

}
