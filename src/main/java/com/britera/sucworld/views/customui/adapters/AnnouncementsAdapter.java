/*
 * Supplies announcement rows, one per Message3, showing the sender, the description, a formatted
 * date and the aid as the title. A row is inflated only when no recycled one is offered. Its four
 * TextViews are then cached in a ViewHolder stored in the row's tag, so later calls skip the
 * lookups.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Message3;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class AnnouncementsAdapter extends BaseAdapter {

	private List<Message3> items;
	private LayoutInflater inflater;
	
	public AnnouncementsAdapter(Context context, List<Message3> items){
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled convertView always carries a ViewHolder, because every row this adapter
		// creates is tagged before it is returned.
		if(convertView ==  null){
			convertView = inflater.inflate(R.layout.sa_announcements_list_items, parent, false);
			holder = new ViewHolder();
			holder.submittedByView = (TextView) convertView.findViewById(R.id.submitted_by_name_text_field);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.announcement_desc_field);
			holder.dateView = (TextView) convertView.findViewById(R.id.announcement_date_field);
			holder.titleView = (TextView) convertView.findViewById(R.id.announcement_title_field);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Message3 item = items.get(position);
		holder.submittedByView.setText(item.getSender());
		holder.descriptionView.setText(item.getDescription());
		// getToDate is shown through CommonUtils.formatMillisStringDmy rather than as the raw
		// value.
		holder.dateView.setText(CommonUtils.formatMillisStringDmy(item.getToDate()));
		holder.titleView.setText(item.getAid());
		return convertView;
	}
	
	/**
	 * Holds one row's four field references so that getView can rebind without calling
	 * findViewById.
	 */
	static class ViewHolder{
		TextView submittedByView;
		TextView descriptionView;
		TextView dateView;
		TextView titleView;
	}

}
