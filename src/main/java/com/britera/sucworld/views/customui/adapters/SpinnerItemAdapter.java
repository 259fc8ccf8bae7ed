/*
 * Backs a spinner whose rows each show one text taken from an item in a mixed list, with the text
 * chosen by the item's type. getView reuses recycled rows through a holder in the view tag, then
 * walks a chain of instanceof checks. Both enableDarkText and setItems change state that later
 * getView calls read.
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
import com.britera.sucworld.models.AcademicYear;
import com.britera.sucworld.models.Category;
import com.britera.sucworld.models.Chapter;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.CodedName;
import com.britera.sucworld.models.FeeItem;
import com.britera.sucworld.models.ItemDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ProductItem;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.Topic;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.models.VideoLesson;

import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter {
    /**
     * Here, dark text means white: when the flag is set, String, StaffProfile and CodedName rows
     * get white text, and otherwise they get black.
     */
    private boolean darkText = false;
    private LayoutInflater inflater;
    private List<Object> items;

    public SpinnerItemAdapter(Context context, List<Object> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }
    public void enableDarkText(){
        darkText = true;
    }
    /**
     * Swaps the list that getCount, getItem and getView read; nothing here notifies the spinner of
     * the change.
     */
    public void setItems(List<Object> items) { this.items = items; }
    public int getCount() {
        return this.items.size();
    }
    public Object getItem(int position) {
        return this.items.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerItemViewHolder vHolder;
        if (convertView == null) {
            // A new row is inflated only when there is no view to recycle, and its holder goes
            // into the tag so that rebinds skip findViewById.
            convertView = this.inflater.inflate(R.layout.spinner_text_view, parent, false);
            vHolder = new SpinnerItemViewHolder();
            vHolder.textView = (TextView) convertView.findViewById(R.id.spinner_text_view);
            convertView.setTag(vHolder);
        } else {
            vHolder = (SpinnerItemViewHolder)convertView.getTag();
        }

        // The branches are tried in order and the first matching type wins; a type not listed sets
        // no text, so a new model type needs its own branch here.
        Object item = items.get(position);
        // Only the String, StaffProfile and CodedName branches set a text colour, so rows of other
        // types keep the colour the view already had, which may come from an earlier bind of a
        // recycled row.
        if(item instanceof String) {
            String data = (String) item;
            if(darkText) {
                vHolder.textView.setTextColor(Color.WHITE);
            }else{
                vHolder.textView.setTextColor(Color.BLACK);
            }
            vHolder.textView.setText(data);
        }else if (item instanceof ItemDetails) {
            ItemDetails data = (ItemDetails) item;
            vHolder.textView.setText(data.getItemName());
        }else if (item instanceof StaffProfile) {
            StaffProfile data = (StaffProfile) item;
            if(darkText) {
                vHolder.textView.setTextColor(Color.WHITE);
            }else{
                vHolder.textView.setTextColor(Color.BLACK);
            }
            vHolder.textView.setText(data.getName());
        }else if (item instanceof AcademicYear) {
            AcademicYear aData = (AcademicYear) item;
            vHolder.textView.setText(aData.getAcademicYear());
        }else if (item instanceof ProductItem) {
            ProductItem pItem = (ProductItem) item;
            vHolder.textView.setText(pItem.getProductName());
        }else if (item instanceof Category) {
            Category cData = (Category) item;
            vHolder.textView.setText(cData.getCategory());
        }else if (item instanceof VehicleInfo) {
            VehicleInfo vData = (VehicleInfo) item;
            vHolder.textView.setText(vData.getVehicleNumber());
        }else if (item instanceof ClassDetails) {
            ClassDetails cData = (ClassDetails) item;
            vHolder.textView.setText(cData.getClassName());
        }else if (item instanceof SubjectItem) {
            SubjectItem subjectItem = (SubjectItem) item;
            vHolder.textView.setText(subjectItem.getSubjectName());
        }else if (item instanceof Chapter) {
            Chapter chapter = (Chapter) item;
            vHolder.textView.setText(chapter.getChapterName());
        }else if (item instanceof Topic) {
            Topic topic = (Topic) item;
            vHolder.textView.setText(topic.getTopicName());
        }else if (item instanceof VideoLesson) {
            VideoLesson videoLesson = (VideoLesson) item;
            vHolder.textView.setText(videoLesson.getVideoName());
        }else if (item instanceof CodedName) {
            CodedName cName = (CodedName) item;
            if(darkText) {
                vHolder.textView.setTextColor(Color.WHITE);
            }else{
                vHolder.textView.setTextColor(Color.BLACK);
            }
            vHolder.textView.setText(cName.getName());
        }else if (item instanceof NamedValue) {
            NamedValue nValue = (NamedValue) item;
            // A NamedValue row shows its key, not its value.
            vHolder.textView.setText(nValue.getKey());
        }else if (item instanceof FeeItem) {
            FeeItem fItem = (FeeItem) item;
            vHolder.textView.setText(fItem.getItemName());
        }
        return convertView;
    }

    static class SpinnerItemViewHolder{
        TextView textView;
    }
}
