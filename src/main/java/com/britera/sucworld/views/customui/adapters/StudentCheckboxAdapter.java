/*
 * Lists contacts by name, each row with an image-based checkbox and a permission switch.
 * showCheckboxes and hideSwitches set the visibility of those two controls. getView caches the
 * three child views in a tag-held holder and draws the checkbox from the contact's selected flag.
 * On a tap, it flips that flag on the Contact itself and reports the contact through the
 * LoadListener. Selection state lives in the model objects rather than the views, which lets
 * recycled rows show the right state.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Contact;

import java.util.List;

public class StudentCheckboxAdapter extends BaseAdapter {

    private List<Contact> items;
    private LayoutInflater inflater;
    /**
     * By default rows have no checkbox and the switch is shown. Each of the two setters only turns
     * its flag on.
     */
    private boolean showCheckbox = false, hideSwitch = false;
    private LoadListener listener;

    public StudentCheckboxAdapter(Context context, List<Contact> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void showCheckboxes() {
        this.showCheckbox = true;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void hideSwitches() {
        this.hideSwitch = true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Kept in the row's tag so findViewById runs once per inflated row.
     */
    static class CheckboxViewHolder {
        ImageView       checkbox;
        TextView        nameView;
        SwitchCompat    permissionSwitch;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CheckboxViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.sa_sms_students_selection_list_items, viewGroup, false);
            viewHolder = new CheckboxViewHolder();
            viewHolder.checkbox = view.findViewById(R.id.select_checkbox_field);
            viewHolder.nameView = view.findViewById(R.id.student_name_field);
            viewHolder.permissionSwitch = view.findViewById(R.id.edit_permission_switch_field);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CheckboxViewHolder) view.getTag();
        }
        // Visibility is applied on every bind, not only at inflation, so a recycled row reflects
        // the current flags.
        viewHolder.checkbox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        viewHolder.permissionSwitch.setVisibility(hideSwitch ? View.GONE : View.VISIBLE);

        Contact item = items.get(i);
        viewHolder.nameView.setText(item.getName());
        // The row position is stored on the checkbox, and the click handler reads it back to find
        // the contact. Rebinding a recycled row overwrites the tag with the new position.
        viewHolder.checkbox.setTag(i);

        viewHolder.checkbox.setImageResource(item.getSelected() ? R.drawable.checkbox_on_background : R.drawable.checkbox_off_background);
        // Each bind installs a new listener, replacing the one from the row's previous position.
        viewHolder.checkbox.setOnClickListener(clicked -> {
            int position = (int) clicked.getTag();
            Contact contact = items.get(position);

            // The new state is derived from the model, not from the image. Example: a contact with
            // selected false becomes true, and the checkbox switches to the on drawable.
            boolean selected = !contact.getSelected();
            viewHolder.checkbox.setImageResource(selected ? R.drawable.checkbox_on_background
                                                          : R.drawable.checkbox_off_background);
            contact.setSelected(selected);

            // Called after the model is updated, so the listener receives the contact with its new
            // selected value.
            listener.onResult(contact);
        });
        return view;
    }
}
