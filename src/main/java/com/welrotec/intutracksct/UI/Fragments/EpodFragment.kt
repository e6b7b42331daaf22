/*
 * Builds a tabbed proof-of-delivery form and submits it to the server. It reads mandatory and
 * visible flags for each stage from the stored user's config. It then fills a ViewPager through
 * IconTabPagerAdapter with one child page per enabled stage, chosen by the "epod" argument: 1
 * gives the full form and 2 gives a single picture page. On submit, validateAndSubmit finds each
 * page again by its tab title and checks the mandatory stages. It then either shows one alert and
 * jumps to a failing tab, or builds an EpodRequest for sendRequest, whose successful reply is
 * passed to the host activity through EpodCallback.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.Epod.Request.EpodRequest
import com.welrotec.intutracksct.Bean.Epod.Request.Photos
import com.welrotec.intutracksct.Bean.Epod.Request.Remarks
import com.welrotec.intutracksct.Bean.Login.Config
import com.welrotec.intutracksct.Bean.Login.User
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.IconTabPagerAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences

/**
 * Must be hosted by an activity that implements EpodCallback and given an "epod" int argument;
 * both are read with no fallback.
 */
class EpodFragment : Fragment(), View.OnClickListener {


    lateinit var viewPager:ViewPager;
    lateinit var callback: EpodCallback
    lateinit var submitButton: Button;
    lateinit var tabLayout: TabLayout
    lateinit var adapter: IconTabPagerAdapter
    lateinit var apiUtility: APIUtility;


    /**
     * Mandatory flags are read only during submit; loadFormConfig replaces these false defaults in
     * onViewCreated.
     */
    private var otpMandatory = false
    private var photosMandatory = false
    private var signatureMandatory = false
    private var remarksMandatory = false
    private var receiveRemarksMandatory = false

    /**
     * Visibility flags decide which tabs setupViewPager adds; they default to true but
     * loadFormConfig overwrites them before the pager is built.
     */
    private var otpVisible = true
    private var photosVisible = true
    private var signatureVisible = true
    private var remarksVisible = true
    private var receiveRemarksVisible = true

    /**
     * Implemented by the host activity and called once the server reports the ePOD as saved with a
     * true status.
     */
    interface EpodCallback {
        fun onEpodSubmitted();
    }

    /**
     * Tab titles double as lookup keys, because validateAndSubmit finds each stage's page through
     * adapter.indexOfTitle with the same string.
     */
    companion object{
        private var TAG: String = "EpodFragment"
        private var RECEIVE_TAB = "Receive"
        private var PICTURE_TAB = "Picture"
        private var REMARKS_TAB = "Remarks"
        private var SIGNATURE_TAB = "Signature"
        private var OTP_TAB = "otp";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reports this screen to analytics under TAG, which needs the fragment to be attached to
        // an activity already.
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, TAG, TAG);
        // Shared API client, kept for sendRequest.
        apiUtility = IntuApplication.getApiClient()!!;
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_epod, container, false);
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tablayout);

        submitButton = view.findViewById(R.id.btn_epod_all_submit);
        // The fragment handles the click itself, dispatching by view id in onClick.
        submitButton.setOnClickListener(this);

        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters here: the visibility flags must be loaded before setupViewPager decides
        // which tabs to add.
        loadFormConfig()

        setupViewPager();

    }

    private fun setupViewPager() {

        adapter = IconTabPagerAdapter(activity!!, childFragmentManager);

        // Mode 1 builds the full multi-stage form and mode 2 shows only the picture page. Any
        // other value adds no pages and leaves the pager without an adapter.
        when (arguments!!.getInt("epod")) {
            1 -> {


                // Transporters get the receive page in place of OTP, so the two never appear
                // together. For example, a transporter with every stage visible and permissions
                // granted gets Receive, Picture, Remarks and Signature, at indexes 0 to 3.
                if (Preferences.getUser(activity)!!.user_type == "TRANSPORTER") {
                    val receiveEpodFragment = ReceiveEpodFragment()
                    adapter.addFragment(receiveEpodFragment, RECEIVE_TAB, R.drawable.ic_speech_bubble)

                } else {
                    if (otpVisible) {
                        val otpFragment = OtpFragment()
                        adapter.addFragment(otpFragment, OTP_TAB, R.drawable.ic_speech_bubble)
                    }
                }


                if (photosVisible) {
                    val pictureFragment = PictureFragment();

                    // The picture tab is left out without any message unless all three permissions
                    // are granted; with no tab, the photo check in validateAndSubmit is skipped.
                    if (hasCameraPermissions()) {
                        adapter.addFragment(pictureFragment, PICTURE_TAB, R.drawable.ic_photo_camera);
                    }
                }

                if (remarksVisible) {
                    val remarksFragment = RemarksFragment();
                    adapter.addFragment(remarksFragment, REMARKS_TAB, R.drawable.ic_text_document);
                }

                if (signatureVisible) {
                    val signatureFragment = SignatureFragment();
                    adapter.addFragment(signatureFragment, SIGNATURE_TAB, R.drawable.ic_signature);
                }


                // The adapter is attached only after all pages are added, so the tab order follows
                // the add order above, and setupWithViewPager creates one tab per page.
                viewPager.adapter = adapter;
                tabLayout.setupWithViewPager(viewPager);

                // attach custom views to the tabs
                var i = 0;

                // Swaps each default tab for the adapter's icon view; this must run after
                // setupWithViewPager, which rebuilds the tabs.
                while (i < tabLayout.getTabCount()) {


                    val tab = tabLayout.getTabAt(i)!!

                    tab.setCustomView(adapter.createTabView(i));

                    i++;

                }


                // The full form has at most four pages, so a limit of 4 keeps every page alive and
                // its entered data in place until submit.
                viewPager.setOffscreenPageLimit(4); // allow 4 page to be live without need to be reloaded
            }

            2->{

                val pictureFragment = PictureFragment();

                // Same three-permission check as hasCameraPermissions, but here a missing
                // permission shows an alert and the pager is left with no pages.
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    adapter.addFragment(pictureFragment, PICTURE_TAB, R.drawable.ic_photo_camera);
                } else {
                    AppUtils.showAlertDialog(activity, "Please Provide Camera Permissions")
                }



                viewPager.adapter = adapter;
                tabLayout.setupWithViewPager(viewPager);


                // With a single page the tab strip is hidden, though the loop below still sets the
                // custom tab views.
                tabLayout.setVisibility(View.GONE);


                var i = 0;
                while (i < tabLayout.getTabCount()) {

                    val tab = tabLayout.getTabAt(i)!!
                    tab.setCustomView(adapter.createTabView(i));
                    i++;

                }

                viewPager.setOffscreenPageLimit(4); // allow 4 page to be live without need to be reloaded
            }
        }


    }

    private fun validateAndSubmit() {
        // Index of the tab to jump to when validation fails; it stays -1 if no failing stage's tab
        // index was found.
        var toShowIndex = -1



        val attachments:ArrayList<Photos> = ArrayList()
        val request = EpodRequest()

        // For any mode other than 1, this method builds and sends nothing.
        if(arguments!!.getInt("epod")==1) {


            // Each stage's page is fetched by its tab title. A stage whose tab was not added is
            // null-checked below, so its checks are skipped.
            val remarksFragment: RemarksFragment? = adapter.getFragment(adapter.indexOfTitle(REMARKS_TAB)) as RemarksFragment?;
            val signatureFragment: SignatureFragment? = adapter.getFragment(adapter.indexOfTitle(SIGNATURE_TAB)) as SignatureFragment?;


            val otpFragment: OtpFragment? = adapter.getFragment(adapter.indexOfTitle(OTP_TAB)) as OtpFragment?;
            val receiveEpodFragment: ReceiveEpodFragment? = adapter.getFragment(adapter.indexOfTitle(RECEIVE_TAB)) as ReceiveEpodFragment?;
            val pictureFragment: PictureFragment? = adapter.getFragment(adapter.indexOfTitle(PICTURE_TAB)) as PictureFragment?;
            var showAlert = false;
            var message = "Please Enter All Data"

            // Remarks

            var receiveChecked: Boolean = false;
            var name: String? = null;
            var remark: String? = null;

            if (remarksFragment != null) {
                name = remarksFragment.name
                remark = remarksFragment.remarks

            }

            // Signature
            var signature: String? = null;
            if (signatureFragment != null) {
                signature = signatureFragment.captureSignature()
            }

            // OTP

            var otp: String? = null;
            if (otpFragment != null) {
                otp = otpFragment.getEnteredOtp()

            }

            val remarksObj = Remarks()



            // The record id comes from the app-wide AppSingleton, not from this fragment's
            // arguments.
            request._id = AppSingleton.getInstance().id



            // Receive remarks when user is Transporter




            request.signature_index = -1;

            // Receive remarks are copied into the request only when they pass the check; an
            // unselected receive page that is mandatory blocks submission instead.
            if (receiveEpodFragment != null) {
                receiveChecked = receiveEpodFragment.hasSelection();

                if (!receiveChecked && receiveRemarksMandatory) {
                    showAlert = true
                    message = "Please fill the details"
                    toShowIndex = adapter.indexOfTitle(RECEIVE_TAB)
                }else{
                    request.damaged = receiveEpodFragment.damageRemarks
                    request.missing = receiveEpodFragment.shortageRemarks;
                }
            }

            // Pictures are uploaded as they are taken, so the form only checks that one was taken.
            if (pictureFragment != null && photosMandatory && pictureFragment.encodedImage == null) {
                showAlert = true
                message = "Please attach a Photo"
                toShowIndex = adapter.indexOfTitle(PICTURE_TAB)
            }


                // Signature
                if (signatureFragment != null) {
                    // Every failing check overwrites message and toShowIndex, so when several
                    // stages fail the alert names the last one checked (OTP, then remarks, then
                    // signature, then picture, then receive) and the pager jumps to that tab.
                    if (signatureMandatory && signature == null) {
                        showAlert = true
                        message = "Please attach a Signature"
                        toShowIndex = adapter.indexOfTitle(SIGNATURE_TAB)
                    } else if (signature != null) {
                        // The signature travels as the first photo, and signature_index 0 tells
                        // the server which attachment it is; without a signature the index stays
                        // at -1.
                        val photo = Photos()
                        photo.file_data = signature;
                        attachments.add(0, photo)
                        request.photos = attachments;

                        request.signature_index = 0
                    }
                }


                if (remarksFragment != null) {
                    // RemarksFragment gives null for a blank name or remark, so either counts as
                    // missing here.
                    if (remarksMandatory && name == null) {
                        showAlert = true
                        message = "Please Enter a name in Remarks"
                        toShowIndex = adapter.indexOfTitle(REMARKS_TAB)
                    } else {
                        remarksObj.by = name;
                    }


                    if (remarksMandatory && remark == null) {
                        showAlert = true
                        message = "Please Enter a Remark"
                        toShowIndex = adapter.indexOfTitle(REMARKS_TAB)
                    } else {
                        remarksObj.text = remark
                    }
                }

                if (otpFragment != null) {
                    if (otpMandatory && otp == null) {
                        showAlert = true
                        message = "Please fill the OTP"
                        toShowIndex = adapter.indexOfTitle(OTP_TAB)
                    } else if (otp != null) {
                        // getEnteredOtp only gives 5 digits, so this always parses.
                        request.otp = otp.toInt()
                    }
                }


                // Only one alert is shown, however many stages failed. The remarks object is
                // attached and the request sent only when every check passed.
                if (showAlert) {
                    AppUtils.showAlertDialog(activity, message)

                    if (toShowIndex >= 0) {
                        viewPager.setCurrentItem(toShowIndex)
                    }
                } else {
                    request.remarks = remarksObj
                    sendRequest(request);
                }

            }

    }

    override fun onClick(view: View) {
        // Only the submit button is routed here; clicks from any other id are ignored.
        when(view.id){
            R.id.btn_epod_all_submit-> {
                validateAndSubmit()
            }
        }
    }

    private fun sendRequest(request: EpodRequest) {
        // The activity is passed to the API call, so the fragment must still be attached when
        // submit is tapped.
        apiUtility.updateEpod(activity!!, request, object : APIUtility.ResponseListener<BaseResponse> {
            override fun onResult(result: BaseResponse?) {
                handleResponse(result);
            }

            private fun handleResponse(response:BaseResponse?){
                // The server's message is shown for both success and failure, and only a true
                // status notifies the host.
                AppUtils.showAlertDialog(activity, response!!.message)
                if (response.isStatus) {
                    callback.onEpodSubmitted();
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement EpodCallback.
        callback = context as EpodCallback

    }

    private fun loadFormConfig() {
        // Config comes from the user saved in Preferences, and each stage entry supplies both a
        // mandatory flag and a visibility flag.
        val user: User = Preferences.getUser(activity)!!;
        val config: Config = user.config;
        otpMandatory = config.epodForm.stages.otp.isMandatory
        remarksMandatory = config.epodForm.stages.remarks.isMandatory
        photosMandatory = config.epodForm.stages.photos.isMandatory
        signatureMandatory = config.epodForm.stages.signature.isMandatory
        receiveRemarksMandatory = config.epodForm.stages.receive_remarks.isMandatory

        otpVisible = config.epodForm.stages.otp.isVisibility
        remarksVisible = config.epodForm.stages.remarks.isVisibility
        photosVisible = config.epodForm.stages.photos.isVisibility
        signatureVisible = config.epodForm.stages.signature.isVisibility
        receiveRemarksVisible = config.epodForm.stages.receive_remarks.isVisibility
    }

    private fun hasCameraPermissions(): Boolean {
        // Returns true only when camera, read storage and write storage permissions are all
        // granted; it only checks them and never requests them.
        return ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
