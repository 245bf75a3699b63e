/*
 * Lets the user edit one beam-calculation template: its name, whether it is the default, and a
 * display unit and number of decimals for each of ten quantities. onCreate takes the template from
 * ActivitiesBridge, wires the views and calls refreshView, which redraws every widget from
 * curTemp. A rename happens when Enter is pressed in the name field. Tapping a unit button opens a
 * dialog built by setUnit, whose Ok handler writes the choice into curTemp. Each change is saved
 * through db.updateTemplate and followed by refreshView, so the screen is always drawn from
 * curTemp rather than from the widgets' own state.
 */
package com.evbedor.abeamlite.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.calculate.BF;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.Template;

public class TemplateEditActivity extends Activity {
    /**
     * db comes from the singleton in a field initializer, so the rename handler, refreshView and
     * the dialog handlers all share one instance.
     */
    final DatabaseManager db = DatabaseManager.getInstance(this);
    /**
     * There are ten buttons, one per quantity. Each shows a zero formatted with that quantity's
     * decimals and unit, and setUnit tells them apart by their tag, not by which field holds them.
     */
    private Button btnUnitX;
    private Button btnUnitR;
    private Button btnUnitShear;
    private Button btnUnitBM;
    private Button btnUnitDef;
    private Button btnUnitPL;
    private Button btnUnitDL;
    private Button btnUnitML;
    private Button btnUnitE;
    private Button btnUnitI;
    private EditText txtTempName;
    /**
     * tgDef is checked when curTemp is the template the database reports as default.
     */
    ToggleButton tgDef;
    /**
     * curTemp is the template being edited; every handler changes its fields and then saves it.
     */
    private Template curTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The title is built from curTemp right away, so ActivitiesBridge must hold a template
        // before this activity starts.
        curTemp = ActivitiesBridge.getCurTemplate();
        setTitle("Template: " + curTemp.templateName);
        setContentView(R.layout.activity_template_edit);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        txtTempName = (EditText) findViewById(R.id.txtTemplateName);
        txtTempName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter commits a rename. Other keys return false, so the
                // EditText handles them normally and the text can still be typed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    EditText txtSource = (EditText) v;
                    if (txtSource.getText().length() > 0 && !txtSource.equals(null)) {
                        String cName = txtSource.getText().toString();
                        try {
                            // the default template is kept by its name
                            if (curTemp.templateName.equals(BF.getDefaultTemplate(getApplicationContext())))
                                BF.setDefaultTemplate(cName, getApplicationContext());
                            // The name is set on curTemp only after the stored default has been
                            // moved, because the check above must compare against the old name.
                            curTemp.templateName = cName;
                            db.updateTemplate(curTemp);
                            return true;
                        } catch (Exception ex) {
                            // If the rename or the save throws, the field is redrawn from curTemp
                            // and returning false lets the Enter event go on to the view.
                            refreshView();
                            return false;
                        }
                    } else {
                        // With empty text no rename happens: refreshView puts the stored name
                        // back, and true consumes the Enter.
                        refreshView();
                        return true;
                    }
                } else return false;
            }
        });

        btnUnitX = (Button) findViewById(R.id.btnUnitX);
        btnUnitX.setOnClickListener(buttonClick);
        btnUnitR = (Button) findViewById(R.id.btnUnitR);
        btnUnitR.setOnClickListener(buttonClick);
        btnUnitShear = (Button) findViewById(R.id.btnUnitShear);
        btnUnitShear.setOnClickListener(buttonClick);
        btnUnitBM = (Button) findViewById(R.id.btnUnitBM);
        btnUnitBM.setOnClickListener(buttonClick);
        btnUnitDef = (Button) findViewById(R.id.btnUnitDef);
        btnUnitDef.setOnClickListener(buttonClick);
        btnUnitPL = (Button) findViewById(R.id.btnUnitPL);
        btnUnitPL.setOnClickListener(buttonClick);
        btnUnitDL = (Button) findViewById(R.id.btnUnitDL);
        btnUnitDL.setOnClickListener(buttonClick);
        btnUnitML = (Button) findViewById(R.id.btnUnitML);
        btnUnitML.setOnClickListener(buttonClick);
        btnUnitE = (Button) findViewById(R.id.btnUnitE);
        btnUnitE.setOnClickListener(buttonClick);
        btnUnitI = (Button) findViewById(R.id.btnUnitI);
        btnUnitI.setOnClickListener(buttonClick);

        tgDef = (ToggleButton) findViewById(R.id.tgTemplate);
        tgDef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BF.setDefaultTemplate(curTemp.templateName, getApplicationContext());
                // Clicking a ToggleButton flips it, so a second tap would uncheck it. Forcing it
                // back on means the button can only make this template the default, never clear
                // that.
                tgDef.setChecked(true);
            }
        });
        refreshView();
    }

    /**
     * Rebuilds every widget from curTemp. Each pattern puts the decimal count after "%." and the
     * unit after the number. For example, decX 2 and unitX "m" give "%.2f m", which formats 0f as
     * "0.00 m". String.format uses the default locale, so the decimal mark follows the device
     * setting.
     */
    private void refreshView() {
        String xunit = "%." + curTemp.decX + "f " + curTemp.unitX;
        String runit = "%." + curTemp.decR + "f " + curTemp.unitR;
        String sunit = "%." + curTemp.decShear + "f " + curTemp.unitShear;
        String mbunit = "%." + curTemp.decBM + "f " + curTemp.unitBM;
        String dunit = "%." + curTemp.decDeflection + "f " + curTemp.unitDeflection;
        String dpunit = "%." + curTemp.decPoint + "f " + curTemp.unitPoint;
        String dlunit = "%." + curTemp.decDistributed + "f " + curTemp.unitDistributed;
        String mlunit = "%." + curTemp.decMoment + "f " + curTemp.unitMoment;
        String eunit = "%." + curTemp.decE + "f " + curTemp.unitE;
        String iunit = "%." + curTemp.decI + "f " + curTemp.unitI;
        // Writing the name back also undoes any text typed in the field but not committed with
        // Enter.
        txtTempName.setText(curTemp.templateName);
        btnUnitX.setText(String.format(xunit, 0f));
        btnUnitR.setText(String.format(runit, 0f));
        btnUnitShear.setText(String.format(sunit, 0f));
        btnUnitBM.setText(String.format(mbunit, 0f));
        btnUnitDef.setText(String.format(dunit, 0f));
        btnUnitPL.setText(String.format(dpunit, 0f));
        btnUnitDL.setText(String.format(dlunit, 0f));
        btnUnitML.setText(String.format(mlunit, 0f));
        btnUnitE.setText(String.format(eunit, 0f));
        btnUnitI.setText(String.format(iunit, 0f));

        // The toggle state comes from the database's default template, matched by name with case
        // ignored.
        Template defTemp = db.getDefaultTemplate();
        tgDef.setChecked(curTemp.templateName.equalsIgnoreCase(defTemp.templateName));
    }

    /**
     * One listener serves all ten unit buttons; the clicked button is passed on to setUnit
     * unchanged.
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            setUnit(btn);
        }
    };

    /**
     * Opens a dialog with two spinners for the quantity chosen by the button's tag: one lists unit
     * names from a resource array and the other lists decimal counts. Cancel leaves curTemp
     * untouched. Ok copies both selections into the matching pair of fields, saves the template
     * and redraws the screen.
     */
    private void setUnit(final Button v) {
        final Spinner spUnit;
        Spinner spDecimal;
        final String curUnit;
        final String[] units;
        final int curDecimal;
        final String[] unitTitles = {
                "Distance", "Reaction", "Shear Force", "Bending Moment",
                "Deflection", "Point Load", "Distributed Load", "Moment Load",
                "Elastic Modulus, E", "Moment of Inertia, I"
        };
        String[] decs;
        // The button's tag holds the 1-based index of the unit being edited
        int id = Integer.parseInt(v.getTag().toString());
        // Picks the list of unit choices and the current unit and decimals for the tag. Several
        // quantities share a list: distance and deflection both use UnitsX, and reaction, shear
        // and point load all use UnitsForce.
        switch (id) {
            case 1:
                units = getResources().getStringArray(R.array.UnitsX);
                curUnit = curTemp.unitX;
                curDecimal = curTemp.decX;
                break;
            case 2:
                units = getResources().getStringArray(R.array.UnitsForce);
                curUnit = curTemp.unitR;
                curDecimal = curTemp.decR;
                break;
            case 3:
                units = getResources().getStringArray(R.array.UnitsForce);
                curUnit = curTemp.unitShear;
                curDecimal = curTemp.decShear;
                break;
            case 4:
                units = getResources().getStringArray(R.array.UnitsMoment);
                curUnit = curTemp.unitBM;
                curDecimal = curTemp.decBM;
                break;
            case 5:
                units = getResources().getStringArray(R.array.UnitsX);
                curUnit = curTemp.unitDeflection;
                curDecimal = curTemp.decDeflection;
                break;
            case 6:
                units = getResources().getStringArray(R.array.UnitsForce);
                curUnit = curTemp.unitPoint;
                curDecimal = curTemp.decPoint;
                break;
            case 7:
                units = getResources().getStringArray(R.array.UnitsDistributed);
                curUnit = curTemp.unitDistributed;
                curDecimal = curTemp.decDistributed;
                break;
            case 8:
                units = getResources().getStringArray(R.array.UnitsMoment);
                curUnit = curTemp.unitMoment;
                curDecimal = curTemp.decMoment;
                break;
            case 9:
                units = getResources().getStringArray(R.array.UnitsStress);
                curUnit = curTemp.unitE;
                curDecimal = curTemp.decE;
                break;
            case 10:
                units = getResources().getStringArray(R.array.UnitsI);
                curUnit = curTemp.unitI;
                curDecimal = curTemp.decI;
                break;
            default:
                decs = null;
                units = decs;
                curUnit = "";
                curDecimal = 0;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View unitView = inflater.inflate(R.layout.unit_setting, null);
        spUnit = (Spinner) unitView.findViewById(R.id.spinnerUnit);
        spDecimal = (Spinner) unitView.findViewById(R.id.spinnerDecimal);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Tags 1 to 10 map onto unitTitles indices 0 to 9, so tag 4 gives the title "Unit: Bending
        // Moment".
        builder.setTitle("Unit: " + unitTitles[id - 1]);
        builder.setView(unitView);

        ArrayAdapter<String> adapAU = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, units);
        adapAU.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUnit.setAdapter(adapAU);

        // The current unit is preselected by exact, case-sensitive string match. If it is not in
        // the list, no selection is made here and the spinner keeps its first item.
        for (int k = 0; k < units.length; k++) {
            if (units[k].equals(curUnit)) {
                spUnit.setSelection(k);
                break;
            }
        }

        decs = getResources().getStringArray(R.array.Decimals);
        ArrayAdapter<String> adapDC = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, decs);
        adapDC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDecimal.setAdapter(adapDC);
        // The position in the Decimals array is taken as the decimal count itself. A stored decX
        // of 3 selects the fourth entry, and choosing the first entry later stores 0.
        spDecimal.setSelection(curDecimal);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                // The selections are read when Ok is tapped, not when the dialog opened. The
                // captured id picks which pair of fields receives them, mirroring the switch
                // above.
                String chunit = (String) spUnit.getSelectedItem();
                int chdec = spDecimal.getSelectedItemPosition();
                switch (id) {
                    case 1:
                        curTemp.unitX = chunit;
                        curTemp.decX = chdec;
                        break;
                    case 2:
                        curTemp.unitR = chunit;
                        curTemp.decR = chdec;
                        break;
                    case 3:
                        curTemp.unitShear = chunit;
                        curTemp.decShear = chdec;
                        break;
                    case 4:
                        curTemp.unitBM = chunit;
                        curTemp.decBM = chdec;
                        break;
                    case 5:
                        curTemp.unitDeflection = chunit;
                        curTemp.decDeflection = chdec;
                        break;
                    case 6:
                        curTemp.unitPoint = chunit;
                        curTemp.decPoint = chdec;
                        break;
                    case 7:
                        curTemp.unitDistributed = chunit;
                        curTemp.decDistributed = chdec;
                        break;
                    case 8:
                        curTemp.unitMoment = chunit;
                        curTemp.decMoment = chdec;
                        break;
                    case 9:
                        curTemp.unitE = chunit;
                        curTemp.decE = chdec;
                        break;
                    case 10:
                        curTemp.unitI = chunit;
                        curTemp.decI = chdec;
                        break;
                    default:
                        break;
                }
                // Saving comes before the redraw, so refreshView reformats the edited button from
                // the values just stored on curTemp.
                db.updateTemplate(curTemp);
                dialog.dismiss();
                refreshView();
            }
        });

        // Cancel only dismisses the dialog, so whatever was picked in the spinners is discarded.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
