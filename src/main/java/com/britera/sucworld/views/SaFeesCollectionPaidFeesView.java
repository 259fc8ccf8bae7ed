/*
 * Shows the fee receipts passed in through the intent extras as one list row per grouped receipt,
 * and lets the user view, share, edit or delete them. Tapping a row posts a receiver-details
 * request; its reply fills the signature and name fields and then opens a dialog of the receipt's
 * items. From that dialog the share button builds a PDF in a background task, which reads those
 * fields together with pdfWriter and pdfFile. A long press on an item deletes that amount by
 * serial number, and a long press on a row deletes the whole receipt when the role allows it. Each
 * request posts a JSON body to the endpoint and parses the status string inside the reply. Success
 * dialogs lead back to the fee collection screen or through a separate listener.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.ModeSortComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeeModule;
import com.britera.sucworld.models.FeeReceipt;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.PdfReportBuilder;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.FeesCollectionPaidFeesAdapter;
import com.britera.sucworld.views.customui.dialogs.EditItemsDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so that dialogs created with this activity as their listener, such as
 * the edit dialog and the info dialog, report back through onOkClicked and onResult.
 */
public class SaFeesCollectionPaidFeesView extends AppCompatActivity implements LoadListener {

    /**
     * Assigned directly by the generated binder during ButterKnife.bind, so the field must stay
     * visible within the package and not be private.
     */
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    /**
     * A flat list from the "PaidFeesList" extra. Entries that are equal to each other belong to
     * one receipt and are merged by groupPaidFees. It stays null when the extras are missing.
     */
    private List<FeeReceipt> paidFees;
    private String organizationCode;
    private StudentInfo2 selectedStudent;
    private ClassDetails selectedClass;
    private String organizationName;
    /**
     * Fee modules from the "TotalFeesList" extra; their amounts add up to the total printed in the
     * PDF.
     */
    private List<FeeModule> totalFees;
    /**
     * Replaced on each share by generateReceiptPdf and read later by PdfGenerationTask, both to
     * write and to open the file.
     */
    private PdfReportBuilder pdfWriter;
    /**
     * One entry per grouped receipt, in sorted order. The adapter shows this same list, so click
     * positions index into it directly.
     */
    private List<FeeReceipt> displayedFees;
    /**
     * The fixed-name output file for the current share; onPostExecute checks that it exists before
     * opening it.
     */
    private File pdfFile;
    private ApiEndpoints apiUrls;
    /**
     * Null until read from the extras. Only a non-empty value other than "4" allows a long press
     * to delete a whole receipt.
     */
    private String roleId = null;
    /**
     * These four fields are set only by a successful receiver-details reply and are read by
     * buildReceiptPdf. They hold the values of the most recently tapped receipt.
     */
    private String receiverSignature;
    private String collectedFrom;
    private String parentSignature;
    private String receivedBy;

    /**
     * Creates displayedFees and apiUrls as well as configuring the list, so it must run before
     * showPaidFees and before any request is sent.
     */
    private void setupRecyclerView() {
        displayedFees = new ArrayList<>();
        apiUrls = ApiEndpoints.getInstance(SaFeesCollectionPaidFeesView.this);
        LinearLayoutManager llm = new LinearLayoutManager(SaFeesCollectionPaidFeesView.this);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        DividerItemDecoration dv = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull throws at once if the divider drawable cannot be resolved, rather than
        // passing null to the decoration.
        dv.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dv);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // A tap does not open the details right away; the dialog appears only after the
                // receiver-details request succeeds.
                FeeReceipt feeReceipt = displayedFees.get(position);
                fetchReceiverDetails(feeReceipt);
            }

            @Override public void onItemLongClick(View view, int position) {
                // TextUtils.isEmpty treats null as empty, so a missing role blocks deletion. The
                // comparison ignores case.
                if (!TextUtils.isEmpty(roleId)&& !roleId.equalsIgnoreCase("4")) {
                    FeeReceipt feeReceipt = displayedFees.get(position);
                    confirmDeleteFees(feeReceipt);
                }
            }
        }));
    }

    /**
     * Show the previously paid fees, grouped by receipt
     */
    private void showPaidFees() {
        // Example: paidFees [A1, A2, B1], where A1 equals A2, gives {A1: [A1, A2], B1: [B1]} and
        // so two rows, A1 with two items and B1 with one.
        Map<FeeReceipt, List<FeeReceipt>> m = groupPaidFees();
        if (!m.isEmpty()) {
            for (FeeReceipt feeReceipt : m.keySet()) {
                // The key is the first entry of its group and is also inside that group, so a
                // receipt's items include itself.
                feeReceipt.setItems(m.get(feeReceipt));
                displayedFees.add(feeReceipt);
            }
            // HashMap key order is not defined, so this sort fixes the row order that click
            // positions rely on.
            Collections.sort(displayedFees, new ModeSortComparator(2));
            FeesCollectionPaidFeesAdapter feesCollectionPaidFeesAdapter = new FeesCollectionPaidFeesAdapter(SaFeesCollectionPaidFeesView.this, displayedFees);
            mRecyclerView.setAdapter(feesCollectionPaidFeesAdapter);
        }
    }

    /**
     * Generates the PDF report of fees
     */
    private void generateReceiptPdf(FeeReceipt receipt) {
        // When external storage is not mounted, share does nothing and shows no message.
        if (AppUtils.isSdCardMounted()) {
            // mkdirs returns false when the folder already exists, which is why its result is not
            // checked.
            File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
            // The same file name is used every time, so each share replaces the previous receipt's
            // PDF.
            pdfFile = new File(folder.getPath() + File.separator + "StudentFeesDateDetails.pdf");
            try {
                boolean isFileDeleted;
                if (pdfFile.exists()) {
                    isFileDeleted = pdfFile.delete();
                    if (isFileDeleted) {
                        // Context.deleteFile removes a file of the same name from the app's
                        // private files directory; it does not touch the external file that was
                        // just deleted.
                        deleteFile(pdfFile.getName());
                    }
                }
                //noinspection ResultOfMethodCallIgnored
                pdfFile.createNewFile();
            } catch (Exception e) {
                // A creation failure is only logged; the builder and task still start, and
                // onPostExecute then reports a missing file if nothing was written.
                DebugLog.logInfo("File Creation Exception ", e.getMessage());
            }
            // A new builder is made per share and must be initialised with the file before the
            // task starts, because buildReceiptPdf writes through it.
            pdfWriter = PdfReportBuilder.create(SaFeesCollectionPaidFeesView.this, getString(R.string.app_name), "StudentFeesDateDetails.pdf");
            pdfWriter.init(pdfFile);
            // The task is given the whole grouped receipt, whose items become the received-fees
            // rows in the PDF.
            new PdfGenerationTask(this).execute(receipt);
        }
    }

    private void showInfoMessage(String message) {
        if (!isFinishing()) {
            // The activity itself is the listener, so the dialog's callbacks reach onOkClicked and
            // onResult.
            DialogUtils.showOkDialog(SaFeesCollectionPaidFeesView.this, message, this);
        }
    }

    /**
     * Displays the complete fees details of the receipt
     */
    private void showFeesDetailsDialog(FeeReceipt feeReceipt) {
        // The items come from showPaidFees grouping: one row is added below for each paid fee item
        // of the receipt.
        List<FeeReceipt> feeReceipts = feeReceipt.getItems();
        final Dialog viewDialog = new Dialog(SaFeesCollectionPaidFeesView.this, R.style.DialogFragmentStyle);
        View view = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.sa_fees_collection_total_fees_details_view, null);
        LinearLayout addMoreFeesTypesLayoutField = view.findViewById(R.id.add_more_fees_types_layout_field);
        for (final FeeReceipt receipt : feeReceipts) {
            View rowView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.sa_fees_collection_total_fees_details_list_items, null);
            // Each row carries its own item as its tag, so the shared listener lambdas read the
            // item back from the clicked view.
            rowView.setTag(receipt);
            // A long press asks to delete only this one item's amount, by its serial number, not
            // the whole receipt.
            rowView.setOnLongClickListener(v -> {

                FeeReceipt feesReceipt = (FeeReceipt) v.getTag();
                confirmDeleteAmount(feesReceipt);
                return true;
            });
            rowView.setOnClickListener(v -> {
                FeeReceipt feesReceipt = (FeeReceipt) v.getTag();
                openEditFeesDialog(feesReceipt);
            });
            TextView feesTypeNameField = rowView.findViewById(R.id.fees_type_name_field);
            TextView feesTypeAmountField = rowView.findViewById(R.id.fees_type_amount_field);
            feesTypeNameField.setText(receipt.getFeesModule());
            // The amount is shown as a plain number after a fixed "Rs " prefix, with no other
            // formatting.
            feesTypeAmountField.setText("Rs " + receipt.getTotalAmountPaid());
            addMoreFeesTypesLayoutField.addView(rowView);
        }
        // The total section is hidden here because this dialog lists only the paid items.
        view.findViewById(R.id.total_fees_layout_field).setVisibility(View.GONE);
        Button shareButton = view.findViewById(R.id.share_btn_field);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(v -> {
            // The dialog closes before the PDF work starts; the PDF uses the receiver fields
            // loaded just before this dialog was shown.
            viewDialog.dismiss();
            generateReceiptPdf(feeReceipt);
        });
        viewDialog.setContentView(view);
        if (!isFinishing()) {
            viewDialog.show();
        }
    }

    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(SaFeesCollectionPaidFeesView.this, message);
        }
    }

    /**
     * Returns the receipt under "SelectedFeesDetails" with RESULT_OK and closes the screen, so the
     * caller receives it in its result callback.
     */
    final void returnSelectedFees(FeeReceipt feeReceipt) {
        Intent intent = new Intent();
        intent.putExtra("SelectedFeesDetails", feeReceipt);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Example: sno 12 builds [{"Mode":2,"SNO":12}] as a string under the key "FEES". The
     * successful path returns early, and both a missing network and any exception fall through to
     * a single error dialog.
     */
    private void deleteFeesItem(int sno) {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaFeesCollectionPaidFeesView.this)) {
            JSONObject feesEditRequestObject = new JSONObject();
            JSONArray feesEditJsonArray = new JSONArray();

            try {
                feesEditRequestObject.put("Mode", 2);
                feesEditRequestObject.put("SNO", sno);
                feesEditJsonArray.put(feesEditRequestObject);
                Map<String, String> feesDeleteRequest = new HashMap<>();
                feesDeleteRequest.put("FEES", feesEditJsonArray.toString());
                // The map's text form is parsed back into the JSONObject that becomes the POST
                // body.
                JSONObject requestFeesObject = new JSONObject(feesDeleteRequest.toString());
                sendDeleteFeesRequest(requestFeesObject);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorMessage(errorMessage);
    }

    /**
     * Displays an alert to user for deleting the amount
     */
    private void confirmDeleteAmount(final FeeReceipt feeReceipt) {
        // The dialog cannot be cancelled, so the user must choose OK or Cancel; only OK sends the
        // delete.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SaFeesCollectionPaidFeesView.this);
        alertDialogBuilder.setTitle(getString(R.string.dialog_message));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Are you wants to delete the Amount " + feeReceipt.getTotalAmountPaid() + " ? ");
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), (arg0, arg1) -> {
            arg0.dismiss();
            deleteFeesItem(feeReceipt.getSno());

        });
        alertDialogBuilder.setNegativeButton(getString(R.string.dialog_cancel), (arg0, arg1) -> arg0.dismiss());
        if (!isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    /**
     * Unlike deleteFeesItem, the mode here is the string "Delete" and the key is the receipt
     * number. The receipt is passed along for the success listener.
     */
    private void deleteFeesReceipt(FeeReceipt feeReceipt) {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaFeesCollectionPaidFeesView.this)) {
            JSONObject feesEditRequestObject = new JSONObject();
            JSONArray feesEditJsonArray = new JSONArray();

            try {
                feesEditRequestObject.put("Mode", "Delete");
                feesEditRequestObject.put("FEESRECEIPTNO", feeReceipt.getFeesReceiptNo());
                feesEditJsonArray.put(feesEditRequestObject);
                Map<String, String> feesDeleteRequest = new HashMap<>();
                feesDeleteRequest.put("FEES", feesEditJsonArray.toString());
                JSONObject requestFeesObject = new JSONObject(feesDeleteRequest.toString());
                sendDeleteReceiptRequest(requestFeesObject, feeReceipt);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorMessage(errorMessage);
    }

    /**
     * The yes/no dialog gets its own anonymous listener, so its answers never reach the activity's
     * onResult or onOkClicked.
     */
    private void confirmDeleteFees(FeeReceipt feeReceipt) {
        if (!isFinishing()) {
            DialogUtils.showYesNoDialog(SaFeesCollectionPaidFeesView.this, getString(R.string.fees_delete_alert),
                    new LoadListener() {
                        @Override public void onOkClicked() {
                        }

                        @Override public void onResult(Object obj) {
                            // Only the string "ok" confirms. Any other result, and onOkClicked, leave
                            // the receipt in place.
                            if (obj instanceof String) {
                                if (Objects.equals(obj, "ok")) {
                                    deleteFeesReceipt(feeReceipt);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The loading dialog is dismissed first in both callbacks. The status is parsed from the
     * "FeesEditResult" string, and only a key equal to "success" (ignoring case) counts. Any other
     * key shows the retry message, and a parsing exception shows its own message.
     */
    private void sendDeleteReceiptRequest(JSONObject deleteFeesRequestJsonObject, final FeeReceipt receiptModel) {
        String deleteFeesUrl = apiUrls.feesEditUrl;
        DebugLog.logInfo("delete fees receiver details URL ", deleteFeesUrl);
        DebugLog.logInfo("delete fees receiver details request ", deleteFeesRequestJsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest deleteFeesRequest = new JsonObjectRequest(Request.Method.POST, deleteFeesUrl, deleteFeesRequestJsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("delete fees receiver details Response ", response.toString());

                NamedValue statusResponse = CommonUtils.parseStatusResponse(SaFeesCollectionPaidFeesView.this,
                        response.getString("FeesEditResult"));

                if (statusResponse.getKey().equalsIgnoreCase("success")) {
                    if (!isFinishing()) {
                        // On success the OK dialog is handed a SaFeesPaidListener built from this
                        // activity and the deleted receipt, not the activity itself.
                        DialogUtils.showOkDialog(SaFeesCollectionPaidFeesView.this,
                                getString(R.string.fees_deleted_successfully), new SaFeesPaidListener(SaFeesCollectionPaidFeesView.this, receiptModel));
                    }
                } else {
                    showErrorMessage(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logDebug("delete fees receiver details Response exception ", e.getMessage());
                showErrorMessage(e.getMessage());
            }

        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaFeesCollectionPaidFeesView.this);
            DebugLog.logDebug("delete fees receiver details Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorMessage(errorMessage);

        }) {
            // Replaces the request headers, so only this Content-Type header is sent with the JSON
            // body.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The request goes on the application-wide queue, and Volley delivers both callbacks later
        // on the main thread.
        SucApplicationController.getInstance().addToRequestQueue(deleteFeesRequest);
    }

    /**
     * Send the delete fees request to server
     *
     * @param deleteFeesRequestJsonObject Request object for delete fees
     */
    private void sendDeleteFeesRequest(JSONObject deleteFeesRequestJsonObject) {
        String deleteFeesUrl = apiUrls.feesEditUrl;
        DebugLog.logInfo("delete fees list URL ", deleteFeesUrl);
        DebugLog.logInfo("delete fees list request ", deleteFeesRequestJsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest deleteFeesRequest = new JsonObjectRequest(Request.Method.POST, deleteFeesUrl, deleteFeesRequestJsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("delete fees list Response ", response.toString());

                NamedValue statusResponse = CommonUtils.parseStatusResponse(SaFeesCollectionPaidFeesView.this,
                        response.getString("FeesEditResult"));

                if (statusResponse.getKey().equalsIgnoreCase("success")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SaFeesCollectionPaidFeesView.this);
                    alertDialogBuilder.setTitle(getString(R.string.dialog_message));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage("Fees Deleted Successfully");
                    alertDialogBuilder.setNeutralButton(getString(R.string.dialog_ok), (arg0, arg1) -> {
                        arg0.dismiss();
                        openFeesListScreen();

                    });
                    if (!isFinishing()) {
                        alertDialogBuilder.show();
                    }
                } else {
                    showErrorMessage(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logDebug("delete fees list Response exception ", e.getMessage());
                showErrorMessage(e.getMessage());
            }

        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaFeesCollectionPaidFeesView.this);
            DebugLog.logDebug("delete fees list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorMessage(errorMessage);

        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(deleteFeesRequest);
    }

    private void openEditFeesDialog(FeeReceipt feeReceipt) {
        // The activity becomes the dialog's listener, so a FeeReceipt result arrives in onResult
        // and reopens the fees list.
        EditItemsDialogFragment alertDialogCompat = EditItemsDialogFragment.newInstance(6, feeReceipt);
        alertDialogCompat.setListener(this);
        alertDialogCompat.show(getFragmentManager().beginTransaction(), "Edit Fees");
    }

    /**
     * Receipt Pdf Builder method
     */
    private void buildReceiptPdf(FeeReceipt feeReceipt) {
        View headerView = AppUtils.createHeaderView(SaFeesCollectionPaidFeesView.this, organizationName);
        pdfWriter.addHeader(headerView);
        View addStudentView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.pdf_add_student_info_view, null);
        TextView nameField = addStudentView.findViewById(R.id.name_field);
        TextView classNameField = addStudentView.findViewById(R.id.class_name_field);
        TextView totalMarksField = addStudentView.findViewById(R.id.total_marks_field);
        TextView marksObtainedField = addStudentView.findViewById(R.id.marks_obtained_field);
        addStudentView.findViewById(R.id.exam_percentage_layout_field).setVisibility(View.GONE);
        addStudentView.findViewById(R.id.fees_info_layout_field).setVisibility(View.GONE);
        addStudentView.findViewById(R.id.fees_info_layout_field).setVisibility(View.VISIBLE);
        nameField.setText(CommonUtils.fromHtml(getString(R.string.student_name) + " : <strong>" + selectedStudent.getStudentName() + "</strong>"));
        classNameField.setText(CommonUtils.fromHtml(getString(R.string.class_name) + " : <strong>" + selectedStudent.getClassName() + "</strong>"));
        // The total marks and marks obtained fields from the shared layout are reused here to show
        // the receipt number and the formatted date.
        totalMarksField.setText(CommonUtils.fromHtml(getString(R.string.fees_receipt_no) + " : <strong>" + feeReceipt.getFeesReceiptNo() + "</strong>"));
        marksObtainedField.setText(CommonUtils.fromHtml(getString(R.string.date) + " : <strong>" + CommonUtils.formatTimestampDmyDateTime24h(feeReceipt.getDateTime()) + "</strong>"));

        // The second argument to addSpacedView is a fixed 50 here. The fee tables below pass 30
        // per row.
        pdfWriter.addSpacedView(addStudentView, 50);

        View pdfLineView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.pdf_line_view, null);
        pdfWriter.addDivider(pdfLineView);
        // Total Fees Details
        View feesCompleteDisplayView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.pdf_fees_complete_display_view, null);
        LinearLayout addMoreFeesTypesLayoutField = feesCompleteDisplayView.findViewById(R.id.add_more_fees_types_layout_field);
        // An int sum of all module amounts. Example: modules of 500 and 300 give a total of 800.
        int totalAmount = 0;
        int totalFeesTypes = totalFees.size();
        int serialNo = 0;
        for (final FeeModule feeModule : totalFees) {
            totalAmount += feeModule.getAmount();
            View feeTypeAmountValueView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.fees_type_amount_value_pdf_view, null);

            TextView serialNoField = feeTypeAmountValueView.findViewById(R.id.serial_no_field);
            TextView feesTypeField = feeTypeAmountValueView.findViewById(R.id.fees_type_field);
            TextView feesAmountField = feeTypeAmountValueView.findViewById(R.id.fees_amount_field);

            serialNo++;
            serialNoField.setText(String.valueOf(serialNo));
            feesTypeField.setText(feeModule.getFeesModuleName());
            feesAmountField.setText(String.valueOf(feeModule.getAmount()));
            addMoreFeesTypesLayoutField.addView(feeTypeAmountValueView);
        }
        // An extra row holds the bold total. Its type column is INVISIBLE, which keeps its space
        // so the amount stays aligned.
        View totalFeesAmountDisplayView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.fees_type_amount_value_pdf_view, null);
        totalFeesAmountDisplayView.findViewById(R.id.fees_type_field).setVisibility(View.INVISIBLE);
        TextView feesAmountField = totalFeesAmountDisplayView.findViewById(R.id.fees_amount_field);
        feesAmountField.setTypeface(null, Typeface.BOLD);
        feesAmountField.setText(getString(R.string.total_amount) + " = " + totalAmount);
        addMoreFeesTypesLayoutField.addView(totalFeesAmountDisplayView);
        // Example: two modules give (2 + 1) * 30 = 90, with one unit for each module row and one
        // for the total row.
        pdfWriter.addSpacedView(feesCompleteDisplayView, (totalFeesTypes + 1) * 30);


        pdfWriter.addDivider(pdfLineView);
        // Paid Fees Details
        View pdfReceivedFeesTypesView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.pdf_fees_complete_display_view, null);
        LinearLayout addReceivedMoreFeesTypesLayoutField = pdfReceivedFeesTypesView.findViewById(R.id.add_more_fees_types_layout_field);
        int totalReceivedAmount = 0;

        List<FeeReceipt> itemFeesReceipts = feeReceipt.getItems();
        int totalReceivedFeesTypes = 0;
        // When items are null or empty, no rows are added, the received total stays 0, and the
        // spacing becomes (0 + 1) * 30 = 30.
        if (itemFeesReceipts != null && !itemFeesReceipts.isEmpty()) {
            totalReceivedFeesTypes = itemFeesReceipts.size();
            int receivedSerialNo = 0;
            for (final FeeReceipt receipt : itemFeesReceipts) {
                totalReceivedAmount += receipt.getTotalAmountPaid();
                View feeReceivedTypeAmountValueView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.fees_type_amount_value_pdf_view, null);

                TextView serialNoField = feeReceivedTypeAmountValueView.findViewById(R.id.serial_no_field);
                TextView feesTypeField = feeReceivedTypeAmountValueView.findViewById(R.id.fees_type_field);
                TextView receivedAmountField = feeReceivedTypeAmountValueView.findViewById(R.id.fees_amount_field);

                receivedSerialNo++;
                serialNoField.setText(String.valueOf(receivedSerialNo));
                feesTypeField.setText(receipt.getFeesModule());
                receivedAmountField.setText(String.valueOf(receipt.getTotalAmountPaid()));
                addReceivedMoreFeesTypesLayoutField.addView(feeReceivedTypeAmountValueView);
            }
        }
        View totalReceivedFeesAmountDisplayView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.fees_type_amount_value_pdf_view, null);
        totalReceivedFeesAmountDisplayView.findViewById(R.id.fees_type_field).setVisibility(View.INVISIBLE);
        TextView receivedFeesAmountField = totalReceivedFeesAmountDisplayView.findViewById(R.id.fees_amount_field);
        receivedFeesAmountField.setTypeface(null, Typeface.BOLD);
        receivedFeesAmountField.setText(getString(R.string.received_amount) + " = " + totalReceivedAmount);
        addReceivedMoreFeesTypesLayoutField.addView(totalReceivedFeesAmountDisplayView);
        pdfWriter.addSpacedView(pdfReceivedFeesTypesView, (totalReceivedFeesTypes + 1) * 30);


        pdfWriter.addDivider(pdfLineView);
        // Pending Fees Details
        View totalPendingFeesAmountView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.fees_type_amount_value_pdf_view, null);
        totalPendingFeesAmountView.findViewById(R.id.fees_type_field).setVisibility(View.INVISIBLE);
        TextView pendingFeesAmountField = totalPendingFeesAmountView.findViewById(R.id.fees_amount_field);
        pendingFeesAmountField.setTypeface(null, Typeface.BOLD);
        // Example: a total of 800 and 500 received prints 300. The value is negative when more was
        // received than the modules add up to.
        pendingFeesAmountField.setText(getString(R.string.pending_amount) + " = " + (totalAmount - totalReceivedAmount));
        pdfWriter.addSpacedView(totalPendingFeesAmountView, 50);

        View authorizedSignatureView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.pdf_authorized_signature_view, null);
        ImageView authorizedSignatureField = authorizedSignatureView.findViewById(R.id.authorized_signature_field);
        TextView authorizedByNameField = authorizedSignatureView.findViewById(R.id.authorized_by_name_field);
        Bitmap receiverBitmap;
        // The bitmap is decoded only for a non-empty string. The image view is hidden both when
        // there is no signature and when decoding returns null.
        if (!TextUtils.isEmpty(receiverSignature) && (receiverBitmap = CommonUtils.decodeProfileBitmap(receiverSignature)) != null) {
            authorizedSignatureField.setImageBitmap(receiverBitmap);
        } else {
            authorizedSignatureField.setVisibility(View.GONE);
        }
        // optString stored "" for any missing key, so the label can print with an empty name.
        authorizedByNameField.setText(getString(R.string.received_by) + " : " + receivedBy);

        // Despite the field names, this image view shows the payer's signature and the text view
        // beside it shows the collected-from name.
        ImageView receivedByNameTwoField = authorizedSignatureView.findViewById(R.id.received_by_signature_field);
        TextView receivedByNameOneField = authorizedSignatureView.findViewById(R.id.received_by_name_two_field);

        Bitmap collectedBitmap;
        if (!TextUtils.isEmpty(parentSignature) && (collectedBitmap = CommonUtils.decodeProfileBitmap(parentSignature)) != null) {
            receivedByNameTwoField.setImageBitmap(collectedBitmap);
        } else {
            receivedByNameTwoField.setVisibility(View.GONE);
        }
        receivedByNameOneField.setText(getString(R.string.collected_from) + " : " + collectedFrom);
        pdfWriter.addFooter(authorizedSignatureView);

        View computerGeneratedDownloadView = View.inflate(SaFeesCollectionPaidFeesView.this, R.layout.pdf_computer_generated_receipt_view, null);
        pdfWriter.addParagraph(computerGeneratedDownloadView);
        // After saving, onPostExecute checks that the file exists before opening it.
        pdfWriter.savePdf();
    }

    /**
     * Example: receipt R7 in organisation X posts [{"Mode":5,"Receipt":"R7","OCODE":"X"}] under
     * "FEES". Failures show an error dialog and nothing else.
     */
    private void fetchReceiverDetails(FeeReceipt feeReceipt) {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(SaFeesCollectionPaidFeesView.this)) {
            JSONObject receiverDetailsRequestObject = new JSONObject();
            JSONArray receiverDetailsJsonArray = new JSONArray();

            try {
                receiverDetailsRequestObject.put("Mode", 5);
                receiverDetailsRequestObject.put("Receipt", feeReceipt.getFeesReceiptNo());
                receiverDetailsRequestObject.put("OCODE", organizationCode);
                receiverDetailsJsonArray.put(receiverDetailsRequestObject);
                Map<String, String> receiverDetailsRequest = new HashMap<>();
                receiverDetailsRequest.put("FEES", receiverDetailsJsonArray.toString());
                JSONObject requestObject = new JSONObject(receiverDetailsRequest.toString());
                sendReceiverDetailsRequest(requestObject, feeReceipt);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorMessage(errorMessage);
    }

    /**
     * Loads the signatures and names of the receiver and the payer, then shows the receipt details
     */
    private void sendReceiverDetailsRequest(JSONObject receiverDetailsRequestJsonObject, final FeeReceipt feeReceipt) {
        String receiverDetailsUrl = apiUrls.schoolFeesCollectionUrl;
        DebugLog.logInfo("get fees receiver details URL ", receiverDetailsUrl);
        DebugLog.logInfo("get fees receiver details request ", receiverDetailsRequestJsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest receiverDetailsRequest = new JsonObjectRequest(Request.Method.POST, receiverDetailsUrl, receiverDetailsRequestJsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get fees receiver details Response ", response.toString());

                NamedValue statusResponse = CommonUtils.parseStatusResponse(SaFeesCollectionPaidFeesView.this,
                        response.getString("SchoolFeesCollectionResult"));

                if (statusResponse.getKey().equalsIgnoreCase("success")) {
                    // A value that is not a String throws ClassCastException here; the catch below
                    // then shows the exception's message.
                    String receiverDetails = (String) statusResponse.getValue();
                    if (!TextUtils.isEmpty(receiverDetails)) {
                        JSONArray receiverDetailsArray = new JSONArray(receiverDetails);
                        if (receiverDetailsArray.length() > 0) {
                            JSONObject receiverDetailsObject = receiverDetailsArray.getJSONObject(0);
                            parentSignature = receiverDetailsObject.optString("PARENTSIGNATURE", "");
                            receiverSignature = receiverDetailsObject.optString("RECEIVERSIGNATUR", "");
                            receivedBy = receiverDetailsObject.optString("RECEIVEDBY", "");
                            collectedFrom = receiverDetailsObject.optString("COLLECTEDFROM", "");
                            // The fields are set before the dialog opens, so a later share prints
                            // this receipt's signatures and names.
                            showFeesDetailsDialog(feeReceipt);
                            return;
                        }
                    }
                }
                showErrorMessage(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logDebug("get fees receiver details Response exception ", e.getMessage());
                showErrorMessage(e.getMessage());
            }

        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaFeesCollectionPaidFeesView.this);
            DebugLog.logDebug("get fees receiver details Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorMessage(errorMessage);

        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(receiverDetailsRequest);
    }

    private void openFeesListScreen() {
        // Passes the organisation code, student, class and role id back. With CLEAR_TOP, if that
        // screen is already in the back stack, the activities above it, including this one, are
        // removed.
        Intent intent = new Intent(SaFeesCollectionPaidFeesView.this, SaFeesCollectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("SelectedStudent", selectedStudent);
        intent.putExtra("SelectedClass", selectedClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }


    /**
     * Grouping depends on FeeReceipt's equals and hashCode. The first entry of each group is the
     * key, and later equal entries are appended to its list in input order.
     */
    private Map<FeeReceipt, List<FeeReceipt>> groupPaidFees() {
        Map<FeeReceipt, List<FeeReceipt>> map = new HashMap<>();
        for (FeeReceipt receipt : paidFees) {
            if (map.containsKey(receipt)) {
                List<FeeReceipt> list = map.get(receipt);
                if (list != null) {
                    list.add(receipt);
                }
            } else {
                List<FeeReceipt> list = new ArrayList<>();
                list.add(receipt);
                map.put(receipt, list);
            }
        }
        return map;
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object obj) {
        // Null results are ignored. Only a FeeReceipt, as sent by the edit dialog, leads back to
        // the fees list; any other type is dropped.
        if (obj == null) {
            return;
        }
        if (obj instanceof FeeReceipt) {
            openFeesListScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must come before setupRecyclerView, which uses mRecyclerView, and
        // setupRecyclerView before showPaidFees, which adds to displayedFees.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fees_collection_paid_fees_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaFeesCollectionPaidFeesView");
        setupRecyclerView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An unchecked cast of the serialized extra; a missing key leaves paidFees null, which
            // leads to the info dialog below.
            paidFees = (List<FeeReceipt>) bundle.getSerializable("PaidFeesList");
            organizationCode = bundle.getString("OrganizationCode");
            selectedStudent = (StudentInfo2) bundle.getSerializable("SelectedStudent");
            selectedClass = (ClassDetails) bundle.getSerializable("SelectedClass");
            organizationName = bundle.getString("OrganizationName");
            totalFees = (List<FeeModule>) bundle.getSerializable("TotalFeesList");
            roleId = bundle.getString("role_id");

        }
        // With no paid fees, the info dialog's OK reaches onOkClicked and finishes the activity.
        if (paidFees != null && !paidFees.isEmpty()) {
            showPaidFees();
        } else {
            showInfoMessage(getString(R.string.no_information_available));
        }
    }

    /**
     * Builds the receipt PDF in the background and opens it when done
     */
    public static class PdfGenerationTask extends AsyncTask<FeeReceipt, Void, Void> {

        /**
         * A weak reference keeps the task from holding the activity alive. If the activity has
         * been collected, nothing is built or opened.
         */
        private WeakReference<SaFeesCollectionPaidFeesView> viewReference;

        PdfGenerationTask(SaFeesCollectionPaidFeesView view) {
            viewReference = new WeakReference<>(view);
        }

        /**
         * Only the first receipt passed to execute is used; generateReceiptPdf always passes
         * exactly one.
         */
        @Override protected Void doInBackground(FeeReceipt... feeReceipt) {
            SaFeesCollectionPaidFeesView view = viewReference.get();
            if (view != null) {
                view.buildReceiptPdf(feeReceipt[0]);
            }
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            final SaFeesCollectionPaidFeesView view = viewReference.get();
            // The file is opened only while the activity is still alive and not finishing. A
            // missing file, or an exception from opening it, is shown as an error dialog.
            if (view != null && !view.isFinishing()) {
                view.runOnUiThread(() -> {
                    try {
                        if (view.pdfFile.exists()) {
                            view.pdfWriter.openPdf(view.pdfFile);
                        } else {
                            view.showErrorMessage(view.getString(R.string.no_file_found));
                        }
                    } catch (Exception ex) {
                        view.showErrorMessage(ex.getMessage());
                    }
                });
            }
        }
    }
}
