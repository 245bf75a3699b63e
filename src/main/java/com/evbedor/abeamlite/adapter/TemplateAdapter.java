/*
 * Lists saved unit templates in a view, one row per Template showing its name and the unit chosen
 * for each quantity. The default template is read once from DatabaseManager when the adapter is
 * built. Each row whose name matches it, ignoring case, gets a " (Default)" suffix. Row views are
 * reused through a holder kept in the view's tag.
 */
package com.evbedor.abeamlite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.Template;

import java.util.ArrayList;

/**
 * Custom adapter for displaying templates.
 */
public class TemplateAdapter extends BaseAdapter {
    private final Context context;
    /**
     * This is the caller's list itself, not a copy, so adding or removing templates there changes
     * what getCount and getView see.
     */
    private final ArrayList<Template> templateList;
    /**
     * Fetched only in the constructor, so if the default changes afterwards the marker stays on
     * the old template until a new adapter is made.
     */
    private Template defaultTp;

    public TemplateAdapter(Context context, ArrayList<Template> templateList) {

        this.context = context;
        this.templateList = templateList;
        this.defaultTp = DatabaseManager.getInstance(context).getDefaultTemplate();
    }

    @Override
    public int getCount() {
        return templateList.size();
    }

    @Override
    public Template getItem(int position) {
        return templateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // recycle existing views if possible
        if (convertView == null) {
            // inflate a new view and setup the view holder for future use
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout attributes on the template layout's root are
            // not applied.
            convertView = inflater.inflate(R.layout.template, null);

            holder = new ViewHolder();

            holder.txtTemplateName = (TextView) convertView.findViewById(R.id.txtTemplateName);
            holder.txtUnitX = (TextView) convertView.findViewById(R.id.txtUnitX);
            holder.txtUnitR = (TextView) convertView.findViewById(R.id.txtUnitR);
            holder.txtUnitShear = (TextView) convertView.findViewById(R.id.txtUnitShear);
            holder.txtUnitBM = (TextView) convertView.findViewById(R.id.txtUnitBM);
            holder.txtUnitDef = (TextView) convertView.findViewById(R.id.txtUnitDef);
            holder.txtUnitPL = (TextView) convertView.findViewById(R.id.txtUnitPL);
            holder.txtUnitDL = (TextView) convertView.findViewById(R.id.txtUnitDL);
            holder.txtUnitML = (TextView) convertView.findViewById(R.id.txtUnitML);
            holder.txtUnitE = (TextView) convertView.findViewById(R.id.txtUnitE);
            holder.txtUnitI = (TextView) convertView.findViewById(R.id.txtUnitI);

            convertView.setTag(holder);

        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        Template temp = templateList.get(position);

        // Names are compared ignoring case, so "Steel" and "steel" both count as the default;
        // names that differ only in case would both be marked.
        if (defaultTp.templateName.equalsIgnoreCase(temp.templateName)) {
            holder.txtTemplateName.setText(temp.templateName + " (Default)");
        } else {
            holder.txtTemplateName.setText(temp.templateName);
        }

        // Each TextView gets the template's stored unit string unchanged; no decimal places are
        // shown in this list.
        holder.txtUnitX.setText(temp.unitX);
        holder.txtUnitR.setText(temp.unitR);
        holder.txtUnitShear.setText(temp.unitShear);
        holder.txtUnitBM.setText(temp.unitBM);
        holder.txtUnitDef.setText(temp.unitDeflection);
        holder.txtUnitPL.setText(temp.unitPoint);
        holder.txtUnitDL.setText(temp.unitDistributed);
        holder.txtUnitML.setText(temp.unitMoment);
        holder.txtUnitE.setText(temp.unitE);
        holder.txtUnitI.setText(temp.unitI);

        // view is already defined and ready to use
        return convertView;
    }

    /**
     * Helper view holder class used for recycling views.
     */
    static class ViewHolder {
        /**
         * The fields match the template layout's TextViews, which are found once per inflated view
         * and reused when the view is recycled.
         */
        TextView txtTemplateName;
        TextView txtUnitX;
        TextView txtUnitR;
        TextView txtUnitShear;
        TextView txtUnitBM;
        TextView txtUnitDef;
        TextView txtUnitPL;
        TextView txtUnitDL;
        TextView txtUnitML;
        TextView txtUnitE;
        TextView txtUnitI;
    }
}
