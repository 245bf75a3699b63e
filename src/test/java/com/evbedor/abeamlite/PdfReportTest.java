package com.evbedor.abeamlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.edit.BeamEditActivity;
import com.evbedor.abeamlite.edit.EditScreen;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.pdf.Pdf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReportTest {

    @After
    public void resetDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "INSTANCE", null);
    }

    /** The edit screen's menu item "PDF Report"; the file is the one its Toast names. */
    static File pdfReport(BeamEditActivity edit) {
        MainActivityTest.tapMenu(edit, "PDF Report");
        return new File(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportOfTwoSpanBeamHasItsPagesDrawn() throws IOException {
        EditScreen screen = new EditScreen();
        BeamEditActivity edit = screen.edit;
        MainActivity activity = screen.main.get();
        Beam beam = ActivitiesBridge.getCurBeam();
        DatabaseManager db = ((AbeamApp) activity.getApplication()).getDB();
        db.addSupport(beam, "C", 3, KTable.SUPPORT_HINGE);
        db.addLoad(beam, new Load(beam.beamID, 1, 1, KTable.LOAD_POINT, 10 * beam.kPoint, 0.5f, 0));
        db.addLoad(beam, new Load(beam.beamID, 2, 2, KTable.LOAD_UNIFORM, 5 * beam.kDistributed, 0, 0));
        db.addLoad(beam, new Load(beam.beamID, 3, 2, KTable.LOAD_MOMENT, 4 * beam.kMoment, 1, 0));

        File file = pdfReport(edit);

        assertEquals(new File(activity.getExternalFilesDir(null), "Beam1.pdf"), file);
        // a copy to look at: target/Beam1.pdf
        Files.copy(file.toPath(), Paths.get("target", file.getName()), StandardCopyOption.REPLACE_EXISTING);
        // each page is one image: count the ink inside the frame, below the title line
        byte[] bytes = Files.readAllBytes(file.toPath());
        String pdf = new String(bytes, "ISO-8859-1");
        Matcher image = Pattern.compile("/Width (\\d+) /Height (\\d+) .*?/Length (\\d+) >>\nstream\n").matcher(pdf);
        int pages = 0;
        while (image.find()) {
            int w = Integer.parseInt(image.group(1)), h = Integer.parseInt(image.group(2));
            byte[] rgb = new byte[w * h * 3];
            new DataInputStream(new InflaterInputStream(
                    new ByteArrayInputStream(bytes, image.end(), Integer.parseInt(image.group(3))))).readFully(rgb);
            int ink = 0;
            for (int y = 62; y < h - 26; y++)
                for (int x = 26; x < w - 26; x++)
                    if ((rgb[(y * w + x) * 3] & 0xff) < 200) ink++;
            pages++;
            assertTrue("page " + pages + " is blank", ink > 500);
        }
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("/Count " + pages + " "));
        // the pages Pdf starts here: diagrams, 5 of section forces (152 rows), stiffness, equilibrium, member forces, reactions
        assertEquals(10, pages);
    }
}
