/*
 * Lists StudentRecord3 entries with the student's name and a profile photo decoded from the
 * record's byte array. Rows are inflated once and their two views cached in a ViewHolder tag.
 * getView then decodes the photo on the UI thread each time a row is bound. A missing photo, or a
 * decode attempt that throws, falls back to the default profile icon.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentRecord3;

import java.util.List;

/****************************************************************************
 ******************************** StudentSyncAdapter ****************************
 ***************************************************************************
 * Description
 * This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
 * Students List Items. It will return the view for a specific position in the Student List.
 * It will create the Views and returns it.
 ***************************************************************************/
public class StudentSyncAdapter extends BaseAdapter {
    private List<StudentRecord3> items;
    private LayoutInflater inflater;

    public StudentSyncAdapter(Context context, List<StudentRecord3> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

public Object getItem(int position) {
        return items.get(position);
        }

public long getItemId(int position) {
        return position;
        }

public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ti_sync_students_list_items, parent, false);
            holder = new ViewHolder();
            holder.studentName = (TextView) convertView.findViewById(R.id.student_name_field);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.student_profile_image_field);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StudentRecord3 sr = items.get(position);
        holder.studentName.setText(sr.getStudentName());
        // A null array goes to the default icon without any decoding.
        byte[] mediaBytes = sr.getPhoto();

        if(mediaBytes != null) {
            try {
                // decodeByteArray returns null rather than throwing for bytes it cannot decode, so
                // such data leaves the image empty instead of reaching the catch.
                Bitmap bitmap = BitmapFactory.decodeByteArray(mediaBytes, 0, mediaBytes.length);
                holder.profileImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                // Any Exception here falls back to the default icon, so a failed decode does not
                // leave the previous row's photo showing.
                holder.profileImage.setImageResource(R.drawable.default_profile_icon);
            }
        } else {
            // Setting the icon in this branch too matters, because a recycled row would otherwise
            // keep the photo of the student it showed before.
            holder.profileImage.setImageResource(R.drawable.default_profile_icon);
        }

        return (convertView);
    }

    static class ViewHolder {
        TextView studentName;
        ImageView profileImage;
    }
}
