/*
 * Shows the dock manager home screen, where a tab bar switches one shared RecyclerView between
 * open transactions and docks. Each list is fetched through apiUtility and shown by its own
 * adapter. Open transactions are split by vehicle_status into incoming and other lists, and the
 * switch chooses which of the two is shown without fetching again. The search box filters
 * whichever adapter is on the list at that moment. Tapping a row opens AssignDockActivity or
 * AssignVehicleActivity, a long press on a dock opens a dialog that sends a dock-out request, and
 * the add button leads through dialogs to creating a dock or opening IptTripActivity.
 */
package com.welrotec.intutracksct.UI.Activities.IPT

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.IPT.Docks.DockOutRequest
import com.welrotec.intutracksct.Bean.IPT.Docks.DockResponse
import com.welrotec.intutracksct.Bean.IPT.Docks.DocksResult
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.ContainerId
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionResult
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionsResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.BaseActivity
import com.welrotec.intutracksct.UI.Adapters.IPT.DockAdapter
import com.welrotec.intutracksct.UI.Adapters.IPT.DockOutAdapter
import com.welrotec.intutracksct.UI.Adapters.IPT.OpenTransactionAdapter
import com.welrotec.intutracksct.Utilities.AppUtils

class MainActivity: BaseActivity(), TextWatcher, CompoundButton.OnCheckedChangeListener, DockAdapter.DockAdapterCallbacks,
    OpenTransactionAdapter.OpenTransactionListener {
    lateinit var homeList:RecyclerView
    lateinit var addFab:FloatingActionButton
    lateinit var logoutFab:FloatingActionButton
    lateinit var searchInput: EditText
    private var tabLayout: TabLayout? = null
    private var headerTitle: TextView? = null
    private var toolbar: Toolbar? = null
    private var incomingSwitch: SwitchMaterial? = null
    private var switchLayout: LinearLayout? = null
    /**
     * Filled by loadOpenTransactions from each response and read by onCheckedChanged, so toggling
     * the switch shows data from the last completed load.
     */
    private val incomingTransactions:ArrayList<OpenTransactionResult> = ArrayList()
    private val otherTransactions:ArrayList<OpenTransactionResult> = ArrayList()

    companion object{
        // Returns true for an empty list, and false as soon as any entry has a null container_id.
        // For example, entries with ids "A" and null give false, while "A" and "B" give true. Only
        // null counts as missing here.
        fun areContainerIdsFilled(data:ArrayList<ContainerId>):Boolean{
            if (data.size == 0)
                return true
            for (con in data)
            {
                if (con.container_id == null)
                {
                    return false
                }
            }
            return true
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_mainipt)
        initViews()
    }


    private fun initViews()
    {
        toolbar = findViewById(R.id.toolbar)
        headerTitle = findViewById(R.id.tv_header_title)
        tabLayout = findViewById(R.id.tabs)
        searchInput = findViewById(R.id.et_search_home)
        homeList = findViewById(R.id.rv_home)
        incomingSwitch = findViewById(R.id.sw_incoming)
        incomingSwitch!!.setOnCheckedChangeListener(this)
        switchLayout = findViewById(R.id.ll_sw)
        homeList.layoutManager = LinearLayoutManager(this)
        addFab = findViewById(R.id.fab)
        logoutFab = findViewById(R.id.fab_logout)
        logoutFab.setOnClickListener { logout() }
        addFab.setOnClickListener { showAddTripDialog() }
        searchInput.addTextChangedListener(this)
        headerTitle!!.text ="DOCK MANAGER"
        setupTabs()
    }
    override fun onResume() {
        super.onResume()
        // Calling select() on a tab that is already selected fires onTabReselected, which does
        // nothing. The explicit load below is therefore what refreshes the list when tab 0 was
        // already showing.
        tabLayout!!.getTabAt(0)!!.select()
        loadOpenTransactions()
    }

    private fun setupTabs()
    {
        // TabLayout selects the first tab added to an empty layout. Because the listener is
        // attached only after both tabs exist, that automatic selection triggers no load, and
        // loading starts from onResume instead.
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Open Transactions"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Docks"))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The switch only applies to open transactions, so its row is hidden while docks
                // are shown and visible again on tab 0.
                when(tab.position)
                {
                   0 ->{
                       switchLayout!!.visibility = View.VISIBLE
                       loadOpenTransactions()
                   }
                   1 ->{
                       switchLayout!!.visibility = View.GONE
                       loadDocks()
                   }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    fun loadOpenTransactions(){
        apiUtility.getOpenTransactions(this,object : APIUtility.ResponseListener<OpenTransactionsResponse>{
            override fun onResult(response: OpenTransactionsResponse?) {
               // This first adapter holds the whole unsplit result. It is replaced below by one
               // holding only the list that matches the current switch state.
               homeList.adapter  = OpenTransactionAdapter(this@MainActivity,response!!.result)
                // Split afresh on every load so repeated loads do not duplicate entries
                incomingTransactions.clear()
                otherTransactions.clear()
                for (result in response.result)
                {
                    // Any vehicle_status other than exactly "incoming", including null, goes to
                    // the other list.
                    if (result.vehicle_status == "incoming")
                    {
                        incomingTransactions.add(result)
                    }
                    else {
                        otherTransactions.add(result)
                    }
                }

                homeList.adapter = OpenTransactionAdapter(this@MainActivity,
                    if (incomingSwitch!!.isChecked)
                       incomingTransactions
                    else
                        otherTransactions)
            }
        })
    }

    fun loadDocks(){
        apiUtility.getDocks(this,object : APIUtility.ResponseListener<DockResponse> {
            override fun onResult(response: DockResponse?) {
                homeList.adapter = DockAdapter(this@MainActivity,response!!.result)
            }
        })
    }

    override fun onTransactionClicked(data: OpenTransactionResult) {
        // The whole transaction goes in the "data" extra, so putExtra only accepts it because
        // OpenTransactionResult is Parcelable or Serializable.
        Intent(this, AssignDockActivity::class.java).apply {
            putExtra("data", data)
        }.also { startActivity(it) }
    }

    override fun onDockClicked(data: DocksResult) {
        // A dock whose trip list is empty never opens AssignVehicleActivity, and the user sees an
        // alert instead.
        if (data.getTripList().isNotEmpty()) {
            Intent(this, AssignVehicleActivity::class.java).apply {
                putExtra("data", data.getTripList())
                putExtra("dockId",data.get_id())
            }.also { startActivity(it) }
        } else AppUtils.showAlertDialog(this,"No Available Transaction on this Dock")
    }

    override fun onDockLongClicked(data: DocksResult) {
        AppUtils.logDebug("DATA",Gson().toJson(data))
        showDockDialog(data)
    }


    /**
     * apiUtility.dockOut takes dockId before tripId, the reverse of this method's parameter order.
     * When a result arrives, this shows the server message, closes the dock-out dialog and reloads
     * the docks so the list reflects the change.
     */
    fun dockOut(dialog: Dialog,tripId:String,dockId:String,dockrequest: DockOutRequest)
    {
        apiUtility.dockOut(this,dockrequest,dockId,tripId,object : APIUtility.ResponseListener<BaseResponse>{
            override fun onResult(response: BaseResponse?) {
                AppUtils.showAlertDialog(this@MainActivity,response!!.message)
                dialog.dismiss()
                loadDocks()
            }
        })

    }

    private fun showDockDialog(data:DocksResult){
        val dockOutDialog = Dialog(this)
        dockOutDialog.setContentView(R.layout.dialog_container)
        val btnCancel = dockOutDialog.findViewById<Button>(R.id.btn_cancel)
        val btnDockOut = dockOutDialog.findViewById<Button>(R.id.btn_dock_out)
        val rvContainers = dockOutDialog.findViewById<RecyclerView>(R.id.rv_containers)
        rvContainers.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = DockOutAdapter(this@MainActivity, data.getOngoing_trip_data().getContainer_ids() )
            // Caching as many views as there are containers keeps every row's view alive instead
            // of recycling it while the list scrolls.
            setItemViewCacheSize(data.getOngoing_trip_data().getContainer_ids().size)
        }
        btnCancel.setOnClickListener {
            dockOutDialog.dismiss()
        }
        btnDockOut.setOnClickListener {
            // The request is built from the adapter's current item list and is sent only if every
            // entry has a container_id. Otherwise the dialog stays open and a toast is shown.
            val adapter = rvContainers.adapter as DockOutAdapter
            DockOutRequest().apply {
                container_ids = adapter.getItemList()
            }.also {
                if (areContainerIdsFilled(adapter.getItemList())){
                    dockOut(dockOutDialog,data.getOngoing_trip_data().get_id(),data.get_id(),it)
                }
                else
                {
                    AppUtils.showToast(applicationContext,"Fill all Container Ids")
                }
            }
        }
        dockOutDialog.setCancelable(true)
        dockOutDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dockOutDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dockOutDialog.show()
    }

    fun showAddTripDialog() {
        val addTripDialog = Dialog(this)
        addTripDialog.setContentView(R.layout.dialog_add_trip)
        val rgTrip = addTripDialog.findViewById<RadioGroup>(R.id.rg_new_trip)
        val dockRB = addTripDialog.findViewById<RadioButton>(R.id.rb_dock)
        val manualTripRB = addTripDialog.findViewById<RadioButton>(R.id.rb_manual_trip)
        val btnCancel = addTripDialog.findViewById<Button>(R.id.btn_cancel)
        val btnContinue = addTripDialog.findViewById<Button>(R.id.btn_continue)
        btnContinue.setOnClickListener {
            // With neither option checked, Continue does nothing. Choosing the manual trip starts
            // IptTripActivity while this dialog stays open behind it.
            if (dockRB.isChecked){
                addTripDialog.dismiss()
                showNewDockDialog()
            }
            else if (manualTripRB.isChecked){
                Intent(this,IptTripActivity::class.java).also {
                    startActivity(it)
                }
            }
        }
        btnCancel.setOnClickListener {
            addTripDialog.dismiss()
        }
        addTripDialog.setCancelable(true)
        addTripDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addTripDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        addTripDialog.show()
    }

    fun showNewDockDialog() {
        val addDockDialog = Dialog(this)
        addDockDialog.setContentView(R.layout.dialog_new_dock)
        val btnCancel = addDockDialog.findViewById<Button>(R.id.btn_cancel)
        val btnCreateDock = addDockDialog.findViewById<Button>(R.id.btn_create)
        val etDockId = addDockDialog.findViewById<EditText>(R.id.et_dock_id)
        btnCancel.setOnClickListener {
            addDockDialog.dismiss()
        }
        btnCreateDock.setOnClickListener {

                // An empty dock id is rejected with a toast. Otherwise the dialog stays open until
                // the response to createDock dismisses it.
                if (TextUtils.isEmpty(etDockId.text)) AppUtils.showToast(applicationContext, "Empty Filed")
                else createDock(etDockId.text.toString(), addDockDialog)

        }

        addDockDialog.setCancelable(true)
        addDockDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addDockDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        addDockDialog.show()


    }

    fun createDock(dock: String, dialog: Dialog) {
        // Once a response arrives, the server message is shown as a toast and the new-dock dialog
        // is closed.
        apiUtility.createDock(this,dock,object : APIUtility.ResponseListener<BaseResponse>{
            override fun onResult(response: BaseResponse?) {
                AppUtils.showToast(applicationContext, response!!.message)
                dialog.dismiss()
            }
        })
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // The text goes to the filter of whichever adapter is currently on the list. If no adapter
        // has been set yet, typing has no effect.
        if (homeList.adapter is DockAdapter){
            (homeList.adapter as DockAdapter).filter.filter(text)
        }
        else if (homeList.adapter is OpenTransactionAdapter){
            (homeList.adapter as OpenTransactionAdapter).filter.filter(text)
        }
    }

    override fun afterTextChanged(p0: Editable?) {

    }

    /**
     * Widths read 0 before layout, and window focus changes come after the views have been laid
     * out, so centring here uses real widths.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        centerTitle()
    }

    private fun centerTitle() {
        val width = toolbar!!.width
        val titleWidthWrapContent = headerTitle!!.width
        // This uses integer halves of both widths. For example, a 1080 px toolbar and a 300 px
        // title give 540 - 150 = 390 as the title's x.
        val center = width / 2 - titleWidthWrapContent / 2
        headerTitle!!.x = center.toFloat()
        headerTitle!!.visibility = View.VISIBLE
    }

    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
           // Swaps in a new adapter built from the lists of the last load, without sending a new
           // request.
           homeList.adapter = OpenTransactionAdapter(this, if(isChecked)
               incomingTransactions else otherTransactions)
    }
}
