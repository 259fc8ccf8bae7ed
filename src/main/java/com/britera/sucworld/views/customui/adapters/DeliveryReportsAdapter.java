/*
 * Shows ProductSale entries as rows of product name and count in a ListView. A row is inflated
 * only when no recycled view is given. Its two TextViews are cached in a holder set as the view's
 * tag, and each call rebinds them from the entry at that position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ProductSale;

import java.util.ArrayList;

public class DeliveryReportsAdapter extends BaseAdapter {

    private ArrayList<ProductSale> reports;
    private LayoutInflater inflater;

    public DeliveryReportsAdapter(Context context, ArrayList<ProductSale> reports) {

        this.reports = reports;
        // Fetches the inflater as a system service; the cast relies on the context returning a
        // LayoutInflater.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return reports.size();
    }

    @Override
    public Object getItem(int position) {

        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReportHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.delivery_reports_list_items, parent, false);

            holder = new ReportHolder();
            holder.productName = convertView.findViewById(R.id.product_name_field);
            holder.productCount = convertView.findViewById(R.id.product_count_field);

            // Later calls with this recycled view read the holder back instead of searching again.
            convertView.setTag(holder);

        } else {

            holder = (ReportHolder) convertView.getTag();
        }

        ProductSale sale = reports.get(position);
        holder.productName.setText(sale.getProductName());
        // Concatenating "" passes text; a bare int would be taken by setText as a string resource
        // id. E.g. count 7 shows "7".
        holder.productCount.setText(sale.getCount() + "");

        return convertView;
    }

    /**
     * Non-static inner class, so every holder also keeps a reference to its adapter.
     */
    public class ReportHolder {

        TextView productName, productCount;
    }
}
