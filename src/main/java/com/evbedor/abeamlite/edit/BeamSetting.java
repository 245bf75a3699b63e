/*
 * Lets the user edit one beam's name, description, and the unit and decimal precision for each of
 * ten quantities, and then save those settings. Each list row opens a dialog that writes its
 * result straight into the shared beam object, and a clone taken at startup keeps the original
 * values. Cancel copies the clone's public fields back into the beam. OK saves in a background
 * thread, recomputes every scale factor, and, when the toggle is checked, rescales the stored
 * supports, loads and spans from the old factors to the new ones and stores the chosen units and
 * decimals as preferences.
 */
package com.evbedor.abeamlite.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evbedor.abeamlite.AbeamApp;
import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.BeamFunction;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.adapter.BeamSettingAdapter;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;

/**
 * Itself the click listener for the settings list, so onItemClick receives each row tap.
 */
public class BeamSetting extends Activity implements OnItemClickListener {

	/**
	 * The ad view shows a local banner image as a placeholder until a real ad loads and replaces
	 * it.
	 */
	private AdView mAdView;
	private ImageView mImageView;
	/**
	 * Counts failed ad loads so that retries stop after three extra requests.
	 */
	private Integer adCount = 0;

	private BeamSettingAdapter settingAdapter;
	/**
	 * The same object that ActivitiesBridge hands out, so dialog edits change it directly even
	 * before OK is pressed.
	 */
	private Beam curBeam;
	// we keep a copy of old beam object to refer to the old k values for
	// converting the old data to the new units when the user changes units
	private Beam oldBeam;
	/**
	 * The database owned by the application object, used for every read and write below.
	 */
	private DatabaseManager dbManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_beam_setting);

		// The ads SDK must be initialised before the first request is built below.
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		mAdView = (AdView) findViewById(R.id.adView);
		// Placeholder added inside the ad view; onAdLoaded removes it once a real ad is ready.
		mImageView = new ImageView(this);
		mImageView.setImageResource(R.drawable.banner320x50);
		mImageView.setScaleType(ScaleType.FIT_CENTER);
		mAdView.addView(mImageView);

        AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.removeView(mImageView);
			}

			@Override
			public void onAdFailedToLoad(int error) {
				// Each failure starts one new request while adCount is 0, 1 or 2, so there are at
				// most four load attempts in total.
				if (adCount < 3) {
					adCount++;
					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);
				}
			}
		});

		dbManager = ((AbeamApp) getApplication()).getDB();
		// Taken before the clone below so that oldBeam records the beam exactly as it was when the
		// screen opened.
		curBeam = ActivitiesBridge.getCurBeam();
		// Passing the current beam to our custom setting adapter class
		settingAdapter = new BeamSettingAdapter(this, curBeam);

		// create a copy of old beam
		try {
			// If cloning throws, oldBeam stays null, and both the conversion on OK and the restore
			// on Cancel read from it.
			oldBeam = (Beam) curBeam.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		ListView listView = (ListView) findViewById(R.id.beamSettingLV);
		// adding components to the adapter
		settingAdapter.addSeperaterItem("Beam");
		// The order of these items sets the adapter positions that onItemClick switches on: 0 and
		// 4 are separators, 1 to 3 are the beam fields, and 5 to 14 are the unit rows.
		settingAdapter.addItem("Beam No");
		settingAdapter.addItem("Beam Description");
		settingAdapter.addItem("Created Date");

		settingAdapter.addSeperaterItem("Units & Precisions");
		settingAdapter.addItem("Beam Length");
		settingAdapter.addItem("Point Load");
		settingAdapter.addItem("Distributed Load");
		settingAdapter.addItem("Moment Load");
		settingAdapter.addItem("Reaction");
		settingAdapter.addItem("Shear");
		settingAdapter.addItem("Bending Moment");
		settingAdapter.addItem("Deflection");
		settingAdapter.addItem("Modulas of Elsticity, E");
		settingAdapter.addItem("Moment of Inertia, I");
		// adding settingAdapter to the list view
		listView.setAdapter(settingAdapter);
		// Only the label text changes here; the toggle's checked state is read again when OK runs.
		listView.setOnItemClickListener(this);
		// the content of the TextView (txtPersistData) will be changed
		// depending on the state of the ToggleButton (toggleData)
		final TextView txtData = (TextView) findViewById(R.id.txtPersistData);
		final ToggleButton tgBtn = (ToggleButton) findViewById(R.id.toggleData);
		tgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tgBtn.isChecked()) {
					txtData.setText("Only the units of the data are changed "
							+ "but the value of the data will remain unchanged.");
				} else {
					txtData.setText("The units of the data will be changed "
							+ "and also the value of the data will be converted to the new units accordingly.");
				}

			}
		});

		Button okBtn = (Button) findViewById(R.id.btnBeamSettingOk);

		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An indeterminate dialog that stays up until the background work below calls
				// dismiss.
				final ProgressDialog dialog = ProgressDialog.show(
						BeamSetting.this, "Beam Setting",
						"Saving. Please wait...", true);
				// do the database work in a background thread
				Runnable runnable = new Runnable() {

					@Override
					public void run() {

						// Saves the units and decimals chosen in the dialogs before the scale
						// factors are refreshed.
						dbManager.updateUnitsandDecimals(curBeam);

						// get a new k value for each of the units
						BeamFunction bf = new BeamFunction();
						// Every factor is recomputed from its unit string, which also covers any
						// factor a dialog case did not set.
						curBeam.kX = bf.getK(curBeam.unitX);
						curBeam.kPoint = bf.getK(curBeam.unitPoint);
						curBeam.kDistributed = bf.getK(curBeam.unitDistributed);
						curBeam.kMoment = bf.getK(curBeam.unitMoment);
						curBeam.kDeflection = bf.getK(curBeam.unitDeflection);
						curBeam.kR = bf.getK(curBeam.unitR);
						curBeam.kShear = bf.getK(curBeam.unitShear);
						curBeam.kBM = bf.getK(curBeam.unitBM);
						curBeam.kE = bf.getK(curBeam.unitE);
						curBeam.kI = bf.getK(curBeam.unitI);

						// save the name and description of the beam
						dbManager.updateBeam(curBeam.beamID, "beam_name",
								curBeam.beamName);
						dbManager.updateBeam(curBeam.beamID,
								"beam_description",
								curBeam.beamDescription);

						// Only when the toggle is checked are the stored values rewritten;
						// otherwise they keep their numbers under the new units.
						if (tgBtn.isChecked()) {
							// convert the stored data from the old units to
							// the new units
							// convert all the supports position data from old
							// unit to the new unit here
							Cursor supportCursor = dbManager
									.getSupports(curBeam.beamID);

							while (supportCursor.moveToNext()) {
								int getID = supportCursor.getInt(supportCursor
										.getColumnIndex("_id"));
								// Dividing by the factor from when the screen opened and
								// multiplying by the new one rescales the value; with a stored
								// 2.0, an old kX of 1 and a new kX of 1000, the saved value
								// becomes 2000.
								float getXValue = supportCursor
										.getFloat(supportCursor
												.getColumnIndex("support_x"))
										/ oldBeam.kX;
								dbManager.updateSupport(curBeam.beamID, getID,
										"support_x", getXValue * curBeam.kX);
							}

							supportCursor.close();

							// convert all the loads data from old unit to
							// the new unit here
							Cursor loadCursor = dbManager
									.getLoads(curBeam.beamID);
							// Declared outside the loop and set by each matched load type to the
							// new factor for that type.
							float getKNew = 1;

							while (loadCursor.moveToNext()) {
								int getType = loadCursor.getInt(loadCursor
										.getColumnIndex("load_type"));
								float getLeftValue = loadCursor
										.getFloat(loadCursor
												.getColumnIndex("load_left"))
										/ oldBeam.kX;
								float getRightValue = loadCursor
										.getFloat(loadCursor
												.getColumnIndex("load_right"))
										/ oldBeam.kX;
								float getValue = loadCursor.getFloat(loadCursor
										.getColumnIndex("load_value"));

								// only convert the data of the respective load
								// type
								switch (getType) {
								// Point loads use the point factors, the three distributed shapes
								// share the distributed factors, and moments use the moment
								// factors.
								case KTable.LOAD_POINT:
									getValue = getValue / oldBeam.kPoint;
									getKNew = curBeam.kPoint;
									break;
								case KTable.LOAD_UNIFORM:
									getValue = getValue / oldBeam.kDistributed;
									getKNew = curBeam.kDistributed;
									break;
								case KTable.LOAD_TRIANGLE_R:
									getValue = getValue / oldBeam.kDistributed;
									getKNew = curBeam.kDistributed;
									break;
								case KTable.LOAD_TRIANGLE_L:
									getValue = getValue / oldBeam.kDistributed;
									getKNew = curBeam.kDistributed;
									break;
								case KTable.LOAD_MOMENT:
									getValue = getValue / oldBeam.kMoment;
									getKNew = curBeam.kMoment;
									break;
								}

								// get the ID of the current load
								int getID = loadCursor.getInt(loadCursor
										.getColumnIndex("_id"));

								// The value uses its type's factor, while both end positions
								// always use the length factor kX.
								dbManager.updateLoad(curBeam.beamID, getID,
										"load_value", getValue * getKNew);
								dbManager.updateLoad(curBeam.beamID, getID,
										"load_left", getLeftValue
												* curBeam.kX);
								dbManager.updateLoad(curBeam.beamID, getID,
										"load_right",
										getRightValue * curBeam.kX);
							}

							loadCursor.close();

							// convert all the span data E and I from old unit
							// value to
							// the new unit value
							Cursor spanCursor = dbManager
									.getSpans(curBeam.beamID);

							while (spanCursor.moveToNext()) {
								int spanID = spanCursor.getInt(spanCursor
										.getColumnIndex("_id"));
								float getE = spanCursor.getFloat(spanCursor
										.getColumnIndex("span_e"))
										/ oldBeam.kE;
								float getI = spanCursor.getFloat(spanCursor
										.getColumnIndex("span_i"))
										/ oldBeam.kI;
								dbManager.updateSpan(curBeam.beamID, spanID,
										"span_e", getE * curBeam.kE);
								dbManager.updateSpan(curBeam.beamID, spanID,
										"span_i", getI * curBeam.kI);
							}

							spanCursor.close();

							// Only after a conversion are the current units and decimals stored as
							// the defaults.
							resetDefaults();

						}
						// Runs after the database work whether or not any conversion happened, and
						// then the activity closes.
						dialog.dismiss();
						finish();
					}
				};
				// A plain thread keeps the database updates off the calling thread while the
				// progress dialog is shown.
				new Thread(runnable).start();

			}
		});

		Button cancelBtn = (Button) findViewById(R.id.btnBeamSettingCancel);

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the beam is shared with the edit screen: put back what
				// the dialogs changed
				for (Field field : Beam.class.getFields()) {
					try {
						// Reflection copies every public Beam field from the startup clone,
						// undoing all dialog edits to the shared object before the screen closes.
						field.set(curBeam, field.get(oldBeam));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				finish();

			}
		});

	}

	/**
	 * Opens the edit dialog for a tapped row. Rows with view type 1 and position 3 are ignored,
	 * positions 1 and 2 get a text field, and positions 5 to 14 get the unit and decimal spinners.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// don't do anything if a list seperater item or the Created Date
		// item is clicked
		if (parent.getAdapter().getItemViewType(position) != 1
				&& position != 3) {

			// following is the index of the list item in the Adapter
			// 5 - Beam Length
			// 6 - Point Load
			// 7 - Distributed Load
			// 8 - Moment Load
			// 9 - Reaction
			// 10 - Shear
			// 11 - Bending Moment
			// 12 - Deflection
			// 13 - E
			// 14 - I
			final EditText tempET = new EditText(this);
			// The title comes from the adapter item, so it matches the label added in onCreate.
			String title = (String) ((parent.getAdapter())
					.getItem(position));

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.unit_setting, null);

			final Spinner unitSpinner = (Spinner) layout
					.findViewById(R.id.spinnerUnit);
			Spinner decSpinner = (Spinner) layout
					.findViewById(R.id.spinnerDecimal);

			String[] units = null;
			String unit = null;
			// Fallback precision used only if the switch below matches no row.
			int decimal = 2;

			Builder tempBuilder = new AlertDialog.Builder(this);

			// items range from 5 to 14 require units and decimals so
			// they share the same units and decimals setting dialog box
			if (position >= 5 && position <= 14) {
				// The inflated layout replaces the text field, so tempET is never shown for unit
				// rows.
				tempBuilder.setTitle("Unit: " + title);
				tempBuilder.setView(layout);

				switch (position) {
				case 5:
					units = getResources().getStringArray(R.array.UnitsX);
					unit = curBeam.unitX;
					decimal = curBeam.decX;
					break;
				case 6:
					units = getResources().getStringArray(R.array.UnitsForce);
					unit = curBeam.unitPoint;
					decimal = curBeam.decPoint;
					break;
				case 7:
					units = getResources().getStringArray(
							R.array.UnitsDistributed);
					unit = curBeam.unitDistributed;
					decimal = curBeam.decDistributed;
					break;
				case 8:
					units = getResources().getStringArray(R.array.UnitsMoment);
					unit = curBeam.unitMoment;
					decimal = curBeam.decMoment;
					break;
				case 9:
					units = getResources().getStringArray(R.array.UnitsForce);
					unit = curBeam.unitR;
					decimal = curBeam.decR;
					break;
				case 10:
					units = getResources().getStringArray(R.array.UnitsForce);
					unit = curBeam.unitShear;
					decimal = curBeam.decShear;
					break;
				case 11:
					units = getResources().getStringArray(R.array.UnitsMoment);
					unit = curBeam.unitBM;
					decimal = curBeam.decBM;
					break;
				case 12:
					units = getResources().getStringArray(
							R.array.UnitsDeflection);
					unit = curBeam.unitDeflection;
					decimal = curBeam.decDeflection;
					break;
				case 13:
					units = getResources().getStringArray(R.array.UnitsStress);
					unit = curBeam.unitE;
					decimal = curBeam.decE;
					break;
				case 14:
					units = getResources().getStringArray(R.array.UnitsI);
					unit = curBeam.unitI;
					decimal = curBeam.decI;
					break;
				// Unreachable within the 5 to 14 range checked above, and it leaves unit as null.
				default:
					units = getResources().getStringArray(R.array.UnitsX);
					decimal = 2;
				}

				// add the items to the Dropdown Spinner
				// using the array of items defined in the arrays.xml
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, units);
				spinnerArrayAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				unitSpinner.setAdapter(spinnerArrayAdapter);

				// finding the index of the current unit used for the data in
				// order
				// to show that unit to the user when the spinner dropdownmenu
				// show
				// up
				for (int i = 0; i < units.length; i++) {
					// Preselects the beam's current unit; if no entry matches, the spinner keeps
					// its default selection.
					if (units[i].equals(unit)) {
						unitSpinner.setSelection(i);
						break;
					}
				}

				String[] decArray = getResources().getStringArray(
						R.array.Decimals);

				ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, decArray);
				spinnerArrayAdapter1
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				decSpinner.setAdapter(spinnerArrayAdapter1);

				// The stored decimal count is used directly as an index into the Decimals array,
				// so a value of 3 selects the fourth entry.
				decSpinner.setSelection(decimal);

			} else {
				tempBuilder.setTitle("Enter " + title);
				tempBuilder.setView(tempET);
			}

			// The hint shows the current text, and the field itself starts empty.
			if (position == 1) {
				tempET.setHint(curBeam.beamName);
				tempET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			}

			else if (position == 2) {
				tempET.setHint(curBeam.beamDescription);
				tempET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			}

			tempBuilder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							BeamFunction bf = new BeamFunction();
							// Both values are read no matter which row is open, but each case
							// below uses only the one that fits its row.
							String newStr = tempET.getText().toString();
							String newUnit = (String) unitSpinner
									.getSelectedItem();

							// The position of the selected entry is the stored decimal count,
							// which mirrors the setSelection call that preselects it.
							int decimal = decSpinner
									.getSelectedItemPosition();

							// store the new values in the current beam
							switch (position) {
							case 1:
								curBeam.beamName = newStr;
								break;
							case 2:
								curBeam.beamDescription = newStr;
								break;
							case 5:
								curBeam.unitX = newUnit;
								curBeam.decX = decimal;
								curBeam.kX = bf.getK(newUnit);
								break;
							case 6:
								curBeam.unitPoint = newUnit;
								curBeam.decPoint = decimal;
								curBeam.kPoint = bf.getK(newUnit);
								break;
							case 7:
								curBeam.unitDistributed = newUnit;
								curBeam.decDistributed = decimal;
								curBeam.kDistributed = bf.getK(newUnit);
								break;
							case 8:
								curBeam.unitMoment = newUnit;
								curBeam.decMoment = decimal;
								curBeam.kMoment = bf.getK(newUnit);
								break;
							case 9:
								curBeam.unitR = newUnit;
								curBeam.decR = decimal;
								curBeam.kR = bf.getK(newUnit);
								break;
							case 10:
								curBeam.unitShear = newUnit;
								curBeam.decShear = decimal;
								break;
							case 11:
								curBeam.unitBM = newUnit;
								curBeam.decBM = decimal;
								curBeam.kBM = bf.getK(newUnit);
								break;
							case 12:
								// The spinner label "1/EI" is saved as "/EI" before it is stored
								// and passed to getK.
								if (newUnit.equals("1/EI")) {
									newUnit = "/EI";
								}
								curBeam.unitDeflection = newUnit;
								curBeam.decDeflection = decimal;
								curBeam.kDeflection = bf.getK(newUnit);
								break;
							case 13:
								curBeam.unitE = newUnit;
								curBeam.decE = decimal;
								curBeam.kE = bf.getK(newUnit);
								break;
							case 14:
								curBeam.unitI = newUnit;
								curBeam.decI = decimal;
								curBeam.kI = bf.getK(newUnit);
								break;
							}
							// Redrawing the list lets the adapter, which holds the same beam, show
							// the new values at once.
							dialog.dismiss();
							ListView listView = (ListView) findViewById(R.id.beamSettingLV);
							listView.invalidateViews();
						}
					});

			tempBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// user want to change nothing.
							// simply dismiss the dialog
							dialog.dismiss();
						}
					});

			// Create the alert dialog

			AlertDialog tempDialog = tempBuilder.create();

			// show the soft input pad for the edit text when the dialog
			// is shown
			tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// Asks for the keyboard as the dialog appears, so the text field can be typed
					// in without an extra tap.
					InputMethodManager imm = (InputMethodManager) BeamSetting.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(tempET, InputMethodManager.SHOW_IMPLICIT);

				}
			});

			tempDialog.show();
		}
	}

	/**
	 * Writes all ten current units and decimal counts to the private preferences file "AbeamLite",
	 * under a key for each quantity.
	 */
	private void resetDefaults() {
		// Store values
		SharedPreferences settings = getSharedPreferences("AbeamLite",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Each unit is stored under a name that ends in "Unit", and each precision below under a
		// name that ends in "Dec".
		editor.putString("BendingMomentUnit", curBeam.unitBM);
		editor.putString("DeflectionUnit", curBeam.unitDeflection);
		editor.putString("DistributedLoadUnit", curBeam.unitDistributed);
		editor.putString("EUnit", curBeam.unitE);
		editor.putString("IUnit", curBeam.unitI);
		editor.putString("MomentLoadUnit", curBeam.unitMoment);
		editor.putString("PointLoadUnit", curBeam.unitPoint);
		editor.putString("ReactionUnit", curBeam.unitR);
		editor.putString("ShearUnit", curBeam.unitShear);
		editor.putString("XUnit", curBeam.unitX);

		editor.putInt("BendingMomentDec", curBeam.decBM);
		editor.putInt("DeflectionDec", curBeam.decDeflection);
		editor.putInt("DistributedLoadDec", curBeam.decDistributed);
		editor.putInt("EDec", curBeam.decE);
		editor.putInt("IDec", curBeam.decI);
		editor.putInt("MomentLoadDec", curBeam.decMoment);
		editor.putInt("PointLoadDec", curBeam.decPoint);
		editor.putInt("ReactionDec", curBeam.decR);
		editor.putInt("ShearDec", curBeam.decShear);
		editor.putInt("XDec", curBeam.decX);
		// Commit the edits!
		editor.commit();
	}

}
