/*
 * Requests a one-time code for the current trip and collects the code the user types into a
 * PinView. The first request is sent automatically when the view is created, with no progress
 * dialog and no alert. Tapping the resend text repeats it with a progress dialog and an alert
 * showing the server's message. The API client is fetched in onCreate, so it is ready before
 * onViewCreated sends the first request; getEnteredOtp is public and returns the typed code only
 * when complete.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chaos.view.PinView
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.Epod.SendOtpRequest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.Utilities.AppUtils

class OtpFragment : Fragment(), View.OnClickListener {
    lateinit var pinView: PinView
    lateinit var resend: TextView

    lateinit var apiUtility: APIUtility

    fun getEnteredOtp(): String?{
        // Only a full entry of 5 digits counts. For example, "1234", "12a45" or an empty entry
        // returns null, so callers must handle null as "not complete".
        return if (pinView.text!!.toString().let { it.length == 5 && it.all(Char::isDigit) }) {
            pinView.text!!.toString()
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // barebones implementation to track
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, TAG, TAG)
        apiUtility = IntuApplication.getApiClient()!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragnment
        val rootView = inflater.inflate(R.layout.fragment_epod_otp, container, false)
        pinView= rootView.findViewById(R.id.pinview)
        resend = rootView.findViewById(R.id.tv_resend)
        // this@OtpFragment routes the resend tap to this fragment's onClick.
        resend.setOnClickListener(this@OtpFragment)
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // First request: showMessage false, progressDialog false.
        requestOtp(false, false)
    }

    override fun onClick(view: View) {
        when (view.id) {
                R.id.tv_resend -> requestOtp(true, true)
        }
    }

    private fun requestOtp(showMessage: Boolean, progressDialog: Boolean) {
            val request =  SendOtpRequest()
            // Whatever currentTrip holds in the app-wide singleton when the request is built is
            // sent as the id.
            request._id = AppSingleton.getInstance().currentTrip;

            apiUtility.sendOtp(activity!!, progressDialog, request, object: APIUtility.ResponseListener<Any>{
                override fun onResult(response: Any?) {
                    showResponse(response as BaseResponse?)
                }

                private fun showResponse(response: BaseResponse?) {
                    // The alert appears only when res is not 2 and showMessage is true. The
                    // automatic first request never shows one, and a resend answered with res 2
                    // shows nothing. response!! throws on a null response.
                    if(response!!.res!=2)
                    if(showMessage)
                    {
                        AppUtils.showAlertDialog(activity, response.message)
                    }

                }
            })
    }

    companion object {
        private val TAG = "OTPFragment"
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
