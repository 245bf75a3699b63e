package com.evbedor.abeamlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnShowListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evbedor.abeamlite.adapter.AppSettingAdapter;

/**
 * Lets the user edit beam defaults, units and decimal places. Each list row's position indexes
 * both AppSettingKeys and AppSettingDecimals, so those arrays must line up with the rows,
 * separators included.
 */
public class ApplicationSettings extends Activity
									implements OnItemClickListener
{
	private AppSettingAdapter settingAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.activity_application_settings);
		
		//get shared preferences
		SharedPreferences appSettings = getSharedPreferences("AbeamLite", MODE_PRIVATE);
		//for decimals
		String decimalArrays[] = getResources().getStringArray(R.array.AppSettingDecimals);
		
		
		//prepare the setting list
		settingAdapter = new AppSettingAdapter(this, appSettings,
				getResources().getStringArray(R.array.AppSettingKeys), decimalArrays);
		
		ListView settingLV = (ListView)findViewById(R.id.appSettingLV);
		
		//add header and rows
		settingAdapter.addSeperaterItem("Beam");
		// Rows 0 and 4 are separators, so Beam Prefix is 1, Next New Beam No. is 2 and Plotting
		// Points is 3. The click handler hard-codes these positions.
		settingAdapter.addItem("Beam Prefix");
		settingAdapter.addItem("Next New Beam No.");
		settingAdapter.addItem("Plotting Points");
		
		settingAdapter.addSeperaterItem("Units & Precisions");
		// Rows 5 to 14 are the unit rows that the click handler's switch maps to unit arrays.
		// Reordering or inserting rows here shifts that mapping.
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
		
		
		settingLV.setAdapter(settingAdapter);
		// Rows are redrawn with invalidateViews after a save, so values shown come from
		// preferences at draw time.
		settingLV.setOnItemClickListener(this);
	}//end onCreate()

	
	
	/*
	 * ListView
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
	{
		//do nothing for seperator
		if(adapterView.getAdapter().getItemViewType(position) == 1)
			return;
		
		//SharedPreferences
		final SharedPreferences appSettings = getSharedPreferences("AbeamLite", MODE_PRIVATE);
		//get the view
		final EditText textEdit = new EditText(this);
		textEdit.setSingleLine();
		//get string arrays
		String keyArrays[] = getResources().getStringArray(R.array.AppSettingKeys);
		// Only read for unit rows (5 to 14), but fetched up front so the Ok listener can capture
		// it.
		String decimalArrays[] = getResources().getStringArray(R.array.AppSettingDecimals);
		
		//get the title
		String theTitle = (String)adapterView.getAdapter().getItem(position);
		
		//for units
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated for every click but attached only for unit rows. The null parent is fine
		// because AlertDialog hosts it.
		View unitV = inflater.inflate(R.layout.unit_setting, null);
		Spinner spUnit = (Spinner)unitV.findViewById(R.id.spinnerUnit);
		Spinner spDecimals = (Spinner)unitV.findViewById(R.id.spinnerDecimal);
		
		//build alert dialog
		final Builder builder = new Builder(this);
		
		//If does not need to edit units
		if(position < 5 || position > 14)
		{
			builder.setTitle("Enter " + theTitle);
			builder.setView(textEdit);
		}//end if
		
		//else edit units
		else if(position >= 5 && position <= 14)
		{
			builder.setTitle("Unit: " + theTitle);
			builder.setView(unitV);

			String units[];
			
			//determine units array
			switch(position)
			{
				case 5 : units = getResources().getStringArray(R.array.UnitsX);break;
				case 6 : units = getResources().getStringArray(R.array.UnitsForce);break;
				case 7 : units = getResources().getStringArray(R.array.UnitsDistributed);break;
				case 8 : units = getResources().getStringArray(R.array.UnitsMoment);break;
				case 9 : units = getResources().getStringArray(R.array.UnitsForce);break;
				case 10 : units = getResources().getStringArray(R.array.UnitsForce);break;
				case 11 : units = getResources().getStringArray(R.array.UnitsMoment);break;
				case 12 : units = getResources().getStringArray(R.array.UnitsDeflection);break;
				case 13 : units = getResources().getStringArray(R.array.UnitsStress);break;
				case 14 : units = getResources().getStringArray(R.array.UnitsI);break;
				
				// Unreachable because the enclosing branch limits position to 5 to 14.
				default : units = getResources().getStringArray(R.array.UnitsX);
			}
			
			//set adapter and selection
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>
													(this, android.R.layout.simple_spinner_item, units);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spUnit.setAdapter(spinnerAdapter);

			//get which is current item
			String sUnit = appSettings.getString(keyArrays[position], "");
			//select
			for(int i = 0 ; i < units.length ; i++)
				if(units[i].equals(sUnit))
				{
					// If the stored unit is not in the array, the spinner keeps item 0, and
					// pressing Ok saves that first unit.
					spUnit.setSelection(i);
					break;
				}//end if
			
			//decimal
			String decimals[] = getResources().getStringArray(R.array.Decimals);
			
			spinnerAdapter = new ArrayAdapter<String>
								(this, android.R.layout.simple_spinner_item, decimals);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spDecimals.setAdapter(spinnerAdapter);
			
			// The stored value is a spinner index into Decimals, defaulting to 0. It must stay
			// within that array's length.
			int iDecimal = appSettings.getInt(decimalArrays[position], 0);
			spDecimals.setSelection(iDecimal);
			
		}//end if
		
		//if not editing a number
		if(position != 2 && position != 3)
			//set the current value as hint
			textEdit.setHint(appSettings.getString(keyArrays[position], ""));
		
		//if editing Plotting Points
		else if(position == 3)
		{
			//set the current value as hint
			textEdit.setHint(String.valueOf(appSettings.getInt("PlottingPoints", 50)));
			
			//decimal number flag
			textEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}//end if 
		
		//if editing Next New Beam No.
		else if(position == 2)
		{
			//set the next beam no.
			textEdit.setHint(String.valueOf(appSettings.getInt("NextBeamNo", 0)));
		
			//decimal number flag
			textEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}//end if 
		
		//create listener
		builder.setPositiveButton("Ok", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,	int which)
			{
				//get the editor
				SharedPreferences.Editor editor = appSettings.edit();
				
				//get the new entered text
				String curText = textEdit.getText().toString();
				
				//if not editing a number
				if(position != 2 && position != 3)
				{
					//if editing text
					if(position < 5 || position > 14)
					{
						//save if not null string
						if(curText.length() > 0)
							//put in preferences
							editor.putString(keyArrays[position], curText);
					}//end if
					
					//if editing units
					else if(position >= 5 && position <= 14)
					{
						//save the selected unit
						editor.putString(keyArrays[position], (String)spUnit.getSelectedItem());
						//decimal
						editor.putInt(decimalArrays[position], spDecimals.getSelectedItemPosition());
					}//end if
				}//end if
				
				//if try to change next beam no.
				else if(position == 2)
				{
					//if the text is edited
					if(curText.length() > 0)
					{
						//put in preferences, ignore invalid numbers
						try {
							// The hint above reads "NextBeamNo", so keyArrays[2] must hold the
							// same name or the hint shows a stale value. A non-number or
							// out-of-range entry throws and is silently dropped, keeping the old
							// value.
							editor.putInt(keyArrays[position], Integer.parseInt(curText));
						} catch(NumberFormatException e) {
						}
					}
				}//end if
				
				//if editing Plotting Points
				else if(position == 3)
				{
					//if the text is edited
					if(curText.length() > 0)
					{
						//put in preferences, ignore invalid numbers
						try {
							// The decimal flag lets the user type "12.5", but parseInt rejects it
							// and nothing is saved. The hint reads "PlottingPoints" with a default
							// of 50, so keyArrays[3] must match that name.
							editor.putInt(keyArrays[position], Integer.parseInt(curText));
						} catch(NumberFormatException e) {
						}
					}
				}//end if
				
				//save changes
				editor.commit();
				//close the dialog
				dialog.dismiss();
				
				//update ListView
				((ListView)findViewById(R.id.appSettingLV)).invalidateViews();
			}//end onClick()
		});
		builder.setNegativeButton("Cancel", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				//close the dialog
				dialog.dismiss();
			}//end onClick()
		});
		
		final AlertDialog dialog = builder.create();
		//raise keyboard
		OnShowListener dialogShowListener = new OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Runs after the dialog is shown, so the EditText can receive focus. SHOW_IMPLICIT
				// leaves the decision to the input method.
				imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
			}//end onShow()
		};
		dialog.setOnShowListener(dialogShowListener);
		//show the dialog
		dialog.show();
	}//end onItemClick()
}//end class
