/*
 * Feeds a ListView of data-usage sessions that can mix date header rows with session rows. data
 * holds the Session objects and sectionHeader holds one flag per position, and each add method
 * appends to both lists together. getItemViewType reads the flag to choose which of the two
 * layouts getView inflates and fills. Tapping a row opens AppListInSessionActivity for that row's
 * session id.
 */
package com.jalsavan.datausagemonitor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.activity.AppListInSessionActivity;
import com.jalsavan.datausagemonitor.object.Session;
import com.jalsavan.datausagemonitor.util.Interstitial;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionsAdapter extends BaseAdapter {

	ArrayList<Session> data = new ArrayList<Session>();
	/**
	 * Parallel to data: true marks a header row showing only its session's date, and false marks a
	 * normal session row.
	 */
	ArrayList<Boolean> sectionHeader = new ArrayList<Boolean>();


	/**
	 * getViewTypeCount returns 2, so these values must stay within 0 and 1 for ListView's view
	 * recycling.
	 */
	private final static int TYPE_HEADER = 1;
	private final static int TYPE_ITEM = 0;


	Context context;
	LayoutInflater inflater;
	Interstitial interstitial;

	public SessionsAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		interstitial = new Interstitial(context);
	}
	/**
	 * Replaces all rows with plain session rows. getItemViewType indexes sectionHeader by
	 * position, so it gets one flag for each data entry.
	 */
	public void addAll(List<Session> entities){
		try{
			data.clear();
			sectionHeader.clear();
			data.addAll(entities);
			sectionHeader.addAll(Collections.nCopies(entities.size(), false));
		}catch(Exception e){
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public void add(Session session){
		data.add(session);
		sectionHeader.add(false);
		Log.e("SIZE",""+data.size());
		notifyDataSetChanged();

	}


	/**
	 * Only a true flag adds a row; with false nothing is appended and only the change notification
	 * is sent. getView shows the session's startTime as the header date.
	 */
	public void addSectionHeaderItem(boolean isSection,Session session) {
		if(isSection){
			data.add(session);
			sectionHeader.add(isSection);
		}
		Log.e("SIZE",""+data.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Session getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position){
		// Throws IndexOutOfBoundsException for a position beyond sectionHeader, so the flag list
		// must match data in length.
		if(sectionHeader.get(position)){
			Log.e("TYPE***","HEADER"+position);
			return TYPE_HEADER;
		}
		else {
			Log.e("TYPE***","ITEM"+position);
			return TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int rowType = getItemViewType(position);
		// A recycled convertView always comes from the same row type, since ListView reuses views
		// by getItemViewType, so its stored holder has the fields this type needs.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (rowType) {
				case TYPE_ITEM:
					convertView = inflater.inflate(R.layout.list_item_session, null);
					holder.tvSessionStartTime = (TextView) convertView.findViewById(R.id.tvSessionStartTime);
					holder.tvSessionEndTime = (TextView) convertView.findViewById(R.id.tvSessionEndTime);
					holder.ivNetworkType = (ImageView) convertView.findViewById(R.id.ivNetworkType);
					holder.tvDataUsage = (TextView) convertView.findViewById(R.id.tvDataUsage);
					break;
				case TYPE_HEADER:
					convertView = inflater.inflate(R.layout.view_section_header, null);
					holder.tvSectionHeader = (TextView) convertView.findViewById(R.id.tvSectionHeader);
					break;
			}
			convertView.setTag(holder);
		}
		  else {
		    holder = (ViewHolder) convertView.getTag();
		  }

		try{

			switch (rowType) {
			case TYPE_HEADER:
				holder.tvSectionHeader.setText(Utils.getDateFromTimeStamp(context,data.get(position).startTime));
				break;
			case TYPE_ITEM:
				holder.tvSessionStartTime.setText(context.getResources().getString(R.string.text_start_time) + " " + Utils.getTimeFromTimeStamp(context, data.get(position).startTime));
				holder.tvSessionEndTime.setText(context.getResources().getString(R.string.text_end_time) + " " + Utils.getTimeFromTimeStamp(context, data.get(position).endTime));

				// Network type is matched case-insensitively: "Wi-Fi" and "Mobile" get their own
				// icons, and any other value gets the combined icon.
				if (data.get(position).networkType.equalsIgnoreCase("Wi-Fi"))
					holder.ivNetworkType.setImageResource(R.drawable.ic_wifi_activated);
				else if (data.get(position).networkType.equalsIgnoreCase("Mobile"))
					holder.ivNetworkType.setImageResource(R.drawable.ic_mobile_activated);
				else
					holder.ivNetworkType.setImageResource(R.drawable.ic_all_activated);
				// Usage is printed with two decimals, so 3.456 shows as "3.46 MB".
				holder.tvDataUsage.setText(String.format("%.2f", data.get(position).dataUsage) + " MB");
				break;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}


		// The listener is set again on every bind, so a recycled view opens the session at its
		// current position; header rows open their session too.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,AppListInSessionActivity.class);
				i.putExtra("SESSION",""+ data.get(position));
				i.putExtra("SESSION_ID",""+ data.get(position).id);
				((Activity)context).startActivityForResult(i, 1);
				interstitial.click();
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView tvSessionStartTime;
		public TextView tvSessionEndTime;
		public ImageView ivNetworkType;
		public TextView tvSectionHeader;
		public TextView tvDataUsage;
	}

}
