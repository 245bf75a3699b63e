package com.evbedor.abeamlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.edit.BeamEditActivity;
import com.evbedor.abeamlite.edit.EditScreen;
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
        // On failure the Toast holds a message, not a path, and reading that "file" fails the
        // test.
        return new File(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportOfTwoSpanBeamHasItsPagesDrawn() throws IOException {
        EditScreen screen = new EditScreen();                    // from the launcher: a new beam, its edit screen
        BeamEditActivity edit = screen.edit;
        MainActivity activity = screen.main.get();
        screen.page(R.id.edit_support);
        screen.click(R.id.support_add);
        screen.enter(R.id.txtSupportX, "3");                     // spans of 1 m and 2 m
        screen.page(R.id.edit_load);
        screen.click(R.id.load_add);                             // 10 kN at the middle of span 1
        screen.enter(R.id.txt_load_value, "10");
        screen.click(R.id.load_add);                             // 5 kN/m over span 2
        screen.click(R.id.btn_uniform);
        screen.enter(R.id.txt_load_value, "5");
        screen.click(R.id.load_add);                             // 4 kN-m at the middle of span 2
        screen.click(R.id.btn_moment);
        screen.enter(R.id.txt_load_value, "4");
        Beam beam = ActivitiesBridge.getCurBeam();
        assertEquals(3, beam.getLoads().size());
        assertEquals(2, beam.getLoads().get(2).atSpan);

        File file = pdfReport(edit);

        // Named after the beam, in the app's external files directory.
        assertEquals(new File(activity.getExternalFilesDir(null), "Beam1.pdf"), file);
        // a copy to look at: target/Beam1.pdf
        Files.copy(file.toPath(), Paths.get("target", file.getName()), StandardCopyOption.REPLACE_EXISTING);
        // each page is one image: count the ink inside the frame, below the title line
        byte[] bytes = Files.readAllBytes(file.toPath());
        // ISO-8859-1 maps each byte to one char, so match offsets are byte offsets into bytes.
        String pdf = new String(bytes, "ISO-8859-1");
        // Each image's dictionary gives width, height and compressed length just before its stream
        // data.
        Matcher image = Pattern.compile("/Width (\\d+) /Height (\\d+) .*?/Length (\\d+) >>\nstream\n").matcher(pdf);
        int pages = 0;
        while (image.find()) {
            int w = Integer.parseInt(image.group(1)), h = Integer.parseInt(image.group(2));
            byte[] rgb = new byte[w * h * 3];
            // The stream inflates to 3 bytes per pixel; readFully throws if there are fewer than
            // w·h·3.
            new DataInputStream(new InflaterInputStream(
                    new ByteArrayInputStream(bytes, image.end(), Integer.parseInt(image.group(3))))).readFully(rgb);
            int ink = 0;
            // A 26 px margin on the sides and bottom, 62 px at the top for the title; a red value
            // below 200 counts as ink.
            for (int y = 62; y < h - 26; y++)
                for (int x = 26; x < w - 26; x++)
                    if ((rgb[(y * w + x) * 3] & 0xff) < 200) ink++;
            pages++;
            // More than 500 dark pixels, e.g. some lines of text or a diagram, means the page was
            // drawn.
            assertTrue("page " + pages + " is blank", ink > 500);
        }
        // /Count equal to the images found means one image per page.
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("/Count " + pages + " "));
        // the pages Pdf starts here: diagrams, 5 of section forces (152 rows), stiffness, equilibrium, member forces, reactions
        assertEquals(10, pages);
    }
}
