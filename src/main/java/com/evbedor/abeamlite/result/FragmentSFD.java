/*
 * Shows the current beam's shear and moment diagrams in a BeamResultView, using its default view
 * mode. It forwards the view's trace on/off changes to a host listener held in a static field, so
 * every instance shares the latest one set. setTraceMode must run before tracing or resetSFD,
 * since both call mListener directly.
 */
package com.evbedor.abeamlite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbedor.abeamlite.AbeamApp;
import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.view.BeamResultView;

public class FragmentSFD extends Fragment {
    public interface SetTraceMode {
        void traceMode(Boolean isOn);
    }

    /**
     * One listener for the class; an instance setter replaces it for all instances.
     */
    static SetTraceMode mListener;

    public void setTraceMode(SetTraceMode mListener) {
        this.mListener = mListener;
    }

    BeamResultView beamLV;
    private DatabaseManager dbManager;
    public Beam curBeam;
    private View mView;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.activity_beam_result, container, false);

        // A failure is swallowed and dbManager stays null for the view.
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
        beamLV.setOnTraceMode(new BeamResultView.OnTraceMode() {
            @Override
            public void traceMode(Boolean isOn) {
                mListener.traceMode(isOn);
            }
        });

        beamLV.invalidate();

        return mView;
    }

    /**
     * Redraws and re-sends the current trace state to the host; beamLV must already exist.
     */
    public void resetSFD() {
        beamLV.invalidate();
        mListener.traceMode(beamLV.isTrace);
    }

}
