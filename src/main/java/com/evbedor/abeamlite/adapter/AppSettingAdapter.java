/*
 * Feeds a settings list view with two row kinds: header rows, and setting rows that show a stored
 * value from SharedPreferences. Callers build the list by calling addItem and addSeperaterItem in
 * display order, and each separator's index is remembered so getItemViewType can pick the layout.
 * getView then decides what to show purely by row position, reading the preference named by
 * keys[position] or decimalKeys[position]. The rows must therefore be added in the order the
 * position cases expect.
 */
package com.evbedor.abeamlite.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.abeamlite.DefaultKeys;
import com.evbedor.abeamlite.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class AppSettingAdapter extends BaseAdapter {

	private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();
	private LayoutInflater mInflater;
	/**
	 * Static, so one list is shared by every instance of this adapter; the constructor clears it,
	 * which also empties the rows seen by any other instance still on screen.
	 */
	private static final ArrayList<String> mData = new ArrayList<String>();
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPERATOR = 1;
	/**
	 * Two view types let the list recycle header rows and setting rows separately, so the
	 * convertView passed to getView matches the layout for that position's type.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;
	private Context context;
	private SharedPreferences appSetting;
	private String[] keys;
	private String[] decimalKeys;

	public static class ViewHolder {
		public TextView textView;
		public TextView tvValue;
		public ImageView imgV;
	}

	public AppSettingAdapter(Context context, SharedPreferences pref, String[] keys, String[] keyDec){
		setContext(context);
		this.appSetting = pref;
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.mData.clear();
		this.mSeperaterSet.clear();
		this.keys = keys;
		this.decimalKeys = keyDec;
	}

	public void addItem(final String item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addSeperaterItem(final String item) {
		mData.add(item);
		// save seperator position
		mSeperaterSet.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mSeperaterSet.contains(position) ? TYPE_SEPERATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.item1, null);
				holder.textView = (TextView)convertView.findViewById(R.id.text);
				holder.tvValue = (TextView)convertView.findViewById(R.id.textValue);
				holder.textView.setBackgroundColor(Color.TRANSPARENT);
				holder.tvValue.setBackgroundColor(Color.TRANSPARENT);
				break;
			case TYPE_SEPERATOR:
				convertView = mInflater.inflate(R.layout.item2, null);
				holder.textView = (TextView)convertView.findViewById(R.id.textSeperator); 
				holder.imgV = (ImageView)convertView.findViewById(R.id.imgV);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.textView.setText(mData.get(position));
		if(type == TYPE_ITEM){
			switch (position) {
			case 2:
				holder.tvValue.setText(String.valueOf(appSetting.getInt("NextBeamNo", 1)));
				break;
			case 3:
				holder.tvValue.setText(String.valueOf(appSetting.getInt(DefaultKeys.PLOTTING_POINTS, 50)));
				break;
			// Positions 5 to 14 build a format from the stored decimal count and unit and apply it
			// to zero as a preview: 2 decimals and unit "m" give "%.2f m", shown as "0.00 m". With
			// nothing stored, the pattern is "%.0f " and the row shows "0 ".
			case 5: case 6: case 7:
			case 8: case 9: case 10: case 11: case 12:
			case 13: case 14:
				String myFormat = "%." + String.valueOf(appSetting.getInt(decimalKeys[position], 0)) + "f " +
						appSetting.getString(keys[position], "");
				holder.tvValue.setText(String.format(myFormat, 0f));
				break;
			default:
				// Other item positions show the stored string for keys[position], so keys must
				// have an entry at every item position that reaches here or the lookup throws.
				holder.tvValue.setText(appSetting.getString(keys[position], ""));
				break;
			}
		}else{
			switch (position) {
			case 0:
				holder.imgV.setImageResource(R.drawable.beam_tag);
				break;
			case 4:
				holder.imgV.setImageResource(R.drawable.unit);
				break;
			case 15:
				holder.imgV.setImageResource(R.drawable.report);
				break;
			}
		}
		return convertView;

	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
