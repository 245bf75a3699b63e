package com.evbedor.abeamlite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this host (README: mvn -B test -Dtest=StartApp): runs the launcher under Robolectric,
 * makes two beams through its "New Beam" menu item, prints the names it lists and writes a picture of its
 * content to target/screens/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each tap makes one beam, so two rows are printed below.
        MainActivityTest.tapMenu(activity, "New Beam");
        MainActivityTest.tapMenu(activity, "New Beam");

        // The launcher's list is taken as the first child of the content frame; another root
        // layout would break this cast.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Listed: " + ((Beam) list.getAdapter().getItem(i)).beamName);
        }
        System.out.println("Screen: " + screen(activity.findViewById(android.R.id.content), "launcher"));
    }

    /** Lays the view out at 720 x 1280 px, draws it and saves it as target/screens/NAME.png. */
    static File screen(View view, String name) throws Exception {
        // EXACTLY specs force 720 x 1280 whatever size the view asks for, so its bounds match the
        // bitmap below.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The folder may already exist; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Absolute, so the printed path does not depend on the working directory.
        return file.getAbsoluteFile();
    }
}
