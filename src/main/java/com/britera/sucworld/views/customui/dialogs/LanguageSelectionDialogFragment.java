/*
 * Shows the distinct languages found in a list of video lessons and reports the first lesson that
 * matches the language the user taps. onCreateDialog builds the dialog, binds the list, restores
 * the lesson list from the arguments set by newInstance and calls populateList to fill the
 * adapter. A tap reads the language string back from the adapter, and selectLanguage finds a
 * matching lesson, closes the dialog and passes that lesson to the listener.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.Collections2;
import com.britera.sucworld.R;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageSelectionDialogFragment extends DialogFragment {
	@BindView(R.id.custom_list_view)
	ListView mListView;

	private LoadListener listener;
	private List<Object> languages;
	private Dialog dialog;
	private CustomTextAdapter adapter;

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static LanguageSelectionDialogFragment newInstance(List<Object> languages) {
		LanguageSelectionDialogFragment instance = new LanguageSelectionDialogFragment();
		Bundle args = new Bundle();
		// The list is stored as Serializable, so the caller must pass a list type that implements
		// it, or this cast fails.
		args.putSerializable("LanguagesList", (Serializable) languages);
		instance.setArguments(args);
		return instance;
	}

	private void populateList() {
		// With no lessons, the list gets no adapter, so there is nothing to tap.
		if (languages == null || languages.isEmpty()) {
			return;
		}
		List<String> tempList = new ArrayList<>();
		for (Object object : languages) {
			// Entries that are not lessons are skipped, so only lesson languages are shown.
			if (object instanceof VideoLesson) {
				VideoLesson schoolList = (VideoLesson) object;
				tempList.add(schoolList.getLanguage());
			}
		}
		// The set removes duplicates; for example, three lessons in two languages give two rows.
		// The set's order is lost, so the list is sorted afterwards.
		Set<String> languagesSet = new HashSet<>(tempList);
		tempList.clear();
		tempList.addAll(languagesSet);

		Collections.sort(tempList, new MultiTypeComparator());

		adapter = new CustomTextAdapter(getActivity(), new ArrayList<Object>(tempList));
		mListView.setAdapter(adapter);
	}

	private void selectLanguage(String language) {
		List<Object> list = new ArrayList<>();
		// Both branches filter the original lesson list with the same language and argument 2;
		// only the filtering helper differs by platform level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Collection<Object> result = Collections2.filter(languages, AppUtils.createStringFilter(language, 2));
			if (!result.isEmpty()) {
				list.addAll(result);
			}
		} else {
			List<Object> result = AppUtils.filterByString(languages, language, 2);
			if (!result.isEmpty()) {
				list.addAll(result);
			}
		}
		// With no match, the dialog stays open and the listener is not called.
		if (!list.isEmpty()) {
			VideoLesson object = (VideoLesson) list.get(0);
			dismissDialog();
			if (listener != null) {
				listener.onResult(object);
			}
		}
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(getActivity(), R.layout.custom_list_view, null);
		dialog.setContentView(view);
		DebugLog.logInfo("DialogFragment", "LanguageSelectionDialogFragment");

		ButterKnife.bind(this, view);

		// The adapter holds the language strings from populateList, so the item at the tapped
		// position is the language.
		mListView.setOnItemClickListener((parent, view1, position, id) -> {
			String language = (String) adapter.getItem(position);
			selectLanguage(language);
		});

		Bundle args = getArguments();
		if (args != null) {
			// The lesson list must be read before populateList, which returns early when it is
			// null.
			languages = (List<Object>) args.getSerializable("LanguagesList");
		}
		populateList();
		return dialog;
	}
}
