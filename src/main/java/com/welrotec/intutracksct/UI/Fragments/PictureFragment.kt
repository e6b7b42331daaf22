/*
 * Lets the user take a photo with the camera or pick one from the gallery, then shows it and sends
 * it as an e-POD update. A button click starts the camera or gallery activity. onActivityResult
 * loads a scaled bitmap from a file path, turns it into a Base64 JPEG string, shows it in
 * pictureView and passes an EpodRequest to uploadPhoto. For the camera, createImageFile must run
 * before launch so that currentPhotoPath names the file the camera writes to. onSaveInstanceState
 * and onCreate carry that path across recreation.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.welrotec.intutracksct.Bean.Epod.Request.EpodRequest
import com.welrotec.intutracksct.Bean.Epod.Request.Photos
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.UI.Activities.BaseActivity
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.Utilities.ImageScaler
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Serves as the click listener for both buttons and dispatches on the clicked view's id.
 */
class PictureFragment : Fragment(), View.OnClickListener {
    lateinit var pictureView: ImageView
    lateinit var clickButton: Button
    lateinit var galleryButton: Button
    lateinit var apiUtility: APIUtility
    lateinit var rootLayout: LinearLayout
    /**
     * Being lateinit, reading it before createImageFile or a state restore has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentPhotoPath: String

    // The last picture taken or picked; the e-POD form reads it to know one was added.
    var encodedImage: String? = null
        /**
         * Only onActivityResult assigns it, so other classes can read the encoding but not replace
         * it.
         */
        private set
    private val outState = Bundle()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires an attached activity, since the !! throws otherwise; the screen is reported
        // under the fixed name from the companion object.
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, screenName, screenName)
        apiUtility = IntuApplication.getApiClient()!!
        // A fragment recreated while the camera was open gets back the file the camera writes to.
        savedInstanceState?.getString(photoPathKey)?.let { currentPhotoPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check is needed because the path stays unset until the camera has been launched at
        // least once.
        if (::currentPhotoPath.isInitialized) outState.putString(photoPathKey, currentPhotoPath)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_pictures, container, false)
        clickButton = view.findViewById(R.id.btn_click)
        galleryButton = view.findViewById(R.id.btn_gallery)
        galleryButton.setOnClickListener(this)
        pictureView = view.findViewById(R.id.iv_picture)
        rootLayout = view.findViewById(R.id.root)
        clickButton.setOnClickListener(this)
        return view
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_click -> {
                launchCamera()
            }
            R.id.btn_gallery -> {
                // ACTION_PICK on the external images collection returns the chosen image's content
                // Uri in the result Intent's data.
                val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(galleryIntent, galleryRequestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request is built before the result code is checked, with the id from AppSingleton
        // and a signature index of -1 for every upload from this screen.
        val request = EpodRequest()
        request.set_id(AppSingleton.getInstance().getId())
        request.setSignature_index(-1)
        val photoList = ArrayList<Photos>()
        var photos = Photos()

        // A cancelled result from either source stops here, so nothing is encoded or uploaded; any
        // other result code goes on to the branches below.
        if (resultCode == Activity.RESULT_CANCELED) return

        // ////// Capture image from camera ////////

        if (requestCode == cameraRequestCode) {
            val imageScaler = ImageScaler.getInstance()
            // currentPhotoPath is assigned in createImageFile, which runs before the camera
            // starts, and kept in the saved state if the fragment is recreated while it is open.
            val rotatedBitmap = imageScaler.loadScaledBitmap(currentPhotoPath)

            val byteArrayOutputStream = ByteArrayOutputStream()
            // Quality 100 keeps the JPEG at full quality; NO_WRAP then gives a single Base64 line
            // with no newline characters.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val imageInByte = byteArrayOutputStream.toByteArray()
            encodedImage = Base64.encodeToString(imageInByte, Base64.NO_WRAP)


            pictureView.setImageBitmap(rotatedBitmap)
            pictureView.visibility = View.VISIBLE

            // Each upload carries a list with exactly one photo.
            photos = Photos()
            photos.setFile_data(encodedImage)
            photoList.add(photos)
            request.setPhotos(photoList)
            uploadPhoto(request)
        }

        // ////// Getting image from gallery start ////////
        if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            val selectedImageUri = data!!.data

            try {
                val imageScaler = ImageScaler.getInstance()
                // The content Uri is resolved to a file path so the same path-based loader as the
                // camera branch can be used.
                val imageFilePath = AppUtils.getFilePathFromUri(activity!!, selectedImageUri)
                val rotatedBitmap = imageScaler.loadScaledBitmap(imageFilePath)

                val byteArrayOutputStream = ByteArrayOutputStream()
                rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                val imageInByte = byteArrayOutputStream.toByteArray()
                encodedImage = Base64.encodeToString(imageInByte, Base64.NO_WRAP)

                pictureView.setImageBitmap(rotatedBitmap)
                pictureView.visibility = View.VISIBLE

                photos = Photos()
                photos.setFile_data(encodedImage)
                photoList.add(photos)
                request.setPhotos(photoList)
                uploadPhoto(request)

            } catch (e: Exception) {
                e.printStackTrace()
                BaseActivity.showSnackbar(rootLayout, "The picture could not be loaded")
            }

            // ////// Getting image from gallery end. ///////////

        }
    }

    private fun launchCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can handle image capture, the click does nothing.
        if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                // An IOException leaves photoFile null, so the camera is not started.
                photoFile = createImageFile()
            } catch (ignored: IOException) {
            }
            if (photoFile != null) {
                // The authority must match the FileProvider declared for the app; the content Uri
                // lets the camera app write into this app's private external directory.
                val photoURI = FileProvider.getUriForFile(activity!!,
                        "com.welrotec.intutracksct.Utilities.GenericFileProvider",
                        photoFile)

                outState.putParcelable(photoUriKey, photoURI)

                // With EXTRA_OUTPUT the camera writes the full image to that file, which is why
                // onActivityResult reads currentPhotoPath rather than the Intent data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, cameraRequestCode)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // This is the app-specific Pictures directory on external storage.
        val storageDir = activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        )

        // Remember the path so the captured image can be loaded in onActivityResult
        currentPhotoPath = image.absolutePath
        return image
    }

    private fun uploadPhoto(request: EpodRequest) {
        // Only onResult is overridden; when it fires, the preview is hidden and a completion
        // snackbar is shown.
        apiUtility.updateEpod(activity!!, request, object : APIUtility.ResponseListener<Any> {
            private fun onUploadComplete() {
                pictureView.visibility = View.GONE
                BaseActivity.showSnackbar(rootLayout, "Upload Complete")
            }

            override fun onResult(result: Any?) {
                onUploadComplete()
            }
        })
    }

    companion object {

        private val screenName = "PictureFragment"

        /**
         * The request codes separate camera results from gallery results in onActivityResult.
         */
        private val galleryRequestCode = 3
        private val cameraRequestCode = 234
        private val photoUriKey = "dsa"
        /**
         * This key stores currentPhotoPath in the saved instance state.
         */
        private val photoPathKey = "photo_path"
    }
}
