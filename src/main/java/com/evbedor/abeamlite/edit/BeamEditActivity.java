package com.evbedor.abeamlite.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.data.KTable;

/**
 * Edits the current beam (ActivitiesBridge.getCurBeam()) on four pages: Property, Supports, Spans and Loads.
 */
public class BeamEditActivity extends FragmentActivity implements BeamPropertyFragment.OnBeamPropertyListener {

    // the page buttons, in the order of the modes KTable.MODE_PROPERTY..MODE_LOAD
    private static final int[] PAGE_BUTTONS = {R.id.edit_property, R.id.edit_support, R.id.edit_span, R.id.edit_load};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beam_edit);
        for (int i = 0; i < PAGE_BUTTONS.length; i++) {
            final int mode = KTable.MODE_PROPERTY + i;
            findViewById(PAGE_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(mode);
                }
            });
        }
        if (savedInstanceState == null) {
            showPage(KTable.MODE_PROPERTY);
        }
    }

    // the page's fragment is tagged with its mode
    private void showPage(int mode) {
        ActivitiesBridge.setCurMode(mode);
        Fragment page;
        switch (mode) {
            case KTable.MODE_SUPPORT:
                page = new BeamSupportFragment();
                break;
            case KTable.MODE_SPAN:
                page = new FragmentSpan();
                break;
            case KTable.MODE_LOAD:
                page = new BeamLoadFragment();
                break;
            default:
                page = new BeamPropertyFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.edit_page, page, String.valueOf(mode)).commit();
    }

    @Override
    public void onPropertyBeamDeleted(String beamName) {
        // back to the beam list, which reloads in MainActivity.onResume
        finish();
    }

    @Override
    public void onPropertyBeamCopy(String beamID) {
    }
}
