/*
 * Previews a student record captured offline and, on approval, stores it in the local database
 * through the app's content provider. newInstance puts the record in the arguments, and
 * onCreateDialog reads it back, switches the activity to landscape, binds the shared preview
 * layout and fills it. Approve runs saveStudent, and the OK button of its success alert sends
 * "reset" to the listener and closes. Edit, cancel and that reset path all close through
 * closeDialog, which puts the activity back in portrait.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.database.StudentDatabaseHelper;
import com.britera.sucworld.database.SucContentProvider;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

public class OfflineStudentPreviewDialog extends DialogFragment
		implements OnClickListener {


	/**
	 * Held so closeDialog can dismiss the same Dialog that onCreateDialog built and returned.
	 */
	private Dialog dialog;

	private TextView studentNameView;
	private TextView fatherNameView;
	private TextView classNameView;
	private TextView dobView;
	private TextView contactNoView;
	private TextView addressView;

	private ImageView profileImageView;

	private StudentRecord3 studentInfo;

	/**
	 * Set by setListener and possibly null, so resetAndClose checks it before sending "reset".
	 */
	private LoadListener listener;

	/**
	 * Copies each record field into its column and inserts one row through the content resolver at
	 * the provider's content URI. The organisation id and class id are appended to "" so they are
	 * stored as text, and the photo bytes go in as they are. The success alert is shown as soon as
	 * insert returns, with no check of the returned URI.
	 */
	private void saveStudent() {
		ContentValues values = new ContentValues();

		values.put(StudentDatabaseHelper.Companion.getStudentNameColumn(), studentInfo.getStudentName());
		values.put(StudentDatabaseHelper.Companion.getStudentInitialNameColumn(), studentInfo.getStudentInitial());
		values.put(StudentDatabaseHelper.Companion.getOrganizationCodeColumn(), studentInfo.getOrganisationId() + "");
		values.put(StudentDatabaseHelper.Companion.getLoginUserIdColumn(), studentInfo.getExecutiveLoginId());
		values.put(StudentDatabaseHelper.Companion.getClassIdColumn(), studentInfo.getClassId() + "");
		values.put(StudentDatabaseHelper.Companion.getClassNameColumn(), studentInfo.getClassName());

		values.put(StudentDatabaseHelper.Companion.getDateOfBirthColumn(), studentInfo.getDob());
		values.put(StudentDatabaseHelper.Companion.getFatherNameColumn(), studentInfo.getFatherName());
		values.put(StudentDatabaseHelper.Companion.getFatherAddressColumn(), studentInfo.getFatherAddress());
		values.put(StudentDatabaseHelper.Companion.getFatherContactNumberColumn(), studentInfo.getFatherContactNumber());

		values.put(StudentDatabaseHelper.Companion.getUserProfileColumn(), studentInfo.getPhoto());
		values.put(StudentDatabaseHelper.Companion.getRollNumberColumn(), studentInfo.getRollNo());

		Uri uri = SucContentProvider.getContentUri();

		getActivity().getContentResolver().insert(uri, values);
		showSaveSuccess();
	}

	/**
	 * Does nothing when the fragment is no longer attached. The portrait reset is skipped while
	 * the activity is finishing, and dismiss runs only while the dialog is showing, so a second
	 * call does nothing further.
	 */
	private void closeDialog() {
		if (getActivity() != null) {
			if (!getActivity().isFinishing()) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	private void closeForEdit() {
		closeDialog();
	}

	/**
	 * Sends the string "reset" to the listener, if one is set, before closing. This is the only
	 * path in this dialog that reports a result.
	 */
	private void resetAndClose() {
		if (listener != null) {
			listener.onResult("reset");
		}

		closeDialog();
	}

	/**
	 * The layout is shared with the registered-student preview. Here the edit/finish row is shown,
	 * the next and reject buttons are hidden, and only edit and approve are routed to onClick.
	 */
	private void bindViews(View mainView) {

		mainView.findViewById(R.id.edit_or_finish_btn_layout).setVisibility(
				View.VISIBLE);

		mainView.findViewById(R.id.next_btn_field).setVisibility(View.GONE);

		View editBtn = mainView.findViewById(R.id.edit_btn_field);
		editBtn.setOnClickListener(this);

		View approveBtn = mainView.findViewById(R.id.approved_btn_field);
		approveBtn.setOnClickListener(this);

		mainView.findViewById(R.id.reject_btn_field).setVisibility(View.GONE);

		studentNameView = (TextView) mainView
				.findViewById(R.id.student_name_field);
		fatherNameView = (TextView) mainView
				.findViewById(R.id.father_name_field);
		classNameView = mainView.findViewById(R.id.class_name_field);
		dobView = mainView.findViewById(R.id.dob_field);
		contactNoView = mainView.findViewById(R.id.contact_no_field);
		addressView = mainView.findViewById(R.id.address_field);
		profileImageView = (ImageView) mainView
				.findViewById(R.id.profile_image);
	}

	/**
	 * The record travels as a Serializable under "StudentInfo", the key onCreateDialog reads.
	 */
	public static OfflineStudentPreviewDialog newInstance(
			 StudentRecord3 studentInfo) {
		OfflineStudentPreviewDialog frag = new OfflineStudentPreviewDialog();

		Bundle args = new Bundle();
		args.putSerializable("StudentInfo", studentInfo);

		frag.setArguments(args);
		return frag;
	}

	/**
	 * The alert cannot be cancelled, so OK is the only way out; it dismisses the alert and then
	 * resets and closes this dialog as well.
	 */
	private void showSaveSuccess() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getString(R.string.dialog_message));
		alert.setCancelable(false);
		alert.setMessage("Student Registered Saved successfully.");

		alert.setNeutralButton(getString(R.string.dialog_ok),
				(dialog, whichButton) -> {
					dialog.dismiss();
					resetAndClose();
				});
		alert.show();
	}

	/**
	 * A non-empty initial is prefixed with a space, so initial "K" and name "Ravi" show as "K
	 * Ravi"; a null or empty initial shows "Ravi" alone.
	 */
	private void populateFields() {
		String studentName;
		if (TextUtils.isEmpty(studentInfo.getStudentInitial())) {
			studentName = studentInfo.getStudentName();
		} else {
			studentName = studentInfo.getStudentInitial() + " "
					+ studentInfo.getStudentName();
		}
		studentNameView.setText(studentName);

		fatherNameView.setText(studentInfo.getFatherName());
		classNameView.setText(studentInfo.getClassName());
		dobView.setText(studentInfo.getDob());
		contactNoView.setText(studentInfo.getFatherContactNumber());
		addressView.setText(studentInfo.getFatherAddress());

		// When the photo bytes do not decode, the image view keeps whatever the layout gives it.
		Bitmap bitmap = CommonUtils
				.decodeBitmapBytes(studentInfo.getPhoto());
		if (bitmap != null) {
			profileImageView.setImageBitmap(bitmap);
		}
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Cancel also goes through closeDialog so the activity is returned to portrait.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		closeDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn_field:
			closeForEdit();
			break;

		case R.id.approved_btn_field:
			saveStudent();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// Full-screen with no action bar, and touches outside do not close it, which leaves Edit,
		// Approve and cancel as the exits.
		dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		// Landscape is set here and undone only in closeDialog.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		View mainView = View.inflate(getActivity(),
				R.layout.exe_org_selection_layout_view, null);
		dialog.setContentView(mainView);

		DebugLog.logInfo("DialogFragment", "SaStuRegOfflinePreviewScreenView");

		Bundle args = getArguments();
		if (args != null) {
			studentInfo = (StudentRecord3) args
					.getSerializable("StudentInfo");

			// Without a record nothing is bound and null is returned in place of the dialog.
			if (studentInfo == null) {
				return null;
			}
		}

		bindViews(mainView);
		populateFields();

		return dialog;
	}
}
