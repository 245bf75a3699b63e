/*
 * Lists computed section results of a beam grouped by span. Separator rows head each span with its
 * number and unit labels, and item rows show the section index, position, shear, moment and
 * deflection. The caller fills the list in display order, calling addSeperaterItem for a span
 * header and addItem for each section, because a header is recognised by the index it had when
 * added. The constructor derives three scale factors from BaseK and the beam's own factors.
 * getView divides the position by kX and multiplies shear, moment and deflection by those factors
 * before formatting them with the beam's decimal settings.
 */
package com.evbedor.abeamlite.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.calculate.BF;
import com.evbedor.abeamlite.calculate.BaseK;
import com.evbedor.abeamlite.calculate.BeamSection;
import com.evbedor.abeamlite.object.IndexPath;

import java.util.ArrayList;
import java.util.TreeSet;

public class SectionForceAdapter extends BaseAdapter {

    /**
     * Indices in mData that hold span headers; getItemViewType tests membership here, so the set
     * must stay in step with mData and nothing may be inserted before an existing header.
     */
    private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();
    private Beam curBeam;
    public Context context;
    private float kV;
    private float kM;
    private float kDef;
    private LayoutInflater mInflater;
    private final ArrayList<IndexPath> mData = new ArrayList<IndexPath>();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPERATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;

    public static class ViewHolder {
        public TextView txtDist;
        public TextView txtShear;
        public TextView txtMoment;
        public TextView txtSect;
        public TextView txtDeflection;
        public TextView txtSpan;
    }

    /**
     * Leaves context, beam and inflater unset, although getView uses all three.
     */
    public SectionForceAdapter() {
        super();
    }

    public SectionForceAdapter(Context context, Beam beam) {
        super();
        this.mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.curBeam = beam;

        mData.clear();
        mSeperaterSet.clear();

        BaseK baseK = new BaseK(curBeam);

        // Each factor is the BaseK factor over the beam's own factor, computed once, e.g. kF 1000
        // and kShear 2 give kV 500; a zero beam factor gives an infinite or NaN float.
        this.kV = (float) baseK.kF / curBeam.kShear;
        this.kM = (float) baseK.kM / curBeam.kBM;
        this.kDef = (float) baseK.kX / curBeam.kDeflection;
    }

    public void addItem(final IndexPath item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSeperaterItem(final IndexPath item) {
        mData.add(item);
        // save seperator position
        mSeperaterSet.add(mData.size() - 1);
        notifyDataSetChanged();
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
    public int getItemViewType(int position) {
        return mSeperaterSet.contains(position) ? TYPE_SEPERATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle header and item rows separately, so a convertView
        // passed to getView always comes from the layout matching that position's type.
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        
        if (convertView == null) {

            // The font is loaded from assets each time a new row view is built, not when a view is
            // reused.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/SegoeWP.ttf");

            holder = new ViewHolder();

            switch (type) {

                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.section, null);

                    holder.txtSect = (TextView) convertView
                            .findViewById(R.id.textSect);

                    holder.txtDist = (TextView) convertView
                            .findViewById(R.id.textDist);

                    holder.txtShear = (TextView) convertView
                            .findViewById(R.id.textShear);

                    holder.txtMoment = (TextView) convertView
                            .findViewById(R.id.textMoment);

                    holder.txtDeflection = (TextView) convertView
                            .findViewById(R.id.textDeflection);

                    break;

                case TYPE_SEPERATOR:

                    convertView = mInflater.inflate(R.layout.section_header, null);

                    holder.txtSpan = (TextView) convertView
                            .findViewById(R.id.txtSpan);

                    holder.txtSect = (TextView) convertView
                            .findViewById(R.id.txtUnitSect);

                    holder.txtDist = (TextView) convertView
                            .findViewById(R.id.txtUnitDist);

                    holder.txtShear = (TextView) convertView
                            .findViewById(R.id.txtUnitShear);

                    holder.txtMoment = (TextView) convertView
                            .findViewById(R.id.txtUnitMoment);

                    holder.txtDeflection = (TextView) convertView
                            .findViewById(R.id.txtUnitDeflection);

                    break;
            }

            // Both layouts fill these five holder fields, so the font applies to either row type;
            // txtSpan keeps its layout font.
            holder.txtSect.setTypeface(typeFace);
            holder.txtDist.setTypeface(typeFace);
            holder.txtShear.setTypeface(typeFace);
            holder.txtMoment.setTypeface(typeFace);
            holder.txtDeflection.setTypeface(typeFace);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IndexPath iPath = mData.get(position);

        if (type == TYPE_SEPERATOR) {

            // Span numbers are shown one-based, so section index 0 becomes "Span 1".
            holder.txtSpan.setText(String.format("Span %d", iPath.section + 1));

            // Header rows reuse the value fields to show unit labels in brackets, e.g. a unitX of
            // "m" shows as "(m)".
            holder.txtDist.setText("(" + curBeam.unitX + ")");
            holder.txtShear.setText("(" + curBeam.unitShear + ")");
            holder.txtMoment.setText("(" + curBeam.unitMoment + ")");
            holder.txtDeflection.setText("(" + curBeam.unitDeflection + ")");

        } else if (type == TYPE_ITEM) {

            // Get current section.
            BeamSection section = curBeam.dataSect.get(iPath.section).get(
                    iPath.row);

            // Get all section's data
            String strDist = BF.arNumber(section.x / curBeam.kX, "", "", curBeam.decX);
            // iPath.section picks the span's list in dataSect and iPath.row the section within it;
            // shear is negated before scaling, so a stored v of 2.5 with kV 1 is formatted from
            // -2.5.
            String strShear = BF.arNumber(-section.v * kV, "", "", curBeam.decShear);
            // Moment and deflection keep their stored sign and are only scaled by kM and kDef.
            String strMoment = BF.arNumber(section.m * kM, "", "", curBeam.decBM);
            String strDeflection = BF.arNumber(section.d * kDef, "", "", curBeam.decDeflection);

            // Set data to controls
            holder.txtSect.setText(String.format("%d", iPath.row + 1));
            // The section index above is shown one-based, so row 0 appears as "1".
            holder.txtDist.setText(strDist);
            holder.txtShear.setText(strShear);
            holder.txtMoment.setText(strMoment);
            holder.txtDeflection.setText(strDeflection);

        }

        return convertView;
    }

}
