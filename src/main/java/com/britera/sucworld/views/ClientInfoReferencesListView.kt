/*
 * Shows a list of SchoolRegistration references received in the launching intent and lets the user
 * add, call and re-status them. onCreate copies the SchoolRegistration entries of the serialized
 * extra into references, sorts them once, and hands that same list to ClientReferenceAdapter, so
 * later changes are made in place and then reported to the adapter by position. The activity is
 * passed as the LoadListener to the adapter and to both dialogs. onResult handles every result by
 * its type and key: a new registration is appended, or a call is started, or the order-status
 * dialog is opened, or matching entries get a new status.
 */
package com.britera.sucworld.views

import android.support.v7.widget.RecyclerView
import android.view.View
import com.britera.sucworld.ViewIds
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils

import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Organization2
import com.britera.sucworld.models.SchoolRegistration
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.views.customui.adapters.ClientReferenceAdapter
import com.britera.sucworld.views.customui.dialogs.CreateClientReferenceDialog
import com.britera.sucworld.views.customui.dialogs.OrderStatusDialog


import java.util.Collections

class ClientInfoReferencesListView: AppCompatActivity(), LoadListener {

    /**
     * Stays null until the end of onCreate; the ?. calls mean any notification before then is
     * skipped.
     */
    private var adapter: ClientReferenceAdapter? = null

    /**
     * This and the two fields below come from the intent extras and are passed to the dialogs;
     * they stay null when the intent has no extras.
     */
    private var uniqueCode: String? = null

    private var organizationCode: String? = null

    private var organizationName: String? = null

    /**
     * Raw list from the extras with untyped elements; only its SchoolRegistration entries are
     * used.
     */
    private var referencesList: MutableList<*>? = null

    /**
     * The exact list the adapter displays, so every add or edit here must be followed by a
     * matching adapter notify call.
     */
    private val references = mutableListOf<SchoolRegistration>()

    private fun showAddReferenceDialog() {
        val dialog = CreateClientReferenceDialog.newInstance(uniqueCode, organizationCode, organizationName)
        dialog.setResultListener(this)
        if(!isFinishing) {
            dialog.show(supportFragmentManager, CreateClientReferenceDialog::class.java.name)
        }
    }

    private fun showOrderStatusDialog(organization: Organization2) {
        val dialog = OrderStatusDialog.newInstance(uniqueCode, organization)
        dialog.setListener(this)
        dialog.show(supportFragmentManager, "Change Order Status")
    }

    private fun closeView() {
        finish()
    }

    private fun initViews() {
        findViewById<RecyclerView>(ViewIds.referencesListField).setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!)
        findViewById<RecyclerView>(ViewIds.referencesListField).addItemDecoration(dividerItemDecoration)
        findViewById<View>(ViewIds.addReferenceField).setOnClickListener { showAddReferenceDialog() }
    }

    private fun showMessage(message: String) {
        if(!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Matches on offerCouponCode against the organization id and updates every match, not just the
     * first. The counter is the adapter position because references is the adapter's list. For
     * example, codes A, B, A with id A notify positions 0 and 2.
     */
    private fun updateReferenceStatus(organization: Organization2) {
        var counter = 0
        for(info in references) {
            if(info.offerCouponCode == organization.id) {
                info.registrationStatus = organization.orderStatus
                adapter?.notifyItemChanged(counter)
            }
            counter++
        }
    }

    /**
     * onOkClicked from any listener closes this screen.
     */
    override fun onOkClicked() {
        closeView()
    }

    override fun onResult(result: Any?) {
        if(result is SchoolRegistration) {
            // Size is read before the add, so it is the new item's position: with 3 items the
            // insert is reported at 3. The new item goes at the end and is not re-sorted.
            val index = references.size
            references.add(result)
            adapter?.notifyItemInserted(index)
        } else if(result is NamedValue) {
            val key = result.key
            if(key == "CallStatus") {
                // The value must be a String; an empty or null-length number shows the not-found
                // alert instead of dialing.
                val contactNumber = result.value as String
                if(!TextUtils.isEmpty(contactNumber)) {
                    AppUtils.dialPhone(this, contactNumber)
                } else {
                    val message = getString(R.string.contact_no_not_found)
                    showMessage(message)
                }
            } else if(key == getString(R.string.order_status)) {
                val info = result.value as SchoolRegistration
                // The dialog gets a fresh Organization2 whose id is the offerCouponCode, the same
                // field updateReferenceStatus later matches on.
                val organization = Organization2()
                organization.id = info.offerCouponCode
                organization.organizationName = info.schoolName
                organization.orderStatus = info.registrationStatus
                showOrderStatusDialog(organization)
            } else if(key == "UpdateOrderStatus") {
                updateReferenceStatus(result.value as Organization2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.client_info_references_list_view)
        DebugLog.logInfo("Activity","ClientInfoReferencesListView")
        initViews()
        val bundle = intent.extras
        if(bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
            // When extras exist, this key must hold a list; the cast accepts any element type.
            referencesList = bundle.getSerializable("ReferencesList") as MutableList<*>
            organizationCode = bundle.getString("OrganizationCode")
            organizationName = bundle.getString("OrganizationName")
        }
        // A null or empty list leaves references empty. Entries that are not
        // SchoolRegistration are dropped.
        if(referencesList?.size?:0 > 0) {
            referencesList?.forEach {
                if(it is SchoolRegistration) {
                    references.add(it)
                }
            }
            // Sorted once here, before the adapter is created, so the initial display order is the
            // comparator's order.
            Collections.sort(references, MultiTypeComparator())
        }
        adapter = ClientReferenceAdapter(this, references, this)
        findViewById<RecyclerView>(ViewIds.referencesListField).adapter = adapter
    }
}
