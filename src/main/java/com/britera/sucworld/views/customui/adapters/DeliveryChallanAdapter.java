/*
 * Binds ProductSale records to ListView rows that show challan code, product, date, quantity and
 * total price as labelled text. getView inflates a row only when no recycled view is passed in. It
 * caches the five TextViews in a holder stored as the view's tag and rebinds every field on each
 * call. Because rows are reused, a field that can be hidden must be made visible again when it has
 * content, as the date branch does.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ProductSale;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;
import java.util.Locale;

public class DeliveryChallanAdapter extends BaseAdapter {

    /**
     * Kept by reference and must be non-null, since getCount and getView read it directly; later
     * changes show after notifyDataSetChanged.
     */
    private List<ProductSale> challans;
    private LayoutInflater inflater;

    public DeliveryChallanAdapter(Context context, List<ProductSale> challans) {

        this.challans = challans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return challans.size();
    }

    @Override
    public Object getItem(int position) {

        return challans.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeliveryChallanHolder holder;

        // Null means no row is free to reuse; otherwise the tag holds the holder stored when that
        // row was first built.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.delivery_challans_details_list_items, parent, false);
            holder = new DeliveryChallanHolder();

            holder.challanCode = convertView.findViewById(R.id.delivery_challan_code_field);
            holder.productName = convertView.findViewById(R.id.product_name_field);
            holder.challanDate = convertView.findViewById(R.id.date_time_field);
            holder.quantity = convertView.findViewById(R.id.quantity_field);
            holder.totalPrice = convertView.findViewById(R.id.total_price_field);

            // The tag lets a recycled row skip all five findViewById lookups.
            convertView.setTag(holder);

        } else {

            holder = (DeliveryChallanHolder) convertView.getTag();
        }

        ProductSale challan = challans.get(position);

        // %s prints "null" for a missing code rather than failing.
        String challanNo = String.format("Delivery Challan No : %s", challan.getDcCode());
        holder.challanCode.setText(challanNo);

        String productText = String.format("Product : %s", challan.getProductName());
        holder.productName.setText(productText);

        String dateTimeText = challan.getDateTime();
        // Only a non-empty date reaches the formatter; null or "" hides the field instead of
        // showing a bare label.
        if (!TextUtils.isEmpty(dateTimeText)) {

            dateTimeText = CommonUtils.formatJsonDateDmy(dateTimeText);
            // a recycled row may have had its date hidden
            holder.challanDate.setVisibility(View.VISIBLE);
            holder.challanDate.setText(dateTimeText);

        } else {

            holder.challanDate.setVisibility(View.GONE);
        }

        // Formatted with the default locale, so digits follow the device language; e.g. quantity
        // 12 gives "Quantity : 12".
        String quantityText = String.format(Locale.getDefault(), "Quantity : %d", challan.getQuantity());
        holder.quantity.setText(quantityText);

        String totalPriceText = String.format(Locale.getDefault(), "Total Price : %d", challan.getTotalPrice());
        holder.totalPrice.setText(totalPriceText);

        return convertView;
    }

    /**
     * Static, so each holder keeps no reference to the adapter.
     */
    public static class DeliveryChallanHolder {

        TextView challanCode, productName, challanDate, quantity, totalPrice;
    }
}
