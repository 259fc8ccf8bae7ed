/*
 * Lists the call records handed over in the launching intent and lets the user add one through
 * ClientInfoUpdateNewView. onCreate copies the serialized HistoryList extra into historyList,
 * keeping only CallRecord elements, then sorts the list and builds the adapter on it. The add
 * control opens the update screen for a result, passing the same two codes. A successful return
 * appends the returned record to the end of the list without re-sorting. onOkClicked closes the
 * screen.
 */
package com.britera.sucworld.views

import android.support.v7.widget.RecyclerView
import android.view.View
import com.britera.sucworld.ViewIds
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.CallRecord
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.views.customui.adapters.ClientInfoHistoryAdapter
import java.util.Objects

class ClientInfoHistoryListView : AppCompatActivity(), LoadListener {

    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    /**
     * Holds the raw serialized extra. Only CallRecord elements are copied into
     * historyList.
     */
    private var historyInfo: List<*>? = null
    /**
     * Backs the adapter directly. Additions are made in place so the adapter sees them.
     */
    private var historyList: MutableList<CallRecord> = arrayListOf()
    private var historyAdapter: ClientInfoHistoryAdapter? = null

    private fun startUpdateActivity() {
        Intent(this, ClientInfoUpdateNewView::class.java).apply {
            putExtra("UniqueCode", uniqueCode)
            putExtra("OrganizationCode", organizationCode)
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(this, 0)
        }
    }

    private fun closeView() {
        finish()
    }

    private fun setupViews() {
        findViewById<RecyclerView>(ViewIds.historyListField).setHasFixedSize(false)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(
            Objects.requireNonNull<Drawable>(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.recycler_decoration_divider
                )
            )
        )
        findViewById<RecyclerView>(ViewIds.historyListField).addItemDecoration(itemDecoration)
        findViewById<View>(ViewIds.addHistoryField).setOnClickListener { startUpdateActivity() }
    }

    override fun onOkClicked() {
        closeView()
    }

    override fun onResult(value: Any?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                data?.extras?.apply {
                    val clientDetails = getSerializable("ClientDetails") as CallRecord
                    historyList.add(clientDetails)
                    // Only the new last row is announced, so the added record shows at the end
                    // even though the earlier rows were sorted.
                    historyAdapter?.notifyItemInserted(historyList.size - 1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.client_info_history_list_view)
        DebugLog.logInfo("Activity", "ClientInfoHistoryListView")
        setupViews()
        intent.extras?.apply {
            uniqueCode = getString("UniqueCode")
            @Suppress("UNCHECKED_CAST")
            historyInfo = getSerializable("HistoryList") as? MutableList<*>
            organizationCode = getString("OrganizationCode")
        }
        if ((historyInfo?.size ?: 0) > 0) {
            historyInfo?.forEach { historyInfo ->
                if (historyInfo is CallRecord) {
                    historyList.add(historyInfo)
                }
            }
            // The list is sorted with mode 1 before any adapter exists, so no change notice is
            // needed.
            val multiTypeComparator = MultiTypeComparator().apply {
                setSortMode(1)
            }
            historyList.sortWith(multiTypeComparator)
        }
        // Created after filling and sorting, so it shows the final order from the start and exists
        // before any result can arrive.
        historyAdapter = ClientInfoHistoryAdapter(this, historyList).also {
            findViewById<RecyclerView>(ViewIds.historyListField).adapter = it
        }
    }

}
