/*
 * Shows notes in a list and adds or edits them through NotesAddOrEditDialogFragment, which reports
 * the saved note back through onResult. onCreate binds the list and attaches an adapter over the
 * shared notes list. It then opens the dialog at once with null, which starts a new note. Tapping
 * a row opens the same dialog for that note.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.EmptyRecord;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter;
import com.britera.sucworld.views.customui.dialogs.NotesAddOrEditDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * View for showing list of Notes
 */
public class ExeNotesView extends Activity implements LoadListener {
	/**
	 * Backing list shared with the adapter; changes appear on screen only after
	 * notifyDataSetChanged.
	 */
	private List<EmptyRecord> notes;
	private ListView notesListView;
	private CustomTextAdapter notesAdapter;

	private void setupNotesAdapter() {
		notes = new ArrayList<>();
		// The raw List cast lets the EmptyRecord list pass to CustomTextAdapter's constructor.
		notesAdapter = new CustomTextAdapter(this, (List) notes);
		notesListView.setAdapter(notesAdapter);
	}

	private void bindNotesList() {

		notesListView = (ListView) findViewById(R.id.notes_list_view);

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

	private void openNoteDialog(EmptyRecord note) {
		NotesAddOrEditDialogFragment addOrEditDialogFragment = NotesAddOrEditDialogFragment
				.newInstance(note);
		addOrEditDialogFragment.setListener(this);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		addOrEditDialogFragment.show(ft, "Add or Edit Notes");
	}

	@Override
	public void onOkClicked() {
	}

	/**
	 * The saved note: an edited one is already in the list, a new one is added to it.
	 */
	@Override
	public void onResult(Object result) {
		if (result instanceof EmptyRecord) {
			// contains relies on EmptyRecord equality, so an edited note returned as the same
			// object is not added a second time.
			if (!notes.contains(result)) {
				notes.add((EmptyRecord) result);
			}
			notesAdapter.notifyDataSetChanged();
		}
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
