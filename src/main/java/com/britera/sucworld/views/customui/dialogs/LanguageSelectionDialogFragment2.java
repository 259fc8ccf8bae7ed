/*
 * Lets the user pick one VideoItem from a list and reports it to a listener set with setListener.
 * newInstance stores the list in the arguments; onCreateDialog binds the list view, replaces the
 * placeholder list with the stored one and calls populateList. populateList sets a
 * DemoYouTubeAdapter or, when the list is empty, shows an OK message whose listener is this
 * fragment. A tap closes the dialog and then passes the tapped item to onResult of the listener;
 * OK on the empty message reaches onOkClicked and closes it.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.VideoItem;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.DemoYouTubeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists VideoItem languages and hands the tapped one to the listener. It is passed as the listener
 * to its own OK message, so onOkClicked can close it.
 */
public class LanguageSelectionDialogFragment2 extends DialogFragment implements LoadListener{

    /**
     * Starts as an empty list in bindListView and is then replaced by the argument list, so the
     * item click handler reads the same list the adapter was built from.
     */
    private List<VideoItem> languages;
    private ListView listView;
    private LoadListener listener;
    private Dialog dialog;

    private void dismissDialog(){
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void closeDialog(){
        dismissDialog();
    }

    private void bindListView(View rootView) {

        listView = rootView.findViewById(R.id.languages_list_view);
        languages =new ArrayList<>();

        // Position i indexes the same list given to the adapter, so row and item match; the field
        // is read at tap time, not when the listener is set.
        listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> {
            onLanguageSelected(languages.get(i));
        });
    }

    public static LanguageSelectionDialogFragment2 newInstance(List<Object> languages) {
        LanguageSelectionDialogFragment2 fragment = new LanguageSelectionDialogFragment2();
        Bundle bundle = new Bundle();
        // The list is read back as List<VideoItem> through an unchecked cast, so its elements must
        // be VideoItem objects or the tap handler throws ClassCastException when it passes one on.
        bundle.putSerializable("LanguagesList", (Serializable) languages);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onLanguageSelected(VideoItem  language){
        // The dialog is closed before the listener runs, so the listener sees it already
        // dismissed.
        closeDialog();
        if (listener!=null){
            listener.onResult(language);
        }
    }

    private void populateList(){
        boolean isnotEmpty=!languages.isEmpty();

        if (isnotEmpty) {
            DemoYouTubeAdapter adapter = new DemoYouTubeAdapter(getActivity(), languages);
            adapter.setLanguageFirst();
            listView.setAdapter(adapter);
        }else{
            showMessage(getString(R.string.no_languages_found));
        }
    }

    private void showMessage(String error){
        if (!getActivity().isFinishing()){
            DialogUtils.showOkDialog(getActivity(), error, this);
        }
    }

    @Override
    public void onOkClicked() {
        closeDialog();
    }

    @Override
    public void onResult(Object object) {

    }

    public void setListener(LoadListener listener){
        this.listener=listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaDemoLanguageSelectionDialogFragment");
        dialog = new Dialog(getActivity(),R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View rootView = View.inflate(getActivity(),R.layout.sa_demo_langague_selection_dialog_view, null);
        dialog.setContentView(rootView);

        bindListView(rootView);
        Bundle bundle = getArguments();
        if (bundle!=null){
            languages = (List<VideoItem>) bundle.getSerializable("LanguagesList");
        }

        populateList();

        return dialog;
    }
}
