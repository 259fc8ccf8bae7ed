/*
 * Shows and edits a school's building blocks: a block count, one row of four spinners per block,
 * and shared answers on whether the building is incomplete and its stage of work. On create it
 * reads the school code and edit flag from the intent, fills the option lists, then posts a fetch.
 * Saved blocks come back as SchoolBlockDetails and are drawn read-only; otherwise the form starts
 * empty for entry. viewMode drives the single button and the back key: add and submit modes
 * validate and post every row, edit mode unlocks the rows, and back in submit mode locks them
 * again. Rows exist only as inflated views in blocksListLayoutField, so submit reads the current
 * spinner selections from those views rather than from blockDetailsList.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.SchoolBlockDetails
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.SchoolUpToDateDialog
import org.json.JSONArray
import org.json.JSONObject
import android.widget.LinearLayout
import android.widget.EditText
import android.widget.Button

class TSchoolBuildingInformationView : AppCompatActivity() {

    /**
     * Views are looked up lazily on first use, which works only after setContentView in onCreate;
     * setUpViews relies on that order.
     */
    private val blocksListLayoutField by lazy { findViewById<LinearLayout>(ViewIds.blocksListLayoutField) }
    private val incompleteBuildingSpinnerField by lazy { findViewById<Spinner>(ViewIds.incompleteBuildingSpinnerField) }
    private val indicateStageWorkLayoutField by lazy { findViewById<LinearLayout>(ViewIds.indicateStageWorkLayoutField) }
    private val indicateWorkStageSpinnerField by lazy { findViewById<Spinner>(ViewIds.indicateWorkStageSpinnerField) }
    private val noOfBlocksField by lazy { findViewById<TextView>(ViewIds.noOfBlocksField) }
    private val noOfBlocksValueField by lazy { findViewById<EditText>(ViewIds.noOfBlocksValueField) }
    private val submitBtnField by lazy { findViewById<Button>(ViewIds.submitBtnField) }
    /**
     * Set in setUpViews; loadBlockDetails force-unwraps its fetch URL, so setUpViews must run
     * before the fetch.
     */
    private var settings: ApiEndpoints? = null
    private var schoolCode: String? = null
    /**
     * Shared loading dialog for the initial fetch only; submitBlockDetails makes its own.
     */
    private var progressDialog: Dialog? = null

    /**
     * Option lists for the per-row spinners. setUpViews puts the Select string at index 0 of each,
     * so a saved value found by indexOf lands one past its resource position, and a row still at 0
     * counts as unanswered on submit. The element type is Any because noOfRoomsItems holds Int
     * values 1 to 20 after its Select string.
     */
    private val ageOfBlockItems = ArrayList<Any>()
    private val typeOfRoofItems = ArrayList<Any>()
    private val noOfRoomsItems = ArrayList<Any>()
    private val statusItems = ArrayList<Any>()
    /**
     * Filled only from the fetch response; when it stays empty the screen opens in add mode.
     */
    private val blockDetailsList = ArrayList<SchoolBlockDetails>()

    /**
     * Starts at -1, which matches none of the companion modes, until the fetch ends in
     * showEditMode; until then the submit click treats it like add mode.
     */
    private var viewMode = -1
    /**
     * From the IsEditable extra; stays true when the intent carries no extras. False disables the
     * submit button in setUpViews.
     */
    private var editable = true
    /**
     * Select, yes and no in that order; the yes entry decides whether the stage-of-work section
     * shows and what IncompleteBuilding is sent.
     */
    private val incompleteOptions = ArrayList<Any>()
    /**
     * Work stage options, with Select inserted at index 0 in setUpViews.
     */
    private val workStageItems = ArrayList<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_building_information_view)
        DebugLog.logInfo("Activity", "TSchoolBuildingInformationView")

        // Without extras schoolCode stays null, and JSONObject.put with a null value leaves the
        // SchoolCode key out of the request.
        val bundle = intent.extras
        if (bundle != null) {
            schoolCode = bundle.getString("UniqueCode")
            editable = bundle.getBoolean("IsEditable")
        }

        // Must run before the fetch: it sets settings and progressDialog, which loadBlockDetails
        // uses, and fills the option lists that showEditMode looks saved values up in.
        setUpViews()

        // Shown only when the network is down or building the request throws; ex.message may be
        // null.
        var msg: String? = getString(R.string.internet_fail)

        if (NetworkUtils.isNetworkAvailable(this@TSchoolBuildingInformationView)) {
            try {

                val jsonArray = JSONArray()
                val jsonObject = JSONObject()
                jsonObject.put("Mode", "BuildingInformation")
                jsonObject.put("SchoolCode", schoolCode)
                jsonArray.put(jsonObject)

                // HashMap.toString renders the map as {GetWMS=[...]}; org.json accepts = as a key
                // separator, so the reparsed object holds the array under GetWMS as a JSON array,
                // not as a string.
                val jsonData = HashMap<String, String>()
                jsonData["GetWMS"] = jsonArray.toString()


                loadBlockDetails(JSONObject(jsonData.toString()))
                // Returning here skips the failure message; from now on the fetch callback decides
                // whether the screen stays open.
                return

            } catch (ex: Exception) {
                msg = ex.message
            }

        }
        showMessageAndFinish(msg)
    }

    /**
     * Posts the fetch and, in the callback, fills blockDetailsList and picks the screen state.
     * Expects setUpViews to have run so settings and progressDialog are set.
     */
    private fun loadBlockDetails(jsonObj: JSONObject) {

        val url = settings?.wmsFetchUrl!!
        DebugLog.logInfo("get building blocks details url ", url)
        DebugLog.logInfo("get building blocks details request ", jsonObj.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)

        progressDialog?.show()



        // The callback gets a JSONObject for a response body or a String describing an error; any
        // other result type leaves failed false and ends in add mode.
        delegatingNetworkService.requestPost(this, url, jsonObj) { result ->
            var failed = false
            var failMsg: String? = null
            try {

                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get building blocks details Response ", result.toString())
                        // A missing or non-string GetWMSResult throws here and is caught below,
                        // and the screen then closes after a message.
                        val data = result.opt("GetWMSResult") as String
                        // parseStatusResponse yields a key and a value; the value must be a
                        // String, or the cast throws and the screen closes after a message.
                        val response = CommonUtils.parseStatusResponse(this@TSchoolBuildingInformationView, data)
                        val msg = response.value as String
                        // A non-success key or an empty value is not a failure: the list stays
                        // empty and the screen opens in add mode.
                        if (response.key == "success" && !TextUtils.isEmpty(msg)) {
                            // The value is a JSON array of block records; each element becomes one
                            // saved row in showEditMode.
                            val blockInfo = Gson().fromJson(msg, Array<SchoolBlockDetails>::class.java)

                            blockDetailsList.addAll(blockInfo.toList())
                        }
                    }

                    is String -> {

                        DebugLog.logDebug("get building blocks details Response error", result)
                        failed = true
                        failMsg = result
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get building blocks details Response Exception", e.message)
                failed = true
                failMsg = e.message
            } finally {
                // Runs after success, error and exception alike. A failed fetch shows a message
                // and closes the screen; an empty fetch ends in add mode with the form open.
                progressDialog?.dismiss()
                if (failed) showMessageAndFinish(failMsg) else showEditMode()
            }
        }
    }

    /**
     * Chooses the screen state after the fetch. With saved blocks it locks the shared fields,
     * draws one read-only row per block and restores the shared answers from the first block, then
     * asks through SchoolUpToDateDialog whether to keep the data as it is.
     */
    private fun showEditMode() {
        if (blockDetailsList.isNotEmpty()) {
            submitBtnField?.setText(getString(R.string.edit))
            // Labelled Edit but hidden until the dialog answers with anything other than yes.
            submitBtnField?.visibility = View.GONE
            incompleteBuildingSpinnerField?.isEnabled = false
            indicateWorkStageSpinnerField?.isEnabled = false
            noOfBlocksValueField?.isEnabled = false
            // Set before the rows and the block count are filled in, so the text watcher returns
            // early on the setText below and does not replace the saved rows with blank ones.
            viewMode = View_Mode_Edit
            for (block in blockDetailsList) {
                addBlockRow(block)
            }

            // The shared answers (incomplete flag, stage of work, block count) are read from the
            // first record only.
            val firstBlockInfo = blockDetailsList[0]
            // Maps the boolean to the yes or no string, which sits at index 1 or 2 of
            // incompleteOptions; selecting yes makes the spinner listener show the stage-of-work
            // section.
            val yesNoPosition = if(firstBlockInfo.incompleteBuilding) R.string.yes else R.string.no
            val pos = incompleteOptions.indexOf(getString(yesNoPosition))
            if (pos > -1) incompleteBuildingSpinnerField?.setSelection(pos)

            // The first record's stageOfWork must be non-null or the force-unwrap throws; an empty
            // value leaves the spinner on Select.
            val stageOfWork = firstBlockInfo.stageOfWork!!
            if (!TextUtils.isEmpty(stageOfWork)) {
                val posW = workStageItems.indexOf(stageOfWork)
                if (posW > -1) indicateWorkStageSpinnerField?.setSelection(posW)
            }

            noOfBlocksValueField?.setText(firstBlockInfo.noOfBlocks)

            val completeUpToDateDialog = SchoolUpToDateDialog.newInstance(schoolCode, 4)

            completeUpToDateDialog.setListener(object : LoadListener {
                override fun onOkClicked() {

                }

                // A yes answer closes the screen without changes; any other string shows the Edit
                // button so the user can unlock the form. Results that are not strings are
                // ignored.
                override fun onResult(result: Any?) {
                    when (result) {
                        is String -> {
                            if (result == getString(R.string.yes)) {
                                finish()
                            } else {
                                submitBtnField?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            })


            // Skips the dialog when the activity is already closing, for example after the user
            // left during the fetch.
            if (!isFinishing)
                completeUpToDateDialog.show(supportFragmentManager, "Show Dialog")

        } else {
            // No saved blocks: the form stays enabled and the button submits.
            viewMode = View_Mode_Add
        }

    }

    /**
     * Inflates one block row, gives its four spinners fresh adapters over the shared option lists
     * and appends it to blocksListLayoutField. Rows built from the block count carry numberOfRooms
     * -1 and stay blank and enabled; any other record is treated as saved, so its values are
     * selected and the row is locked.
     */
    private fun addBlockRow(blockInfo: SchoolBlockDetails?) {

        val view = View.inflate(this@TSchoolBuildingInformationView, R.layout.tschool_building_information_list_items_view, null)

        val rowSelectedAgeSpinner = view.findViewById<Spinner>(ViewIds.age_of_the_block_spinner_field)
        val typeOfRoofSpinner = view.findViewById<Spinner>(ViewIds.type_of_roof_spinner_field)
        val noOfRoomsSpinner = view.findViewById<Spinner>(ViewIds.no_of_rooms_spinner_field)
        val statusSpinner = view.findViewById<Spinner>(ViewIds.status_spinner_field)
        val blockName = view.findViewById<TextView>(ViewIds.block_name_field)


        blockName.text = blockInfo?.blockName

        // age of the block
        val ageOfBlockAdapter = TextArrayAdapter(this@TSchoolBuildingInformationView, R.layout.custom_spinner_items_view, ageOfBlockItems)
        rowSelectedAgeSpinner?.adapter = ageOfBlockAdapter

        // type of roof
        val typeRoofAdapter = TextArrayAdapter(this@TSchoolBuildingInformationView, R.layout.custom_spinner_items_view, typeOfRoofItems)
        typeOfRoofSpinner?.adapter = typeRoofAdapter

        // no of rooms
        val noOfRoomsAdapter = TextArrayAdapter(this@TSchoolBuildingInformationView, R.layout.custom_spinner_items_view, noOfRoomsItems)
        noOfRoomsSpinner?.adapter = noOfRoomsAdapter

        val statusAdapter = TextArrayAdapter(this@TSchoolBuildingInformationView, R.layout.custom_spinner_items_view, statusItems)
        statusSpinner?.adapter = statusAdapter

        // saved blocks show their values read-only; new blocks carry -1 rooms
        val numberOfRooms = blockInfo?.numberOfRooms
        // Example: a saved record with 3 rooms enters this branch; a new row with -1 skips
        // straight to the addView below.
        if(numberOfRooms == null || numberOfRooms != -1) {
            var index  = -1
            // Saved records need non-null blockAge, roofType and status, since the force-unwraps
            // throw otherwise; an empty string leaves that spinner on Select.
            val blockAge = blockInfo?.blockAge!!
            if(!TextUtils.isEmpty(blockAge)) {
                // A value absent from the option list gives -1 and the spinner stays on Select.
                index  = ageOfBlockItems.indexOf(blockAge)
                if(index > -1)
                    rowSelectedAgeSpinner?.setSelection(index)
            }

            val roofType = blockInfo?.roofType!!
            if(!TextUtils.isEmpty(roofType)) {
                index  = typeOfRoofItems.indexOf(roofType)
                if(index > -1)
                    typeOfRoofSpinner?.setSelection(index)
            }

            if(numberOfRooms == null || numberOfRooms != -1) {
                // noOfRoomsItems holds Int values, so the Int matches directly: 3 rooms is found
                // at index 3 because Select sits at index 0.
                index  = noOfRoomsItems.indexOf(numberOfRooms!!)
                if(index > -1)
                    noOfRoomsSpinner?.setSelection(index)
            }

            val blockStatus = blockInfo?.status!!
            if(!TextUtils.isEmpty(blockStatus)) {
                index  = statusItems.indexOf(blockStatus)
                if(index > -1)
                    statusSpinner?.setSelection(index)
            }

            // Locked until enableEditing turns them back on.
            rowSelectedAgeSpinner?.isEnabled = false
            typeOfRoofSpinner?.isEnabled = false
            noOfRoomsSpinner?.isEnabled = false
            statusSpinner?.isEnabled = false
        }

        // The order of rows in the layout is the order submit sends them in.
        blocksListLayoutField?.addView(view)
    }

    /**
     * Prepares everything the fetch and the rows depend on: endpoints, the loading dialog, the
     * option lists, the button and spinner listeners and the block count label. It runs once from
     * onCreate before any row is added, since addBlockRow builds its adapters over these lists.
     */
    private fun setUpViews() {

        if (!this@TSchoolBuildingInformationView.editable) AppUtils.disableView(submitBtnField)

        settings = ApiEndpoints.getInstance(this@TSchoolBuildingInformationView)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this@TSchoolBuildingInformationView)

        // age of items
        val items = resources.getStringArray(R.array.age_of_the_block_selection)
        ageOfBlockItems.add(getString(R.string.select))
        ageOfBlockItems.addAll(items)

        val typeOfRoofsItems = resources.getStringArray(R.array.type_of_roof_selection)
        typeOfRoofItems.add(getString(R.string.select))
        typeOfRoofItems.addAll(typeOfRoofsItems)

        noOfRoomsItems.add(getString(R.string.select))
        // add no of rooms
        for (i in 1..20) {
            noOfRoomsItems.add(i)
        }

        val statusOfBlockItems = resources.getStringArray(R.array.building_status_selection)
        statusItems.add(getString(R.string.select))
        statusItems.addAll(statusOfBlockItems)
        // add submit click
        submitBtnField?.setOnClickListener {
            // Add and submit modes send the form; edit mode only unlocks it and switches to submit
            // mode. Before the fetch ends viewMode is -1, which also submits.
            if (viewMode != View_Mode_Edit) submitSelected() else enableEditing()
        }

        incompleteOptions.add(getString(R.string.select))
        incompleteOptions.add(getString(R.string.yes))
        incompleteOptions.add(getString(R.string.no))

        val incompleteAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, incompleteOptions)
        incompleteBuildingSpinnerField?.adapter = incompleteAdapter

        incompleteBuildingSpinnerField?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // Also fires when the selection changes from code, such as clearBlocks or showEditMode
            // restoring the saved answer.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                val buildingStatus = incompleteAdapter.getItem(pos)

                if(buildingStatus is String) {
                    // Any choice but yes hides the section with INVISIBLE, keeping its space;
                    // submit then sends an empty StageOfWork whatever the work-stage spinner
                    // shows.
                    indicateStageWorkLayoutField.visibility = if(buildingStatus == getString(R.string.yes)) View.VISIBLE else View.INVISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }


        val workStageItemsServiceItems = resources.getStringArray(R.array.work_stage_selection)
        workStageItems.addAll(workStageItemsServiceItems)
        // Select is inserted after the resource items are added, giving the same index 0 layout as
        // the other lists.
        workStageItems.add(0,getString(R.string.select))

        val schoolWorkStageAdapter = TextArrayAdapter(this, R.layout.custom_spinner_items_view, workStageItems)
        indicateWorkStageSpinnerField?.adapter = schoolWorkStageAdapter

        noOfBlocksValueField?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Ignored in edit mode so that filling in the saved block count does not rebuild
                // the rows; in add and submit modes each edit rebuilds them.
                if(viewMode == View_Mode_Edit) return

                // Each change discards all existing rows and their selections and resets the
                // incomplete answer to Select, even when the count ends up the same.
                clearBlocks()

                val value = s.toString()
                if (!TextUtils.isEmpty(value)) {
                    // Example: typing 12 runs this twice, first building Block 1 alone and then
                    // Block 1 to Block 12; a parsed count of 0 or less leaves no rows.
                    val count = CommonUtils.parseDigitsInt(value)
                    if(count > 0){
                        blocksListLayoutField?.removeAllViews()
                        for (name in 1..count) {
                            val blockDetails = SchoolBlockDetails()
                            // Names are the block string plus a 1-based number and are sent as
                            // NameOfTheBlock on submit.
                            val blockName = getString(R.string.block) + " " + name
                            // -1 marks the row as new, so addBlockRow leaves its spinners blank
                            // and enabled.
                            blockDetails.numberOfRooms = -1
                            blockDetails.blockName = blockName
                            addBlockRow(blockDetails)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The label is the white resource text followed by a red second line appended to it.
        val noOfBlocksText= SpannableString(getString(R.string.no_of_blocks_existing_in_premises))
        noOfBlocksText.setSpan(ForegroundColorSpan(Color.WHITE), 0, noOfBlocksText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        noOfBlocksField.text = noOfBlocksText

        val blockText= SpannableString("\n(Class Rooms & Labs etc) ")
        blockText.setSpan(ForegroundColorSpan(Color.RED), 0, blockText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        noOfBlocksField.append(blockText)
    }

    /**
     * Only clears the views and the shared answer; blockDetailsList keeps whatever the fetch
     * loaded.
     */
    private fun clearBlocks() {

        blocksListLayoutField?.removeAllViews()
        indicateStageWorkLayoutField?.visibility = View.GONE
        incompleteBuildingSpinnerField?.setSelection(0)
    }

    /**
     * In submit mode back does not leave: it locks the form again and returns to edit mode,
     * keeping the on-screen changes without sending them. In the other modes back closes the
     * screen.
     */
    override fun onBackPressed() {
        if (viewMode != View_Mode_Submit) {
            super.onBackPressed()
        } else {

            incompleteBuildingSpinnerField?.isEnabled = false
            indicateWorkStageSpinnerField?.isEnabled = false

            val blocksLayout = blocksListLayoutField
            val blocksCount = blocksLayout?.childCount!!
            for (i in 0 until blocksCount) {
                val row = blocksLayout.getChildAt(i)

                val rowSelectedAgeSpinner = row.findViewById<Spinner>(ViewIds.age_of_the_block_spinner_field)
                val typeOfRoofSpinner = row.findViewById<Spinner>(ViewIds.type_of_roof_spinner_field)
                val noOfRoomsSpinner = row.findViewById<Spinner>(ViewIds.no_of_rooms_spinner_field)

                rowSelectedAgeSpinner.isEnabled = false
                typeOfRoofSpinner.isEnabled = false
                noOfRoomsSpinner.isEnabled = false

                val statusSpinner = row.findViewById<Spinner>(ViewIds.status_spinner_field)
                statusSpinner.isEnabled = false
                noOfBlocksValueField?.isEnabled = false

            }

            viewMode = View_Mode_Edit
            // The button text matches edit mode again; the next click calls enableEditing.
            submitBtnField?.text = getString(R.string.edit)
        }
    }

    /**
     * Unlocks the shared fields, the block count and every row's spinners, and puts the screen in
     * submit mode so the next click sends the form and back locks it again.
     */
    private fun enableEditing() {

        submitBtnField?.text = getString(R.string.submit)
        viewMode = View_Mode_Submit

        incompleteBuildingSpinnerField?.isEnabled = true
        indicateWorkStageSpinnerField?.isEnabled = true
        // With the count enabled in submit mode the text watcher is active again, so changing the
        // count replaces the saved rows with blank ones.
        noOfBlocksValueField.isEnabled = true

        val blocksLayout = blocksListLayoutField
        val blocksCount = blocksLayout?.childCount!!
        for (i in 0 until blocksCount) {
            val row = blocksLayout.getChildAt(i)

            val rowSelectedAgeSpinner = row.findViewById<Spinner>(ViewIds.age_of_the_block_spinner_field)
            val typeOfRoofSpinner = row.findViewById<Spinner>(ViewIds.type_of_roof_spinner_field)
            val noOfRoomsSpinner = row.findViewById<Spinner>(ViewIds.no_of_rooms_spinner_field)
            val statusSpinner = row.findViewById<Spinner>(ViewIds.status_spinner_field)


            rowSelectedAgeSpinner.isEnabled = true
            typeOfRoofSpinner.isEnabled = true
            noOfRoomsSpinner.isEnabled = true
            statusSpinner.isEnabled = true
        }

    }
    /**
     * Validates and sends the whole form. Checks run in order: block count filled, incomplete
     * answer chosen, stage of work chosen when the answer is yes, then every row's four spinners;
     * the first gap shows a message or field error and nothing is sent.
     */
    private fun submitSelected() {

        AppUtils.hideKeyboard(this@TSchoolBuildingInformationView, submitBtnField)

        val noOfBlocksValue = noOfBlocksValueField
        val value = noOfBlocksValue?.text.toString().trim()
        if (value.isEmpty()) {
            noOfBlocksValue?.error = getString(R.string.please_fill_in_this_field)
            return
        }

        val incompleteBuilding = incompleteBuildingSpinnerField?.selectedItem
        if(incompleteBuilding == getString(R.string.select)) {
            showMessage(getString(R.string.please_select_an_item_in_this_list))
            return
        }

        val stageOfWork = indicateWorkStageSpinnerField?.selectedItem
        // The stage is required only when the building is marked incomplete.
        if((incompleteBuilding == getString(R.string.yes)) && (stageOfWork == getString(R.string.select))) {
            showMessage(getString(R.string.please_select_an_item_in_this_list))
            return
        }

        var msg: String? = getString(R.string.internet_fail)
        if (NetworkUtils.isNetworkAvailable(this@TSchoolBuildingInformationView)) {
            try {

                val jsonArray = JSONArray()

                val blocksLayout = blocksListLayoutField
                // Rows are read back from the views, not from blockDetailsList, so the selections
                // shown on screen are what get sent.
                val blocksCount = blocksLayout.childCount
                for (i in 0 until blocksCount) {
                    val row = blocksLayout.getChildAt(i)

                    val blockNameField = row.findViewById<TextView>(ViewIds.block_name_field)

                    val rowSelectedAgeSpinner = row.findViewById<Spinner>(ViewIds.age_of_the_block_spinner_field)
                    val typeOfRoofSpinner = row.findViewById<Spinner>(ViewIds.type_of_roof_spinner_field)
                    val noOfRoomsSpinner = row.findViewById<Spinner>(ViewIds.no_of_rooms_spinner_field)

                    val selectedAge = rowSelectedAgeSpinner.selectedItem as String
                    val selectedTypeOfRoofs = typeOfRoofSpinner.selectedItem as String
                    // Left uncast because it is an Int for a real choice and the Select string
                    // otherwise.
                    val selectedNoOfRooms = noOfRoomsSpinner.selectedItem
                    val statusSpinner = row.findViewById<Spinner>(ViewIds.status_spinner_field)
                    val selectedStatus = statusSpinner.selectedItem as String

                    // One unanswered spinner in any row aborts the whole submit, including rows
                    // already turned into JSON.
                    if (selectedAge == getString(R.string.select) ||
                            selectedTypeOfRoofs == getString(R.string.select) ||
                            selectedNoOfRooms == getString(R.string.select) ||
                            selectedStatus == getString(R.string.select)) {
                        showMessage(getString(R.string.please_select_an_item_in_this_list))
                        return
                    }
                    // Each row's object repeats the school code, incomplete flag, stage of work
                    // and block count, so the server gets one record per block with the shared
                    // answers in each.
                    val incompleteStatus = incompleteBuilding == getString(R.string.yes)
                    val jsonObject = JSONObject()
                    jsonObject.put("Mode", "BuildingInformation")
                    jsonObject.put("SchoolCode", schoolCode)
                    jsonObject.put("NameOfTheBlock", blockNameField?.text.toString().trim())
                    jsonObject.put("AgeOfTheBlock", selectedAge)
                    jsonObject.put("TypeOfRoof", selectedTypeOfRoofs)
                    jsonObject.put("NumberOfRooms", selectedNoOfRooms)
                    jsonObject.put("Status", selectedStatus)
                    jsonObject.put("CreatedBy", schoolCode)
                    jsonObject.put("IncompleteBuilding", incompleteStatus)
                    if(incompleteStatus)
                        jsonObject.put("StageOfWork", stageOfWork)
                    else
                        jsonObject.put("StageOfWork", "")
                    // The typed count text is sent as a string, not the number of rows built.
                    jsonObject.put("NoOfBlocks", value)
                    jsonArray.put(jsonObject)
                }

                // Wrapped the same way as the fetch request: after reparsing, the WMS key holds
                // the array itself.
                val jsonData = HashMap<String, String>()
                jsonData["WMS"] = jsonArray.toString()

                submitBlockDetails(JSONObject(jsonData.toString()))
                return

            } catch (ex: Exception) {
                // Also reached when the String cast of a selected item fails; ex.message may be
                // null.
                msg = ex.message
            }

        }

        showMessage(msg)

    }

    /**
     * Posts the form and reports the outcome. Success shows a message and closes the screen once
     * it is acknowledged; an error status, error string or exception shows a message and leaves
     * the form open to try again.
     */
    private fun submitBlockDetails(jsonObj: JSONObject) {

        val url = ApiEndpoints.getInstance(this@TSchoolBuildingInformationView).wmsUrl
        DebugLog.logInfo("submit no of rooms details url ", url)
        DebugLog.logInfo("submit no of rooms details request ", jsonObj.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)

        // A separate dialog from the progressDialog field, created for each submit and dismissed
        // in finally.
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this@TSchoolBuildingInformationView)
        progressDialog.show()

        delegatingNetworkService.requestPost(this, url, jsonObj) { result ->


            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit no of rooms details Response ", result.toString())
                        // A missing or non-string WMSResult throws and is reported by the catch
                        // below.
                        val data = result.opt("WMSResult") as String
                        val response = CommonUtils.parseStatusResponse(this@TSchoolBuildingInformationView, data)
                        val msg = response.value as String
                        if (response.key == "success") {
                            showMessageAndFinish(getString(R.string.information_updated_successfully))
                        } else {
                            showMessage(msg)
                        }
                    }

                    is String -> {
                        DebugLog.logDebug("submit no of rooms details Response error", result)
                        showMessage(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit no of rooms details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Skipped while the activity is finishing, so no alert is shown on a closing screen.
     */
    private fun showMessage(message: String?){
        if(!isFinishing)
            DialogUtils.showAlert(this, message)
    }

    /**
     * finish is called from onResult, after the dialog reports back, not straight away; nothing
     * closes the screen here if the activity is already finishing.
     */
    private fun showMessageAndFinish(message: String?){
        if(!isFinishing)
            DialogUtils.showSuccessDialog(this, message, object: LoadListener {
                override fun onOkClicked() {

                }

                override fun onResult(result: Any?) {
                    finish()
                }
            })
    }

    // screen states: no saved blocks, saved blocks shown read-only, saved blocks being edited
    companion object {
        private const val View_Mode_Add = 0
        private const val View_Mode_Edit = 1
        private const val View_Mode_Submit = 2
    }

}
