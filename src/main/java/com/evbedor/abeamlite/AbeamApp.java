package com.evbedor.abeamlite;

import android.app.Application;

import com.evbedor.abeamlite.data.DatabaseManager;

import java.util.ArrayList;

public class AbeamApp extends Application
{
    private DatabaseManager db;

    private ArrayList<BeamData> data;

    public DatabaseManager getDB() {
        return db;
    }

    public void setDB(DatabaseManager db) {
        this.db = db;
    }

    public ArrayList<BeamData> getData() {
        return data;
    }

    public void setData(ArrayList<BeamData> data) {
        this.data = data;
    }
}
