/*
 * Edits the beam held in ActivitiesBridge on four pages. Each page button swaps a fresh fragment
 * into edit_page and records the page's mode in ActivitiesBridge. The three added menu items first
 * calculate the current beam's sections. Then they either start the results screen, start the
 * calculation sheet, or write a PDF and show its path, or an error, in a Toast. When the property
 * page reports that the beam was deleted, the activity finishes.
 */
package com.evbedor.abeamlite.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.evbedor.abeamlite.AbeamApp;
import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.BeamCalculationSheet;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.calculate.Calculation;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.pdf.Pdf;
import com.evbedor.abeamlite.result.ResultActivity;

import java.io.File;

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
        // Button i opens mode MODE_PROPERTY + i, so the modes must be consecutive and in the same
        // order as PAGE_BUTTONS.
        for (int i = 0; i < PAGE_BUTTONS.length; i++) {
            // A final copy per pass, so each listener keeps its own mode rather than the loop
            // counter.
            final int mode = KTable.MODE_PROPERTY + i;
            findViewById(PAGE_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(mode);
                }
            });
        }
        // After a recreate the fragment manager restores the shown page itself, and showing one
        // here would replace it with a fresh page.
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
            // Any other mode, MODE_PROPERTY included, shows the property page.
            default:
                page = new BeamPropertyFragment();
        }
        // DeleteItemDialog finds the support page by this tag, String.valueOf(mode), so the two
        // must agree; replace also removes the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.edit_page, page, String.valueOf(mode)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add("Results");
        menu.add("Calculation Sheet");
        menu.add("PDF Report");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title = String.valueOf(item.getTitle());
        // Items other than these three go to the base class.
        if (!title.equals("Results") && !title.equals("Calculation Sheet") && !title.equals("PDF Report")) {
            return super.onOptionsItemSelected(item);
        }
        // the results, the sheet and the report read the analysis and the sections of the current beam
        Beam curBeam = ActivitiesBridge.getCurBeam();
        // The calculation runs again on every one of the three items, so each reflects the latest
        // edits.
        new Calculation(this, curBeam).calculateSections();
        if (title.equals("Results")) {
            startActivity(new Intent(this, ResultActivity.class));
        } else if (title.equals("Calculation Sheet")) {
            startActivity(new Intent(this, BeamCalculationSheet.class));
        } else {
            File file = new Pdf(this, curBeam, ((AbeamApp) getApplication()).getDB()).createPdf();
            // A null file means the report could not be written; otherwise the Toast text is the
            // file's path, which the tests read back as a File.
            Toast.makeText(this, file != null ? file.getPath() : "The PDF report could not be written.", Toast.LENGTH_LONG).show();
        }
        return true;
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
