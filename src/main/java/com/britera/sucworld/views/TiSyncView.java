/*
 * Lists per-class student counts for an organization and lets the user remove students class by
 * class. A CursorLoader with id 2 runs a raw count query through the content provider, and the
 * cursor is posted to handler, which dismisses the loading dialog and hands the cursor to the
 * adapter. Tapping a row saves that row's class id and opens SyncStudentsDialog. The dialog
 * reports back through onResult, which deletes the chosen students and restarts loader 2 to
 * refresh the counts.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.database.SucContentProvider;
import com.britera.sucworld.database.StudentDatabaseHelper;
import com.britera.sucworld.models.ExtensionRecord;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.ClassCountCursorAdapter;
import com.britera.sucworld.views.customui.dialogs.SyncStudentsDialog;

import java.util.List;

public class TiSyncView extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor>, LoadListener {

    private StudentDatabaseHelper dbHelper;
    private ClassCountCursorAdapter studentsAdapter;

    /**
     * Holds the class id column value of the tapped row, which deleteStudentById receives as its
     * third argument.
     */
    private String selectedStudentId;
    /**
     * Comes from the "OrganizationCode" extra and is passed to the dialog and to the count query.
     */
    private String organizationCode;

    /*  Show Students Dialog */
    private void showStudentsDialog() {

        SyncStudentsDialog dialog
                = SyncStudentsDialog.
                newInstance(organizationCode, selectedStudentId);

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Registering this activity as the listener sends the dialog's results to onResult.
        dialog.setListener(this);

        if (!isFinishing()) {
            dialog.show(ft, "Students List");
        }

    }

    /*  Setup Students List */

    private void setupListView() {

        ListView listView = (ListView) findViewById(R.id.students_list_view);

        // Assigned here, so setupListView must run before onCreate calls logClassNames.
        dbHelper = StudentDatabaseHelper.Companion.getInstance(this);

        findViewById(R.id.submit_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);

                // getColumnIndexOrThrow throws if the class id column is missing from the
                // cursor.
                selectedStudentId = cursor.getString(cursor.getColumnIndexOrThrow(StudentDatabaseHelper.Companion.getClassIdColumn()));

                showStudentsDialog();

            }
        });

        // The adapter starts with no cursor; handler supplies one after the load finishes.
        studentsAdapter = new ClassCountCursorAdapter(this, R.layout.student_register_list_items, null);

        listView.setAdapter(studentsAdapter);

    }

    /* Show Error Dialog */

    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    /*Loaders Callbacks */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only id 2 is built; any other id gets null.
        if (id == 2) {
            return new CursorLoader(this,
                    SucContentProvider.getRawQueryUri(),
                    null,
                    AppConstants.buildClassCountQuery(organizationCode),
                    null,
                    null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (!isFinishing()) {

            if (data != null) {
                data.isClosed();
            }

            if (loader.getId() == 2) {

                Message m = new Message();
                m.what = 0;
                m.obj = data;

                // sendMessageAtTime takes an absolute SystemClock.uptimeMillis time, so 1000 means
                // one second after boot, and on a device running longer than that the message is
                // due as soon as the looper reaches it.
                handler.sendMessageAtTime(m, 1000);

            }

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (loader.getId() == 2) {

            // Dropping the cursor when loader 2 resets keeps the adapter from holding a cursor the
            // loader is releasing.
            studentsAdapter.changeCursor(null);

        } else if (loader.getId() == 3) {

            DebugLog.logInfo("Deleted Student ", "" + loader.getId());

        }

    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {

        // Two result shapes are handled: a single StudentRecord3, deleted by roll number, or a
        // NamedValue carrying a key and a nested NamedValue whose value is a list of
        // ExtensionRecord.
        if (object == null) return;

        if (object instanceof StudentRecord3) {

            StudentRecord3 record = (StudentRecord3) object;

            // Delete Here
            dbHelper.deleteStudentByRollNumber(record);


            getLoaderManager().restartLoader(2, null, this);

        }

        if (object instanceof NamedValue) {

            NamedValue pairs = (NamedValue) object;

            String key = pairs.getKey();
            // These casts throw ClassCastException if the dialog sends any other shape.
            NamedValue values = (NamedValue) pairs.getValue();
            List<ExtensionRecord> stdRecords = (List<ExtensionRecord>) values.getValue();

            // Each record is deleted by its serial number, the outer key and the saved class id;
            // an empty list deletes nothing but still triggers a reload.
            if (!stdRecords.isEmpty()) {
                for (ExtensionRecord record : stdRecords) {
                    // Delete Here
                    dbHelper.deleteStudentById(record.getExtSerialNumber() + "", key, selectedStudentId);
                }

            }

            // Restarting loader 2 reruns the count query so that the list reflects the deletions.
            getLoaderManager().restartLoader(2, null, this);

        }

    }

    /*  Handler section  */

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {

                // Closes the dialog that onCreate shows before initLoader.
                AppUtils.dismissLoadingDialog();

                Cursor data = (Cursor) msg.obj;

                // A null or empty cursor shows an OK dialog, and onOkClicked then finishes the
                // activity.
                if (data != null && data.getCount() > 0) {

                    studentsAdapter.changeCursor(data);

                } else showError(getString(R.string.webservice_error_found));
            }


            return true;
        }
    });

    /*   Activity Events */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ti_sync_view);

        DebugLog.logInfo("Activity", "TiSyncView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");

        }

        setupListView();

        dbHelper.logClassNames();

        AppUtils.showLoadingDialog(this);

        // initLoader reuses an existing loader 2 if there is one; otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(2, null, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the helper obtained in setupListView.
        if (dbHelper != null) {
            dbHelper.close();
        }

    }

}
