/*
 * Shows the CalculationSheet view full screen for the beam held by ActivitiesBridge, handing it
 * that beam and the application's DatabaseManager. After the sheet reports it has been drawn, its
 * layout is resized to the extent it reached.
 */
package com.evbedor.abeamlite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.view.CalculationSheet;

public class BeamCalculationSheet extends Activity {
	private Beam curBeam;
	private DatabaseManager dbManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beam_calculation_sheet);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dbManager = ((AbeamApp) getApplication()).getDB();
		
		// The beam comes from ActivitiesBridge rather than from the Intent or saved state.
		curBeam = ActivitiesBridge.getCurBeam();
		final CalculationSheet calculationSheet = (CalculationSheet) findViewById(R.id.calculationSheet);
		calculationSheet.setCurBeam(curBeam);
		calculationSheet.dbManager = dbManager;
		// the sheet grows to what it draws
		calculationSheet.setCalculationSheetDrawn(new CalculationSheet.OnCalculationSheetDrawn() {
			@Override
			public void onEvent() {
				// xMax and y0 are read after drawing, so the new size reflects the finished sheet,
				// with the float values truncated to int pixels.
				calculationSheet.setLayoutParams(new LinearLayout.LayoutParams(
						(int) calculationSheet.xMax, (int) calculationSheet.y0));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.beam_calculation_sheet, menu);
		return true;
	}

}
