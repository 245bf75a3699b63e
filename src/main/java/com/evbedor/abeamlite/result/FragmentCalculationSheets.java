/*
 * Shows the calculation sheet for the current beam. The view is inflated, the application's
 * database manager and the beam from ActivitiesBridge are handed to the CalculationSheet, and a
 * callback is registered. When that callback fires, it resizes the sheet to the extent the sheet
 * reports.
 */
package com.evbedor.abeamlite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evbedor.abeamlite.AbeamApp;
import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.view.CalculationSheet;

public class FragmentCalculationSheets extends Fragment {

    private View mView;
    private DatabaseManager dbManager;
    private Beam curBeam;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.activity_beam_calculation_sheet, container, false);

        // Any exception here is swallowed, leaving dbManager null; that null is still handed to
        // the sheet below.
        try {
            AbeamApp appState = ((AbeamApp) getActivity().getApplication());
            dbManager = appState.getDB();
        } catch (Exception e) {
        }

        curBeam = ActivitiesBridge.getCurBeam();

        final CalculationSheet calSheet = (CalculationSheet) mView.findViewById(R.id.calculationSheet);
        // The beam and database manager are assigned before the callback is registered.
        calSheet.setCurBeam(curBeam);
        calSheet.dbManager = dbManager;
        calSheet.setCalculationSheetDrawn(new CalculationSheet.OnCalculationSheetDrawn() {
            @Override
            public void onEvent() {
                try {
                    // The width comes from xMax and the height from y0, both truncated to int. A
                    // failure is ignored, so the sheet keeps its earlier layout params.
                    calSheet.setLayoutParams(new LinearLayout.LayoutParams(
                            (int) calSheet.xMax,
                            (int) calSheet.y0));

                } catch (Exception e) {

                }
            }
        });

        return mView;
    }

}
