/*
 * Keeps an in-memory list of beams that is cleared and refilled from the database on every resume,
 * and shows it through a ListView built in code. Tapping a row puts that beam in ActivitiesBridge
 * before the edit screen starts, because the edit screen reads its beam from there. The options
 * menu matches items by title. Any title other than Settings or Templates makes a new beam, named
 * from the prefix and counter in the app settings; it then sets and saves the beam's section
 * interval and reloads the list.
 */
package com.evbedor.abeamlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evbedor.abeamlite.adapter.BeamListAdapter;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.edit.BeamEditActivity;
import com.evbedor.abeamlite.setting.TemplateListActivity;

import java.util.ArrayList;

/**
 * The launcher: lists the saved beams, makes new ones and opens a beam for editing.
 */
public class MainActivity extends Activity {

    private DatabaseManager dbManager;
    /**
     * The same list object is handed to the adapter in onCreate and is only cleared and refilled
     * in place, never replaced.
     */
    private final ArrayList<Beam> mBeams = new ArrayList<Beam>();
    private BeamListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbManager = ((AbeamApp) getApplication()).getDB();
        mAdapter = new BeamListAdapter(this, mBeams, dbManager);

        ListView listView = new ListView(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The beam goes through ActivitiesBridge, not the Intent, so it has to be set
                // before startActivity.
                ActivitiesBridge.setCurBeam(mBeams.get(position));
                startActivity(new Intent(MainActivity.this, BeamEditActivity.class));
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up beams changed or deleted on the edit screen, which
        // finishes back to here.
        loadBeams();
    }

    private void loadBeams() {
        mBeams.clear();
        Cursor c = dbManager.getAllBeams();
        while (c.moveToNext()) {
            mBeams.add(new Beam(c, this));
        }
        c.close();
        // The list changed in place, so the adapter has to be told to redraw.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("New Beam");
        menu.add("Settings");
        menu.add("Templates");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Titles are CharSequences, so contentEquals compares their characters rather than object
        // identity.
        if ("Settings".contentEquals(item.getTitle())) {
            startActivity(new Intent(this, ApplicationSettings.class));
            return true;
        }
        if ("Templates".contentEquals(item.getTitle())) {
            startActivity(new Intent(this, TemplateListActivity.class));
            return true;
        }
        // Every other item, which in this menu can only be New Beam, falls through to here.
        SharedPreferences appSettings = dbManager.appSettings;
        String name = appSettings.getString(DefaultKeys.BEAM_PREFIX, "") + appSettings.getInt(DefaultKeys.NEXT_BEAM_NO, 1);
        long beamID = dbManager.addBeam(name, "");
        // the section interval that the plotting points ask for
        Cursor cursor = dbManager.getBeam((int) beamID);
        Beam beam = new Beam(cursor, this);
        cursor.close();
        // The new beam's length is divided by the plotting-point setting, which is 50 when it is
        // unset, and the result is saved so the sections use this interval.
        beam.interval = beam.beamLength() / appSettings.getInt(DefaultKeys.PLOTTING_POINTS, 50);
        dbManager.saveBeam(beam);
        loadBeams();
        return true;
    }
}
