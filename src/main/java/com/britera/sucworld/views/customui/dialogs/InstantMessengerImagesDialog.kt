/*
 * Shows the selected photos large in a ViewPager backed by AlbumPagerAdapter, with a strip of
 * square thumbnails that jump the pager to a photo. onCreateDialog inflates the layout, reads the
 * photo list from the arguments and finds the views through bindViews. Only then does it size and
 * add the thumbnails, because that step needs the pager's layout parameters. The submit button
 * closes the dialog and then reports to the listener.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import butterknife.ButterKnife
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.views.customui.PagerLinearLayout
import com.britera.sucworld.views.customui.adapters.AlbumPagerAdapter
import java.io.Serializable

class InstantMessengerImagesDialog : DialogFragment() {
    private var listener: LoadListener? = null
    private var photoPager: ViewPager? = null
    private var photosListLayout: PagerLinearLayout? = null
    /**
     * Every element must be a Uri; each one is cast to Uri when its thumbnail is built.
     */
    private var selectedPhotos: List<*>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val context = activity!!
        val view = View.inflate(context, R.layout.instant_messenger_send_images_view, null)
        ButterKnife.bind(this, view)
        val dialog = Dialog(context, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(view)

        if (arguments != null) {
            val arguments = this.arguments
            arguments!!.getString("OrganizationCode")
            selectedPhotos = arguments.getSerializable("SelectedPhotosList") as List<*>?
            val receiverTypeId = arguments.getInt("ReceiverTypeID")
        }
        DebugLog.logInfo("DialogFragment", "InstantMessengerSendImagesDialogView")
        bindViews(view)
        val albumPagerAdapter = AlbumPagerAdapter(context, selectedPhotos, 0)
        photoPager?.adapter = albumPagerAdapter
        // Both the strip and the pager must exist in the layout, or the !! operators throw.
        val paddingTop = photosListLayout?.paddingTop!!
        val photoPagerRlParams = photoPager!!.layoutParams as RelativeLayout.LayoutParams
        // Thumbnails are square and fill the pager's bottom margin minus the strip padding
        val size = photoPagerRlParams.bottomMargin - paddingTop * 2
        // Example: a bottomMargin of 120 and a paddingTop of 10 give thumbnails of 100 by 100.
        val params = LinearLayout.LayoutParams(size, size)
        // A single LayoutParams instance is shared by every thumbnail, so all of them get the same
        // size and margins.
        params.setMargins(5, 5, paddingTop, 5)
        selectedPhotos?.forEachIndexed { index, photo ->
            val imgV = ImageView(this.context)
            imgV.scaleType = ImageView.ScaleType.CENTER_CROP
            imgV.layoutParams = params
            // index is captured for each thumbnail, so tapping the third one shows pager page 2.
            imgV.setOnClickListener { photoPager?.setCurrentItem(index) }
            imgV.setImageURI(photo as Uri)
            photosListLayout?.addView(imgV)
        }

        return dialog
    }

    private fun bindViews(contentView: View) {
        photoPager = contentView.findViewById(R.id.photo_display_view_pager_field)
        photosListLayout = contentView.findViewById(R.id.photos_list_layout_field)
        contentView.findViewById<FloatingActionButton>(R.id.submit_photos_field)
                .setOnClickListener { submitPhotos() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun submitPhotos() {
        dismissDialog()
        // The dialog is dismissed before the listener is told, and the result is the fixed string
        // "Upload Images" rather than the photos.
        listener?.onResult("Upload Images")
    }

    private fun dismissDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * selectedPhotos must be Serializable as a whole, or the cast throws ClassCastException; a
         * null list is stored as null.
         */
        fun newInstance(organizationCode: String?, selectedPhotos: List<*>?, receiverTypeId: Int, classDetails: ClassDetails?, studentDetails: StudentInfo2?): InstantMessengerImagesDialog {
            val instantMessengerImagesDialog = InstantMessengerImagesDialog()
            val args = Bundle()
            args.putString("OrganizationCode", organizationCode)
            args.putSerializable("SelectedPhotosList", selectedPhotos as Serializable?)
            args.putInt("ReceiverTypeID", receiverTypeId)
            args.putSerializable("SelectedClassDetails", classDetails)
            args.putSerializable("SelectedStudentDetails", studentDetails)
            instantMessengerImagesDialog.arguments = args
            return instantMessengerImagesDialog
        }
    }
}
