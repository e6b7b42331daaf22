/*
 * Lets the user draw a signature on an InkView and returns it on request as a Base64 JPEG string.
 * onCreate logs the screen to analytics and fetches the API client. onCreateView inflates the
 * layout, attaches the ink listener that keeps inkDrawn in step with the canvas, and hooks up the
 * clear button. captureSignature uses inkDrawn to choose between returning null and encoding the
 * image, so it needs the view to have been created first.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.simplify.ink.InkView
import java.io.ByteArrayOutputStream

class SignatureFragment:Fragment(), View.OnClickListener {


    /**
     * Holds the value last returned by captureSignature and is overwritten on every call.
     */
    private var signatureBase64: String?=null
    // InkView has no emptiness check of its own: its listener tells when ink is drawn or cleared
    private var inkDrawn = false
    lateinit var inkView: InkView
    lateinit var clear:Button
    lateinit var apiUtility: APIUtility


    companion object{
        private var TAG:String = "SignatureFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the application has no analytics instance, and activity!! throws unless
        // the fragment is attached.
        val analytics = IntuApplication.getAnalytics()!!
        analytics.setCurrentScreen(activity!!,TAG,TAG)
        apiUtility = IntuApplication.getApiClient()!!
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_signature,container,false)
        inkView = v.findViewById(R.id.inkView)
        // Drawing sets inkDrawn and a clear resets it, which lets captureSignature tell an empty
        // canvas from a signed one.
        inkView.addListener(object : InkView.InkListener {
            override fun onInkDraw() { inkDrawn = true }
            override fun onInkClear() { inkDrawn = false }
        })
        clear = v.findViewById(R.id.btn_clear)
        clear.setOnClickListener(this)
        return v
    }

    override fun onClick(view: View) {
        when(view.id){
            // clears the drawn signature
            R.id.btn_clear -> inkView.clear()

        }
    }

    // Returns the signature as a Base64 encoded JPEG, or null when nothing was drawn
    fun captureSignature():String?{
        if(!inkDrawn){
            signatureBase64 = null
        }else{
            // White is passed as the bitmap's background colour, since JPEG has no transparency.
            val bitmap = inkView.getBitmap(ContextCompat.getColor(activity!!,R.color.white))
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Quality 60 out of 100 trades detail for size, and NO_WRAP below keeps the Base64
            // string free of line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG,60,byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            signatureBase64 = Base64.encodeToString(byteArray,Base64.NO_WRAP)
        }
        return signatureBase64
    }
}
