/*
 * Supplies one list row per Beam in a caller-owned list, each row showing the name with an
 * optional description, a small drawing of the beam and its creation timestamp. getView inflates a
 * row layout only when no recycled view is offered and caches its three child views in a
 * ViewHolder stored as the view's tag. On every call it rebinds those children to the beam at the
 * given position, handing the DatabaseManager from the constructor to the row's BeamListView
 * before the beam is set.
 */
package com.evbedor.abeamlite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.view.BeamListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BeamListAdapter extends BaseAdapter {

    /**
     * Stored as given rather than copied; getCount and getView read it directly on each call.
     */
    private final ArrayList<Beam> beamList;
    private final Context context;
    public DatabaseManager db;

    public BeamListAdapter(Context context, ArrayList<Beam> beamList, DatabaseManager db) {

        this.context = context;
        this.beamList = beamList;
        this.db = db;
    }

    @Override
    public int getCount() {
        return beamList.size();
    }

    @Override
    public Object getItem(int position) {
        return beamList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids do not follow a beam if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_beam_list, null);

            holder = new ViewHolder();
            holder.textName = (TextView) convertView.findViewById(R.id.beamName);
            holder.textDate = (TextView) convertView.findViewById(R.id.createdDate);
            holder.viewBeam = (BeamListView) convertView.findViewById(R.id.beamView);
            convertView.setTag(holder);
        } else
            // already created so reuse view
            holder = (ViewHolder) convertView.getTag();

        holder.textName.setText(beamList.get(position).beamName);
        // The description is appended after a colon only when non-empty, e.g. name "B1" and
        // description "Roof" give "B1: Roof"; length() is called, so beamDescription must be
        // non-null.
        if (beamList.get(position).beamDescription.length() > 0)
            holder.textName.append(": " + beamList.get(position).beamDescription);
        // The drawing view gets the database manager and list draw mode before setBeam, and
        // invalidate forces a redraw because a recycled view may still show the previous beam.
        holder.viewBeam.dbManager = db;
        holder.viewBeam.drawMode = KTable.MODE_LIST;
        holder.viewBeam.setBeam(beamList.get(position));
        holder.viewBeam.invalidate();
        // The fixed US locale keeps the month abbreviation in English whatever the device locale;
        // the pattern gives a 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss",
                Locale.US);
        String dateString = sdf.format(beamList.get(position).createdDate);
        holder.textDate.setText(dateString);

        return convertView;
    }

    static class ViewHolder {
        TextView textName;
        TextView textDate;
        BeamListView viewBeam;
    }

}
