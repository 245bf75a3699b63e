package com.evbedor.abeamlite.edit;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evbedor.abeamlite.ActivitiesBridge;
import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.MainActivity;
import com.evbedor.abeamlite.MainActivityTest;
import com.evbedor.abeamlite.data.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app from its launcher: a new beam is made ("New Beam"), its row tapped and the edit screen opened. */
public class EditScreen {
    /**
     * setup() creates, starts and resumes the launcher before its list is read.
     */
    public final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    final ListView list = (ListView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
    private final ActivityController<BeamEditActivity> editor;
    public BeamEditActivity edit;

    public EditScreen() {
        MainActivityTest.tapMenu(main.get(), "New Beam");
        // Row 0 is the beam just made, the only one after the database reset.
        list.performItemClick(null, 0, 0);
        // The launcher's recorded intent is started here; Robolectric does not start it on its
        // own.
        editor = Robolectric.buildActivity(BeamEditActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup();
        edit = editor.get();
    }

    /** The edit screen is made again, as when the device turns. */
    void recreate() {
        // recreate() returns a new activity, so edit is replaced; views taken from the old one
        // belong to the destroyed screen.
        edit = editor.recreate().get();
        idle();
    }

    /** Taps a page button (R.id.edit_property .. edit_load). */
    public void page(int buttonId) {
        edit.findViewById(buttonId).performClick();
        idle();
    }

    <T extends View> T view(int id) {
        return edit.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Types the text and presses Enter. */
    public void enter(int id, String text) {
        type(id, text);
        view(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    void touch(int id) {
        // Only ACTION_DOWN is sent; the tests use it to leave a field so its value is saved.
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The beam as the database holds it now. */
    Beam stored() {
        DatabaseManager db = DatabaseManager.getInstance(edit);
        // Read again by the current beam's ID, so only saved changes show.
        return new Beam(db.getBeam(ActivitiesBridge.getCurBeam().beamID), edit);
    }

    /** Answers the dialog on screen with this button (DialogInterface.BUTTON_*). */
    static void answer(int which) {
        // Idle first so a dialog posted by the last action is the latest one; idle after so the
        // click's work has run.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void idle() {
        // Runs everything queued on the main looper, so an action's posted work is done before
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
