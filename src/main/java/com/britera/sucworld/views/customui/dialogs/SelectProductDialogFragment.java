/*
 * Lets the user tick products from a list passed in the arguments. ProductListAdapter reports each
 * changed ProductItem back through onResult, which replaces the matching entry in the shared
 * products list. On OK, the names of all checked items are joined with commas and sent to the
 * listener together with the full list; Cancel only closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ProductItem;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.ProductListAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * This Dialog used for Showing list of view
 * to select the Products
 * */
public class SelectProductDialogFragment extends DialogFragment implements LoadListener {

    /*List of Products*/
    private List<Object> products;
    private LoadListener listener;
    /**
     * Collects the checked names on OK; it is a field, so any text from an earlier OK stays in
     * front of new names.
     */
    private StringBuilder selectedNames = new StringBuilder();


    /**
     * The list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList, or the cast throws ClassCastException.
     */
    public static SelectProductDialogFragment newInstance(List<Object> list) {
        SelectProductDialogFragment fragment = new SelectProductDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProductsList", (Serializable) list);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object object) {
        // Non-ProductItem results are ignored. Names match without regard to case, only the first
        // match is replaced, and with no match the list is unchanged. Every element is cast to
        // ProductItem, so the list must hold only ProductItems.
        if (object instanceof ProductItem) {
            ProductItem productItem = (ProductItem) object;
            for (int i = 0; i < products.size(); i++) {
                ProductItem existing = ((ProductItem) products.get(i));
                if (existing.getProductName().equalsIgnoreCase(productItem.getProductName())) {
                    products.set(i, productItem);
                    return;
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Depends on the arguments from newInstance; without them products stays null.
            products = (List<Object>) bundle.getSerializable("ProductsList");
        }

        ProductListAdapter adapter = new ProductListAdapter(getActivity(), products);
        // The adapter reports item changes back to this fragment, which keeps products in step
        // with the ticks.
        adapter.setListener(this);

        DebugLog.logInfo("DialogFragment", "SelectProductDialogFragment");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_message));
        // No item click handler is given here, so ticking is handled entirely through the
        // adapter's callbacks.
        builder.setAdapter(adapter, null)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                    for (int i = 0; i < products.size(); i++) {
                        ProductItem productItem = ((ProductItem) products.get(i));
                        if (productItem.isChecked()) {
                            selectedNames.append(productItem.getProductName()).append(",");
                        }
                    }
                    String string = selectedNames.toString();
                    if (!TextUtils.isEmpty(string)) {
                        // Removes the trailing comma. For example, with Milk and Rice checked,
                        // "Milk,Rice," becomes "Milk,Rice"; with nothing checked the key stays "".
                        string = string.substring(0, string.length() - 1);
                    }
                    NamedValue namedValue = new NamedValue();
                    namedValue.setKey(string);
                    // The whole list, checked and unchecked, is sent, so the caller can read each
                    // item's checked state.
                    namedValue.setValue(products);

                    if (listener != null) {
                        listener.onResult(namedValue);
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.getListView().setItemsCanFocus(false);
        // Set after create() and before the dialog is shown, so the list allows several rows to be
        // checked at once.
        alertDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return alertDialog;
    }
}
