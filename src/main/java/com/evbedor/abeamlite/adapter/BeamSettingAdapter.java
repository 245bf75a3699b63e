/*
 * Feeds a list view describing one Beam: header rows, plus item rows showing its name,
 * description, creation date and, for each quantity, a preview of its unit and decimal places. As
 * in the settings adapter, rows are appended with addItem and addSeperaterItem, and separator
 * indices are kept so getItemViewType chooses between two layouts. getView maps each position to a
 * fixed Beam field. The mapping is hard-coded by index, so the caller must add rows in exactly the
 * order the position cases assume.
 */
package com.evbedor.abeamlite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.TreeSet;

public class BeamSettingAdapter extends BaseAdapter {

    private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();
    /**
     * Read on every getView call, so edits made to this Beam object show the next time rows are
     * bound.
     */
    private Beam curBeam;
    private LayoutInflater mInflater;
    /**
     * Static, so it is shared by all instances and cleared by each new adapter; building a second
     * adapter empties the first one's rows too.
     */
    private static final ArrayList<String> mData = new ArrayList<String>();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPERATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;

    private Context context;

    public static class ViewHolder {
        public TextView textView;
        public TextView tvValue;
        public ImageView imgV;
    }

    /**
     * Clears the shared rows and the separator set, so the caller must add every row again after
     * constructing.
     */
    public BeamSettingAdapter(Context context, Beam beam) {
        setContext(context);
        this.curBeam = beam;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mData.clear();
        mSeperaterSet.clear();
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


    /**
     * Reuses convertView when one is given, relying on the ViewHolder stored in its tag at
     * inflation. A separator holder has no tvValue and an item holder has no imgV, which is why
     * the branch below is chosen by type before either is touched.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.item1, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.text);
                    holder.tvValue = (TextView) convertView.findViewById(R.id.textValue);
                    holder.textView.setBackgroundColor(Color.TRANSPARENT);
                    holder.tvValue.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case TYPE_SEPERATOR:
                    convertView = mInflater.inflate(R.layout.item2, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.textSeperator);
                    holder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row's label comes from mData for both types; only the value text or the icon
        // differs.
        holder.textView.setText(mData.get(position));
        if (type == TYPE_ITEM) {
            switch (position) {
                case 1:
                    holder.tvValue.setText(curBeam.beamName);
                    break;
                case 2:
                    holder.tvValue.setText(curBeam.beamDescription);
                    break;
                case 3:
                    DateFormat df = DateFormat.getDateInstance();
                    // getDateInstance uses the default locale's medium date style, so only the
                    // date part of createdDate is shown, not the time.
                    String date = df.format(curBeam.createdDate);
                    holder.tvValue.setText(date);
                    break;
                case 5:
                    // Formats zero with the beam's decimal count and unit as a preview: for decX 3
                    // and unit "mm" the pattern is "%.3f mm", giving "0.000 mm". The same pattern
                    // repeats for each quantity below.
                    String myFormat = "%." + curBeam.decX + "f " + curBeam.unitX;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 6:
                    myFormat = "%." + curBeam.decPoint + "f " + curBeam.unitPoint;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 7:
                    myFormat = "%." + curBeam.decDistributed + "f " + curBeam.unitDistributed;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 8:
                    myFormat = "%." + curBeam.decMoment + "f " + curBeam.unitMoment;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 9:
                    myFormat = "%." + curBeam.decR + "f " + curBeam.unitR;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 10:
                    myFormat = "%." + curBeam.decShear + "f " + curBeam.unitShear;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 11:
                    myFormat = "%." + curBeam.decBM + "f " + curBeam.unitBM;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 12:
                    myFormat = "%." + curBeam.decDeflection + "f " + curBeam.unitDeflection;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 13:
                    myFormat = "%." + curBeam.decE + "f " + curBeam.unitE;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                case 14:
                    myFormat = "%." + curBeam.decI + "f " + curBeam.unitI;
                    holder.tvValue.setText(String.format(myFormat, 0f));
                    break;
                // If position 4 is an item row, its value text is left as whatever its view held
                // before.
                case 4:
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    holder.imgV.setImageResource(R.drawable.beam_tag);
                    break;
                default:
                    // Every separator other than the one at position 0 gets the unit icon.
                    holder.imgV.setImageResource(R.drawable.unit);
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
