/*
 * Shows the stored templates in a ListView and reloads them from DatabaseManager in onResume, so
 * changes made on the edit screen appear on return. A tap hands the chosen template to
 * TemplateEditActivity through ActivitiesBridge rather than the Intent. The single menu item asks
 * for a name, calls copyTemplate with it, then reloads.
 */
package com.evbedor.abeamlite.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.adapter.TemplateAdapter;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.Template;

import java.util.ArrayList;

/**
 * Lists the unit templates; a tap opens one for editing, "New Template" adds a copy of the default one.
 */
public class TemplateListActivity extends Activity implements AdapterView.OnItemClickListener {

    private DatabaseManager dbManager;
    /**
     * onItemClick looks up the tapped template by position in this list, so it must hold the same
     * entries, in the same order, as the adapter shows; loadTemplates refills it in place.
     */
    private final ArrayList<Template> mTemplates = new ArrayList<Template>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Templates");
        dbManager = DatabaseManager.getInstance(this);
        mListView = new ListView(this);
        mListView.setOnItemClickListener(this);
        setContentView(mListView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this one call covers both the first fill and
        // the refresh after editing.
        loadTemplates();
    }

    private void loadTemplates() {
        mTemplates.clear();
        mTemplates.addAll(dbManager.getTemplates());
        // a new adapter, so that the "(Default)" mark follows the default template
        mListView.setAdapter(new TemplateAdapter(this, mTemplates));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The template is stored in ActivitiesBridge before startActivity, so the edit screen can
        // read it from there once it starts.
        ActivitiesBridge.setCurTemplate(mTemplates.get(position));
        startActivity(new Intent(this, TemplateEditActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("New Template");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item lands here, since onCreateOptionsMenu adds only one.
        final EditText textEdit = new EditText(this);
        textEdit.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Template Name");
        builder.setView(textEdit);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                String name = textEdit.getText().toString();
                // An empty name only closes the dialog; a name of spaces passes this check.
                if (name.length() > 0) {
                    dbManager.copyTemplate(name);
                    loadTemplates();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
        return true;
    }
}
