/*
 * Shows the current beam's deflection in a BeamResultView and forwards the view's trace on/off
 * changes to a host listener. The listener is static, so every instance shares the one most
 * recently set. setTraceMode must be called before tracing starts or resetDEF runs, because both
 * call mListener directly.
 */
package com.evbedor.abeamlite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbedor.abeamlite.AbeamApp;
import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.view.BeamResultView;

public class FragmentDeflection extends Fragment {

    public interface SetDefTraceMode {
        void traceMode(Boolean isOn);
    }

    /**
     * Static, so setting it on any instance replaces it for all of them.
     */
    static SetDefTraceMode mListener;

    public void setTraceMode(SetDefTraceMode mListener) {
        this.mListener = mListener;
    }

    BeamResultView beamLV;
    private DatabaseManager dbManager;
    public Beam curBeam;
    private View mView;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_beam_result, container, false);

        // A failure is swallowed; dbManager then stays null and is handed to the view as null.
        try {
            AbeamApp appState = ((AbeamApp) getActivity().getApplication());
            dbManager = appState.getDB();
        } catch (Exception e) {
        }

        // The beam comes from the shared bridge, not from the fragment arguments.
        curBeam = ActivitiesBridge.getCurBeam();

        this.beamLV = (BeamResultView) mView.findViewById(R.id.beamResultView);
        this.beamLV.setBeam(curBeam);
        this.beamLV.dbManager = dbManager;
        this.beamLV.setOnTraceMode(new BeamResultView.OnTraceMode() {
            @Override
            public void traceMode(Boolean isOn) {
                Log.e("D", isOn.toString());
                mListener.traceMode(isOn);
            }
        });
        // Set to 1 here, whereas FragmentSFD leaves the view's default mode.
        this.beamLV.viewMode = 1;
        beamLV.invalidate();

        return mView;
    }

    /**
     * Needs onCreateView to have run; it redraws and re-sends the view's current trace state so
     * the host matches it.
     */
    public void resetDEF() {
        beamLV.invalidate();
        mListener.traceMode(beamLV.isTrace);
    }

}
