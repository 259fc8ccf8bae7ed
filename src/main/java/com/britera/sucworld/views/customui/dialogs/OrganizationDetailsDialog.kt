/*
 * Shows a title-less dialog with an organization's details taken from a serialized SchoolInfo4
 * argument. newInstance stores the object under the "OrganizationDetails" key. onCreateDialog
 * inflates the layout, reads that key back and passes the inflated view to bindDetails, which
 * fills each field and sets up two click actions. Empty text values become blank fields. The phone
 * number is underlined and dials when tapped, and the photo is loaded with Glide and opens a
 * full-screen viewer when tapped.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.britera.sucworld.GlideApp
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.models.SchoolInfo4
import com.britera.sucworld.utils.AppUtils

/**
 * Class to view the organization information
 *
 */
class OrganizationDetailsDialog : DialogFragment() {
    companion object {

        /**
         * The details travel in the fragment arguments, so they come back when the fragment is
         * recreated; a null value is stored as is and leaves every field unbound.
         */
        fun newInstance(
            schoolDetails: SchoolInfo4?
        ): OrganizationDetailsDialog {
            val f = OrganizationDetailsDialog()
            val b = Bundle()
            b.putSerializable("OrganizationDetails", schoolDetails)
            f.arguments = b
            return f
        }
    }

    private var viewCache: HashMap<*, *>? = null
    private var organizationDetails: SchoolInfo4? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(activity, R.layout.organization_basic_details_view, null)
        dialog.setContentView(view)
        val b = arguments
        if (b != null) {
            // This read must come before bindDetails, which binds nothing while
            // organizationDetails is still null.
            organizationDetails = b.getSerializable("OrganizationDetails") as SchoolInfo4?
        }
        bindDetails(view)
        return dialog
    }

    private fun bindDetails(view: View) {
        val principalName = view.findViewById<TextView>(ViewIds.principal_name_field)
        val contactNumber = view.findViewById<TextView>(ViewIds.contact_no_field)
        val address = view.findViewById<TextView>(ViewIds.address_field)
        val nearestLandmark = view.findViewById<TextView>(ViewIds.nearest_landmark_field)
        val pinCode = view.findViewById<TextView>(ViewIds.pin_code_field)
        val studentCount = view.findViewById<TextView>(ViewIds.student_count_field)
        val organizationPhoto = view.findViewById<ImageView>(ViewIds.organization_photo_image_field)
        val organizationName = view.findViewById<TextView>(ViewIds.organization_name_field)

        if (null != organizationDetails) {
            val principalNameValue = organizationDetails?.principalName
            principalName.text = if (TextUtils.isEmpty(principalNameValue)) "" else principalNameValue
            val organizationNameValue = organizationDetails?.organizationName
            organizationName.text =
                    if (TextUtils.isEmpty(organizationNameValue)) "" else organizationNameValue
            val contactDetails = organizationDetails?.principalContactNumber
            // A present number is underlined from 0 to its full length so it reads as tappable; an
            // absent one disables the field.
            if (!TextUtils.isEmpty(contactDetails)) {
                val spanString = SpannableString(contactDetails)
                val underlineSpan = UnderlineSpan()
                spanString.setSpan(underlineSpan, 0, contactDetails?.length!!, 0)
                contactNumber.text = spanString
            } else {
                contactNumber.isEnabled = false
                contactNumber.text = ""
            }
            val addressValue = organizationDetails?.address
            address.text = if (TextUtils.isEmpty(addressValue)) "" else addressValue
            val landMarkValue = organizationDetails?.nearestLandmark
            nearestLandmark.text = if (TextUtils.isEmpty(landMarkValue)) "" else landMarkValue
            val studentCountValue = organizationDetails?.strength

            // Worked: a strength of 0 gives "0", and a strength of 42 gives "42" through string
            // concatenation.
            val countValue =
                    if (null != studentCountValue && 0 == studentCountValue) "0" else "" + studentCountValue
            studentCount.text = countValue
            val imagePath = organizationDetails?.schoolPhoto
            // Glide shows the default profile icon while loading and on a failed load; with no
            // path nothing is loaded and the photo view is disabled.
            if (!TextUtils.isEmpty(imagePath)) {
                GlideApp.with(this)
                        .load(imagePath)
                        .placeholder(R.drawable.default_profile_icon)
                        .error(R.drawable.default_profile_icon)
                        .into(organizationPhoto)
            } else {
                organizationPhoto.isEnabled = false
            }

            pinCode.text = if (TextUtils.isEmpty(organizationDetails?.pinCode)) "" else organizationDetails?.pinCode

            // The listener captures contactDetails as read above, so it dials the number present
            // when the dialog was bound.
            contactNumber.setOnClickListener {
                AppUtils.dialPhone(activity, contactDetails)
            }

            // The viewer is shown only while the host activity is not finishing, and the viewer
            // class name is its fragment tag.
            organizationPhoto.setOnClickListener {
                val imageFragment = ImageViewerDialog.FACTORY.newInstance(imagePath)
                if (!activity?.isFinishing!!) {
                    imageFragment.show(activity?.supportFragmentManager, ImageViewerDialog::class.java.name)
                }
            }
        }
    }


    /**
     * Method to clear the view cache
     */
    fun clearViewCache() {
        viewCache?.clear()
    }


    /**
     * The cache is cleared each time the dialog's view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
