/*
 * Lists the current beam's section forces, grouped by span. Each span gets a separator row,
 * followed by one row per section, and each row is an IndexPath the adapter resolves against the
 * beam.
 */
package com.evbedor.abeamlite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.adapter.SectionForceAdapter;
import com.evbedor.abeamlite.calculate.BeamSection;
import com.evbedor.abeamlite.object.IndexPath;

import java.util.ArrayList;

public class FragmentSectionForce extends Fragment {
    public Beam curBeam;
    private View mView;
    private SectionForceAdapter sectionADT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.section_force, container, false);

        curBeam = ActivitiesBridge.getCurBeam();
        // The adapter is built only once per fragment instance. A recreated view reuses it with
        // its rows, so rows are not added twice.
        if (sectionADT == null) {
            sectionADT = new SectionForceAdapter(getActivity(), curBeam);
            for (ArrayList<BeamSection> sectionForce: curBeam.dataSect) {

                int spanNo = curBeam.dataSect.indexOf(sectionForce);
                // An item index of -1 marks the span's separator row.
                this.sectionADT.addSeperaterItem(new IndexPath(spanNo, -1));
                for (BeamSection item: sectionForce) {
                    // For example, two spans of three sections each give rows
                    // (0,-1),(0,0),(0,1),(0,2),(1,-1),(1,0),(1,1),(1,2).
                    this.sectionADT.addItem(new IndexPath(spanNo, sectionForce.indexOf(item)));
                }

            }
        }
        ((ListView) mView.findViewById(R.id.lstViewSectionForce))
                .setAdapter(sectionADT);

        return mView;
    }

}
