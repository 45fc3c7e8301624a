/*
 * Shows the user's saved profile (name, gender, age, height, weight and photo) from shared
 * preferences and lets the user replace the photo from the gallery or the camera. A dialog picks
 * the source. Each source first checks its runtime permission, and if the permission is missing it
 * only requests it; onRequestPermissionsResult then calls the same launcher again once the
 * permission is granted. The returned bitmap is compressed to JPEG, Base64-encoded and saved under
 * "KeyProfileImage", then shown in ivProfile. showUserDetails, run from onResume, decodes that
 * same string back into the view.
 */
package net.ralnovio.viefit.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import kotlinx.android.synthetic.main.activity_edit_profile.*
import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.PreferenceHelper.defaultPrefs
import net.ralnovio.viefit.utils.PreferenceHelper.get
import net.ralnovio.viefit.utils.PreferenceHelper.set
import java.io.ByteArrayOutputStream

class EditProfileActivity : AppCompatActivity() {

    /**
     * Each code is used both for the permission request and for startActivityForResult, so both
     * callbacks route on the same value.
     */
    private val ACTION_CAMERA_REQUEST_CODE = 100
    private val ACTION_ALBUM_REQUEST_CODE = 200

    private fun setUpActionBar() {
        //LEFT
        actionbar_iv_left.setImageResource(R.drawable.icon_back_left)

        //RIGHT
        actionbar_iv_2right.visibility = View.GONE
        actionbar_iv_1right.visibility = View.GONE
        //TITLE
        actionbar_tv_title.text = getString(R.string.profile).toUpperCase()
        //LEFT ACTION
        actionbar_iv_left.setOnClickListener{
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setUpActionBar()
        btnProfileImage.setOnClickListener {
            openImageSelectorDialog()
        }
        ivProfile.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    /**
     * Loading here rather than in onCreate re-reads preferences whenever the screen returns to the
     * foreground, including after the camera or gallery closes.
     */
    override fun onResume() {
        super.onResume()
        showUserDetails()
    }

    private fun showUserDetails(){
        val sharedPreferences = defaultPrefs(this)
        // Keys are case-sensitive and must match the spelling used where the profile is written;
        // missing keys fall back to the defaults given here.
        val gender: Int? = sharedPreferences["keyGender", 0]
        val firstName: String? = sharedPreferences["KeyFirstName", ""]
        val lastName: String? = sharedPreferences["KeyLastName", ""]
        val age: Int? = sharedPreferences["keyAge", 0]
        val height: Int? = sharedPreferences["keyHeight", 0]
        val weight: Int? = sharedPreferences["keyWeight", 0]
        val profileImage: String? = sharedPreferences["KeyProfileImage", ""]

        // For example, "Ana" and "Lee" give "Ana Lee", while two empty defaults give a single
        // space.
        val fullName = "$firstName $lastName"
        // Only 0 (also the default) shows MALE; any other stored value, such as 1, shows FEMALE.
        val genderValue = if(gender == 0) "MALE" else "FEMALE"
        val ageValue = "${age}" + " YRS"
        val heightValue = "${height}" + " CM"
        val weightValue = "${weight}" + " KGS"

        tvFullName.text = fullName
        tvGenderValue.text = genderValue
        tvAgeValue.text = ageValue
        tvHeightValue.text = heightValue
        tvWeightValue.text = weightValue
        // With no stored photo, decoding is skipped and the view keeps its current image. If the
        // bytes are not a valid image, decodeByteArray returns null, which clears the view.
        if (!profileImage.isNullOrBlank()) {
            val imageAsBytes: ByteArray = Base64.decode(profileImage, 0)
            val decodedImage = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
            ivProfile.setImageBitmap(decodedImage)
        }
    }

    private fun takeImageFromCameraWithIntent(){
        try {
            // When the permission is missing, the camera is not opened here; it opens later from
            // onRequestPermissionsResult after the user grants access.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@EditProfileActivity, arrayOf(Manifest.permission.CAMERA), ACTION_CAMERA_REQUEST_CODE)
            }else {
                println("take image from camera")
                val intent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent, ACTION_CAMERA_REQUEST_CODE)
            }
        }catch(e: Exception) {
            e.printStackTrace()
        }
    }

    private fun takeImageFromAlbumWithIntent(){
        try{
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Only the read permission is checked, but both storage permissions are requested
                // together; the result handler looks only at index 0, which is
                // READ_EXTERNAL_STORAGE.
                ActivityCompat.requestPermissions(this@EditProfileActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), ACTION_ALBUM_REQUEST_CODE)
            }else {
                println("take image from album")
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                startActivityForResult(intent, ACTION_ALBUM_REQUEST_CODE)
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun displayImage(imageBitmap: Bitmap) {
        ivProfile.setImageBitmap(imageBitmap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ACTION_CAMERA_REQUEST_CODE -> {
                if (resultCode == RESULT_OK && data != null) {
                    // Without an output URI, ACTION_IMAGE_CAPTURE returns a small thumbnail in the
                    // "data" extra. The safe cast yields null when it is absent, and then nothing
                    // is saved.
                    val imageBitmap = data.extras?.get("data") as? Bitmap
                    if (imageBitmap != null) {
                        val bos = ByteArrayOutputStream()
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        // Saving before onResume matters, because onResume runs after this
                        // callback and redraws ivProfile from the stored string.
                        getBlobImage(imageBitmap)
                        displayImage(imageBitmap)
                    }
                }
            }
            ACTION_ALBUM_REQUEST_CODE -> {
                if (resultCode == RESULT_OK && data != null) {
                    val selectedImage = data.data
                    if (selectedImage != null) {
                        // This loads the full-size image synchronously from the content resolver
                        // and throws if the URI cannot be opened.
                        val imageBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImage)
                        getBlobImage(imageBitmap)
                        displayImage(imageBitmap)
                    }
                }
            }
            else -> println("no handler onActivityReenter")
        }
    }

    /**
     * Nothing is returned; the bitmap is stored as JPEG at quality 100, encoded with Base64 flag 0
     * (DEFAULT), the same flag showUserDetails uses to decode it.
     */
    private fun getBlobImage(bitmapResult: Bitmap) {
        val bos = ByteArrayOutputStream()
        bitmapResult.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val encodedString = Base64.encodeToString(bos.toByteArray(), 0)
        val sharedPreferences = defaultPrefs(this)
        sharedPreferences.set("KeyProfileImage", encodedString)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode){
            ACTION_ALBUM_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Retries the launch now that access is granted; a denial or a cancelled
                    // request leaves the screen unchanged.
                    takeImageFromAlbumWithIntent()
                }
            }
            ACTION_CAMERA_REQUEST_CODE -> {
                if((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    takeImageFromCameraWithIntent()
                }
            }
        }
    }

    private fun openImageSelectorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.imagePickerTitle))
        val options = arrayOf(getString(R.string.ImagePickerGalleryText),getString(R.string.ImagePickerCameraText))
        // The value of which follows the order of options, so 0 is the gallery and 1 is the
        // camera.
        builder.setItems(options) { _, which ->
            when (which) {
                0 -> takeImageFromAlbumWithIntent()
                1 -> takeImageFromCameraWithIntent()
            }
        }
        builder.show()
    }
}
