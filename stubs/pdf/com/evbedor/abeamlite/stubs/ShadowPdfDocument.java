/*
 * Lets Robolectric tests run PDF export by replacing PdfDocument's native startPage, finishPage
 * and writeTo with plain Java code that keeps each finished page as a Bitmap until writeTo or
 * close.
 */
package com.evbedor.abeamlite.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the host's native PDF writer (android.graphics.pdf.PdfDocument has no working native side
 * under Robolectric). Each page's Canvas draws on a white Bitmap of the page's size; writeTo writes a
 * minimal PDF with each finished page, in the order started, as one Flate-compressed RGB image.
 * One page is open at a time, as in PdfDocument.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<Bitmap> pages = new ArrayList<>();
    private PdfDocument.Page current;
    private Bitmap currentBitmap;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (current != null) throw new IllegalStateException("Previous page not finished!");
        currentBitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentBitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (page != current) throw new IllegalStateException("invalid page");
        ReflectionHelpers.callInstanceMethod(page, "finish");
        pages.add(currentBitmap);
        current = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (current != null) throw new IllegalStateException("Current page not finished!");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        pdf.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>", null);
        for (Bitmap page : pages) {
            int w = page.getWidth(), h = page.getHeight(), n = offsets.size() + 1;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject"
                    + " << /Im " + (n + 1) + " 0 R >> >> /Contents " + (n + 2) + " 0 R >>", null);
            int[] argb = new int[w * h];
            page.getPixels(argb, 0, w, 0, 0, w, h);
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                for (int c : argb) { z.write(c >> 16); z.write(c >> 8); z.write(c); }
            }
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb.toByteArray());
            object(pdf, offsets, "<<", ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes("ISO-8859-1"));
        }
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(pdf.size()).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes("ISO-8859-1"));
        pdf.writeTo(out);
    }

    /** Writes the next object; with a stream, dict is left open for its /Length. */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dict, byte[] stream)
            throws IOException {
        offsets.add(pdf.size());
        String head = offsets.size() + " 0 obj\n" + dict + (stream == null ? "" : " /Length " + stream.length + " >>\nstream\n");
        pdf.write(head.getBytes("ISO-8859-1"));
        if (stream != null) {
            pdf.write(stream);
            pdf.write("\nendstream".getBytes("ISO-8859-1"));
        }
        pdf.write("\nendobj\n".getBytes("ISO-8859-1"));
    }

    /**
     * Unlike PdfDocument, which marks itself closed so a later startPage or writeTo throws
     * IllegalStateException, this stub only drops the finished pages: a later writeTo still
     * succeeds and writes a PDF with no pages.
     */
    @Implementation
    protected void close() {
        pages.clear();
    }
}
