/*
 * Shows and edits one school's toilet-block survey, for either girls' or common toilets depending
 * on an intent flag. On creation it posts a fetch request; the reply fills toiletBlocks, and
 * populateFormFromFirstBlock then fills the form read-only, or leaves it in create mode when
 * nothing came back. The toiletsMode field ties the flow together: the block-count text watcher,
 * the submit button and Back handling all branch on it, so the Edit button moves a read-only form
 * into edit mode and Back moves it out again. Submitting reads each block row's spinners, rejects
 * any still on the select prompt, and posts the rows as JSON.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.SchoolBlockDetails
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.SchoolUpToDateDialog
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds all form state for one school and one toilet type; the item lists below are filled once in
 * setupViews and shared by every block row.
 */
class TSchoolToiletsTwoView : AppCompatActivity() {

    /**
     * Read from the UniqueCode extra in onCreate; sent as SchoolCode and CreatedBy in every
     * request and passed on to the up-to-date dialog and the works monitoring screen.
     */
    private var schoolCode: String? = null
    /**
     * Picks the header texts, the default block names and the BlockType value sent to the server.
     * It is read from extras after setupViews runs, so the listeners created there read it only
     * when they fire.
     */
    private var girlsToiletsSelected: Boolean = false
    /**
     * Shown before each network call and dismissed in that call's finally block.
     */
    private var progressDialog: Dialog? = null
    /**
     * Set in setupViews; both fetch and submit force-unwrap a URL from it, so they depend on
     * setupViews having run first.
     */
    private var serverUrls : ApiEndpoints? = null

    /**
     * Each of these row lists gets its resource items and then the select prompt inserted at index
     * 0, so index 0 always means nothing chosen.
     */
    private var blockAgeItems = ArrayList<Any>()
    private var roofTypeItems = ArrayList<Any>()
    /**
     * Holds the prompt at index 0 followed by the Integers 0 to 20, so a count n sits at index n +
     * 1; it backs both the rooms and the urinals spinners. For example a block with 3 rooms is
     * shown by selecting index 4.
     */
    private var roomCountItems = ArrayList<Any>()
    private var statusItems = ArrayList<Any>()
    /**
     * Blocks returned by the fetch call; populateFormFromFirstBlock takes the form-level values
     * from the first entry and builds one row per entry.
     */
    private val toiletBlocks : ArrayList<SchoolBlockDetails> = ArrayList()
    private val waterAvailableItems = ArrayList<Any>()
    private val missionBhagirathaItems = ArrayList<Any>()
    //0 - Create, 1 - Fetch, 2 - Edit Item
    private var toiletsMode : Int = -1
    /**
     * Text of the item last chosen in the availability spinner; submitSelected compares it with
     * the available and under-construction strings to decide what to validate and send.
     */
    private var statusOfToilets: String? = null
    private val toiletsAvailableItems = ArrayList<Any>()
    private val toiletsWorkStatusItems = ArrayList<Any>()
    /**
     * Defaults to true and is replaced by the IsEditable extra when extras exist; false disables
     * the submit button and is forwarded to the works monitoring screen.
     */
    private var isEditable : Boolean = true

    /**
     * Inflates one block row, binds its six spinners to the shared lists and appends it to the
     * list layout. The name comes from blockDetails, else falls back to the girls or common
     * toilets label. A numberOfRooms of -1 marks a blank row from the block-count watcher: its
     * spinners stay on the prompt and enabled. Any other row is a fetched block, so each stored
     * value is looked up in its list, selected when found, and all spinners are then disabled
     * until Edit is pressed.
     */
    private fun addBlockRow(blockDetails: SchoolBlockDetails?) {
        val toiletsView = View.inflate(this, R.layout.tschool_toilets_information_list_items_view, null)
        val ageOfTheBlockSpinner = toiletsView.findViewById<Spinner?>(ViewIds.age_of_the_block_spinner_field)
        val typeOfRoofSpinner = toiletsView.findViewById<Spinner?>(ViewIds.type_of_roof_spinner_field)
        val numberOfRoomsSpinner = toiletsView.findViewById<Spinner?>(ViewIds.no_of_rooms_spinner_field)
        val statusSpinner = toiletsView.findViewById<Spinner?>(ViewIds.status_spinner_field)
        val blockNameField = toiletsView.findViewById<TextView>(ViewIds.block_name_field)
        val noOfUrinalsSpinner = toiletsView.findViewById<Spinner>(ViewIds.no_of_urinals_spinner_field)
        val runningWaterAvailableSpinner = toiletsView.findViewById<Spinner>(ViewIds.running_water_available_spinner_field)

        val blockName = if (!TextUtils.isEmpty(blockDetails?.blockName)) {
            blockDetails?.blockName
        } else {
            getString(if (girlsToiletsSelected) R.string.girls_toilets else R.string.common_toilets)
        }
        blockNameField.text = blockName
        val ageOfBlockAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, blockAgeItems)
        ageOfTheBlockSpinner?.adapter = ageOfBlockAdapter
        val roofTypeAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, roofTypeItems)
        typeOfRoofSpinner?.adapter = roofTypeAdapter


        val roomsAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, roomCountItems)
        numberOfRoomsSpinner?.adapter = roomsAdapter
        val statusOfToiletsAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, statusItems)
        statusSpinner?.adapter = statusOfToiletsAdapter

        // Urinal counts use the same 0 to 20 list as rooms, so the n + 1 index rule applies here
        // too.
        val urinalsAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, roomCountItems)
        noOfUrinalsSpinner?.adapter = urinalsAdapter

        val waterAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, waterAvailableItems)
        runningWaterAvailableSpinner?.adapter = waterAdapter

        val roomCount = blockDetails?.numberOfRooms

        // A room count of -1 marks a new, still unfilled block
        if (roomCount == null || roomCount != -1) {
            //Age of the Block
            val blockAge = blockDetails?.blockAge!!
            if(!TextUtils.isEmpty(blockAge)) {
                // indexOf compares with equals against the resource strings, so a stored value
                // that differs in case or spacing gives -1 and the spinner stays on the prompt.
                val indexOfAgeOfTheBlock = blockAgeItems.indexOf(blockAge)
                if (indexOfAgeOfTheBlock > -1) {
                    ageOfTheBlockSpinner?.setSelection(indexOfAgeOfTheBlock)
                }
            }

            //Type Of Roof
            val roofType = blockDetails?.roofType!!
            if(!TextUtils.isEmpty(roofType)) {
                val indexOfRoof = roofTypeItems.indexOf(roofType)
                if (indexOfRoof > -1) {
                    typeOfRoofSpinner?.setSelection(indexOfRoof)
                }
            }

            //No of rooms
            if (roomCount == null || roomCount != -1) {
                // roomCountItems holds boxed Integers, so for example 3 matches the Integer 3 at
                // index 4; a value above 20 gives -1 and leaves the prompt selected.
                val indexOfRooms = roomCountItems.indexOf(roomCount!!)
                if (indexOfRooms > -1) {
                    numberOfRoomsSpinner?.setSelection(indexOfRooms)
                }
            }

            //Status
            val status = blockDetails?.status!!
            if(!TextUtils.isEmpty(status)) {
                val indexOfStatus = statusItems.indexOf(status)
                if (indexOfStatus > -1) {
                    statusSpinner?.setSelection(indexOfStatus)
                }
            }

            //No Urinals
            val urinals = blockDetails?.noOfUrinals
            // -1 is the same unfilled marker that the text watcher puts into blank rows, so no
            // lookup is tried for it.
            if(urinals != -1) {
                val indexOfUrinls = roomCountItems.indexOf<Any?>(urinals)
                if (indexOfUrinls > -1) {
                    noOfUrinalsSpinner?.setSelection(indexOfUrinls)
                }
            }


            //Water for Toilets
            val waterForToilets = blockDetails?.waterForToilets
            if(!TextUtils.isEmpty(waterForToilets)) {
                val indexOfRWaterForTpilets = waterAvailableItems.indexOf<Any?>(waterForToilets)
                if (indexOfRWaterForTpilets > -1) {
                    runningWaterAvailableSpinner?.setSelection(indexOfRWaterForTpilets)
                }
            }

            //Disabling the spinners
            ageOfTheBlockSpinner?.isEnabled = false
            typeOfRoofSpinner?.isEnabled = false
            numberOfRoomsSpinner?.isEnabled = false
            statusSpinner?.isEnabled = false
            runningWaterAvailableSpinner?.isEnabled = false
            noOfUrinalsSpinner?.isEnabled = false
        }
        // Rows are appended in call order, so fetched blocks appear in server order and blank rows
        // in number order.
        val itemLayout = findViewById<LinearLayout>(ViewIds.toiletsListLayoutField)
        itemLayout?.addView(toiletsView)
    }

    /**
     * Runs when the button is pressed in mode 1: it relabels the button to submit, sets mode 2 and
     * enables the count field, both top-level spinners and the six spinners in each row. Because
     * the mode is no longer 1, a later change to the count field makes the text watcher clear the
     * fetched rows and build blank ones.
     */
    private fun enableEditing() {
        findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.submit)
        toiletsMode = 2
        findViewById<EditText>(ViewIds.noOfToiletsField).isEnabled = true
        findViewById<Spinner>(ViewIds.toiletsAvailableSpinnerField).isEnabled = true
        findViewById<Spinner>(ViewIds.toiletsStatusSpinnerField).isEnabled = true
        
        val toiletsLayout = findViewById<LinearLayout>(ViewIds.toiletsListLayoutField)
        // The row count is read once; no rows are added or removed while this loop runs.
        val toiletsChildCount = toiletsLayout.childCount

        for (i in 0 until toiletsChildCount) {
            val  item = findViewById<LinearLayout>(ViewIds.toiletsListLayoutField).getChildAt(i)
            val toiletsView = item as View
            val ageOfTheBlockSpinner = toiletsView.findViewById<Spinner?>(ViewIds.age_of_the_block_spinner_field)
            val typeOfRoofSpinner = toiletsView.findViewById<Spinner?>(ViewIds.type_of_roof_spinner_field)
            val numberOfRoomsSpinner = toiletsView.findViewById<Spinner?>(ViewIds.no_of_rooms_spinner_field)
            val statusSpinner = toiletsView.findViewById<Spinner?>(ViewIds.status_spinner_field)
            val noOfUrinalsSpinner = toiletsView.findViewById<Spinner?>(ViewIds.no_of_urinals_spinner_field)
            val runningWaterAvailableSpinner = toiletsView.findViewById<Spinner?>(ViewIds.running_water_available_spinner_field)

            ageOfTheBlockSpinner?.isEnabled = true
            typeOfRoofSpinner?.isEnabled = true
            numberOfRoomsSpinner?.isEnabled = true
            statusSpinner?.isEnabled = true
            noOfUrinalsSpinner?.isEnabled = true
            runningWaterAvailableSpinner?.isEnabled = true
        }
    }

    private fun fetchToiletDetails(blocks: JSONObject?) {
        // fetchToiletDetails is called inside onCreate's try block, so a throw from this
        // force-unwrap reaches that catch and closes the screen with the message.
        val getWMSURL = serverUrls?.getWmsUrl!!
        DebugLog.logInfo("get school toilets details url ", getWMSURL)
        DebugLog.logInfo("get school toilets details request ", blocks.toString())
        val baseNetworkService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(baseNetworkService)
        progressDialog?.show()
        // On a JSONObject reply the GetWMSResult string goes through
        // CommonUtils.parseStatusResponse; a success key with a non-empty value is parsed by Gson
        // as an array of SchoolBlockDetails. A String reply or an exception is shown in a dialog
        // that closes the screen. The finally block always dismisses the progress dialog and calls
        // populateFormFromFirstBlock, so that runs after errors too, where an empty toiletBlocks
        // just sets create mode.
        networkService.requestPost(this, getWMSURL,
                blocks!!) { response ->
                try {
                    if (response is JSONObject) {
                        DebugLog.logInfo("get school toilets details Response ", response.toString())
                        val getWMSResult = response.opt("GetWMSResult") as String
                        val result = CommonUtils.parseStatusResponse(this@TSchoolToiletsTwoView, getWMSResult)
                        // This cast runs before the success check, so a value that is not a String
                        // throws into the catch block, which shows the message and closes the
                        // screen.
                        val blocksInformation = result.value as String
                        if(result.key == "success" && !TextUtils.isEmpty(blocksInformation)) {
                            val schoolBlocksArray: Array<SchoolBlockDetails> = Gson().fromJson(blocksInformation, Array<SchoolBlockDetails>::class.java)
                            val schoolBlocksList = schoolBlocksArray.toList()
                            // addAll appends; fetchToiletDetails is called only from onCreate, so
                            // the list holds just this reply's blocks.
                            toiletBlocks.addAll(schoolBlocksList)
                        }
                    } else if (response is String) {
                        DebugLog.logDebug("get school toilets details Response error", response)
                        showMessageAndFinish(response)
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get school toilets details Response Exception", e.message)
                    showMessageAndFinish(e.message)
                } finally {
                    progressDialog?.dismiss()
                    populateFormFromFirstBlock()
                }
        }
    }

    /**
     * Sets serverUrls and the progress dialog, fills the item lists for the row spinners, binds
     * adapters for the two top-level spinners, and installs the submit, availability and
     * block-count listeners. Row spinners get their adapters later in addBlockRow, which reuses
     * these lists.
     */
    private fun setupViews() {
        serverUrls = ApiEndpoints.getInstance(this)
        //Progress Dialog
        progressDialog  = ProgressDialogHelper.companion.createLoadingDialog(this)
        //Age Of The Block
        val ageOfTheBlockItems = resources.getStringArray(R.array.age_of_the_block_selection)
        blockAgeItems.addAll(ageOfTheBlockItems)
        // Inserting at index 0 after addAll shifts every resource item up by one, so the prompt is
        // always first.
        blockAgeItems.add(0, getString(R.string.select))

        //Type of Roof
        val typeOfRoofItems = resources.getStringArray(R.array.type_of_roof_selection)
        roofTypeItems.addAll(typeOfRoofItems)
        roofTypeItems.add(0, getString(R.string.select))

        //Number of rooms
        roomCountItems.add(0, getString(R.string.select))
        // 0..20 is inclusive, giving 21 numbers after the prompt and 22 items in all.
        for (i in 0..20) {
            roomCountItems.add(i)
        }


        val toiletsStatusItems = resources.getStringArray(R.array.toilets_status_selection)
        statusItems.addAll(toiletsStatusItems)
        statusItems.add(0, getString(R.string.select))

        //Submit Button
        findViewById<Button>(ViewIds.submitBtnField)?.setOnClickListener {
            // The same button serves as Edit and Submit: in mode 1 a press only enables editing,
            // in every other mode it validates and sends.
            if(toiletsMode != 1) {
                submitSelected()
            } else {
                enableEditing()
            }
        }
        val toiletsAvailableStatusItems = resources.getStringArray(R.array.toilets_available_selection)
        toiletsAvailableItems.add(getString(R.string.select))
        toiletsAvailableItems.addAll(toiletsAvailableStatusItems)
        val availableAdapter= TextArrayAdapter(this, R.layout.custom_spinner_items_view, toiletsAvailableItems)
        findViewById<Spinner>(ViewIds.toiletsAvailableSpinnerField)?.adapter = availableAdapter

        val toiletsWorkITems = resources.getStringArray(R.array.toilets_work_status_selection)
        toiletsWorkStatusItems.add(getString(R.string.select))
        toiletsWorkStatusItems.addAll(toiletsWorkITems)
        val workAdapter= TextArrayAdapter(this, R.layout.custom_spinner_items_view, toiletsWorkStatusItems)
        findViewById<Spinner>(ViewIds.toiletsStatusSpinnerField)?.adapter = workAdapter
        //Water For Toilets
        waterAvailableItems.add(getString(R.string.select))
        waterAvailableItems.add(getString(R.string.yes))
        waterAvailableItems.add(getString(R.string.no))
        //Mission Bhagiratha
        val missionBhagirathaStatusItems = resources.getStringArray(R.array.mission_bhagiratha_selection)
        missionBhagirathaItems.add(getString(R.string.select))
        missionBhagirathaItems.addAll(missionBhagirathaStatusItems)

        //Show the layouts that match the selected availability
        findViewById<Spinner>(ViewIds.toiletsAvailableSpinnerField)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedStatus: Any = availableAdapter.getItem(position)
                if (selectedStatus is String) {
                    statusOfToilets = selectedStatus
                    if (statusOfToilets ==  getString(R.string.available)) {
                        findViewById<LinearLayout>(ViewIds.toiletsStatusLayoutField)?.visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.toiletsLayoutField)?.visibility = View.VISIBLE
                    } else if (statusOfToilets == getString(R.string.under_construction)) {
                        findViewById<LinearLayout>(ViewIds.toiletsStatusLayoutField)?.visibility = View.VISIBLE
                        findViewById<LinearLayout>(ViewIds.toiletsLayoutField)?.visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(ViewIds.toiletsStatusLayoutField)?.visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.toiletsLayoutField)?.visibility = View.GONE
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Rebuilds the block rows from the typed count, except in mode 1, where
        // populateFormFromFirstBlock sets the field text itself and the fetched rows must stay.
        // Every change first removes all rows, so selections already made are lost whenever the
        // count is edited.
        findViewById<EditText>(ViewIds.noOfToiletsField)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(toiletsMode != 1) {
                    findViewById<LinearLayout>(ViewIds.toiletsListLayoutField)?.removeAllViews()
                    val count = s.toString()
                    if (!TextUtils.isEmpty(count)) {
                        // For example typing 3 removes all rows and adds three blank rows named
                        // with the block prefix and 1, 2 and 3; a parsed count of 0 or less leaves
                        // the list empty.
                        val intCount = CommonUtils.parseDigitsInt(count)
                        if (intCount > 0) {
                            for (i in 0 until intCount) {
                                val blockPrefix = getString(if (girlsToiletsSelected) R.string.girls_toilet_block  else R.string.common_toilet_block)
                                val title = blockPrefix + " " + (i + 1)
                                val blockData = SchoolBlockDetails()
                                // -1 tells addBlockRow this row is blank, so no selection is
                                // looked up and its spinners stay enabled.
                                blockData?.numberOfRooms = -1
                                blockData?.blockName = title
                                blockData?.blockAge = ""
                                blockData?.roofType = ""
                                blockData?.status = ""
                                blockData?.waterForToilets = ""
                                blockData?.noOfUrinals = -1
                                addBlockRow(blockData)
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Checks isFinishing so no alert opens on a closing activity; the screen stays open
     * afterwards.
     */
    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this@TSchoolToiletsTwoView, message)
        }
    }

    /**
     * Finishes the activity once the dialog reports a result; used for load failures and for a
     * successful save.
     */
    private fun showMessageAndFinish(message: String?) {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this@TSchoolToiletsTwoView, message, object : LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(result: Any?) {
                    finish()
                }
            })
        }
    }

    /**
     * Posts the payload built in submitSelected. A success key shows the saved message and closes
     * the screen, while a failure key, a String reply or an exception shows a message and keeps
     * the form open for another try. The progress dialog is dismissed in every case.
     */
    private fun submitToiletDetails(blocks: JSONObject?) {
        val wmsURL = serverUrls?.wmsUrl!!
        DebugLog.logInfo("submit no of rooms details url ", wmsURL)
        DebugLog.logInfo("submit no of rooms details request ", blocks.toString())
        val baseNetworkService = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(baseNetworkService)
        progressDialog?.show()
        networkService.requestPost(this, wmsURL,
                blocks!!) { response ->
                try {
                    if (response is JSONObject) {
                        DebugLog.logInfo("submit no of rooms details Response ", response.toString())
                        // The submit reply is read from WMSResult, whereas the fetch reply uses
                        // GetWMSResult.
                        val getWMSResult = response.opt("WMSResult") as String
                        val result = CommonUtils.parseStatusResponse(this@TSchoolToiletsTwoView, getWMSResult)
                        val blocksInformation = result.value as String
                        if (result.key == "success") {
                            showMessageAndFinish(getString(R.string.information_updated_successfully))
                        } else {
                            showMessage(blocksInformation)
                        }
                    } else if (response is String) {
                        DebugLog.logDebug("submit no of rooms details Response error", response)
                        showMessage(response)
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("submit no of rooms details Response Exception", e.message)
                    showMessage(e.message)
                } finally {
                    progressDialog?.dismiss()
                }
        }
    }

    /**
     * Form-level values come from the first block only. Mode becomes 1 before the count text is
     * set, so the text watcher keeps the fetched rows instead of building blank ones. The button
     * is relabelled Edit and hidden until the up-to-date dialog answers; an empty stored status
     * switches to create mode (0) instead. With no blocks at all the mode is 0 and no dialog
     * appears.
     */
    private fun populateFormFromFirstBlock() {
        if (toiletBlocks.isNotEmpty()) {
            val blockData = toiletBlocks[0]
            toiletsMode = 1
            findViewById<EditText>(ViewIds.noOfToiletsField)?.setText(blockData.noOfToiletBlocks.toString())
            val statusOfToilt = blockData.statusOfToilets
            findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.edit)
            findViewById<Button>(ViewIds.submitBtnField)?.visibility = View.GONE
            if (!TextUtils.isEmpty(statusOfToilt)) {
                val indexOfStatus = toiletsAvailableItems.indexOf(statusOfToilt)
                if (indexOfStatus > -1) {
                    findViewById<Spinner>(ViewIds.toiletsAvailableSpinnerField)?.setSelection(indexOfStatus)
                    // The availability spinner is disabled only when the stored status was found
                    // in its list.
                    findViewById<Spinner>(ViewIds.toiletsAvailableSpinnerField)?.isEnabled  = false
                }
                if (statusOfToilt == getString(R.string.available)) {
                    //Show blocks and disable
                    findViewById<EditText>(ViewIds.noOfToiletsField)?.isEnabled = false
                    // Each fetched block becomes one row, which opens read-only unless that
                    // block's numberOfRooms is -1.
                    for (toiletBlock  in toiletBlocks) {
                        addBlockRow(toiletBlock)
                    }
                } else if (statusOfToilt == getString(R.string.under_construction)) {
                    //show status and disable
                    findViewById<LinearLayout>(ViewIds.toiletsStatusLayoutField)?.visibility = View.VISIBLE
                    val toiltsWorkStatus = blockData.toiletsWorkStatus
                    if (!TextUtils.isEmpty(toiltsWorkStatus)) {
                        val indexOftoiltsWorkStatus = toiletsWorkStatusItems.indexOf(toiltsWorkStatus)
                        if (indexOftoiltsWorkStatus  > -1) {
                            findViewById<Spinner>(ViewIds.toiletsStatusSpinnerField)?.setSelection(indexOftoiltsWorkStatus)
                            findViewById<Spinner>(ViewIds.toiletsStatusSpinnerField)?.isEnabled = false
                        }
                    }
                }
            } else {
                //Create Mode
                toiletsMode = 0
            }
            
            // A yes answer moves on to the works monitoring screen; any other String answer
            // reveals the button so the data can be edited and sent again.
            val dialog = SchoolUpToDateDialog.newInstance(schoolCode, 6)
            dialog.setListener(object : LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(result: Any?) {
                    if (result is String) {
                        if(result == getString(R.string.yes)) {
                            openWorksMonitoringScreen()
                        } else {
                            findViewById<Button>(ViewIds.submitBtnField)?.visibility = View.VISIBLE
                        }
                    }
                }
            })
            // Skips showing the dialog fragment when the activity is already finishing.
            if (!isFinishing) {
                dialog.show(supportFragmentManager, "Show Dialog")
            }
        } else {
            toiletsMode = 0
        }
    }

    /**
     * Passes the school code and editable flag on with back disabled; FLAG_ACTIVITY_CLEAR_TOP
     * closes any activities above an existing instance of that screen in the task.
     */
    private fun openWorksMonitoringScreen() {
        val worksMonitoringViewIntent = Intent(this, TSchoolWorksMonitoringSystemView::class.java)
        worksMonitoringViewIntent.putExtra("UniqueCode", schoolCode)
        worksMonitoringViewIntent.putExtra("IsEditable", isEditable)
        worksMonitoringViewIntent.putExtra("IsBackEnable", false)
        worksMonitoringViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(worksMonitoringViewIntent)
    }

    /**
     * Validates the form and builds the request: when toilets are available, one JSON object per
     * row with every spinner value; otherwise a single object with the status and, for under
     * construction, the chosen work status. A row or work-status spinner left on the prompt shows
     * a message and sends nothing. The array is wrapped under the WMS key and handed to
     * submitToiletDetails; no network or a thrown exception ends in showMessage instead.
     */
    private fun submitSelected() {
        if (statusOfToilets == getString(R.string.available)) {
            val editText = findViewById<EditText>(ViewIds.noOfToiletsField)
            // Only an empty count is flagged here; the error is set on the field and nothing is
            // sent.
            if (editText?.text.toString().isEmpty()) {
                findViewById<EditText>(ViewIds.noOfToiletsField)?.error = getString(R.string.please_fill_in_this_field)
                return
            }
        }
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val blocksArray = JSONArray()
                if (statusOfToilets == getString(R.string.available)) {
                    val toiletsChildCount = findViewById<LinearLayout>(ViewIds.toiletsListLayoutField).childCount
                    for (i in 0 until toiletsChildCount) {
                        val  item = findViewById<LinearLayout>(ViewIds.toiletsListLayoutField).getChildAt(i)
                        val toiletsView = item as View
                        val location = toiletsView.findViewById<TextView>(ViewIds.block_name_field)
                        val ageOfTheBlockSpinner = toiletsView.findViewById<Spinner>(ViewIds.age_of_the_block_spinner_field)
                        val typeOfRoofSpinner = toiletsView.findViewById<Spinner>(ViewIds.type_of_roof_spinner_field)
                        val numberOfRoomsSpinner = toiletsView.findViewById<Spinner>(ViewIds.no_of_rooms_spinner_field)
                        val statusSpinner = toiletsView.findViewById<Spinner>(ViewIds.status_spinner_field)
                        val noOfUrinalsSpinner = toiletsView.findViewById<Spinner>(ViewIds.no_of_urinals_spinner_field)
                        val runningWaterAvailableSpinner = toiletsView.findViewById<Spinner>(ViewIds.running_water_available_spinner_field)

                        // The text lists hold Strings, while the rooms and urinals spinners may
                        // hold an Integer or the prompt String, so those two are kept as Any.
                        val ageOfTheBlock: String? = ageOfTheBlockSpinner.selectedItem as String
                        val typeOfRoof: String? = typeOfRoofSpinner.selectedItem as String
                        val noOfRooms: Any? = numberOfRoomsSpinner.selectedItem
                        val status: String? = statusSpinner.selectedItem as String
                        val urinals: Any? = noOfUrinalsSpinner.selectedItem
                        val runningWaterAvi: String? = runningWaterAvailableSpinner.selectedItem as String
                      
                        // One unfilled spinner in any row aborts the whole submit, so a partial
                        // list of rows is never sent.
                        if (ageOfTheBlock != getString(R.string.select) && typeOfRoof != getString(R.string.select)
                                && noOfRooms != getString(R.string.select) && status != getString(R.string.select)
                                && urinals != getString(R.string.select) && runningWaterAvi != getString(R.string.select)) {

                            val blockObject = JSONObject()
                            blockObject.put("Mode", "Toilets")
                            blockObject.put("SchoolCode", schoolCode)
                            //Girls Toilets
                            blockObject.put("BlockType", girlsToiletsSelected)
                            val blockNameText = location?.text.toString()
                            blockObject.put("NameOfTheBlock", blockNameText.trim())
                            blockObject.put("AgeOfTheBlock", ageOfTheBlock)
                            blockObject.put("TypeOfRoof", typeOfRoof)
                            blockObject.put("NumberOfRooms", noOfRooms)
                            blockObject.put("Status", status)
                            blockObject.put("CreatedBy", schoolCode)
                            blockObject.put("NoOfUrinals", urinals)
                            // Every row repeats the total block count and the overall availability
                            // status.
                            blockObject.put("NoOfToiletBlocks", findViewById<EditText>(ViewIds.noOfToiletsField)?.text.toString())
                            blockObject.put("CreatedBy", schoolCode)
                            blockObject.put("StatusOfToilets", statusOfToilets)
                            blockObject.put("ToiletsWorkStatus", "")
                            blockObject.put("WaterAvailableForToilets", runningWaterAvi)
                           
                            blocksArray.put(blockObject)
                        } else {
                            showMessage(getString(R.string.please_select_an_item_in_this_list))
                            return
                        }
                    }
                } else {
                    var workStatusSelected = ""
                    if (statusOfToilets ==  getString(R.string.under_construction)) {
                        // The work status is read only for under construction; for any other
                        // non-available status an empty string is sent.
                        workStatusSelected = findViewById<Spinner>(ViewIds.toiletsStatusSpinnerField).selectedItem as String
                        if (workStatusSelected == getString(R.string.select)) {
                            showMessage(getString(R.string.please_select_an_item_in_this_list))
                            return
                        }
                    }
                    val blockObject = JSONObject()
                    blockObject.put("ToiletsWorkStatus", workStatusSelected)
                    blockObject.put("Mode", "Toilets")
                    blockObject.put("SchoolCode", schoolCode)
                    //Girls Toilets
                    blockObject.put("BlockType", girlsToiletsSelected)

                    blockObject.put("StatusOfToilets", statusOfToilets)
                    blockObject.put("CreatedBy", schoolCode)
                    blocksArray.put(blockObject)
                }
                val hashMap: MutableMap<String, Any> = HashMap()
                hashMap["WMS"] = blocksArray.toString()
                // The map holds one WMS entry whose value is the array's JSON text; its toString
                // form is parsed into the JSONObject sent as the body.
                val toWebData = JSONObject(hashMap.toString())
                submitToiletDetails(toWebData)
                // Returning here skips the shared error message at the end.
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showMessage(errorMessage)
    }

    /**
     * In edit mode (2) Back does not leave the screen: it disables every row spinner, the count
     * field and both top-level spinners, restores mode 1 and relabels the button Edit. Values
     * changed while editing stay on screen. In any other mode the normal back handling runs.
     */
    override fun onBackPressed() {
        //Disable the UI
        if (toiletsMode == 2) {
            val toiletsChildCount = findViewById<LinearLayout>(ViewIds.toiletsListLayoutField).childCount
            for (i in 0 until toiletsChildCount) {
                val  item = findViewById<LinearLayout>(ViewIds.toiletsListLayoutField).getChildAt(i)
                val toiletsView = item as View
                val ageOfTheBlockSpinner = toiletsView.findViewById<Spinner?>(ViewIds.age_of_the_block_spinner_field)
                val typeOfRoofSpinner = toiletsView.findViewById<Spinner?>(ViewIds.type_of_roof_spinner_field)
                val numberOfRoomsSpinner = toiletsView.findViewById<Spinner?>(ViewIds.no_of_rooms_spinner_field)
                val statusSpinner = toiletsView.findViewById<Spinner?>(ViewIds.status_spinner_field)

                val noOfUrinalsSpinner = toiletsView.findViewById<Spinner?>(ViewIds.no_of_urinals_spinner_field)
                val runningWaterAvailableSpinner = toiletsView.findViewById<Spinner?>(ViewIds.running_water_available_spinner_field)

                ageOfTheBlockSpinner?.isEnabled = false
                typeOfRoofSpinner?.isEnabled = false
                numberOfRoomsSpinner?.isEnabled = false
                statusSpinner?.isEnabled = false
                noOfUrinalsSpinner?.isEnabled = false
                runningWaterAvailableSpinner?.isEnabled = false
            }
            findViewById<EditText>(ViewIds.noOfToiletsField).isEnabled = false
            findViewById<Spinner>(ViewIds.toiletsAvailableSpinnerField).isEnabled = false
            findViewById<Spinner>(ViewIds.toiletsStatusSpinnerField).isEnabled = false

            toiletsMode = 1
            findViewById<Button>(ViewIds.submitBtnField)?.text = getString(R.string.edit)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * setupViews must run before fetchToiletDetails because it creates serverUrls and the progress
     * dialog. Extras are read next, then the header texts are chosen, then the fetch request is
     * posted. Without network, or if building the request throws, a dialog explains and the
     * activity finishes once it is dismissed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_toilets_two_view)
        DebugLog.logInfo("Activity", "TSchoolToiletsTwoView")
        setupViews()
        val arguments = intent?.extras
        arguments?.let {
            schoolCode = it.getString("UniqueCode")
            girlsToiletsSelected = it.getBoolean("IsGirlsToiletsSelected")
            isEditable = it.getBoolean("IsEditable")
        }

        if (girlsToiletsSelected) {
            findViewById<TextView>(ViewIds.headerField)?.text = getString(R.string.girls_toilets)
            findViewById<TextView>(ViewIds.toiletsTitleField)?.text = getString(R.string.no_of_girls_toilets_blocks_in_premises)
        } else {
            findViewById<TextView>(ViewIds.headerField)?.text = getString(R.string.common_toilets)
            findViewById<TextView>(ViewIds.toiletsTitleField)?.text = getString(R.string.no_of_common_toilets_blocks_in_premises)
        }

        // When the caller passed IsEditable false, the submit button goes through
        // AppUtils.disableView; the same flag is forwarded to the works monitoring screen.
        if(!isEditable) {
            AppUtils.disableView(findViewById<Button>(ViewIds.submitBtnField))
        }

        var errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonArray = JSONArray()
            try {
                // The fetch request carries only the block type, mode and school code, wrapped
                // under the GetWMS key the same way submit uses WMS.
                val element = JSONObject()
                //Girls Toilets
                element.put("BlockType", girlsToiletsSelected)
                element.put("Mode", "Toilets")
                element.put("SchoolCode", schoolCode)
                
                jsonArray.put(element)
                val hashMap: MutableMap<String, Any> = HashMap()
                hashMap["GetWMS"] = jsonArray.toString()
                val toWebData = JSONObject(hashMap.toString())
                fetchToiletDetails(toWebData)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showMessageAndFinish(errorMessage)
    }
}
