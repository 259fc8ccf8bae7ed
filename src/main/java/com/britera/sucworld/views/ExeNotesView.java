package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.EmptyRecord;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.dialogs.NotesAddOrEditDialogFragment;

import java.util.List;

/**
 * View for showing list of Notes
 */
public class ExeNotesView extends Activity {
	private List<EmptyRecord> notes;
	private ListView notesListView;

	private void setupNotesAdapter() {

	}

	private void bindNotesList() {

		notesListView = (ListView) findViewById(R.id.notes_list_view);

		// Positions index into notes, so notes must be in the same order as the list's adapter.
		notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// on selecting a single note
				// show notes dialog with details
				EmptyRecord note = notes.get(position);
				openNoteDialog(note);
			}
		});
	}

	/**
	 * A null note opens the dialog with no existing note, which onCreate uses to start adding one.
	 */
	private void openNoteDialog(EmptyRecord note) {
		NotesAddOrEditDialogFragment addOrEditDialogFragment = NotesAddOrEditDialogFragment
				.newInstance(note);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		addOrEditDialogFragment.show(ft, "Add or Edit Notes");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exe_notes_view);

		DebugLog.logInfo("Activity", "ExeNotesView");

		bindNotesList();

		setupNotesAdapter();

		// auto open add note dialog
		openNoteDialog(null);
	}
}
