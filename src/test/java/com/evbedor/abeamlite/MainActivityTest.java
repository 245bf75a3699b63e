/*
 * Drives the launcher under Robolectric and checks its list of beams. The options menu is tapped
 * through a helper that the other test classes reuse. Two new beams must appear with two supports,
 * one span, the default section interval and distinct names. After each test the DatabaseManager
 * singleton is cleared so the next test starts with a fresh database.
 */
package com.evbedor.abeamlite;

import static org.junit.Assert.assertEquals;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbedor.abeamlite.data.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void resetDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    /** Taps the launcher's options-menu item with this title. */
    public static void tapMenu(android.app.Activity activity, String title) {
        // The menu is filled by the activity's own onCreateOptionsMenu, so the items and titles
        // are exactly those the activity adds.
        android.view.Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        // A missing title fails the test instead of tapping nothing.
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void startsEmptyAndListsTwoNewBeamsEachWithTwoSupportsAndOneSpan() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setContentView was given the ListView itself, so it is the content frame's first child.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, list.getAdapter().getCount());

        tapMenu(activity, "New Beam");
        tapMenu(activity, "New Beam");

        assertEquals(2, list.getAdapter().getCount());
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (int i = 0; i < 2; i++) {
            Beam beam = (Beam) list.getAdapter().getItem(i);
            names.add(beam.beamName);
            assertEquals(2, beam.getSupports().size());
            assertEquals(1, beam.getSpans().size());
            assertEquals(beam.beamLength() / 50, beam.interval, 1e-6);
        }
        // The names are compared as a set, because the row order is whatever getAllBeams returns.
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("Beam1", "Beam2")), names);
    }
}
