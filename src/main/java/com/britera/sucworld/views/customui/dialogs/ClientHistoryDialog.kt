/*
 * Shows a dialog listing a client's call records, passed in through the fragment arguments.
 * newInstance stores the list as a Serializable under "ClientHistoryList", and onCreateDialog
 * reads it back under the same key. onCreateDialog then inflates the layout, sets up the
 * RecyclerView and attaches CcClientHistoryAdapter when the list has items. When the list is null
 * or empty, no adapter is set, and a show listener closes the dialog as soon as it appears.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.View
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.models.CallRecord
import com.britera.sucworld.views.customui.adapters.CcClientHistoryAdapter
import java.io.Serializable

/**
 * This dialog displays the history list of a selected client.
 * If the list is empty, the dialog is dismissed.
 */
class ClientHistoryDialog : DialogFragment() {

    private var recyclerView: RecyclerView? = null
    private var clientHistory: List<*>? = null
    private var viewCache: HashMap<*, *>? = null

    /**
     * This is installed as the show listener only in the empty-list branch, so it needs no size
     * check of its own; the isShowing guard turns a call on an already closed dialog into a no-op.
     */
    private fun dismissIfEmpty() {
        val dialog = dialog
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }
    }


    /*
     * sets up recycler view and sets its properties
     */
    private fun setupRecyclerView(view: View) {
        // The id is looked up on the freshly inflated content view, so this must run after
        // inflation; if the view is absent, recyclerView stays null and the ?. calls below do
        // nothing.
        recyclerView = view.findViewById(ViewIds.client_history_list_field)
        recyclerView?.setHasFixedSize(false)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // activity!! throws if the fragment has no host activity at this point.
        divider.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.recycler_decoration_divider)!!)
        recyclerView?.addItemDecoration(divider)
    }

    /** clear all the views  */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)

        val view = View.inflate(activity, R.layout.cc_client_history_list_view, null)

        dialog.setContentView(view)

        val bundle = arguments

        if (bundle != null) {

            // The key must match the one written in newInstance.
            clientHistory = bundle.getSerializable("ClientHistoryList") as MutableList<*>
        }

        setupRecyclerView(view)


        // A null list counts as size 0, so null and empty both take the else branch; for example,
        // three records give 3 > 0 and the adapter is attached.
        if (clientHistory?.size ?: 0 > 0) {
            val ccClientHistoryAdapter = CcClientHistoryAdapter(activity!!, clientHistory)
            recyclerView?.adapter = ccClientHistoryAdapter
        } else {
            // The dialog is still returned and shown, and dismissal waits until it is actually on
            // screen.
            dialog.setOnShowListener { dismissIfEmpty() }
        }
        return dialog
    }


    companion object {

        fun newInstance(clientHistoryList: List<CallRecord>): ClientHistoryDialog {
            val clientHisDialog = ClientHistoryDialog()

            val bundle = Bundle()
            // The cast throws ClassCastException when the given List implementation is not
            // Serializable.
            bundle.putSerializable("ClientHistoryList", clientHistoryList as Serializable)

            clientHisDialog.arguments = bundle

            return clientHisDialog
        }
    }
}
