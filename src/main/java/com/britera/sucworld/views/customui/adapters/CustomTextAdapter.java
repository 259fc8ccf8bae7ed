/*
 * Backs a list or spinner whose rows are single text views, one for each item in a list of mixed
 * types. getView reuses a recycled row through the holder stored in its tag, then picks the text
 * according to the item's type.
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
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.EmptyRecord;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.ReceiverType;

import java.util.List;

/**
 * Adapter over a mixed list. String, ClassDetails, ExamType, ReceiverType, Integer and note
 * (EmptyRecord) items each fill one text field.
 */
public class CustomTextAdapter extends BaseAdapter {
    /**
     * After enableDarkText, every row bound from then on gets black text; nothing in this class
     * turns the flag back off.
     */
    private boolean darkText = false;
    private LayoutInflater inflater;
    private List<Object> items;

    public CustomTextAdapter(Context context, List<Object> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }
    public void enableDarkText(){
        darkText = true;
    }
    public int getCount() {
        return this.items.size();
    }
    public Object getItem(int position) {
        return this.items.get(position);
    }
    public long getItemId(int position) {
        // The row id is just the position, so ids follow list order and not the items themselves.
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomTextViewHolder vHolder;
        // A new row is inflated only when the list has no view to recycle, and its holder goes
        // into the tag so that later binds skip findViewById.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.custom_text_view, parent, false);
            vHolder = new CustomTextViewHolder();
            vHolder.textView = (TextView) convertView.findViewById(R.id.custom_text_view);
            convertView.setTag(vHolder);
        } else {
            vHolder = (CustomTextViewHolder)convertView.getTag();
        }

        if(darkText) {
            vHolder.textView.setTextColor(Color.BLACK);
        }

        // The branches are tried in order and the first matching type sets the text; a type not
        // listed sets nothing, so a new model type needs its own branch here.
        Object item = items.get(position);
        if(item instanceof String) {
            String data = (String) item;
            vHolder.textView.setText(data);
        }else if(item instanceof ClassDetails) {
            ClassDetails classDetails = (ClassDetails) item;
            vHolder.textView.setText(classDetails.getClassName());
        }else if(item instanceof ExamType) {
            ExamType exam = (ExamType) item;
            vHolder.textView.setText(exam.getExamTypeName());
        }else if (item instanceof ReceiverType) {
            ReceiverType rt = (ReceiverType) item;
            vHolder.textView.setText(rt.getReceiverTypeName());
        }else if (item instanceof EmptyRecord) {
            vHolder.textView.setText(((EmptyRecord) item).getTitle());
        }else if(item instanceof Integer) {
            Integer iValue = (Integer) item;
            // An Integer such as 7 is shown as the text "7" through String.valueOf; setText(int)
            // would instead treat the number as a string resource id.
            vHolder.textView.setText(String.valueOf(iValue));
        }
        return convertView;
    }

    static class CustomTextViewHolder{
        TextView textView;
    }
}
