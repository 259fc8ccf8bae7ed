/*
 * Shows a list of mixed location, staff and code objects as single-text rows for a ListView or
 * spinner. getView inflates one of two layouts, picked by simpleLayout when the row is first
 * created, keeps the label in a holder on the view's tag, and then picks the text by the item's
 * runtime type. String items are also colored white, while other types keep whatever color the
 * layout or an earlier bind gave the label.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Country;
import com.britera.sucworld.models.District2;
import com.britera.sucworld.models.Mandal;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.models.StaffMember;
import com.britera.sucworld.models.StateInfo;

import java.util.List;

public class TextListAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Object> items;
    private boolean simpleLayout = false;

    /**
     * obj must be a List, or the cast throws ClassCastException; the raw cast does no check of the
     * element types.
     */
    public TextListAdapter2(Context context, Object obj) {
        this.items = (List) obj;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Takes effect only for rows inflated afterwards, since a recycled row keeps the layout it was
     * made with, so it needs calling before the first getView.
     */
    public void useSimpleLayout() {
        this.simpleLayout = true;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String str;
        TextListHolder textListHolder;
        View rowView;
        if (view == null) {
            textListHolder = new TextListHolder();
            if (this.simpleLayout) {
                rowView = this.inflater.inflate(R.layout.text_view, viewGroup, false);
                textListHolder.labelView = (TextView) rowView.findViewById(R.id.text_view);
            } else {
                rowView = this.inflater.inflate(R.layout.custom_text_view, viewGroup, false);
                textListHolder.labelView = (TextView) rowView.findViewById(R.id.custom_text_view);
            }
            rowView.setTag(textListHolder);
        } else {
            textListHolder = (TextListHolder) view.getTag();
            rowView = view;
        }
        Object obj = this.items.get(i);
        if (obj instanceof Country) {
            Country country = (Country) obj;
            textListHolder.labelView.setText(country.getCountry());
        } else if (obj instanceof StateInfo) {
            StateInfo stateInfo = (StateInfo) obj;
            textListHolder.labelView.setText(stateInfo.getStateName());
        } else if (obj instanceof District2) {
            District2 district2 = (District2) obj;
            textListHolder.labelView.setText(district2.getDistrict());
        } else if (obj instanceof Mandal) {
            Mandal mandal = (Mandal) obj;
            // Shows the mandal's code, not its name.
            textListHolder.labelView.setText(mandal.getMandalCode());
        } else if (obj instanceof NamedCode) {
            NamedCode namedCode = (NamedCode) obj;
            // Always the name with the code in parentheses; e.g. Alpha and A1 give Alpha(A1).
            textListHolder.labelView.setText(String.format("%s(%s)", namedCode.getName(), namedCode.getUniqueCode()));
        } else if (!(obj instanceof String)) {
            if (obj instanceof StaffMember) {
                StaffMember staffMember = (StaffMember) obj;
                textListHolder.labelView.setText(staffMember.getName());
            }
            return rowView;
        } else {
            // Only String items set a color here.
            textListHolder.labelView.setTextColor(Color.WHITE);
            str = (String) obj;
            textListHolder.labelView.setText(str);
        }
        return rowView;
    }

    static class TextListHolder {
        TextView labelView;
    }
}
