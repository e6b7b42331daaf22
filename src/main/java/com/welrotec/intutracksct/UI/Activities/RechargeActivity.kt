/*
 * Lets the user buy credits in two steps that share the `request` field. The price check sends the
 * typed day count to the server, shows the returned breakdown and total, and saves a
 * CreateOrderRequest. Paying needs days, a billing address and an earlier price check; the saved
 * request is sent to get an order id and amount, and these open a Razorpay checkout. Both checkout
 * result callbacks report the outcome to the server, which then either restarts the app at the
 * dashboard or shows a failure alert.
 */
package com.welrotec.intutracksct.UI.Activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Payment.CreateOrderRequest
import com.welrotec.intutracksct.Bean.Payment.CreateOrderResponse
import com.welrotec.intutracksct.Bean.Payment.PaymentRequest
import com.welrotec.intutracksct.Bean.Payment.PaymentResponse
import com.welrotec.intutracksct.Bean.Payment.TransactionResultRequest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.PaymentAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject

/**
 * Implementing PaymentResultWithDataListener is how the checkout opened in startCheckout hands its
 * outcome back to onPaymentSuccess and onPaymentError on this activity.
 */
class RechargeActivity : BaseActivity(), View.OnClickListener, PaymentResultWithDataListener {
    private var notificationIcon: ImageView? = null
    private var headerTitle: TextView? = null
    lateinit var paymentsList: RecyclerView
    lateinit var checkPriceLayout: LinearLayout
    private var daysInput: EditText? = null
    private var creditsText: TextView? = null
    private var paymentTotal: TextView? = null
    private var addressInput: EditText? = null
    private var gstInput: EditText? = null
    private var toolbar: Toolbar? = null
    private var payButton: Button? = null
    /**
     * Set only when a price check succeeds; paying before any check asks for one.
     */
    lateinit var request: CreateOrderRequest
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)

        // Loads checkout resources when the screen opens, before startCheckout needs them.
        Checkout.preload(applicationContext)
        initViews()

    }

    private fun initViews() {
        toolbar=findViewById(R.id.toolbar)
        checkPriceLayout=findViewById(R.id.ll_check_price)
        checkPriceLayout.setOnClickListener(this)

        daysInput=findViewById(R.id.et_days)

        payButton=findViewById(R.id.btn_pay_securely)
        payButton!!.setOnClickListener(this)

        paymentTotal=findViewById(R.id.tv_payment_total)

        creditsText=findViewById(R.id.tv_credits)

        addressInput=findViewById(R.id.et_address)
        gstInput=findViewById(R.id.et_gst)

        headerTitle=findViewById(R.id.tv_header_title)
        headerTitle!!.text = "RECHARGE"
        notificationIcon=findViewById(R.id.iv_notification)
        notificationIcon!!.visibility = View.GONE
        paymentsList=findViewById(R.id.rv_payment_details)
        paymentsList.layoutManager = LinearLayoutManager(this)


    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so the credits label is refreshed after the
        // checkout closes.
        creditsText!!.text = AppSingleton.getInstance().credits
    }

    /**
     * Gets its amount and order id from the server's order response, not from the total shown on
     * screen.
     */
    fun startCheckout(amount: String, orderId: String) {
        val activity: Activity = this
        val co = Checkout()

        // Set image here
        co.setImage(R.drawable.c_logo)

        try {
            val options = JSONObject()
            options.put("name", Preferences.getUser(applicationContext)!!.username)
            options.put("description", "Credits Top-Up")
            options.put("order_id", orderId)
            options.put("currency", "INR")
            options.put("amount", amount)

            options.put("theme.color", "#1F1B24")

            // Nothing is returned here; the result comes later through the listener callbacks. Any
            // exception while building the options or opening the checkout is only logged.
            co.open(activity, options)
        } catch (e: Exception) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e)
        }
    }

    private fun fetchPaymentDetails(days: String) {
        apiUtility.getPaymentDetails(this, PaymentRequest(days), object: APIUtility.ResponseListener<PaymentResponse>
        {
            override fun onResult(response:PaymentResponse?) {
                // Each price check replaces the adapter and the saved request. So checking 30 days
                // and then 60 days leaves days_count at "60", and paying uses the last check even
                // if the field was edited afterwards.
                paymentsList.adapter = PaymentAdapter(this@RechargeActivity, response!!.result)
                // The total is appended with no space, so a total of 500 shows as "Rs500".
                paymentTotal!!.text = "Rs" + response.total.toString()
                request = CreateOrderRequest()

                request.total = response.total
                request.days_count = days
                request.result = response.result

            }
        })
    }

    /**
     * Puts the title's midpoint on the toolbar's midpoint using integer division. For example, a
     * toolbar 1080 wide and a title 200 wide give x = 540 - 100 = 440. Both widths are only known
     * after layout.
     */
    private fun centerHeaderTitle() {
        val _width=toolbar!!.width
        val center=_width/2
        val x=center-headerTitle!!.width/2
        headerTitle!!.x=x.toFloat()
        headerTitle!!.visibility=View.VISIBLE
    }

    /**
     * Called when the window gains focus and when it loses it, by which time the views have been
     * laid out, so the title is centred again each time.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        centerHeaderTitle()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_check_price ->
                if (!TextUtils.isEmpty(daysInput!!.text.toString())) {
                    fetchPaymentDetails(daysInput!!.text.toString())
                } else {
                    AppUtils.showAlertDialog(this, "Please Enter Days")
                }

            // Only the days and address fields are checked, and the same address message is shown
            // when either one is empty.
            R.id.btn_pay_securely -> if (!TextUtils.isEmpty(daysInput!!.text.toString()) && !TextUtils.isEmpty(addressInput!!.text.toString())) {
                createOrder()
            } else {
                AppUtils.showAlertDialog(this, "Please fill billing address")
            }
        }
    }

    private fun createOrder() {
        // Paying before any successful price check would otherwise read an uninitialized lateinit
        // field.
        if (!::request.isInitialized) {
            AppUtils.showAlertDialog(this, "Please check the price first")
            return
        }
        apiUtility.getOrderId(this, request, object : APIUtility.ResponseListener<CreateOrderResponse> {
            override fun onResult(response: CreateOrderResponse?) {
                startCheckout(response!!.total, response.orderId)
            }
        })
    }

    /**
     * Sends the order id, payment id and signature to the server with isSuccess set, which decides
     * what submitTransaction does next.
     */
    override fun onPaymentSuccess(s: String, paymentData: PaymentData) {
        val transactionResultRequest = TransactionResultRequest()
        transactionResultRequest.order_id = paymentData.orderId
        transactionResultRequest.payment_id = paymentData.paymentId
        transactionResultRequest.signature = paymentData.signature
        transactionResultRequest.isSuccess = true
        submitTransaction(transactionResultRequest)
    }

    /**
     * Sends the same fields as the success path with isSuccess false, so the server hears of
     * failed attempts too.
     */
    override fun onPaymentError(i: Int, s: String, paymentData: PaymentData) {
        val transactionResultRequest = TransactionResultRequest()
        transactionResultRequest.order_id = paymentData.orderId
        transactionResultRequest.payment_id = paymentData.paymentId
        transactionResultRequest.signature = paymentData.signature
        transactionResultRequest.isSuccess = false
        submitTransaction(transactionResultRequest)
    }

    private fun submitTransaction(request: TransactionResultRequest) {
        apiUtility.transactionResult(this, request, object : APIUtility.ResponseListener<Any?> {
            override fun onResult(o: Any?) {
                if (request.isSuccess) {
                    val dashboard = Intent(this@RechargeActivity, DashboardActivity::class.java)
                    // Together these flags clear the existing task, so the dashboard becomes the
                    // only screen and Back cannot return here. The payment id goes along under the
                    // "ref" key.
                    dashboard.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    dashboard.putExtra("ref", request.payment_id)
                    startActivity(dashboard)
                } else {
                    AppUtils.showAlertDialog(this@RechargeActivity, "Payment Failed")
                }
            }
        })
    }

    companion object {
        private var TAG = "RechargeActivity"
    }
}
