/*
 * Lists products, each with a name and an image-based checkbox. Tapping the checkbox flips the
 * product's checked flag, swaps the image to match and reports the product to the LoadListener.
 * The list is shared with the caller, so each toggle changes the ProductItem objects the caller
 * holds. The listener given to setListener is called from the click handler on every tap.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ProductItem;

import java.util.List;

public class ProductListAdapter extends BaseAdapter
{
    private List<Object> items;
    private LayoutInflater inflater;
    /**
     * Set through setListener. The click handler calls it on every checkbox tap with the toggled
     * product, so it must be set before the first tap.
     */
    private LoadListener listener;

    public ProductListAdapter(Context context, List<Object> items)
    {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(LoadListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        if(view == null)
        {
            view = inflater.inflate(R.layout.product_items_list, viewGroup, false);
        }

        TextView nameText = (TextView) view.findViewById(R.id.product_name_field);
        ImageView checkbox = (ImageView) view.findViewById(R.id.product_checkbox_field);

        // Elements must be ProductItem objects. The list is typed as Object, so any other type
        // fails this cast.
        ProductItem item = (ProductItem) items.get(position);

        nameText.setText(item.getProductName());
        // The position is stored on the checkbox, so the click handler reads the row's current
        // position from the tag.
        checkbox.setTag(position);
        checkbox.setImageResource(item.isChecked() ? android.R.drawable.checkbox_on_background
                                                    : android.R.drawable.checkbox_off_background);
        // Each bind installs a new listener in place of the old one, so a recycled row never acts
        // on its previous product.
        checkbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int) view.getTag();

                ProductItem item = (ProductItem) items.get(position);
                // The flip starts from the item's stored state: an unchecked product becomes
                // checked. The image is updated and the flag saved before the listener is told.
                boolean checked  = !item.isChecked();

                checkbox.setImageResource(checked ? android.R.drawable.checkbox_on_background
                                                    : android.R.drawable.checkbox_off_background);
                item.setChecked(checked);
                listener.onResult(item);
            }
        });

        return view;
    }
}
