/*
 * Lists OrganizationInfo entries as rows with an organization code and a complete button. Each
 * bind sets the code text and attaches a fresh click listener to the button. That listener hands
 * the row's code to the LoadListener given through setCallback. setCallback must be called before
 * any button is tapped, because the click calls the listener directly.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganizationInfo;

import java.util.List;

public class NewRegistrationsSmsAdapter extends BaseAdapter {

    private List<OrganizationInfo> registrations;
    private LayoutInflater inflater;
    /**
     * Set only through setCallback and read only inside the button's click handler.
     */
    private LoadListener listener;

    public NewRegistrationsSmsAdapter(Context context, List<OrganizationInfo> registrations) {

        this.registrations = registrations;
        inflater = LayoutInflater.from(context);
    }

    public void setCallback(LoadListener callback) {

        listener = callback;
    }

    @Override
    public int getCount() {

        return registrations.size();
    }

    @Override
    public Object getItem(int position) {

        return registrations.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RegistrationHolder holder;

        if (convertView == null) {

            holder = new RegistrationHolder();

            convertView = inflater.inflate(R.layout.ts_new_registrations_sms_list_items, parent, false);
            holder.idText = convertView.findViewById(R.id.id_field);
            holder.completeButton = convertView.findViewById(R.id.complete_btn_field);

            convertView.setTag(holder);

        } else {

            holder = (RegistrationHolder) convertView.getTag();
        }

        // Final so the anonymous listener captures the code of this particular bind.
        final String organizationCode = registrations.get(position).getOrganizationCode();
        // Concatenation makes a null code show as the text "null".
        holder.idText.setText(organizationCode + "");
        // A new listener on every bind stops a recycled button from reporting the code of the row
        // it showed before.
        holder.completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                listener.onResult(organizationCode);
            }
        });

        return convertView;
    }

    /**
     * Static holder stored in the row tag; it keeps no reference to the adapter.
     */
    static class RegistrationHolder {

        TextView idText;
        Button completeButton;
    }
}
