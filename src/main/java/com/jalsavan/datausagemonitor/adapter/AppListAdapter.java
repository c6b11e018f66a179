package com.jalsavan.datausagemonitor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the per-session app list. Rows change only through addAll.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder> {
	ArrayList<AppObject> data = new ArrayList<AppObject>();
	Context context;

	public AppListAdapter(Context context){
		this.context = context;
	}
	public void addAll(List<AppObject> entities){
		try{
			// Clear comes first, so this replaces the old list. If addAll throws, the list is left
			// empty and the change is still notified.
			data.clear();
			data.addAll(entities);
		}catch(Exception e){
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public AppListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app,null);
		// The view was inflated with a null parent, so the root's layout_width and layout_height
		// are not applied.
		return new AppListAdapter.MyViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		holder.ivAppIcon.setImageDrawable(data.get(position).appDrawable);
		// A null app name displays as the text "null".
		holder.tvAppName.setText(""+data.get(position).appName);
		holder.tvDataUsage.setText(""+ Utils.byteCount(data.get(position).dataUsage_total,true));
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return data.size();
	}
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView ivAppIcon;
		public TextView tvAppName;
		public TextView tvDataUsage;
		public MyViewHolder(View v) {
			super(v);
			ivAppIcon = (ImageView)v.findViewById(R.id.ivAppIcon);
			tvAppName = (TextView)v.findViewById(R.id.tvAppName);
			tvDataUsage = (TextView)v.findViewById(R.id.tvDataUsage);
		}
	}
}
