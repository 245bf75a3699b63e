/*
 * Robolectric tests that drive the launcher's Settings and Templates screens and check their
 * effects. The checks cover the "AbeamLite" preferences, the templates in the database and the
 * next beam that "New Beam" makes. Each screen is opened by tapping the launcher's menu item and
 * building the activity from the intent the launcher started, so the real extras reach it. Dialog
 * helpers always act on the latest shown AlertDialog, so each must run right after the click that
 * opened its dialog.
 */
package com.evbedor.abeamlite;

import static com.evbedor.abeamlite.MainActivityTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.Template;
import com.evbedor.abeamlite.setting.TemplateEditActivity;
import com.evbedor.abeamlite.setting.TemplateListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndTemplatesTest {

    /**
     * Clears the DatabaseManager singleton so the next test's getInstance builds a new manager
     * instead of reusing this test's.
     */
    @After
    public void resetDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    /**
     * Returns the first child of the content frame, cast to ListView. For the launcher and the
     * template list that child is their list.
     */
    private static ListView contentList(Activity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Presses the dialog's Ok and lets the main looper run what it posted. */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the settings list, types the text into its dialog and presses Ok. */
    private static void enter(ListView list, int position, String text) {
        shadowOf(list).performItemClick(position);
        // The click just made opened this dialog. Its shadow's getView is the dialog's custom
        // view, here a single EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        ok(dialog);
    }

    /** In the open unit dialog picks the unit and the number of decimals and presses Ok. */
    private static void pickUnit(String unit, int decimals) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spUnit = (Spinner) dialog.findViewById(R.id.spinnerUnit);
        // Selects the spinner item whose text equals unit. If no item matches, the selection stays
        // as it was. The decimals argument is used directly as the position of the second spinner,
        // so 3 shows as "0.000 ft".
        for (int i = 0; i < spUnit.getCount(); i++)
            if (unit.equals(spUnit.getItemAtPosition(i))) spUnit.setSelection(i);
        ((Spinner) dialog.findViewById(R.id.spinnerDecimal)).setSelection(decimals);
        ok(dialog);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a new row view with a null convertView, so the text reflects the adapter's
        // current data without a layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static ListView openSettings(MainActivity main) {
        tapMenu(main, "Settings");
        return (ListView) Robolectric.buildActivity(ApplicationSettings.class,
                shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.appSettingLV);
    }

    private static ActivityController<TemplateListActivity> openTemplates(MainActivity main) {
        tapMenu(main, "Templates");
        return Robolectric.buildActivity(TemplateListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * In a fresh database the new beam is the only row, so position 0 is it.
     */
    private static Beam newBeam(MainActivity main) {
        tapMenu(main, "New Beam");
        return (Beam) contentList(main).getAdapter().getItem(0);
    }

    /**
     * Rows 1, 2, 3 and 5 of the settings list are the prefix, the next number, the plotting points
     * and the unit of x, as the asserts below show.
     */
    @Test
    public void settingsSetPrefixNumberPointsAndUnitForTheNextNewBeam() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openSettings(main);
        enter(list, 1, "Girder");
        enter(list, 2, "7");
        enter(list, 3, "20");
        shadowOf(list).performItemClick(5);
        pickUnit("ft", 3);

        // The second argument, 0, is MODE_PRIVATE.
        SharedPreferences prefs = main.getSharedPreferences("AbeamLite", 0);
        assertEquals("Girder", prefs.getString(DefaultKeys.BEAM_PREFIX, ""));
        assertEquals(7, prefs.getInt(DefaultKeys.NEXT_BEAM_NO, 0));
        assertEquals(20, prefs.getInt(DefaultKeys.PLOTTING_POINTS, 0));
        assertEquals("ft", prefs.getString(DefaultKeys.UNIT_X, ""));
        assertEquals(3, prefs.getInt(DefaultKeys.DEC_X, 0));
        assertEquals("Girder", rowText(list, 1, R.id.textValue));
        assertEquals("7", rowText(list, 2, R.id.textValue));
        assertEquals("0.000 ft", rowText(list, 5, R.id.textValue));

        // Name is prefix plus number, "Girder" + 7 = "Girder7". Interval is length divided by 20
        // points. The preference unit "ft" does not reach the beam, which keeps "m".
        Beam beam = newBeam(main);
        assertEquals("Girder7", beam.beamName);
        assertEquals(beam.beamLength() / 20, beam.interval, 1e-6);
        // one unit long in the beam's own (default template's) units
        assertEquals("m", beam.unitX);
        assertEquals(1, beam.beamLength() / beam.kX, 1e-6);
    }

    /**
     * Text that is not a whole number, "abc" or "2.5", must leave the stored values unchanged.
     */
    @Test
    public void settingsRejectTextThatIsNotAWholeNumber() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openSettings(main);
        enter(list, 2, "abc");
        enter(list, 3, "2.5");

        SharedPreferences prefs = main.getSharedPreferences("AbeamLite", 0);
        // getInt here falls back to 0, so reading 1 and 50 shows the earlier stored values
        // survived. The next beam still uses them: "Beam1" and length / 50.
        assertEquals(1, prefs.getInt(DefaultKeys.NEXT_BEAM_NO, 0));
        assertEquals(50, prefs.getInt(DefaultKeys.PLOTTING_POINTS, 0));
        assertEquals("1", rowText(list, 2, R.id.textValue));
        Beam beam = newBeam(main);
        assertEquals("Beam1", beam.beamName);
        assertEquals(beam.beamLength() / 50, beam.interval, 1e-6);
    }

    /**
     * The default template is marked with " (Default)". A new template copies the default's units
     * (SI: kN/m², kN) under the typed name.
     */
    @Test
    public void templateListMarksTheDefaultAndAddsACopyOfItUnderANewName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateListActivity templates = openTemplates(main).get();
        ListView list = contentList(templates);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("SI (Default)", rowText(list, 0, R.id.txtTemplateName));
        assertEquals("Metric", rowText(list, 1, R.id.txtTemplateName));

        tapMenu(templates, "New Template");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Site");
        ok(dialog);

        // The new template is listed first, both in the list and in getTemplates().
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Site", rowText(list, 0, R.id.txtTemplateName));
        assertEquals("kN/m\u00B2", rowText(list, 0, R.id.txtUnitE));
        Template site = DatabaseManager.getInstance(main).getTemplates().get(0);
        assertEquals("Site", site.templateName);
        assertEquals("kN", site.unitR);
    }

    /**
     * Opens "Metric" (row 1), makes it the default, renames it on Enter and sets its x unit to ft
     * with 3 decimals.
     */
    @Test
    public void editedTemplateSetAsDefaultGivesTheNextNewBeamItsUnits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<TemplateListActivity> templates = openTemplates(main);
        ListView list = contentList(templates.get());
        shadowOf(list).performItemClick(1);
        TemplateEditActivity edit = Robolectric.buildActivity(TemplateEditActivity.class,
                shadowOf(templates.get()).getNextStartedActivity()).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.txtTemplateName);
        assertEquals("Metric", name.getText().toString());
        edit.findViewById(R.id.tgTemplate).performClick();           // made the default, then renamed
        name.setText("Site");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Button btnX = (Button) edit.findViewById(R.id.btnUnitX);
        btnX.performClick();
        pickUnit("ft", 3);
        assertEquals("0.000 ft", btnX.getText().toString());

        assertTrue(edit.onNavigateUp());                                 // Up goes back to the template list

        // The edits are already in the database when Up returns.
        Template def = DatabaseManager.getInstance(main).getDefaultTemplate();
        assertEquals("Site", def.templateName);
        assertEquals("ft", def.unitX);
        assertEquals(3, def.decX);
        // Pausing and resuming makes the list show the changed rows. The default mark moves from
        // "SI" to the edited template.
        templates.pause().resume();
        assertEquals("Site (Default)", rowText(list, 1, R.id.txtTemplateName));
        assertEquals("SI", rowText(list, 0, R.id.txtTemplateName));

        // The new beam takes every unit from the new default: ft and 3 decimals as edited, and
        // "ton" kept from Metric. Its length is still one unit, now one foot.
        Beam beam = newBeam(main);
        assertEquals("ft", beam.unitX);
        assertEquals("ton", beam.unitR);
        assertEquals(3, beam.decX);
        assertEquals(1, beam.beamLength() / beam.kX, 1e-6);
    }
}
