/*
 * Renders a beam analysis into a letter-size Android PdfDocument and writes it to the app's
 * external files directory. createPdf sets curMode and calls View.draw once per section; onDraw
 * draws the frame, then the diagram page, the section-force table, the stiffness sheets or the
 * member-force sheets. The diagram page must be drawn first, because setScale fills beamLength,
 * maxLoad and traceData there and later sections read them. Sections that overflow open and finish
 * their own pages and advance the shared curPage counter. Most methods reconfigure the shared
 * paint, mTextPaint, scaleX and scaleY fields before drawing.
 */
package com.evbedor.abeamlite.pdf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.calculate.BF;
import com.evbedor.abeamlite.calculate.BaseK;
import com.evbedor.abeamlite.calculate.BeamDof;
import com.evbedor.abeamlite.calculate.BeamSection;
import com.evbedor.abeamlite.calculate.FixedEndForce;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.object.Span;
import com.evbedor.abeamlite.object.Support;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A View subclass used as a drawing engine: createPdf drives onDraw on page canvases instead of an
 * on-screen layout, and curMode decides which section one draw call produces.
 */
public class Pdf extends View {

    private Context context;
    private Beam curBeam;
    private DatabaseManager dbManager;
    private BaseK baseK;
    /**
     * One document per instance: createPdf closes it after writing, and a closed PdfDocument
     * cannot take new pages, so a second export needs a new Pdf.
     */
    private PdfDocument pdf = new PdfDocument();
    /**
     * paint draws shapes and lines and mTextPaint draws text; most drawing methods change their
     * color, size, style or alignment and do not restore them, so each call sets what it relies
     * on.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stroke width of the outline of the shear, moment and deflection curves.
     */
    private float chartWeight = 1.75f;
    private  ArrayList<Span> spans;
    private ArrayList<Support> supports;
    private ArrayList<Load> loads;

    /**
     * One-based page number shared by every section; each new page, overflow pages included,
     * increments it before PdfDocument.startPage, and the footer prints it.
     */
    private int curPage;
    /**
     * Baseline of the next row of the section-force table, advanced by drawResultTable and reset
     * on each overflow page.
     */
    private float curY;

    /**
     * Opened by createPdf before the table is drawn; drawResultTable finishes it, or finishes it
     * on the first overflow and carries on with new pages.
     */
    private PdfDocument.Page resultPage;

    /**
     * The member-force page is finished by drawMemberForce, and the stiffness page by
     * drawMemberStiffness or drawEQ, because only the drawing method knows which page is open when
     * it ends.
     */
    private PdfDocument.Page memberForcePage;
    private PdfDocument.Page stiffnessPage;

    /**
     * Points per beam length unit along x. setScale sets it for the diagram page; drawGlobalDOF,
     * drawMemberForce, drawReaction, drawBeamQ and drawBeamQF each overwrite it for their own
     * sketch width.
     */
    private float scaleX;

    /**
     * Points per result unit for the moment, deflection and shear plots, set while each plot is
     * drawn so its largest absolute value reaches a fixed height.
     */
    float scaleBM;
    float scaleDF;
    float scaleSF;

    /**
     * Every station of every span with x converted to page units, built by setScale and walked by
     * the three result plots.
     */
    private ArrayList<BeamSection> traceData;
    /**
     * Last station visited by the moment and deflection labels; both label methods compare against
     * it to skip repeated labels, and the deflection pass starts from the station the moment pass
     * left here.
     */
    private BeamSection lastSect;

    // page setup
    private static final int pageWidth = 612;   // letter size paper width in point
    /**
     * Half the width, 306, is written as a literal wherever text is centred on the page.
     */
    private static final int pageHeight = 792;  // letter size paper height in point
    /**
     * The outer border sits at margin and the inner frame at twice margin, so content lies between
     * 24 and 588 across and 24 and 768 down; page-break thresholds are written in multiples of
     * this value.
     */
    private static final float margin = 12f;    // the margin of frame
    /**
     * The title rule is drawn titleHeight below the inner frame, at y = 60.
     */
    private static final float titleHeight = 36f;
    /**
     * Width of the diagram beams in points; scaleX = diagramW / beamLength maps the whole beam
     * onto it, and each diagram caption starts 12 points beyond its right end.
     */
    private static final float diagramW = 400f;
    /**
     * Depth of the stiffest span in the diagrams; softer spans are thinner in proportion to EI. 29
     * times this value, 174 points, also separates successive diagrams.
     */
    private static final float beamH = 6f;
    /**
     * Half width and height of hinge, Gerber and spring support symbols.
     */
    private static final float supSize = 7f;
    /**
     * Height in points given to the largest distributed load on the free-body diagram.
     */
    private static final float loadH = 20f;
    /**
     * Tolerance deciding whether the PointF drawArrow treats a line as vertical or horizontal.
     */
    private static final float arEpsilon = 1e-6f;

    // mode
    private final int kModeDiagram = 0;
    /**
     * Values of curMode chosen by createPdf and switched on in onDraw; the value 2 is not used.
     */
    private final int kModeResultTable = 1;
    private final int kModeMemberStiffness = 3;
    private final int kModeMemberForce = 4;
    private int curMode;

    // load type
    private final int kLoadPoint = 0;
    /**
     * Load types as stored in Load.loadType; point (0) and moment (4) loads have no height, so
     * they take no part in the distributed-load scale.
     */
    private final int kLoadUniform = 1;
    private final int kLoadTriangleR = 2;
    private final int kLoadTriangleL = 3;
    private final int kLoadMoment = 4;

    // support type
    private final int kSupportHinge = 0;
    /**
     * Support types as stored in Support.supportType; KTable.SUPPORT_SPRING is handled next to
     * them in several switches.
     */
    private final int kSupportFixed = 1;
    private final int kSupportFree = 2;
    private final int kSupportGerber = 3;

    /**
     * Free degrees of freedom are drawn in colorDOF and restrained ones in colorNoDOF on every
     * sketch and matrix label.
     */
    private final int colorDOF = Color.parseColor("#ff6347");
    private final int colorNoDOF = Color.parseColor("#965d4e");

    /**
     * beamLength, maxLoad and scaleY are set by setScale while the diagram page is drawn. maxLoad
     * is only raised, never reset, and the calculation sheets derive their load scale from it.
     */
    private float beamLength;
    private float maxLoad;
    private float scaleY;

    /**
     * Constructors
     * @param context
     */
    public Pdf(Context context) {
        // Leaves the beam and database manager unset, and the two inflation constructors below
        // also leave context unset; only the Beam constructor prepares everything createPdf reads.
        super(context);
        this.context = context;
    }

    public Pdf(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Pdf(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Export constructor: keeps the beam, the lists returned by its getters and the database
     * manager, and builds the BaseK helper that drawSpringStiffness uses for unit factors.
     */
    public Pdf(Context context, Beam beam, DatabaseManager dbManager) {
        super(context);
        this.context = context;
        this.curBeam = beam;
        this.dbManager = dbManager;
        this.supports = beam.getSupports();
        this.spans = beam.getSpans();
        this.loads = beam.getLoads();
        this.baseK = new BaseK(beam);
    }

    /**
     * Builds the four sections in order and returns the written file, or null when writing fails.
     * Only the first page is finished here; each later section may spill onto extra pages, so its
     * drawing method finishes whatever page is open when it ends. The document is closed before
     * returning whether or not the write succeeded.
     */
    public File createPdf() {
        // build first page
        curPage = 1;
        curMode = kModeDiagram;
        PdfDocument.Page page = createNewPage(pdf, curPage);
        // View.draw calls onDraw, which reads curMode to pick the section drawn on this canvas.
        draw(page.getCanvas());
        pdf.finishPage(page);

        // build second page (result table)
        curMode = kModeResultTable;
        curPage++;
        resultPage = createNewPage(pdf, curPage);
        draw(resultPage.getCanvas());
        // drawResultTable has already finished this page, or finished it and moved to overflow
        // pages, so the field is cleared.
        resultPage = null;

        // build third page (member stiffness)
        curMode = kModeMemberStiffness;
        curPage++;
        stiffnessPage = createNewPage(pdf, curPage);
        draw(stiffnessPage.getCanvas());
        // drawMemberStiffness or drawEQ has finished the open stiffness page by now.
        stiffnessPage = null;

        // build fouth page (member force)
        curMode = kModeMemberForce;
        curPage++;
        memberForcePage = createNewPage(pdf, curPage);
        draw(memberForcePage.getCanvas());
        // drawMemberForce finishes the last page of this section before returning.
        memberForcePage = null;

        // gen pdf file
        File filePath = new File(context.getExternalFilesDir(null), curBeam.beamName + ".pdf");

        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            pdf.writeTo(outputStream);
            outputStream.flush();
        } catch (Exception e) {
            Log.e("PdfExport", e.toString());
            filePath = null;    // not written: the caller gets no file
        }

        pdf.close();
        return  filePath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // set font type
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SegoeWP.ttf");
        mTextPaint.setTypeface(typeface);

        drawPageTemplate(canvas);

        switch (curMode) {
            case kModeDiagram:
                drawDiagram(canvas);
                break;
            case kModeResultTable:
                drawResultTable(canvas);
                break;
            case kModeMemberStiffness:
                drawMemberStiffnessSheets(canvas);
                break;
            case kModeMemberForce:
                drawMemberForce(canvas, memberForcePage, 80f);
                break;
        }
    }

    /**
     * Create a new paper/page for PDF file
     * @param pdf
     * @param pageNo page number for the new page
     * @return new page object
     */
    private PdfDocument.Page createNewPage(PdfDocument pdf, int pageNo) {

        // The page keeps its number and stays open until PdfDocument.finishPage is called on it;
        // PdfDocument allows only one open page, so callers finish the current page before
        // starting the next.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNo).create();
        return pdf.startPage(pageInfo);
    }

    /**
     * Draws a 2.5-point outer border 12 points from the edge, a 0.5-point inner frame at 24, a
     * rule 36 points below the inner top, and a 6-point footer at y = 774 with the file path
     * right-aligned and the page number centred.
     */
    private void drawPageTemplate(Canvas canvas) {
        // draw border
        canvas.save();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        canvas.drawRect(margin, margin, pageWidth - margin, pageHeight - margin, paint);

        paint.setStrokeWidth(0.5f);
        canvas.drawRect(2 * margin, 2 * margin, pageWidth - 2 * margin, pageHeight - 2 * margin, paint);
        canvas.drawLine(2 * margin, 2 * margin + titleHeight, pageWidth - 2 * margin, 2 * margin + titleHeight, paint);

        // add footer
        mTextPaint.setTextSize(6f);
        mTextPaint.setColor(Color.BLACK);
        // Built with the same expression createPdf uses for the output file, so the footer shows
        // the path the file is written to.
        String filePath = context.getExternalFilesDir(null) + "/" + curBeam.beamName + ".pdf";
        drawText(canvas, filePath, pageWidth - 2 * margin, pageHeight - 1.5f * margin, mTextPaint, Paint.Align.RIGHT);
        drawText(canvas, "-" + curPage + "-", 306f, pageHeight - 1.5f * margin, mTextPaint, Paint.Align.CENTER);
        canvas.restore();
    }

    /**
     * setScale runs first because the four plots read traceData, scaleX and scaleY. drawFBD,
     * drawSFD, drawBMD and drawDFD each translate the canvas further down, so their order fixes
     * where each diagram lands, and the save/restore around them removes the accumulated shift.
     */
    private void drawDiagram(Canvas canvas) {

        setScale();

        // write header
        String title = "Beam Diagrams: " + curBeam.beamName;

        // set font
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SegoeWP.ttf");
        mTextPaint.setTypeface(typeface);

        mTextPaint.setTextSize(22f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect();
        // Only the first character is measured; half its height, in integer arithmetic, plus 42
        // puts the title baseline inside the 36-point title band.
        mTextPaint.getTextBounds(title,0,1,rect);
        canvas.drawText(title,306f, rect.height() / 2 + 42, mTextPaint);

        // draw beams
        canvas.save();
        drawFBD(canvas);
        drawSFD(canvas);
        drawBMD(canvas);
        drawDFD(canvas);
        canvas.restore();
    }

    /* draw forces on beam*/
    private void drawFBD(Canvas canvas) {
        // Moves the origin to the left end of the first diagram beam, 60 points in and 135 points
        // down; each later diagram translates from here.
        canvas.translate(60f,135f);
        mTextPaint.setTextSize(12f);
        drawText(canvas, "F.B.D.", diagramW + 12f , 0f, mTextPaint, Paint.Align.LEFT);
        drawBeam(canvas, true, true);

        // Loads are drawn after the beam and supports so their symbols sit on top of the bar.
        for (Load load : loads) {
            drawLoad(canvas, load);
        }
    }

    private void drawSFD(Canvas canvas) {
        // 29 × beamH = 174 points below the free-body diagram, so the four axes fall at y = 135,
        // 309, 483 and 657 on the page.
        canvas.translate(0f, beamH * 29f);
        mTextPaint.setTextSize(12f);
        drawText(canvas, "S.F.D. (" + curBeam.unitShear + ")", diagramW + 12f , 0f, mTextPaint, Paint.Align.LEFT);
        drawBeam(canvas, false, false);

        // Starts from the first station of the first span, so dataSect needs at least one span
        // with one station; the loop then keeps the largest absolute shear over all stations.
        float maxV = Math.abs(curBeam.dataSect.get(0).get(0).v);
        for (ArrayList<BeamSection> stations : curBeam.dataSect) {
            for (BeamSection station : stations) {
                maxV = Math.max(maxV, Math.abs(station.v));
            }
        }
        // The largest absolute shear is drawn 78.3 points from the axis; a peak of 15.66, for
        // example, gives 5 points per unit.
        scaleSF = 78.299995f / maxV;
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        // Light grey zero line across the full scaled length, drawn before the supports and the
        // curve.
        canvas.drawLine(0f, 0f, beamLength * scaleX, 0f, paint);

        for (Support sup : curBeam.getSupports()) {
            drawSupport(canvas, sup, false);
        }

        BeamSection lastSect = curBeam.dataSect.get(0).get(1);

        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(20f);
        mTextPaint.setColor(Color.GRAY);

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.font_size_result));
        mTextPaint.setColor(Color.DKGRAY);

        // The path starts at the implicit origin on the axis, follows every station and returns to
        // the axis at the right end, so the fill is bounded by the axis. Positive stored shear is
        // drawn below the axis because canvas y grows downward.
        Path path = new Path();
        for (BeamSection sect : traceData) {
            path.lineTo(sect.x, sect.v * scaleSF);

            if (sect == traceData.get(traceData.size() - 1)) {
                path.lineTo(curBeam.beamLength() * scaleX, 0f);
            }

            // Only stations flagged tickSF get a value label; sect.x is already in page units from
            // setScale while v is scaled here.
            if (sect.tickSF) {
                showShearValue(sect, canvas);
            }
        }

        paint.setColor(Color.argb(120, 255, 215, 160));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setColor(Color.argb(120, 153, 76, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(chartWeight);
        canvas.drawPath(path, paint);
    }

    /**
     * Labels a shear station with its value converted by kF / kShear and negated, the sign the
     * result table also uses, so a label reads positive where the curve lies above the axis.
     * Positive labels sit one character height above the curve point and the rest one height below
     * it.
     */
    private  void showShearValue(BeamSection sect, Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(10f);
        paint.setTypeface(mTextPaint.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);

        float x = sect.x;
        float y = sect.v * scaleSF;
        double value = -sect.v * (curBeam.baseK.kF / curBeam.kShear);
        String text = BF.arNumber(value, "", "", curBeam.decShear);

        boolean isPositiveVal = value >= 0.0;

        Rect rect = new Rect();
        // Only the first character is measured for positive labels; negative ones are measured
        // over the whole string, but only the height is used either way.
        paint.getTextBounds(text,0,1,rect);

        if (isPositiveVal) {
            canvas.drawText(text, x, y - rect.height(), paint);
        } else {
            paint.getTextBounds(text,0,text.length(),rect);
            canvas.drawText(text, x, y + rect.height(), paint);
        }
    }


    private void drawBMD(Canvas canvas) {
        // Another 174 points down, putting the moment axis 348 points below the free-body axis.
        canvas.translate(0f,beamH * 29f);
        mTextPaint.setTextSize(10f);
        drawText(canvas, "B.M.D. (" + curBeam.unitMoment + ")", diagramW + 12f , 0f, mTextPaint, Paint.Align.LEFT);
        drawBeam(canvas, false, false);

        // get max moment
        float maxM = Math.abs(curBeam.dataSect.get(0).get(0).m);
        for (ArrayList<BeamSection> stations : curBeam.dataSect) {
            for (BeamSection station : stations) {
                maxM = Math.max(Math.abs(station.m), maxM);
            }
        }

        // Same fixed height as the shear plot: the largest absolute moment is drawn 78.3 points
        // from the axis.
        scaleBM =  78.299995f / maxM;

        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(20f);
        mTextPaint.setColor(Color.GRAY);

        BeamSection lastSect = curBeam.dataSect.get(0).get(1);

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.font_size_result));
        mTextPaint.setColor(Color.DKGRAY);

        // begin drawing
        paint.setStrokeWidth(2.75f);
        paint.setStyle(Paint.Style.STROKE);

        Path path = new Path();
        // Moment is plotted as −m so positive moments rise above the axis; like the shear path it
        // closes on the axis at the beam's right end.
        path.moveTo(0f,0f);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_result));
        textPaint.setTypeface(mTextPaint.getTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (BeamSection sect : traceData) {
            path.lineTo(sect.x, -sect.m * scaleBM);

            if (sect == traceData.get(traceData.size() - 1)) {
                path.lineTo(curBeam.beamLength() * scaleX, 0f);
            }

            // Moment labels go on stations flagged for shear ticks and on the per-span maximum
            // that setScale flagged tickBM.
            if (sect.tickSF || sect.tickBM) {
                showMomentValue(sect, canvas);
            }
        }

        paint.setColor(Color.argb(120, 0, 0, 204));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(chartWeight);
        // Stroked, then filled, both semi-transparent, over the same path.
        canvas.drawPath(path, paint);

        paint.setColor(Color.argb(120, 51, 178, 230));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /**
     * Writes a moment label only when the station differs from lastSect by more than 1e-5 in both
     * position and value, which drops repeated labels where spans meet; lastSect moves to this
     * station either way. Labels at x = 0 are left-aligned to stay on the beam. Values converted
     * by kM / kBM that are at least 1e-7 go above the curve point, others below it.
     */
    private void showMomentValue(BeamSection sect, Canvas canvas) {
        if (Math.abs(lastSect.x - sect.x) > 1E-5f && Math.abs(lastSect.m - sect.m) > 1E-5f) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(10f);
            paint.setColor(Color.DKGRAY);
            paint.setTypeface(mTextPaint.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);

            if (sect.x == 0f) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }

            float x = sect.x;
            float y = - sect.m * scaleBM;
            double value = sect.m * (curBeam.baseK.kM / curBeam.kBM);
            String text = BF.arNumber(value, "", "", curBeam.decBM);

            boolean isPositiveVal = value >= (1E-7);

            Rect rect = new Rect();
            paint.getTextBounds(text,0,1,rect);

            if (isPositiveVal) {
                canvas.drawText(text, x, y - rect.height() , paint);
            } else {
                paint.getTextBounds(text,0,text.length(),rect);
                canvas.drawText(text, x, y + rect.height() , paint);
            }
        }
        lastSect = sect;
    }

    /**
     * Plots deflection as an unfilled line. The first station starts the path with moveTo, so
     * unlike the shear and moment plots the curve is not joined to the axis at either end.
     */
    private void drawDFD(Canvas canvas) {
        canvas.translate(0f, beamH * 29f);
        mTextPaint.setTextSize(12f);
        drawText(canvas, "deflection (" + curBeam.unitDeflection + ")", diagramW + 12f , 0f, mTextPaint, Paint.Align.LEFT);
        drawBeam(canvas, false, false);

        // get maxValue
        float maxVal = Math.abs(curBeam.dataSect.get(0).get(0).d);

        for (ArrayList<BeamSection> stations : curBeam.dataSect) {
            for (BeamSection station : stations) {
                maxVal = Math.max(Math.abs(station.d), maxVal);
            }
        }

        paint.setColor(Color.GREEN);
        // Deflection gets a smaller height: its largest absolute value is drawn 47.85 points from
        // the axis.
        scaleDF = 47.850002f / maxVal ;

        Path path = new Path();
        ArrayList<PointF> departure_pt = new ArrayList<PointF>();

        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(8f);
        Rect validatingRect = new Rect();
        mTextPaint.getTextBounds("A",0,1,validatingRect);

        for (BeamSection sect : traceData) {
            if (traceData.indexOf(sect) == 0) {
                path.moveTo(sect.x, -sect.d * scaleDF);
            } else {
                path.lineTo(sect.x, -sect.d * scaleDF);
            }

            if (sect.tickSF || sect.tickBM) {
                showDeflectionValue(sect, canvas);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(chartWeight);
        canvas.drawPath(path, paint);

        boolean isShowLegend = false;
        if (isShowLegend) {
            mTextPaint.setTextSize(8f);
            Rect rect = new Rect();
            mTextPaint.getTextBounds(curBeam.unitDeflection,0,1,rect);
            float padding = rect.height() * 2;

            float x0 =  496f, y0 = 70f;
            drawText(canvas, "Deflection :", x0, y0, mTextPaint, Paint.Align.RIGHT);
            drawText(canvas, "Modulus of Elasticity, E :", x0, y0 + padding, mTextPaint, Paint.Align.RIGHT);
            drawText(canvas, "Moment of Inertia, I :", x0, y0 + padding * 2, mTextPaint, Paint.Align.RIGHT);

            drawText(canvas, curBeam.unitX, x0, y0 , mTextPaint, Paint.Align.LEFT);
            drawText(canvas, curBeam.unitE, x0, y0 + padding, mTextPaint, Paint.Align.LEFT);
            drawText(canvas, curBeam.unitI, x0, y0 + padding * 2, mTextPaint, Paint.Align.LEFT);

        }
    }

    /**
     * Uses the same repeat filter as showMomentValue and shares lastSect with it. The label is
     * moved left by half its first character's width and kept at x ≥ 0, stored deflections under
     * 1e-5 in magnitude are not written, and negative values are placed six character heights
     * below the curve point.
     */
    private void showDeflectionValue(BeamSection sect, Canvas canvas) {
        if (Math.abs(lastSect.x - sect.x) > 1E-5f && Math.abs(lastSect.d - sect.d) > 1E-5f) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(10f);
            paint.setColor(Color.DKGRAY);
            paint.setTypeface(mTextPaint.getTypeface());

            if (sect.x == 0f) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }

            float x = sect.x;
            float y = - sect.d * scaleDF;
            double value = sect.d * (curBeam.baseK.kX / curBeam.kDeflection);
            String text = BF.arNumber(value, "", "", curBeam.decDeflection);

            boolean isPositiveVal = value >= 0.0;

            Rect rect = new Rect();
            paint.getTextBounds(text,0,1,rect);
            x = Math.max(0f, x - rect.width() / 2);

            if (Math.abs(sect.d) >= (1E-5f)) {
                if (isPositiveVal) {
                    canvas.drawText(text, x, y - rect.height() , paint);
                } else {
                    canvas.drawText(text, x, y + rect.height() * 6, paint);
                }
            }
        }
        lastSect = sect;
    }

    /**
     * Prepares the diagram page. maxLoad becomes the largest absolute distributed-load value and
     * scaleY = 20 / maxLoad, or 1 when there is none; a largest value of 8 gives 2.5 points per
     * unit. traceData receives a copy of every station with x in page units: station 1.5 in a span
     * whose left support is at 4, with scaleX 40, lands at (1.5 + 4) × 40 = 220 while xVal keeps
     * 5.5.
     */
    private void setScale() {
        if (curBeam != null) {
            beamLength = curBeam.beamLength();
            scaleX = diagramW / beamLength;

            // find maximum load value in the system
            for (Load load : loads) {
                // Only distributed loads enter maxLoad; because the field is not reset, calling
                // setScale again keeps any larger earlier maximum.
                if (load.loadType != kLoadPoint && load.loadType != kLoadMoment) {
                    float value = Math.max(maxLoad, Math.abs(load.loadValue));
                    maxLoad = (value > maxLoad) ? value : maxLoad;
                }
            }

            // set up scale for loads
            scaleY = (maxLoad == 0f) ? 1f : loadH / maxLoad;

            // set up data for drawing charts
            traceData = new ArrayList<>();

            curBeam.getSupports();

            int tickPos;
            BeamSection tickData;

            ArrayList<Span> spans = curBeam.getSpans();
            // Spans are matched to dataSect by position, so both lists must be in the same order
            // and of the same length.
            for (Span span : spans) {

                float spanStartX = span.leftSupport().supportX;

                int id = spans.indexOf(span);
                ArrayList<BeamSection> spanData = curBeam.dataSect.get(id);
                // The per-span maximum search starts from station 1; a later station replaces it
                // only with a strictly greater moment, and station 0 is never chosen.
                BeamSection tickBM = spanData.get(1);
                tickPos = 0;

                for (BeamSection sect : spanData) {

                    float x = (sect.x + spanStartX) * scaleX;
                    tickData = new BeamSection(x, sect.v, sect.m, sect.d, sect.tickSF);
                    tickData.xVal = spanStartX + sect.x;
                    traceData.add(tickData);

                    if (tickData.m > tickBM.m) {
                        if (spanData.indexOf(sect) > 0) {
                            tickPos =  traceData.indexOf(tickData);
                            tickBM = tickData;
                        }
                    }
                }

                // When some station beat station 1 it is flagged tickBM so the moment and
                // deflection plots label it; otherwise the span gets no maximum flag.
                if (tickPos > 0) {
                    tickBM.tickBM = true;
                    traceData.set(tickPos, tickBM);
                }
            }
            // The label filter starts at the second station, so traceData must hold at least two
            // entries.
            lastSect = traceData.get(1);
        }
    }

    /**
     * Draw the spans and supports of the beam; span dimensions are added when isFBD is set.
     * @param canvas
     */
    private void drawBeam(Canvas canvas, Boolean withReaction, Boolean isFBD) {
        float x1, x2, h;    // draw span with scale & crop offset
        double superEI = curBeam.maxSpanEI();

        float y1 = 0f;

        float width =0.25f;
        paint.setStrokeWidth(width);

        for (Span span : spans) {
            int spanID = spans.indexOf(span);

            Support leftSpt = span.leftSupport();
            Support rightSpt = span.rightSupport();

            x1 = leftSpt.supportX * scaleX;
            x2 = rightSpt.supportX * scaleX;

            double spanEI = span.spanE * span.spanI;

            h = (float)(spanEI / superEI) * beamH;

            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x1, y1, x2, y1 - h, paint);

            // draw beam-border
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(x1, y1, x2, y1 - h , paint);

            mTextPaint.setTextSize(9f);

            if (isFBD) {
                // The stored length is divided by kX to show it in unitX with decX decimals.
                String spanLength = BF.arNumber(span.spanLength() / curBeam.kX, "", curBeam.unitX, curBeam.decX);
                float sx = x1 + (x2 - x1) * 0.50f;
                float dim1 = 44.45f;
                drawText(canvas, spanLength, sx, dim1, mTextPaint, Paint.Align.CENTER);
                float dim2 = 49.0f;
                drawArrow(canvas, x1, dim2, x2, dim2);

                if (spanID == 0) {
                    canvas.drawLine(x1, 38.5f, x1, 59.5f, paint);
                }

                canvas.drawLine(x2, 38.5f, x2, 59.5f, paint);
            }

        }

        for (Support support : supports) {
            drawSupport(canvas, support, withReaction);
        }
    }


    /**
     * Draws a support at its scaled position on the current axis and labels it. Hinges are a
     * filled triangle with its tip on the axis, fixed ends a vertical bar with hatching leaning
     * left at x ≤ 0 and right elsewhere, Gerber supports a circle, springs a zigzag ending in a
     * base line; free ends draw no symbol.
     */
    private void drawSupport(Canvas canvas, Support support, Boolean withReaction) {

        int supportType = support.supportType;
        BF.findIndex(supports, support);

        float x1 = support.supportX * scaleX;
        float y1 = 0f;

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1f);

        switch (supportType) {
            case kSupportHinge:
                paint.setStyle(Paint.Style.FILL);
                Path path = new Path();
                path.moveTo(x1,y1);
                path.lineTo(x1 + supSize, y1 + supSize);
                path.lineTo(x1 - supSize, y1 + supSize);
                path.close();
                canvas.drawPath(path, paint);

                break;
            case kSupportFixed:
                float len = (x1 <= 0f) ? -4f : 4f;
                // vertical line
                canvas.drawLine(x1, y1 - 10f, x1, y1 + 10f, paint);
                // diagonal line
                for (float h = y1 - 15f; h <= y1 + 10f ; h += 3f) {
                    canvas.drawLine(x1,  h, x1 + len , h + 4f, paint);
                }
                break;
            case kSupportFree:
                break;
            case kSupportGerber:
                canvas.drawCircle(x1, y1,supSize, paint);
                break;
            // The spring case is the last one, so leaving it without break simply exits the
            // switch.
            case KTable.SUPPORT_SPRING:
                paint.setStyle(Paint.Style.STROKE);

                Path springPath = new Path();
                springPath.moveTo(x1,y1);
                springPath.lineTo(x1, y1 + supSize);
                springPath.lineTo(x1 - supSize, y1 + supSize + supSize / 2);
                springPath.lineTo(x1 + supSize, y1 + 2 * supSize);
                springPath.lineTo(x1 - supSize, y1 + 2  * supSize + supSize / 2);
                springPath.lineTo(x1, y1 + 3 * supSize);
                springPath.lineTo(x1, y1 + 4 * supSize);

                springPath.moveTo(x1 - supSize, y1 + 4 * supSize);
                springPath.lineTo(x1 + supSize, y1 + 4 * supSize);

                canvas.drawPath(springPath, paint);
        }

        mTextPaint.setTextAlign(Paint.Align.CENTER);

        String txt0 = support.supportNo;
        String txt1 = "= %,." + curBeam.decR + "f " + curBeam.unitR;

        // Supports other than free and Gerber get "No = value unit" at y = 35 when withReaction is
        // set, with the reaction divided by kR and formatted with decR decimals and grouping;
        // otherwise only the support number is written 17.5 points below the axis.
        if (support.supportType != kSupportFree && support.supportType != kSupportGerber && withReaction) {
            float Rvalue = support.supportR / curBeam.kR;
            canvas.drawText(txt0+String.format(txt1, Rvalue), x1, 35f, mTextPaint);

        } else {
            canvas.drawText(txt0, x1, supSize * 2.5f, mTextPaint);
        }
    }

    /**
     * Draws one load on the free-body diagram. atLeft is measured from the left support and
     * atRight from the right support: a span starting at 100 points and 200 points long, with
     * scaled offsets 20 and 40, is loaded from 120 to 260. Loads start on top of the span bar and
     * are raised by any overlapping uniform load that getAdjustLoad finds.
     */
    private void drawLoad(Canvas canvas, Load load) {
        Span span = load.span();
        double EI = span.spanE * span.spanI;
        double superEI = curBeam.maxSpanEI();
        // Same depth formula as drawBeam, so y is the top of this span's bar.
        float y = (float) (EI / superEI) * beamH;

        Rect rect = new Rect();
        mTextPaint.getTextBounds("A",0,1,rect);

        float x0 = scaleX * load.atLeft;
        float x1 = scaleX * load.atRight;
        float value = load.loadValue;
        String text = "";

        Support spt = span.leftSupport();
        float sX = scaleX * span.spanLength();
        float sOffset  = scaleX * spt.supportX;

        paint.setColor(Color.argb(100, 244, 164, 96)); // set color for load symbol
        paint.setStrokeWidth(1f);

        Path path = new Path();
        float adjustLoad = 0f;
        // Moment loads skip the overlap search; the other four types are raised by scaleY times
        // the overlapping uniform load's value.
        if (load.loadType < kLoadMoment) {
            adjustLoad = getAdjustLoad(load);
        }

        paint.setStrokeWidth(1.5f);
        float labelY;
        float labelX;

        float textPadding = 3.5f;

        float absVal = Math.abs(value);
        String pattern;

        mTextPaint.setTextAlign(Paint.Align.CENTER);

        float c;    // unit conversion factor for the label
        switch (load.loadType) {
            case kLoadPoint:
                pattern = "%,." + curBeam.decPoint + "f " + curBeam.unitPoint;
                labelX = x0 + sOffset;

                paint.setColor(Color.DKGRAY);
                paint.setStyle(Paint.Style.STROKE);
                // A 30-point shaft ending in 7-point barbs that point down at the top of the bar,
                // or of the load it is stacked on.
                canvas.drawLine(labelX, -y - 30f - scaleY * adjustLoad, labelX, -y - scaleY * adjustLoad, paint);
                canvas.drawLine(labelX, -y -scaleY * adjustLoad, labelX - 7f, -y -scaleY * adjustLoad - 7f, paint);
                canvas.drawLine(labelX, -y -scaleY * adjustLoad, labelX + 7f, -y -scaleY * adjustLoad - 7f , paint);
                // The label goes 30 points above the bar when nothing is stacked, and 15 points
                // above the raised arrow tip when it is.
                labelY =  0f - (((adjustLoad > 0f) ? y + 15f : y + 30f) + scaleY * adjustLoad);

                c = 1f / curBeam.kPoint;
                break;
            case kLoadUniform:
                pattern = "%,." + curBeam.decDistributed + "f " + curBeam.unitDistributed;
                paint.setStyle(Paint.Style.FILL);
                // Block height is scaleY × |value|, so the largest distributed load is 20 points
                // tall.
                canvas.drawRect(x0 + sOffset, -y -scaleY * absVal, sOffset + (sX - x1), -y, paint);

                paint.setColor(Color.GRAY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(x0 + sOffset, -y - scaleY * absVal, sOffset + (sX - x1), -y, paint);
                // Midpoint of the loaded length: with the numbers above, 120 + (160 − 20) / 2 =
                // 190.
                labelX = (x0 + sOffset) + ((sX - x1) - x0) / 2f;
                labelY = 0f - (y + scaleY * absVal);

                c = 1f / curBeam.kDistributed;
                break;
            case kLoadTriangleR:
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                pattern = "%,." + curBeam.decDistributed + "f " + curBeam.unitDistributed;
                paint.setStyle(Paint.Style.FILL);

                // Triangle rising to the right: zero at the load's start, full height at its end,
                // where the right-aligned label is placed.
                path.moveTo(x0 + sOffset, -y - scaleY * adjustLoad);
                path.lineTo(sOffset + (sX - x1), -y -scaleY * adjustLoad);
                path.lineTo(sOffset + (sX - x1),-y - scaleY * absVal - scaleY * adjustLoad);
                path.close();

                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);

                paint.setColor(Color.GRAY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);

                labelY = 0f - (y + absVal * scaleY + scaleY * adjustLoad + 2f);
                c = 1f / curBeam.kDistributed;
                labelX = (x0 + sOffset) + ((sX - x1) - x0);
                break;
            case kLoadTriangleL:
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                pattern = "%,." + curBeam.decDistributed + "f " + curBeam.unitDistributed;
                paint.setStyle(Paint.Style.FILL);

                labelX = x0 + sOffset;
                // Triangle rising to the left: full height at the load's start, where the
                // left-aligned label is placed.
                path.moveTo(labelX, -y - scaleY * adjustLoad);
                path.lineTo(sOffset + (sX - x1), -y - scaleY * adjustLoad);
                path.lineTo(labelX,-y - scaleY * absVal - scaleY * adjustLoad);
                path.close();

                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);

                paint.setColor(Color.GRAY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);

                labelY = 0f - (y + absVal * scaleY + scaleY * adjustLoad);

                c = 1f / curBeam.kDistributed;
                break;
            case kLoadMoment:
                pattern = "%,." + curBeam.decMoment + "f " + curBeam.unitMoment;

                paint.setStrokeWidth(2f);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.DKGRAY);

                labelX = sOffset + x0;
                // Moment loads are centred at half the bar depth with a 13-point three-quarter
                // arc; the sign of the value decides where the barbs and the label go.
                labelY = -y /2f;

                RectF rect2 = new RectF();
                rect2.set(labelX - 13f, labelY - 13f, labelX + 13f, labelY + 13f);
                canvas.drawArc(rect2, 90f, 270f, false, paint);

                if (value > 0) {
                    canvas.drawLine(labelX + 13f, labelY, labelX + 13f + 7f, labelY - 7f, paint);
                    canvas.drawLine(labelX + 13f, labelY, labelX + 13f - 7f, labelY - 7f, paint);
                    labelY = labelY + rect.height();
                } else {
                    labelY = labelY + 13f;
                    canvas.drawLine(labelX, labelY, labelX - 7f, labelY - 7f, paint);
                    canvas.drawLine(labelX, labelY, labelX - 7f, labelY + 7f, paint);
                    labelY = labelY - rect.height();
                }

                c = 1f / curBeam.kMoment;
                break;
            // Unknown types draw no symbol and write the raw value at the origin.
            default:
                pattern = "%.2f";
                labelX = 0f;
                c = 1f;
                labelY = 0f;
        }

        // The value is converted by c, the inverse of the type's unit factor, and formatted with
        // that type's decimals and unit; the alignment each case left on mTextPaint is passed back
        // to drawText.
        text = String.format(pattern, value * c);
        drawText(canvas, text, labelX, labelY - textPadding ,  mTextPaint, mTextPaint.getTextAlign());
    }

    /**
     * Draws a database load on a span sketch whose left end is posBeam, using the scaleX and
     * scaleY the caller has just set. Distributed loads are 0.55 × scaleY × |value| tall, so with
     * the callers' 24 / maxLoad the largest is 13.2 points. Labels use baseK units and factors,
     * not the display units of the diagram page.
     */
    private void drawLoad(Canvas canvas, Load load, PointF posBeam) {
        paint.setStrokeWidth(2f);

        mTextPaint.setTextSize(8f);
        mTextPaint.setColor(Color.parseColor("#808000"));

        // Span length comes from the database because atRight is an offset back from the span's
        // right end.
        float spanLength = dbManager.getSpanLength(curBeam.beamID, load.atSpan);
        float loadH = 0.55f * scaleY * Math.abs(load.loadValue);

        String text;

        PointF beginLoad = new PointF(posBeam.x + scaleX * load.atLeft, posBeam.y);
        PointF endLoad = new PointF(posBeam.x + scaleX * (spanLength - load.atRight), posBeam.y);
        PointF arrowTail = new PointF();
        RectF arc;

        switch (load.loadType) {
            case kLoadPoint:
                paint.setColor(Color.parseColor("#808000"));
                // Point loads: a 30-point arrow whose 6-point head points down at the beam.
                arrowTail = new PointF(beginLoad.x, beginLoad.y - 30f);
                drawArrow(canvas, arrowTail, beginLoad, 0f, 6f, paint);

                text = String.format("%." + curBeam.decPoint + "f " + curBeam.baseK.uF, load.loadValue / curBeam.baseK.kF);
                drawText(canvas, text, arrowTail.x, arrowTail.y - 6f, mTextPaint, Paint.Align.CENTER);
                break;
            case kLoadMoment:
                Rect rect = new Rect();
                mTextPaint.getTextBounds("A",0,1,rect);

                text = String.format("%." + curBeam.decMoment + "f " + curBeam.baseK.uM, load.loadValue / curBeam.baseK.kM);

                paint.setStrokeWidth(2f);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.parseColor("#808000"));
                arc = new RectF();
                // The arc is centred 3 points above the beam line; barbs go on its right end for
                // positive values and its bottom for negative ones.
                arc.set(beginLoad.x - 13f, beginLoad.y - 3f - 13f, beginLoad.x + 13f, beginLoad.y - 3f + 13f);
                canvas.drawArc(arc, 90f, 270f, false, paint);

                if (load.loadValue > 0f) {
                    float dx = beginLoad.x + 13f;
                    float dy = beginLoad.y - 3f;
                    canvas.drawLine(dx, dy, dx + 7f, dy - 7f, paint);
                    canvas.drawLine(dx, dy, dx - 7f, dy - 7f, paint);

                    drawText(canvas, text, beginLoad.x, beginLoad.y - 13f - rect.height(), mTextPaint, Paint.Align.CENTER);
                } else {
                    float dx = beginLoad.x;
                    float dy = beginLoad.y + 13f - 3f;
                    canvas.drawLine(dx, dy, dx - 7f, dy - 7f, paint);
                    canvas.drawLine(dx, dy, dx - 7f, dy + 7f, paint);

                    // Negative moment labels use whatever alignment mTextPaint already has.
                    drawText(canvas, text, beginLoad.x, beginLoad.y - 13f - rect.height(), mTextPaint, mTextPaint.getTextAlign());
                }
                break;
            case kLoadUniform:
                paint.setColor(Color.parseColor("#60808000"));
                canvas.drawRect(beginLoad.x, beginLoad.y - loadH, endLoad.x, endLoad.y, paint);

                text = String.format("%." + curBeam.decDistributed + "f " + curBeam.baseK.uDL, load.loadValue / curBeam.baseK.kDL);
                drawText(canvas, text, beginLoad.x + (endLoad.x - beginLoad.x) / 2f, beginLoad.y - loadH - 6f, mTextPaint, Paint.Align.CENTER);
                break;
            case kLoadTriangleR:
                paint.setColor(Color.parseColor("#60808000"));

                Path path = new Path();
                path.moveTo(beginLoad.x, beginLoad.y);
                path.lineTo(endLoad.x, endLoad.y);
                path.lineTo(endLoad.x, endLoad.y - loadH);
                path.close();
                canvas.drawPath(path, paint);

                text = String.format("%." + curBeam.decDistributed + "f " + curBeam.baseK.uDL, load.loadValue / curBeam.baseK.kDL);
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                drawText(canvas, text, endLoad.x, endLoad.y - loadH - 6f, mTextPaint, Paint.Align.RIGHT);
                break;
            case kLoadTriangleL:
                paint.setColor(Color.parseColor("#60808000"));
                path = new Path();
                path.moveTo(beginLoad.x, beginLoad.y);
                path.lineTo(endLoad.x, endLoad.y);
                path.lineTo(beginLoad.x, beginLoad.y - loadH);
                path.close();
                canvas.drawPath(path, paint);

                text = String.format("%." + curBeam.decDistributed + "f " + curBeam.baseK.uDL, load.loadValue / curBeam.baseK.kDL);
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                drawText(canvas, text, beginLoad.x, beginLoad.y - loadH - 6f, mTextPaint, Paint.Align.LEFT);
                break;
        }
    }

    /**
     * calculate the amount of adjusting load on span if they are in the same direction.
     * this function checks whether a partial distributed load exists in the same span
     * and overlaps the given load.
     * @param load
     * @return z the amount of adjusting load value
     */
    private float getAdjustLoad(Load load) {
        // Looks for another uniform load on the same span whose range overlaps this one: this
        // load's start or end falls strictly inside it, or both ends coincide. The first match in
        // list order wins and its signed value is returned; otherwise, or if any exception is
        // thrown during the search, the result is 0. A load is not compared with itself because
        // the loadIDs must differ.
        float z = 0f;

        try {
            for (Load ld : loads) {
                if (ld.loadID != load.loadID && ld.loadType == kLoadUniform && ld.atSpan == load.atSpan) {

                    // A span index outside 0 to supports.size() − 1 ends the search with 0.
                    if (load.atSpan < 0 || load.atSpan >= supports.size()) {
                        return z;
                    }

                    Span span_c = ld.span();                                    // partial load in comparison
                    Support LSPT = span_c.leftSupport();
                    Support RSPT = span_c.rightSupport();
                    // Both ranges are measured in beam coordinates from the compared load's span
                    // supports.
                    float beginLoad = LSPT.supportX + ld.atLeft;                // beginLoad position of partial load in comparison
                    float target_beginLoad = LSPT.supportX + load.atLeft;       // beginLoad position of target load

                    float endLoad = RSPT.supportX - ld.atRight;                 // endLoad position of partial load in comparison
                    float target_endLoad = RSPT.supportX - load.atRight;        // endLoad position of target load

                    if (  (target_beginLoad > beginLoad && target_beginLoad < endLoad)      //  1st scenario: start of target load lies within the partial load
                            || (target_endLoad > beginLoad && target_endLoad < endLoad)         //  2nd scenario: end of target load lies within the partial load
                            || (target_beginLoad == beginLoad & target_endLoad == endLoad) ) {  //  3rd scenario: both loads cover the same range

                        return ld.loadValue;
                    }
                }
            }
        } catch (Exception e) {

        }
        return z;

    }

    /**
     * Draw a dimension arrow between two points
     * @param canvas
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    private void drawArrow(Canvas canvas, float x1, float y1, float x2, float y2) {
        // Draws a horizontal dimension line and leaves the shared paint black, 0.35 wide and in
        // FILL style. Gaps under 28 points get heads outside the ends pointing inward with
        // 21-point leaders; wider gaps get a line between the ends with 10.5-point heads pointing
        // outward, 4.2 points wide.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0.35f);

        Path mPath = new Path();
        float arrowLength = 7f;


        if (x2 - x1 < 28f) {
            canvas.drawLine(x1 - arrowLength * 3f, y1, x1, y2, paint);
            canvas.drawLine(x2, y2, x2 + arrowLength * 3f, y2, paint);

            mPath.moveTo(x1,y1);
            mPath.lineTo(x1 - arrowLength, y1 - arrowLength);
            mPath.lineTo(x1 - arrowLength, y1 + arrowLength);
            mPath.close();

            mPath.moveTo(x2, y2);
            mPath.lineTo(x2 + arrowLength, y2 - arrowLength);
            mPath.lineTo(x2 + arrowLength, arrowLength + y2);
            mPath.close();

            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(mPath, paint);
        } else {
            canvas.drawLine(x1, y1, x2, y2, paint);

            mPath.moveTo(x1,y1);
            mPath.lineTo(x1 + 1.5f * arrowLength, y1 + 2.1f);
            mPath.lineTo(x1 + 1.5f * arrowLength, y1 - 2.1f);
            mPath.close();

            mPath.moveTo(x2, y2);
            mPath.lineTo(x2 - 1.5f * arrowLength, y2 + 2.1f);
            mPath.lineTo(x2 - 1.5f * arrowLength,y2 - 2.1f);
            mPath.close();

            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(mPath, paint);
        }
    }

    /**
     * Draws a line from begin to end, a head at begin pointing away from end when headArrowLength
     * > 0, and a head at end pointing away from begin when tailArrowLength > 0; each head is as
     * long as its length and half as wide. Heads are built only for lines within 1e-6 of vertical
     * or horizontal, so a slanted line gets none. The paint is left in FILL_AND_STROKE style.
     */
    private void drawArrow(Canvas canvas, PointF begin, PointF end, float headArrowLength, float tailArrowLength, Paint paint) {
        // draw line
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawLine(begin.x, begin.y, end.x, end.y, paint);

        // draw arrow
        Path path = new Path();

        // head arrow
        if (headArrowLength > 0f) {
            path.moveTo(begin.x, begin.y);

            // vertical
            if ( Math.abs(begin.x - end.x) <= arEpsilon ) {

                // vector on y+
                if (begin.y < end.y) {
                    path.lineTo(begin.x + headArrowLength / 2.0f, begin.y + headArrowLength);
                    path.lineTo(begin.x - headArrowLength / 2.0f, begin.y + headArrowLength);
                    path.close();
                } else {

                    // vector on y-
                    path.lineTo(begin.x + headArrowLength / 2.0f, begin.y - headArrowLength);
                    path.lineTo(begin.x - headArrowLength / 2.0f, begin.y - headArrowLength);
                    path.close();
                }
            }

            // horizontal
            if (Math.abs(begin.y - end.y) <= arEpsilon) {

                // vector on x+
                if (begin.x < end.x) {
                    path.lineTo(begin.x + headArrowLength, begin.y - (headArrowLength / 2.0f));
                    path.lineTo(begin.x + headArrowLength, begin.y + headArrowLength / 2.0f);
                    path.close();
                } else {

                    // vector on x-
                    path.lineTo(begin.x - headArrowLength, begin.y - headArrowLength / 2.0f);
                    path.lineTo(begin.x - headArrowLength, begin.y + headArrowLength / 2.0f);
                    path.close();
                }
            }

            canvas.drawPath(path, paint);
        }

        // tail arrow
        if (tailArrowLength > 0f) {
            path.moveTo(end.x,end.y);

            // vertical
            if ( Math.abs(begin.x - end.x) <= arEpsilon) {

                // vector on y+
                if (end.y < begin.y) {
                    path.lineTo(end.x + tailArrowLength / 2.0f, end.y + tailArrowLength);
                    path.lineTo(end.x - tailArrowLength / 2.0f, end.y + tailArrowLength);
                    path.close();
                } else {

                    // vector on y-
                    path.lineTo(end.x + tailArrowLength / 2.0f, end.y - tailArrowLength);
                    path.lineTo(end.x - tailArrowLength / 2.0f, end.y - tailArrowLength);
                    path.close();
                }
            }

            // horizontal
            if ( Math.abs(begin.y - end.y) <= arEpsilon) {

                // vector on x+
                if (end.x > begin.x) {
                    path.lineTo(end.x - tailArrowLength, end.y - tailArrowLength / 2.0f);
                    path.lineTo(end.x - tailArrowLength, end.y + tailArrowLength / 2.0f);
                    path.close();
                } else {

                    // vector on x-
                    path.lineTo(end.x + tailArrowLength, end.y - tailArrowLength / 2.0f);
                    path.lineTo(end.x + tailArrowLength, end.y + tailArrowLength / 2.0f);
                    path.close();
                }
            }

            canvas.drawPath(path, paint);
        }
    }

    /**
     * Draw text function
     * @param canvas on which the text is set
     * @param text in String type
     * @param x position over x axis
     * @param y position over y axis
     * @param paint
     * @param align
     * @return width and height of the first character of the text
     */
    private PointF drawText(Canvas canvas, String text, float x, float y, Paint paint, Paint.Align align) {

        // Sets the alignment on the paint passed in, which stays set after the call, and draws at
        // baseline (x, y). Returns the size of the first character, used by callers as a line
        // height, so text must be non-empty. With a null canvas nothing is drawn and (0, 0) is
        // returned, which drawMatrix relies on when measuring.
        if (canvas != null) {
            Rect rect = new Rect();
            paint.setTextAlign(align);
            paint.getTextBounds(text,0,1,rect);

            canvas.drawText(text, x, y, paint);

            return new PointF(rect.width(),rect.height());
        } else {
            return new PointF();
        }
    }

    /**
     * Draws a 270° arc of radius moment_r round pos plus an 8-point downward head. With reverse
     * the opening is the lower-right quarter and the head sits at the arc's right end; otherwise
     * the opening is the lower-left quarter and the head sits on the left. Callers pass reverse
     * for negative values; the paint ends in FILL style.
     */
    private void drawMoment(Canvas canvas, PointF pos, float moment_r, Paint paint, boolean reverse) {
        paint.setStyle(Paint.Style.STROKE);

        RectF rect = new RectF();
        rect.set(pos.x - moment_r, pos.y - moment_r, pos.x + moment_r, pos.y + moment_r);

        Path path = new Path();
        if (reverse) {
            canvas.drawArc(rect, 90f, 270f, false, paint);
            path.moveTo(pos.x + moment_r - 4f, pos.y);
            path.lineTo(pos.x + moment_r + 4f, pos.y);
            path.lineTo(pos.x + moment_r, pos.y + 8f);
            path.close();
        } else {
            canvas.drawArc(rect, 180f, 270f, false, paint);
            path.moveTo(pos.x - moment_r - 4f, pos.y);
            path.lineTo(pos.x - moment_r + 4f, pos.y);
            path.lineTo(pos.x - moment_r, pos.y + 8f);
            path.close();
        }

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /**
     * Draw result table for bending moment, shear force and deflection
     * @param canvas
     */
    private void drawResultTable(Canvas canvas) {
        // Lists every station of every span with distance, shear, moment and deflection in display
        // units, right-aligned at x = 81, 171, 261, 351 and 441. When a row would start at or
        // below y = 768 the open page is finished and a new one gets the frame and column header.
        // tracking records whether resultPage has been finished yet, so one of the two closing
        // branches finishes the last open page.
        Boolean tracking = false;

        curY = drawResultHeader(canvas).y;

        Rect rect = new Rect();
        mTextPaint.getTextBounds("1234567890.00",0, 1, rect);

        paint.setStrokeWidth(0.75f);

        float[] recList = {45f, 135f, 225f, 315f, 405f, 540f};

        String strNo;
        String str1;
        String str2;
        String str3;
        String str4;

        // Stored values times these factors give display units; shear is also negated below,
        // matching the diagram labels.
        double x = 1f / curBeam.kX;
        double F = curBeam.baseK.kF / curBeam.kShear;
        double M = curBeam.baseK.kM / curBeam.kBM;
        double d = curBeam.baseK.kX /curBeam.kDeflection;

        Paint sub_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sub_paint.setTypeface(mTextPaint.getTypeface());
        // mTextPaint is 12 points after drawResultHeader, so span titles come out at 24 points.
        sub_paint.setTextSize(mTextPaint.getTextSize() * 2f);

        PdfDocument.Page page = null;

        for (ArrayList<BeamSection> spanData : curBeam.dataSect) {
            Span span = spans.get(curBeam.dataSect.indexOf(spanData));
            Support spt0 = span.leftSupport();
            Support spt1 = span.rightSupport();
            String name = "Span-" + String.valueOf(span.spanNo) + ": " + spt0.supportNo + " - " + spt1.supportNo;

            // Advances by twice the first-character height of the 24-point title.
            curY = curY + drawText(canvas, name, margin * 3f, curY + 12f, sub_paint, Paint.Align.LEFT).y * 2f;

            for (BeamSection section : spanData) {
                // Station numbers restart at 1 in each span.
                int index = spanData.indexOf(section) + 1;

                // Checked before each data row, not before span titles.
                if (curY >= (pageHeight - 2f * margin)) {
                    if (tracking) {
                        if (page != null) {
                            pdf.finishPage(page);
                        }
                    } else {
                        if (resultPage != null) {
                            pdf.finishPage(resultPage);
                        }
                        tracking = true;
                    }
                    curPage++;
                    page = createNewPage(pdf, curPage);
                    canvas = page.getCanvas();

                    drawPageTemplate(canvas);
                    curY = drawResultHeader(canvas).y;
                }

                str1 = BF.arNumber((section.x * x), "","", curBeam.decX);
                str2 = BF.arNumber((-section.v * F), "","", curBeam.decShear);
                str3 = BF.arNumber((section.m * M), "","", curBeam.decBM);
                str4 = BF.arNumber((section.d * d), "","", curBeam.decDeflection);

                strNo = String.format("%d", index);
                drawText(canvas, strNo, recList[0] + margin * 3f, curY, mTextPaint, Paint.Align.RIGHT);
                drawText(canvas, str1, recList[1] + margin * 3f, curY, mTextPaint, Paint.Align.RIGHT);
                drawText(canvas, str2, recList[2] + margin * 3f, curY, mTextPaint, Paint.Align.RIGHT);
                drawText(canvas, str3, recList[3] + margin * 3f, curY, mTextPaint, Paint.Align.RIGHT);
                drawText(canvas, str4, recList[4] + margin * 3f, curY, mTextPaint, Paint.Align.RIGHT);

                // draw horizontal line at the end of each span
                if (section == spanData.get(spanData.size() - 1)) {
                    curY += (float)(rect.height() / 2);
                    canvas.drawLine(margin * 3.5f, curY, pageWidth - 3f * margin, curY, paint);
                }

                // Row pitch is twice the height of the digit '1' at the current text size.
                curY += (float) (rect.height() * 2);
            }
        }

        if (!tracking) {
            if (resultPage != null) {
                if (resultPage != null) {
                    pdf.finishPage(resultPage);
                }
            }
        }

        if (tracking) {
            if (page != null) {
                if (page != null) {
                    pdf.finishPage(page);
                }
            }
        }
    }

    /**
     * Draws the title, a two-line column header (names, then units) right-aligned at the table's
     * column edges, and a rule beneath. Returns x = 36 and the y of the first data row, two
     * character heights below the rule, leaving mTextPaint at 12 points and right alignment.
     */
    private PointF drawResultHeader(Canvas canvas) {
        String title = "Section Forces: " + curBeam.beamName;

        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(22f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect();
        mTextPaint.getTextBounds(title,0,1,rect);
        canvas.drawText(title,306f, rect.height() / 2 + 42, mTextPaint);

        String dim0 = "(" + curBeam.unitX + ")";
        String dim1 = "(" + curBeam.unitShear + ")";
        String dim2 = "(" + curBeam.unitMoment + ")";
        String dim3 = "(" + curBeam.unitDeflection + ")";
        mTextPaint.setTextSize(12f);

        PointF pos = new PointF();
        String[] headers =  {"section", "distance", "shear", "moment", "deflection", "remarks"};
        String[] dim_headers =  {"no", dim0, dim1, dim2, dim3, " "};

        float[] recList = {45f, 135f, 225f, 315f, 405f, 540f};

        for (int i = 0; i < headers.length; i++) {
            pos = drawText(canvas, headers[i], recList[i] + margin * 3f, 80f, mTextPaint, Paint.Align.RIGHT);
        }

        // pos holds the first-character size of the last header and serves as the line height.
        float y = 80f + (pos.y * 2f);
        for (int i = 0; i < dim_headers.length; i++) {
            drawText(canvas, dim_headers[i], recList[i] + margin * 3f, y, mTextPaint, Paint.Align.RIGHT);
        }

        y += pos.y * 1.75f;
        paint.setStrokeWidth(0.75f);
        canvas.drawLine(margin * 3.5f, y, pageWidth - 3f * margin, y, paint);

        return new PointF(margin * 3f, y + pos.y * 2f);
    }

    /**
     * Draw support
     * @param canvas
     * @param supportType type of support to be drawn
     * @param x x position of support
     * @param y y position of support
     * @param No label of the support
     * @param supportNo index of the support
     */
    private void drawSupport(Canvas canvas, int supportType, float x, float y, String No, int supportNo) {
        // Draws a support at (x, y) in the shared paint and writes No below it with mTextPaint's
        // current alignment, at 18.25 points down for even supportNo and 22.75 for odd, so
        // neighbouring labels alternate height. Free and spring types draw only the label.
        paint.setStrokeWidth(1f);

        switch (supportType) {
            case kSupportHinge:
                paint.setStyle(Paint.Style.FILL);
                Path path = new Path();
                path.moveTo(x,y);
                path.lineTo(x + supSize, y + supSize);
                path.lineTo(x - supSize, y + supSize);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case kSupportFixed:
                // Hatching leans left for the first support or at x ≤ 0, right otherwise.
                float len = (x <= 0f || supportNo == 0) ? -4f : 4f;
                // vertical line
                canvas.drawLine(x, y - 10f, x, y + 10f, paint);
                // diagonal line
                for (float h = y - 15f; h <= y + 10f; h = h + 3f) {
                    canvas.drawLine(x,  h, x + len, h + 4f, paint);
                }
                break;
            case kSupportGerber:
                canvas.drawCircle(x, y,supSize, paint);
                break;
        }

        if (supportNo % 2 == 0) {
            canvas.drawText(No, x, y + supSize * 1.75f + 6f, mTextPaint);
        } else {
            canvas.drawText(No, x, y + supSize * 1.75f + 10.5f, mTextPaint);
        }
    }

    /**
     * Draws a bracketed matrix of strings with optional labels and returns its bounds; with a null
     * canvas nothing is drawn but the same bounds come back, so callers measure a block before
     * choosing a page break. Columns are the widest entry plus 6 wide, entries right-aligned in
     * them, rows two 'A' heights apart: 4 columns with a widest entry of 20 give 26-point columns
     * and a 104-point matrix. Empty nums returns a rectangle whose right and bottom are 0.
     */
    private RectF drawMatrix(Canvas canvas,
                            Paint paint,
                            ArrayList<ArrayList<String>> nums,
                            ArrayList<String> hLabels,
                            ArrayList<String> vLabels,
                            ArrayList<String> forUnknown,
                            float begin_x,
                            float begin_y,
                            Paint.Align align) {

        if(nums.size() <= 0) {
            return new RectF(begin_x,begin_y,0,0);
        }

        int textColor = paint.getColor();
        float max_width = 0f;
        float max_height = 0f;

        Paint DSPaint = new Paint();

        Rect rect = new Rect();
        // Only the first character, "A", is measured; the row height comes from it.
        paint.getTextBounds("Aq",0,1,rect);

        int line_height = rect.height();

        int column = nums.get(0).size();

        // Get maximum length of number
        for (ArrayList<String>  dataStrings : nums) {
            for (String str : dataStrings) {
                paint.getTextBounds(str,0,str.length(),rect);
                max_width = Math.max(max_width,rect.width());
            }
        }

        max_width += 6f;

        // Then let's estimate total matrix width
        float matrixW = column * max_width;

        // a right-aligned matrix ends at begin_x
        if (align == Paint.Align.RIGHT) {
            // Right alignment makes begin_x the right limit: the matrix plus a 50-point label
            // allowance ends there.
            begin_x = begin_x - (matrixW + 50f);
        }

        // Draw row labels on the right side
        if (vLabels != null) {
            // vLabels are written left-aligned 25 points right of the matrix, one per row.
            float y = begin_y + 2 * line_height;
            float x = begin_x + matrixW + 25f;

            for (String str : vLabels) {
                drawText(canvas, str, x, y, paint, Paint.Align.LEFT);
                y = y + 2 * line_height;
            }
        }

        // Draw DOF labels on top of the columns and beside the rows
        boolean hasDOF = true;
        // hLabels are written twice, above each column and at the right of each row. forUnknown
        // holds "true"/"false" strings parallel to hLabels and colors each label free or
        // restrained; an empty list colors all restrained, a null list all free, and a non-empty
        // one must be at least as long as hLabels.
        if (hLabels != null && hLabels.size() > 0) {
            float offset = begin_x;
            float y = begin_y + 2 * line_height;
            int count = hLabels.size();

            for (int i = 0; i < hLabels.size(); i++) {
                String str = hLabels.get(i);
                if(forUnknown != null) {
                    if (forUnknown.size() > 0) {
                        hasDOF = Boolean.valueOf(forUnknown.get(i));
                    } else {
                        hasDOF = false;
                    }
                }

                if (hasDOF) {
                    paint.setColor(colorDOF);
                } else {
                    paint.setColor(Color.argb(200,160,82,45));
                }

                drawText(canvas, str, offset + (i + 1) * max_width, begin_y, paint, Paint.Align.RIGHT);
                drawText(canvas, str, offset + count * max_width + 30f, y, paint, Paint.Align.RIGHT);
                y = y + 2 * line_height;
            }
        }

        // Restores the caller's color after the DOF labels changed it.
        paint.setColor(textColor);

        float y = begin_y + 2 * line_height;
        for (ArrayList<String> dataStrList : nums) {
            int x_count = 0;
            for (String str : dataStrList) {
                x_count++;
                drawText(canvas, str, begin_x + x_count * max_width, y, paint,Paint.Align.RIGHT);
            }
            y = y + 2 * line_height;
        }

        // The bottom edge lies 0.8 of a line below the last row's baseline.
        max_height = y - line_height * 0.8f;

        // set color for matrix
        int lineColor = Color.BLACK;
        DSPaint.setColor(lineColor);
        DSPaint.setStrokeWidth(1f);
        DSPaint.setStyle(Paint.Style.STROKE);

        // draw border at the left + right side
        Path path = new Path();

        // vertical border on the left side
        path.moveTo(begin_x + 5f, begin_y);
        path.lineTo(begin_x, begin_y);
        path.lineTo(begin_x, max_height);
        path.lineTo(begin_x + 5f, max_height);

        // vertical border on the right side
        path.moveTo(begin_x + matrixW + 5f, begin_y);
        path.lineTo(begin_x + matrixW + 10f, begin_y);
        path.lineTo(begin_x + matrixW + 10f, max_height);
        path.lineTo(begin_x + matrixW + 5f, max_height);

        if (canvas != null) {
            canvas.drawPath(path, DSPaint);
        }

        // mTextPaint is left black whichever paint was passed in.
        mTextPaint.setColor(Color.BLACK);
        return new RectF(begin_x,begin_y,begin_x + matrixW + 10f,max_height);
    }


    /**
     * Get Kij matrix based on span id.
     * @param span given span contains k matrix.
     * @return k matrix in arraylist of strings
     */
    private ArrayList<ArrayList<String>> getKmatrix(Span span) {
        // Multiplies the span's local stiffness by minSpanEI / EI, so a span with twice the
        // smallest EI is halved, and formats the result for drawMatrix.
        double EI = (span.spanE * span.spanI);
        double factor =  1.0d / ( EI / curBeam.minSpanEI() );
        double[][] mat = BF.matrixDotWithDouble(span.localK(), factor);

        return BF.prepareMatrixData(mat, 4);
    }

    /**
     * Returns the four global DOF numbers of span span_id as strings: left vertical, left
     * rotation, right vertical, right rotation. Walking spans in cursor order, each earlier span's
     * left support adds 2, or 3 when Gerber. For supports hinge, Gerber, hinge numbered 1–2, 3–5,
     * 6–7, span 1 gets 1, 2, 3, 4 and span 2 gets 3, 5, 6, 7, skipping the Gerber rotation that
     * belongs to span 1. An unknown span number returns an empty list.
     */
    private ArrayList<String> getDofNumber(int span_id) {
        ArrayList<String> dof = new ArrayList<>();
        int dof_id = 0;

        Cursor cursor = dbManager.getSpans(curBeam.beamID);
        while(cursor.moveToNext()) {
            int spanNo = cursor.getInt(cursor.getColumnIndex("span_no"));
            // Support index spanNo − 1 is the span's left support.
            Support left_spt = dbManager.getSupport(curBeam, spanNo- 1);

            if (spanNo == span_id) {
                if (left_spt.supportType == kSupportGerber) {
                    dof.add(0, String.valueOf(dof_id + 1));
                    dof.add(1, String.valueOf(dof_id + 3));
                    dof.add(2, String.valueOf(dof_id + 4));

                    dof_id = dof_id + 5;
                    dof.add(3, String.valueOf(dof_id));
                } else {
                    dof.add(0, String.valueOf(dof_id + 1));
                    dof.add(1, String.valueOf(dof_id + 2));
                    dof.add(2, String.valueOf(dof_id + 3));

                    dof_id = dof_id + 4;
                    dof.add(3, String.valueOf(dof_id));
                }

                cursor.close();
                return dof;
            }

            // Only the left support is counted; the right support's DOFs are counted as the next
            // span's left.
            dof_id = (left_spt.supportType == kSupportGerber) ? dof_id + 3: dof_id + 2;
        }
        cursor.close();
        return dof;
    }

    /**
     * check DOF of span including check the DOF type for both left and right support
     * @param spanNo spanNo for checking
     * @return DOF Index
     */
    private ArrayList<String> getDof(int spanNo) {
        // Returns a "true"/"false" flag per member DOF: a vertical DOF is free unless the support
        // is fixed or hinged, a rotation unless it is fixed. A hinge–fixed span gives true only
        // for the left rotation; free, Gerber and spring ends give true for both.
        ArrayList<String> dof = new ArrayList<String>();

        Support left = dbManager.getSupport(curBeam, spanNo -  1);
        Support right = dbManager.getSupport(curBeam, spanNo);

        Boolean R0 = left.supportType == kSupportFixed || left.supportType == kSupportHinge ? false : true;
        dof.add(0, String.valueOf(R0));

        Boolean M0 = left.supportType == kSupportFixed ? false : true;
        dof.add(1, String.valueOf(M0));

        Boolean R1 = right.supportType == kSupportFixed || right.supportType == kSupportHinge ? false : true;
        dof.add(2, String.valueOf(R1));

        Boolean M1 = right.supportType == kSupportFixed ? false : true;
        dof.add(3, String.valueOf(M1));

        return dof;
    }

    /**
     * Assembles a global stiffness matrix from database rows: its size is 2 per support plus 1
     * more per Gerber support, and each span adds the 4×4 beam element scaled by (EI / minimum EI)
     * / L³ at the numbers from getDofNumber. L = 2 with the minimum EI gives a factor of 1/8, so
     * each ±12 term adds ±1.5. Entries are formatted with three decimals and both cursors are
     * closed before returning.
     */
    private ArrayList<ArrayList<String>> getGlobalMatrix() {
        Cursor supCursor = dbManager.getSupports(curBeam.beamID);
        Cursor spanCursor = dbManager.getSpans(curBeam.beamID);
        int dof = 0;

        while (supCursor.moveToNext()) {
            int supportType = supCursor.getInt(supCursor.getColumnIndex("support_type"));
            if (supportType == kSupportGerber) {
                dof = dof + 3;
            } else {
                dof = dof + 2;
            }
        }

        double[][] kG = new double[dof][dof];
        while (spanCursor.moveToNext()) {
            int spanNo = spanCursor.getInt(spanCursor.getColumnIndex("span_no"));
            float E = spanCursor.getFloat(spanCursor.getColumnIndex("span_e"));
            float I = spanCursor.getFloat(spanCursor.getColumnIndex("span_i"));

            // The stored span length is divided by baseK.kX before it is cubed.
            float L = dbManager.getSpanLength(curBeam.beamID, spanNo) / (float) curBeam.baseK.kX;
            float factor = (E * I / dbManager.getMinEI(curBeam)) / (L * L * L);

            ArrayList<String> id = getDofNumber(spanNo);

            float[][] k = new float[][]{
                    {12, 6*L, -12, 6*L},
                    {6*L, 4*L*L, -6*L, 2*L*L},
                    {-12, -6*L, 12, -6*L},
                    {6*L, 2*L*L, -6*L, 4*L*L}
            };

            for (int i  = 0; i < 4; i++) {
                int ii = Integer.parseInt(id.get(i)) - 1;
                for (int j = 0; j < 4; j++) {
                    int jj = Integer.parseInt(id.get(j)) - 1;
                    kG[ii][jj] += factor * k[i][j];
                }
            }
        }

        ArrayList<ArrayList<String>> output = new ArrayList<>();
        for (int i = 0; i < dof; i++) {
            ArrayList<String> column = new ArrayList<>();

            for (int j = 0; j < dof; j++) {
                String str = String.format("%.3f",kG[i][j]);
                column.add(str);
            }

            output.add(column);
        }

        spanCursor.close();
        supCursor.close();

        return output;
    }


    /**
     * Lists the free/restrained flag of every global DOF in support order: vertical and rotation
     * per support, plus a free third entry per Gerber support. moveToFirst is followed by
     * do-while, so the beam must have at least one support row.
     */
    private ArrayList<String> getBeamDof() {
        Cursor cursor = dbManager.getSupports(curBeam.beamID);
        ArrayList<String> dof = new ArrayList<String>();
        int i = 0;

        cursor.moveToFirst();
        do {
            int supportType = cursor.getInt(cursor.getColumnIndex("support_type"));
            Boolean R = supportType == kSupportFixed || supportType == kSupportHinge ? false : true;
            Boolean M = supportType == kSupportFixed ? false : true;

            dof.add(i++, String.valueOf(R));
            dof.add(i++, String.valueOf(M));
            if (supportType == kSupportGerber) {
                dof.add(i++, String.valueOf(true));
            }

        } while(cursor.moveToNext());
        cursor.close();

        return dof;
    }

    /**
     * Numbers the same entries 1, 2, 3 … in the same order, so this list and getBeamDof line up by
     * index.
     */
    private ArrayList<String> getBeamDofNumber() {
        Cursor cursor = dbManager.getSupports(curBeam.beamID);
        ArrayList<String> dof = new ArrayList<String>();
        int i = 0;
        int j = 1;

        cursor.moveToFirst();
        do {
            int supportType = cursor.getInt(cursor.getColumnIndex("support_type"));
            dof.add(i++, String.valueOf(j++));
            dof.add(i++, String.valueOf(j++));

            if (supportType == kSupportGerber) {
                dof.add(i++, String.valueOf(j++));
            }

        } while(cursor.moveToNext());
        cursor.close();

        return dof;
    }

    /**
     * get total sum of fixed-end Forces and prepare data along with matrix properties
     * @return
     */
    private ArrayList<ArrayList<String>> getQFrSum() {
        // Collects fixed-end forces for the unknown DOFs as one-element rows. End supports take
        // the adjacent span's values: a hinge only its moment, a free end shear then moment.
        // Interior hinges and free supports sum the two spans meeting there; a Gerber support
        // gives the summed shear followed by the two moments separately. Support types not listed
        // add no rows.
        ArrayList<String> temp = new ArrayList<>();
        Cursor supports = dbManager.getSupports(curBeam.beamID);

        for (int i = 0; i < supports.getCount(); i++) {
            supports.moveToPosition(i);
            int supportType = supports.getInt(supports.getColumnIndex("support_type"));

            if (i == 0) {
                FixedEndForce spantQ = curBeam.SpanQ.get(i);

                if (supportType == kSupportHinge) {
                    temp.add(String.format("%.2f", spantQ.fM1));

                } else if (supportType == kSupportFree) {
                    temp.add(String.format("%.2f", spantQ.fS1));
                    temp.add(String.format("%.2f", spantQ.fM1));
                }
            } else if (i == supports.getCount() - 1) {
                FixedEndForce spantQ = curBeam.SpanQ.get(i - 1);
                if (supportType == kSupportHinge) {
                    temp.add(String.format("%.2f",spantQ.fM2));
                } else if (supportType == kSupportFree) {
                    temp.add(String.format("%.2f",spantQ.fS2));
                    temp.add(String.format("%.2f",spantQ.fM2));
                }
            } else {
                FixedEndForce spanQI = curBeam.SpanQ.get(i - 1);
                FixedEndForce spanQIplus1 = curBeam.SpanQ.get(i);

                if (supportType == kSupportHinge) {
                    temp.add(String.format("%.2f",spanQI.fM2 + spanQIplus1.fM1));
                } else if (supportType == kSupportGerber) {
                    temp.add(String.format("%.2f", spanQI.fS2 + spanQIplus1.fS1));
                    temp.add(String.format("%.2f",spanQI.fM2));
                    temp.add(String.format("%.2f",spanQIplus1.fM1));
                } else if (supportType == kSupportFree) {
                    temp.add(String.format("%.2f", spanQI.fS2 + spanQIplus1.fS1));
                    temp.add(String.format("%.2f",spanQI.fM2 + spanQIplus1.fM1));
                }
            }
        }

        ArrayList<ArrayList<String>> listOfNumber = new ArrayList<>();
        int i = 0;
        for (String dof_str : temp) {
            ArrayList<String> dof = new ArrayList<>();
            dof.add(dof_str);
            listOfNumber.add(i++,  dof);
        }
        supports.close();
        return listOfNumber;
    }

    /***
     * Get unit-D for matrix labels
     * @return
     */
    private ArrayList<String> getUnitD() {
        // Gives the unit label of each unknown displacement in support order: "rad" for a hinge, a
        // length unit and "rad" for a free end, a length unit and two "rad" for a Gerber support;
        // fixed and spring supports add nothing.
        ArrayList<String> units = new ArrayList<>();
        Cursor cursor = dbManager.getSupports(curBeam.beamID);
        int i = 0;

        while (cursor.moveToNext()) {
            int supportType = cursor.getInt(cursor.getColumnIndex("support_type"));

            switch (supportType) {
                case kSupportHinge:
                    units.add(i++, "rad");
                    break;
                case kSupportFree:
                    units.add(i++, curBeam.baseK.uX);
                    units.add(i++, "rad");
                    break;
                case kSupportGerber:
                    units.add(i++, curBeam.baseK.uX);
                    units.add(i++, "rad");
                    units.add(i++, "rad");
                    break;
            }
        }

        cursor.close();
        return units;
    }


    /* Beam Stiffness */
    private void drawMemberStiffnessSheets(Canvas canvas) {
        // drawGlobalDOF translates the canvas, so it runs inside save/restore; drawMemberStiffness
        // then draws in page coordinates and may continue on further pages.
        drawCalculationSheetHeader(canvas);
        canvas.save();
        drawGlobalDOF(canvas);
        canvas.restore();
        drawMemberStiffness(canvas);
    }


    private void drawCalculationSheetHeader(Canvas canvas) {
        // Fills the title band of calculation pages: a title at the left, a separator at x = 145,
        // and a 3×4 grid of black captions right-aligned at the four column edges with colored
        // values 3 points to their right, at y = 36, 46 and 56.
        float[] rec_X = {214.2f, 321.3f, 419.22f, 550.8f};
        float[] rec_Y = {36f, 46f, 56f};

        // write header
        mTextPaint.setTextSize(12f);
        drawText(canvas, "Calculation Sheets", 30f, 44f, mTextPaint, Paint.Align.LEFT);

        // write details
        SimpleDateFormat parse =new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        // Locale.US fixes English month names whatever the device language.
        String createdDate = parse.format(curBeam.createdDate);
        // An empty description is shown as "n/a".
        String overview = (curBeam.beamDescription.length() <= 0) ? "n/a" : curBeam.beamDescription;

        //ID, Distance, Bending Moment, Moment load,
        //Description ,Reaction, Point load, E
        //Created date, Shear, Distributed load, I
        String[][] overview_texts = {
                {"beam no:", "distance:", "bending moment:", "moment load:"},
                {"description:" , "reaction:" , "point load:" , "elastic modulus, E:"},
                {"created date:" , "shear:" , "distributed load:", "moment of inertia, I:"}
        };

        String[][] data_texts = {
                {curBeam.beamName, curBeam.baseK.uX, curBeam.baseK.uM, curBeam.baseK.uM},
                {overview , curBeam.baseK.uF, curBeam.baseK.uF, curBeam.baseK.uE},
                {createdDate , curBeam.baseK.uF, curBeam.baseK.uDL, curBeam.baseK.uI}
        };

        mTextPaint.setTextSize(9f);
        for (int i = 0; i < overview_texts.length; i++) {
            for (int j = 0; j < overview_texts[i].length; j++) {
                mTextPaint.setColor(Color.BLACK);
                drawText(canvas, overview_texts[i][j],rec_X[j], rec_Y[i], mTextPaint, Paint.Align.RIGHT);
                mTextPaint.setColor(Color.parseColor("#ff6347"));
                drawText(canvas, data_texts[i][j],rec_X[j] + 3, rec_Y[i], mTextPaint, Paint.Align.LEFT);
            }
        }

        /*************** separation line ****************/
        paint.setStrokeWidth(0.5f);
        paint.setColor(Color.BLACK);
        canvas.drawLine(145f, 24f, 145f, 60f, paint);
    }

    /**
     * Draw global DOFs.
     * @param canvas
     */
    private void drawGlobalDOF(Canvas canvas) {
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(14f);
        drawText(canvas, "Global DOF", 30f, 80f, mTextPaint, Paint.Align.LEFT);

        float y = 155f;
        float x = 204f;

        // The sketch is centred on x = 306: 204 points wide from 204 for two supports, 306 from
        // 153 for three, 516 from 48 otherwise.
        switch (supports.size()) {
            case 2:
                scaleX = 204f / beamLength;
                x = 204f;
                break;
            case 3:
                scaleX = 306f / beamLength;
                x = 153f;
                break;
            default:
                scaleX = 516f / beamLength;
                x = 48f;
        }

        canvas.translate(x, y);
        drawBeam(canvas, false, true);

        // draw DOF symbol
        PointF start_pt;
        PointF end_pt;
        int DOF = 1;
        float prevX = 0f;

        paint.setStrokeWidth(2f);
        float minEI = dbManager.getMinEI(curBeam);
        int spanNo = 0;

        for (Support support : supports) {
            float dist_li = support.supportX;
            // draw value of EI at the bottom
            if(spanNo > 0) {
                // spanNo counts the supports already passed, so it is the number of the span
                // ending here; its EI label goes midway between the previous support and this one,
                // and nothing is written at the first support.
                Span span = dbManager.getSpan(curBeam, spanNo);
                float EI = span.spanE * span.spanI;
                float ei_ratio = EI / minEI;
                String tEI = String.format(Locale.getDefault(), "%.2fEI", ei_ratio);

                mTextPaint.setTextSize(8f);
                drawText(canvas, tEI, scaleX * (prevX + (dist_li - prevX) / 2f), 59.5f, mTextPaint, Paint.Align.CENTER);
            }
            spanNo++;

            start_pt = new PointF(scaleX * support.supportX, 0f);
            end_pt = new PointF(start_pt.x, start_pt.y - 40f);
            mTextPaint.setTextSize(10f);

            switch (support.supportType) {

                case kSupportHinge:
                    paint.setColor(colorNoDOF);
                    drawArrow(canvas, start_pt, end_pt, 0f, 6f,paint);

                    drawText(canvas, String.format("%d", DOF), end_pt.x, end_pt.y-9f, mTextPaint, Paint.Align.CENTER);
                    DOF++;

                    paint.setColor(colorDOF);
                    drawMoment(canvas, start_pt, 20f, paint, false);
                    drawText(canvas, String.format("%d", DOF), start_pt.x - 20f, start_pt.y + 18f, mTextPaint, Paint.Align.CENTER);
                    DOF++;
                    break;

                case kSupportFixed:
                    paint.setColor(colorNoDOF);
                    drawArrow(canvas, start_pt, end_pt, 0f, 6f,paint);

                    drawText(canvas, String.format("%d", DOF), end_pt.x, end_pt.y-9f, mTextPaint, Paint.Align.CENTER);
                    DOF++;

                    drawMoment(canvas, start_pt, 20f, paint, false);
                    drawText(canvas, String.format("%d", DOF), start_pt.x - 20f, start_pt.y + 18f, mTextPaint, Paint.Align.CENTER);
                    DOF++;
                    break;

                case kSupportFree:
                case KTable.SUPPORT_SPRING:

                    paint.setColor(colorDOF);
                    drawArrow(canvas, start_pt, end_pt, 0f, 6f,paint);

                    drawText(canvas, String.format("%d", DOF), end_pt.x, end_pt.y-9f, mTextPaint, Paint.Align.CENTER);
                    DOF++;
                    drawMoment(canvas, start_pt, 20f, paint, false);
                    drawText(canvas, String.format("%d", DOF), start_pt.x - 20f, start_pt.y + 18f, mTextPaint, Paint.Align.CENTER);
                    DOF++;

                    break;
                case kSupportGerber:
                    paint.setColor(colorDOF);
                    drawArrow(canvas, start_pt, end_pt, 0f, 6f,paint);

                    drawText(canvas, String.format("%d", DOF), end_pt.x, end_pt.y-9f, mTextPaint, Paint.Align.CENTER);
                    DOF++;

                    // moments on both sides of the hinge
                    start_pt.x -= 30f;
                    drawMoment(canvas, start_pt, 20f, paint, false);
                    drawText(canvas, String.format("%d", DOF), start_pt.x - 20f, start_pt.y + 18f, mTextPaint, Paint.Align.CENTER);
                    DOF++;

                    start_pt.x += 60f;
                    drawMoment(canvas, start_pt, 20f, paint, false);
                    drawText(canvas, String.format("%d", DOF), start_pt.x - 20f, start_pt.y + 18f, mTextPaint, Paint.Align.CENTER);
                    DOF++;
                    break;
            }

            prevX = dist_li;

        }

        // draw symbols
        mTextPaint.setTextSize(8f);
        mTextPaint.setColor(Color.BLACK);

        PointF strPadding = drawText(canvas, "where,", 0f, 75f, mTextPaint, Paint.Align.LEFT);
        y = 75f + strPadding.y * 1.75f;
        x = 124f;
        drawText(canvas, "elastic modulus, E =", x, y, mTextPaint, Paint.Align.RIGHT);

        x += 56f;
        double Emin = dbManager.getMinE(curBeam);
        drawText(canvas, String.format("%.2e", Emin / curBeam.baseK.kE), x, y, mTextPaint, Paint.Align.RIGHT);

        x += 10f;
        strPadding = drawText(canvas, curBeam.baseK.uE, x, y, mTextPaint, Paint.Align.LEFT);

        x = 124f;
        y = y + strPadding.y * 1.75f;

        drawText(canvas, "moment of inertia, I =", x, y, mTextPaint, Paint.Align.RIGHT);
        x += 56f;

        double Imin = dbManager.getMinI(curBeam);
        drawText(canvas, String.format("%.2e", Imin / curBeam.baseK.kI), x, y, mTextPaint, Paint.Align.RIGHT);

        x += 10f;
        drawText(canvas, curBeam.baseK.uI, x, y, mTextPaint, Paint.Align.LEFT);
    }


    private void drawMemberStiffness(Canvas canvas) {
        // Draws the symbolic element matrix, each span's scaled [k] with a DOF sketch, spring
        // matrices and the global [K], then passes the open page to drawEQ, which finishes it.
        // hasExceededDocument stays true while the original stiffnessPage is still open;
        // hasNewPageAdded and page track overflow pages. On each break the open page is finished
        // before the next starts, since only one page may be open.
        Boolean hasExceededDocument = true;
        Boolean hasNewPageAdded = false;

        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(14f);
        PointF pos = drawText(canvas, "Stiffness Matrix", 30f, 270f, mTextPaint, Paint.Align.LEFT);
        float y = 270f + pos.y * 1.5f;

        mTextPaint.setTextSize(8f);
        ArrayList<String>[] texts = new ArrayList[]{
                new ArrayList<>(Arrays.asList("12", "6L", "-12", "6L")),
                new ArrayList<>(Arrays.asList("6L", "4L\u00B2", "-6L", "2L\u00B2")),
                new ArrayList<>(Arrays.asList("-12", "-6L", "12", "-6L")),
                new ArrayList<>(Arrays.asList("6L", "2L\u00B2", "-6L", "4L\u00B2"))
        };

        ArrayList<ArrayList<String>> kString = new ArrayList<>(Arrays.asList(texts));
        RectF kRect = new RectF();
        // Symbolic 4×4 element matrix; its label is centred vertically on its left side.
        kRect = drawMatrix(canvas, mTextPaint, kString, null, null, null, 150, y, Paint.Align.LEFT);
        pos = drawText(canvas, "[k]  =  EI/L\u00B3  ", 150, y + kRect.height() / 2f, mTextPaint, Paint.Align.RIGHT);
        y += kRect.height() + pos.y * 2f;


        /**************** Calculate Stiffness of each element **********************/
        paint.setColor(Color.LTGRAY);
        String K_equation = "[K]  =  ";
        PdfDocument.Page page = null;

        for (Span span : spans) {
            // A span block starts on a fresh page once y passes 662, which leaves 130 points to
            // the page bottom.
            if(y > 662) {
                // add new page
                if (hasExceededDocument) {
                    if (stiffnessPage != null) {
                        pdf.finishPage(stiffnessPage);
                    }
                    hasExceededDocument = false;
                }

                if (hasNewPageAdded) {
                    if (page != null) {
                        pdf.finishPage(page);
                    }
                }

                curPage++;
                page = createNewPage(pdf, curPage);
                canvas = page.getCanvas();

                drawPageTemplate(canvas);
                drawCalculationSheetHeader(canvas);
                mTextPaint.setColor(Color.BLACK);

                hasNewPageAdded = true;
                y = 90f;
            }

            int spanNo = span.spanNo;
            Support leftSupport = dbManager.getSupport(curBeam, spanNo - 1);
            Support rightSupport = dbManager.getSupport(curBeam, spanNo);

            String span_title = "span-" + String.valueOf(spanNo);
            pos = drawText(canvas, span_title, 30f, y, mTextPaint, Paint.Align.LEFT);
            y = y + pos.y * 2f;

            String k_title = "[k]" + String.valueOf(spanNo) + "  =  EI  ";
            ArrayList<String> dofNumber = getDofNumber(spanNo);

            // Column and row DOF labels are colored free or restrained from getDof.
            kRect = drawMatrix(canvas, mTextPaint, getKmatrix(span), dofNumber, null, getDof(spanNo), 348f, y, Paint.Align.LEFT);

            // y moves to the matrix middle, where the label, the small sketch from x 80 to 218 and
            // its DOF arrows are drawn.
            y = y + kRect.height() / 2f;
            drawText(canvas, k_title, 348, y, mTextPaint, Paint.Align.RIGHT);

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(80f, y, 218f, y + 6f, paint);

            drawSupport(canvas, leftSupport.supportType, 80f, y + 6f, leftSupport.supportNo, spanNo - 1);
            drawSupport(canvas, rightSupport.supportType, 218f, y + 6f, rightSupport.supportNo, spanNo);

            float L0 = 80f;
            float L1 = 218f;

            String spanLength = String.format(Locale.getDefault(), "L = %." + curBeam.decX + "f " + curBeam.baseK.uX,
                    dbManager.getSpanLength(curBeam.beamID, spanNo) / curBeam.kX);

            // EI shown relative to the smallest span EI, e.g. "2.00EI".
            String EI = String.format(Locale.getDefault(), "%.2fEI", span.spanE * span.spanI / dbManager.getMinEI(curBeam));

            // dimension line for distance
            float dimY = 35f + y;
            // The dimension line runs 35 points below the sketch, with the length above it and the
            // EI ratio below.
            PointF dim_1 = new PointF(L0, dimY);
            PointF dim_2 = new PointF(L1, dimY);

            paint.setStrokeWidth(0.35f);
            paint.setColor(Color.BLACK);
            drawArrow(canvas, dim_1, dim_2, 6, 6, paint);
            drawText(canvas, spanLength, dim_1.x + (dim_2.x - dim_1.x) / 2f, dim_1.y - 9f, mTextPaint, Paint.Align.CENTER);
            drawText(canvas, EI, dim_1.x + (dim_2.x - dim_1.x) / 2f, dim_1.y + 18f, mTextPaint, Paint.Align.CENTER);

            canvas.drawLine(dim_1.x, dim_1.y - 12f, dim_1.x, dim_1.y + 12f, paint);
            canvas.drawLine(dim_2.x, dim_2.y - 12f, dim_2.x, dim_2.y + 12f, paint);

            PointF start_pt = new PointF(80f, y);
            PointF end_pt = new PointF(80f, y - 30f);
            PointF start_pt1 = new PointF(218f, y);
            PointF end_pt1 = new PointF(218f, y - 30f);

            paint.setStrokeWidth(1.5f);

            ArrayList<String> dofNumberlabel = getDofNumber(spanNo);

            // Left-end DOFs: a vertical arrow and a rotation arc, colored by whether the support
            // restrains them; their numbers are written afterwards from dofNumberlabel.
            switch (leftSupport.supportType) {
                case kSupportHinge:
                    paint.setColor(colorNoDOF);
                    mTextPaint.setColor(colorNoDOF);
                    drawArrow(canvas, start_pt, end_pt, 0, 6, paint);

                    paint.setColor(colorDOF);
                    mTextPaint.setColor(colorDOF);

                    start_pt.y += 6f;
                    drawMoment(canvas, start_pt, 16f, paint, false);
                    break;
                case kSupportFixed:
                    paint.setColor(colorNoDOF);
                    mTextPaint.setColor(colorNoDOF);
                    drawArrow(canvas, start_pt, end_pt, 0, 6, paint);

                    start_pt.y += 6f;
                    drawMoment(canvas, start_pt, 16f, paint, false);
                    break;
                case kSupportFree:
                case kSupportGerber:
                case KTable.SUPPORT_SPRING:
                    paint.setColor(colorDOF);
                    mTextPaint.setColor(colorDOF);
                    drawArrow(canvas, start_pt, end_pt, 0, 6, paint);

                    start_pt.y += 6f;
                    drawMoment(canvas, start_pt, 16f, paint, false);
                    break;
            }

            mTextPaint.setColor(Color.DKGRAY);
            drawText(canvas, dofNumberlabel.get(0), start_pt.x, end_pt.y - 9f, mTextPaint, Paint.Align.CENTER);
            drawText(canvas, dofNumberlabel.get(1), start_pt.x - 16f - 6f, start_pt.y + 12f, mTextPaint, Paint.Align.CENTER);

            // draw force and moment on the right end of beam
            switch (rightSupport.supportType) {
                case kSupportHinge:
                    paint.setColor(colorNoDOF);
                    mTextPaint.setColor(colorNoDOF);
                    drawArrow(canvas, start_pt1, end_pt1, 0, 6, paint);

                    paint.setColor(colorDOF);
                    mTextPaint.setColor(colorDOF);

                    start_pt1.y += 6f;
                    drawMoment(canvas, start_pt1, 16f, paint, false);
                    break;

                case kSupportFixed:
                    paint.setColor(colorNoDOF);
                    mTextPaint.setColor(colorNoDOF);

                    drawArrow(canvas, start_pt1, end_pt1, 0, 9, paint);

                    start_pt1.y += 6f;
                    drawMoment(canvas, start_pt1, 16f, paint, false);
                    break;

                case kSupportFree:
                case kSupportGerber:
                case KTable.SUPPORT_SPRING:
                    paint.setColor(colorDOF);
                    mTextPaint.setColor(colorDOF);
                    drawArrow(canvas, start_pt1, end_pt1, 0, 6, paint);

                    start_pt1.y += 6f;
                    drawMoment(canvas, start_pt1, 16f, paint, false);
                    break;
            }

            mTextPaint.setColor(Color.DKGRAY);
            drawText(canvas, dofNumberlabel.get(2), start_pt1.x , end_pt1.y - 9f, mTextPaint, Paint.Align.CENTER);
            drawText(canvas, dofNumberlabel.get(3), start_pt1.x - 16f - 6f, start_pt1.y + 12f, mTextPaint, Paint.Align.CENTER);

            mTextPaint.setColor(Color.BLACK);

            // calculate position for next span
            y = y + (kRect.height() / 2f + 60f);
            // Builds "[K] = [k]1 + [k]2 …"; the sum begins without a plus sign only at span number
            // 1.
            K_equation += (span.spanNo == 1) ? "[k]1" : " + [k]" + String.valueOf(span.spanNo);
        }

        for (Support support : supports) {
            if (support.supportType == KTable.SUPPORT_SPRING) {
                K_equation = K_equation + "+ Kspring-" + support.supportNo;
            }
        }

        ArrayList<ArrayList<Integer>> spanDOFs = curBeam.spanDof();
        int spring = 0;
        for (Support support : supports) {
            if (support.supportType == KTable.SUPPORT_SPRING) {
                // Spring DOF lists follow the span lists in curBeam.spanDof(), one per spring in
                // support order.
                ArrayList<Integer> spanDOF = spanDOFs.get(spans.size() + spring);
                ArrayList<String> springDOF = new ArrayList<>(Arrays.asList(
                        String.valueOf(spanDOF.get(0)),
                        String.valueOf(spanDOF.get(1)),
                        String.valueOf(spanDOF.get(2)),
                        String.valueOf(spanDOF.get(3))));

                y = drawSpringStiffness(support, springDOF, canvas, y);
                spring++;
            }
        }

        ArrayList<ArrayList<String>> kG = BF.prepareMatrixData(curBeam.Kg,4);

        // Measured with a null canvas to test whether the global matrix still fits above a
        // 72-point bottom allowance.
        RectF g_rect = drawMatrix(null, mTextPaint, kG, getBeamDofNumber(), null, getBeamDof(), margin * 7.5f, y, Paint.Align.LEFT);

        // 6 × margin = 72 points; a new page starts at y = 80.
        if (y > pageHeight - g_rect.height() - 6f * margin) {
            // add new page
            if (hasExceededDocument) {
                if (stiffnessPage != null) {
                    pdf.finishPage(stiffnessPage);
                }
                hasExceededDocument = false;
            }

            if (hasNewPageAdded) {
                if (page != null) {
                    pdf.finishPage(page);
                }
            }

            curPage++;
            page = createNewPage(pdf, curPage);
            canvas = page.getCanvas();

            drawPageTemplate(canvas);
            drawCalculationSheetHeader(canvas);
            mTextPaint.setColor(Color.BLACK);

            hasNewPageAdded = true;
            y = 80f;
        }

        mTextPaint.setTextSize(14f);
        pos = drawText(canvas, "Global Stiffness Matrix", 30f, y, mTextPaint, Paint.Align.LEFT);
        y = y + pos.y * 3f;
        mTextPaint.setTextSize(8f);

        pos = drawText(canvas, K_equation, 48f, y, mTextPaint, Paint.Align.LEFT);
        y = y + pos.y * 2f;

        g_rect = drawMatrix(canvas, mTextPaint, kG, getBeamDofNumber(), null, getBeamDof(), margin * 7.5f, y, Paint.Align.LEFT);
        pos = drawText(canvas, "[K]  =  EI  ", margin * 7.5f, y + g_rect.height() / 2f, mTextPaint, Paint.Align.RIGHT);

        y = y + (g_rect.height() + margin + pos.y * 3f);

        // drawEQ receives whichever page is open and finishes it.
        if (hasNewPageAdded) {
            drawEQ(canvas, page, y);
        } else if (hasExceededDocument) {
            drawEQ(canvas, stiffnessPage, y);
        }
    }

    /**
     * draw stiffness of spring
     * @param support object
     * @param spring_dof
     * @param canvas
     * @param y
     * @return
     */
    private float drawSpringStiffness(Support support, ArrayList<String> spring_dof, Canvas canvas, float y) {
        // Draws a spring's stiffness block: the symbolic matrix in k', the values k / EI, k in
        // distributed-load units and k' as a number, then the numeric matrix labelled with the
        // spring's DOF numbers, the first two colored free and the last two restrained. Returns
        // the y below the block.
        PointF pos = drawText(canvas, "spring-" + support.supportNo, 30f, y, mTextPaint, Paint.Align.LEFT);
        y = y + pos.y * 2f;

        ArrayList<String> text_row_0 = new ArrayList<>(Arrays.asList("k'","0","-k'","0"));
        ArrayList<String> text_row_1 = new ArrayList<>(Arrays.asList("0","0","0","0"));
        ArrayList<String> text_row_2 = new ArrayList<>(Arrays.asList("-k'","0","k'","0"));
        ArrayList<String> text_row_3 = new ArrayList<>(Arrays.asList("0","0","0","0"));

        ArrayList<ArrayList<String>> matrix_string = new ArrayList<>(Arrays.asList(text_row_0, text_row_1, text_row_2, text_row_3));
        RectF rec_k = new RectF();
        rec_k = drawMatrix(canvas, mTextPaint, matrix_string,null,null,null,150, y, Paint.Align.LEFT);
        float y_pos = y + 12f;

        float y_pos1 = y_pos + drawText(canvas, "where  k'  =", rec_k.width() + 150f + 100f, y_pos, mTextPaint, Paint.Align.RIGHT).y * 2f;
        float y_pos2 = y_pos1 + drawText(canvas, "k   =", rec_k.width() + 150f + 100f, y_pos1, mTextPaint, Paint.Align.RIGHT).y * 2f;
        drawText(canvas, " k/EI   =" , rec_k.width() + 150f + 100f, y_pos2, mTextPaint, Paint.Align.RIGHT);

        /**********************************************************************/
        float Stfact = (float) (curBeam.minSpanEI() / (baseK.kE * baseK.kI));
        // Stfact expresses the smallest span EI in display units, and k' = (supportK / kDL) /
        // Stfact; 500 over a factor of 250 gives 2.
        double k0 = support.supportK/baseK.kDL;
        String kValue = BF.arNumber(k0,"  "," " + baseK.uDL, curBeam.decDistributed);
        k0 = (support.supportK /baseK.kDL) / (double)Stfact;
        String k_ = BF.arNumber(k0,"  ","", 4);

        drawText(canvas, "  k/EI", rec_k.width() + 150f + 100f, y_pos, mTextPaint, Paint.Align.LEFT);
        drawText(canvas, kValue, rec_k.width() + 150f + 100f, y_pos1, mTextPaint, Paint.Align.LEFT);
        drawText(canvas, k_, rec_k.width() + 150f + 100f, y_pos2, mTextPaint, Paint.Align.LEFT);

        // Every space is removed so the matrix cells hold just the number.
        k_ = k_.replace(" ","");

        /************************************************************/
        text_row_0 = new ArrayList<>(Arrays.asList(k_,"0","-" + k_,"0"));
        text_row_1 = new ArrayList<>(Arrays.asList("0","0","0","0"));
        text_row_2 = new ArrayList<>(Arrays.asList("-" + k_,"0",k_,"0"));
        text_row_3 = new ArrayList<>(Arrays.asList("0","0","0","0"));

        matrix_string = new ArrayList<>(Arrays.asList(text_row_0, text_row_1, text_row_2, text_row_3));

        y = y + (rec_k.height() + drawText(canvas, "[k]  =  EI  ", 150f, y + rec_k.height() / 2f, mTextPaint, Paint.Align.RIGHT).y * 2f);

        ArrayList<String> springDOFTF = new ArrayList<>(Arrays.asList("true","true","false","false"));
        rec_k = drawMatrix(canvas, mTextPaint, matrix_string,spring_dof, null, springDOFTF, 150, y, Paint.Align.LEFT);
        y = y + (rec_k.height() + 20f);

        return y;
    }

    /**
     * When y passes 756, three margins above the bottom, finishes cur_page, starts the next
     * numbered page with its frame and calculation header, and returns it; otherwise returns null
     * and the caller stays on its page. The caller must then draw on the new page's canvas and
     * reset its y.
     */
    private PdfDocument.Page checkNewPageRequired(PdfDocument.Page cur_page, float y) {

        if (y > (pageHeight - 3f * margin)) {
            if (cur_page != null) {
                pdf.finishPage(cur_page);
            }
            curPage++;

            PdfDocument.Page new_page;
            new_page = createNewPage(pdf, curPage);
            drawPageTemplate(new_page.getCanvas());
            drawCalculationSheetHeader(new_page.getCanvas());

            return new_page;
        } else {
            return null;
        }
    }


    /** draw equilibrium equation **/
    private void drawEQ(Canvas canvas, PdfDocument.Page nexPage, float y) {
        // Draws the equilibrium section. Before each block (end forces, fixed-end forces, reduced
        // stiffness, solved form) it measures the block with a null canvas and asks
        // checkNewPageRequired for a break, restarting at y = 80, 100 or 120. cur_page always
        // names the open page and is finished at the end, closing the stiffness section.
        ArrayList<ArrayList<String>> Q = BF.prepareMatrixData(curBeam.Qr,2);
        ArrayList<String> unknownDOF = getUnknownDOF();


        // check for the new page here
        float drawToHeight = y + drawMatrix(null, mTextPaint, Q, null, unknownDOF, null, margin * 9f,y,Paint.Align.LEFT).height() + margin * 6f;
        PdfDocument.Page new_page = checkNewPageRequired(nexPage, drawToHeight);

        // check if new page added
        PdfDocument.Page cur_page;
        Canvas cur_canvas;

        if (new_page != null) {
            cur_page = new_page;
            cur_canvas = new_page.getCanvas();
            y = 80f;
        } else {
            cur_page = nexPage;
            cur_canvas = canvas;
        }

        String title = "Equilibrium Equation (Unknown DOF)";
        String pf0 = "[Q]  =  [K][D] + [QF]";
        String pf1 = "[QF] =  fixed-end force matrix";
        String pf2 = "[K]  =  stiffness matrix for the unknown DOF";
        String pf3 = "[D]  =  displacement matrix for the unknown DOF";
        String pf4 = "solving the equilibrium equation for [D]";
        String pf5 = "[Q]  =  end-force matrix";
        String pf6 = "where";
        RectF qRec = new RectF();
        float ERow = 1.5f;

        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(14f);
        float dfy = y + (ERow * drawText(cur_canvas, title, margin * 2.5f, y, mTextPaint, Paint.Align.LEFT).y);

        mTextPaint.setTextSize(8f);
        dfy = dfy + drawText(cur_canvas, pf0, margin * 4f, dfy, mTextPaint, Paint.Align.LEFT).y * 2f;
        dfy = dfy + drawText(cur_canvas, pf6, margin * 2.5f, dfy, mTextPaint, Paint.Align.LEFT).y * 3f;
        dfy = dfy + drawText(cur_canvas, pf5, margin * 4f, dfy, mTextPaint, Paint.Align.LEFT).y * 2f;
        float qy = dfy;

        qRec = drawMatrix(cur_canvas, mTextPaint, Q, null, unknownDOF, null, margin * 9f,qy, Paint.Align.LEFT);
        // The beam sketch fills the space from 100 points right of the Q matrix to x = 552.
        float fmxX = qRec.width() + margin * 9f + 100f; // x position for next matrix
        float gapX = 552f - fmxX;   // gap x between two matrixes

        // special for case of 1 and 2 spans
        if (spans.size() <= 2) {
            // With one or two spans the sketch moves 50 points right and is 75 points narrower.
            fmxX += 50f;
            gapX -= 75f;
        }

        drawBeamQ(cur_canvas, new RectF(fmxX, qy, fmxX + gapX, qRec.height() + qy));

        qy = qy + (qRec.height() + 12f + drawText(cur_canvas, "=   ",margin * 9f, qy + qRec.height() / 2f, mTextPaint, Paint.Align.RIGHT).y * 5f);

        /* get max number of support of all spans to determine the height of beam on the QF block */
        float ph = 0f;
        // With more than three supports the fixed-end sketch goes under the QF matrix, so 1.35
        // matrix heights of extra space are reserved for it.
        if  (supports.size() > 3) {
            ph = 1.35f * qRec.height();
        }

        new_page = checkNewPageRequired(cur_page, qRec.height() + qy + 2 * margin + ph);

        if (new_page != null) {
            cur_page = new_page;
            cur_canvas = new_page.getCanvas();
            qy = 100f;
        }

        mTextPaint.setColor(Color.BLACK);

        ArrayList<ArrayList<String>> Qf = BF.prepareMatrixData(curBeam.Qfr,2);
        qy = qy + drawText(cur_canvas, pf1, 4f * margin, qy, mTextPaint, Paint.Align.LEFT).y * 2f;

        qRec = drawMatrix(cur_canvas, mTextPaint, Qf, null, unknownDOF, null, margin * 9f, qy, Paint.Align.LEFT);

        float y_ = qy;
        if (supports.size() > 3) {
            // Under the matrix, from x 78 to 504 and from 1.25 to 2.75 matrix heights below its
            // top.
            drawBeamQF(cur_canvas, new RectF(6.5f * margin,y_ + 1.25f * qRec.height(),42f * margin, y_ + 2.75f * qRec.height()));
            qy = qy + (2.25f * qRec.height() + 4f * margin);
            qy = qy + drawText(cur_canvas, "=   ",margin * 9f, y_ + qRec.height() / 2f, mTextPaint, Paint.Align.RIGHT).y * 5f;

        } else {
            drawBeamQF(cur_canvas, new RectF(fmxX,y_,fmxX + gapX,qRec.height() + y_));
            qy = qy + (qRec.height() + 4f * margin);
            qy = qy + drawText(cur_canvas, "=   ",margin * 9f, y_ + qRec.height() / 2f, mTextPaint, Paint.Align.RIGHT).y * 5f;
        }


        /************ Draw Kr matrix ****************/
        ArrayList<ArrayList<String>> Kr = BF.prepareMatrixData(curBeam.Kr,4);

        // check if new page required for drawing Kr?
        drawToHeight = drawMatrix(null, mTextPaint, Kr, unknownDOF, null, null, margin * 10.25f, qy, Paint.Align.LEFT).height() + qy + 2 * margin;
        new_page = checkNewPageRequired(cur_page, drawToHeight);

        if (new_page != null) {
            cur_page = new_page;
            cur_canvas = new_page.getCanvas();
            qy = 100f;
        }


        mTextPaint.setColor(Color.BLACK);

        qy += drawText(cur_canvas, pf2, 4f * margin, qy, mTextPaint, Paint.Align.LEFT).y * 2f;
        qRec = drawMatrix(cur_canvas, mTextPaint, Kr, unknownDOF, null, null, margin * 10.25f, qy, Paint.Align.LEFT);

        y = qy + (qRec.height() + drawText(cur_canvas, "=  EI ", margin * 10.25f, qy + qRec.height() / 2f, mTextPaint, Paint.Align.RIGHT).y * 6f);

        /************ Draw D matrix ****************/
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<ArrayList<String>> dLabels = new ArrayList<>();

        // Q and D labels come from the unknown DOF numbers: DOF 2 gives "Q2" and "D2".
        for (int i = 0; i < unknownDOF.size(); i++) {
            labels.add(i,"Q" + unknownDOF.get(i));

            ArrayList<String> dRow = new ArrayList<>();
            dRow.add("D" + unknownDOF.get(i));
            dLabels.add(dRow);
        }

        drawToHeight = drawMatrix(null, mTextPaint, Q, null, labels, null, 4f * margin, y,Paint.Align.RIGHT).height() * 2f + y + 4f * margin;
        new_page = checkNewPageRequired(cur_page, drawToHeight);

        if (new_page != null) {
            cur_page = new_page;
            cur_canvas = new_page.getCanvas();
            y = 120f;
        }


        mTextPaint.setColor(Color.BLACK);

        y = y + drawText(cur_canvas, pf3, 4f * margin, y, mTextPaint, Paint.Align.LEFT).y * 2f;
        y = y + drawText(cur_canvas, pf4, 4f * margin, y, mTextPaint, Paint.Align.LEFT).y * 2f;

        qRec = drawMatrix(cur_canvas, mTextPaint, Q, null, labels, null, 150f, y,Paint.Align.RIGHT);

        float deltaX = drawText(cur_canvas, "  =  EI ", 150f, y + qRec.height() / 2f, mTextPaint, Paint.Align.LEFT).x + 30f + 150f;
        deltaX = deltaX + (drawMatrix(cur_canvas, mTextPaint, Kr, null, null, null, deltaX, y, Paint.Align.LEFT).width() + 15f);
        deltaX = deltaX + (drawMatrix(cur_canvas, mTextPaint, dLabels, null, null, null, deltaX, y, Paint.Align.LEFT).width() + 20f);
        deltaX = deltaX + (drawText(cur_canvas, "+", deltaX, y + qRec.height() / 2f, mTextPaint, Paint.Align.LEFT).x + 12f);
        y = y + (drawMatrix(cur_canvas, mTextPaint, Qf, null, null, null, deltaX, y, Paint.Align.LEFT).height() + 24f);

        drawMatrix(cur_canvas, mTextPaint, dLabels, null, null, null, 150f, y,Paint.Align.RIGHT);

        ArrayList<ArrayList<String>> D;
        // Solved displacements are shown only when curBeam.D exists, each with its unit from
        // getUnitD.
        if (curBeam.D != null) {
            float dX = drawText(cur_canvas, "  =", 150f, y + qRec.height() / 2f, mTextPaint, Paint.Align.LEFT).x + 24f + 150f;
            D = BF.prepareMatrixData(curBeam.D,4);
            ArrayList<String> unitD = getUnitD();
            drawMatrix(cur_canvas, mTextPaint, D, null, unitD, null, dX, y, Paint.Align.LEFT);
        }

        // Finishing here closes the last stiffness-section page.
        if (cur_page != null) {
            pdf.finishPage(cur_page);
        }
    }

    /**
     * Draw the member force calculation of every span followed by the reactions.
     * @param canvas
     * @param page page the canvas belongs to
     * @param y start position
     */
    private void drawMemberForce(Canvas canvas, PdfDocument.Page page, float y) {
        // Draws one block per span (member DOF sketch, fixed-end forces on a loaded copy, [Q] =
        // EI[k][D] + [QF] with that span's numbers, resulting end forces), then the reactions. A
        // page break is taken when nextY plus the first block's height plus 48 would pass 756;
        // before the first block is measured the height counts as −1. The last open page is
        // finished here.
        drawCalculationSheetHeader(canvas);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(14f);
        float titleY = y + drawText(canvas, "Member Force Calculation", 30f, y, mTextPaint, Paint.Align.LEFT).y * 2f;
        mTextPaint.setTextSize(8f);
        float startY = titleY + drawText(canvas, "[Q]  =  [K][D] + [QF]", 54f, titleY, mTextPaint, Paint.Align.LEFT).y * 2f;
        paint.setColor(Color.LTGRAY);

        Canvas cur_canvas = canvas;
        PdfDocument.Page cur_page = page;
        float nextY = startY;
        float blockHeight = -1f;    // height of one span block, measured on the first span

        for (Span span : spans) {
            // After a page break the block starts at y = 80; otherwise it follows the previous
            // block.
            float spanY = 80f;
            int spanIndex = spans.indexOf(span);
            PdfDocument.Page new_page = checkNewPageRequired(cur_page, nextY + blockHeight + 48f);
            if (new_page != null) {
                cur_canvas = new_page.getCanvas();
            } else {
                new_page = cur_page;
                spanY = nextY;
            }

            mTextPaint.setColor(Color.BLACK);
            int spanNo = span.spanNo;
            Support leftSpt = span.leftSupport();
            Support rightSpt = span.rightSupport();

            PointF pos = drawText(cur_canvas, "span-" + spanNo, 30f, spanY, mTextPaint, Paint.Align.LEFT);
            float beamY = (float) (spanY + (pos.y * 1.5 + 30.0));

            paint.setColor(Color.parseColor("#778899"));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            float beamBottom = beamY + 6f;
            canvas_drawMemberBeam(cur_canvas, beamY, beamBottom);
            drawSupport(cur_canvas, leftSpt.supportType, 70f, beamBottom, "", spanNo - 1);
            drawSupport(cur_canvas, rightSpt.supportType, 254f, beamBottom, "", spanNo);
            drawSupportDOF(cur_canvas, new PointF(70f, beamBottom), new PointF(254f, beamBottom), spanNo);

            float captionY = beamY + 60f;
            drawText(cur_canvas, "Member DOF", 162f, captionY, mTextPaint, Paint.Align.CENTER);

            paint.setColor(Color.parseColor("#778899"));
            // 184 points per span length, matching the 341.5 to 525.5 bar on the right.
            scaleX = 184f / dbManager.getSpanLength(curBeam.beamID, spanNo);
            cur_canvas.drawRect(341.5f, beamY, 525.5f, beamBottom, paint);

            // draw loads applied on span
            Cursor cursor = dbManager.getLoadsAtSpan(curBeam.beamID, spanNo);
            // Loads are scaled so the largest distributed load would be 24 points; drawLoad then
            // draws 0.55 of that.
            scaleY = 24f / maxLoad;
            while (cursor.moveToNext()) {
                drawLoad(cur_canvas, new Load(cursor), new PointF(341.5f, beamY));
            }
            cursor.close();

            paint.setStrokeWidth(1.5f);
            // spanFEM is indexed from 0 while span numbers start at 1.
            FixedEndForce spanQ = curBeam.spanFEM.get(spanNo - 1);
            String r0 = String.format("%.2f " + curBeam.baseK.uF, spanQ.fS1);
            String m0 = String.format("%.2f " + curBeam.baseK.uM, spanQ.fM1);
            String r1 = String.format("%.2f " + curBeam.baseK.uF, spanQ.fS2);
            String m1 = String.format("%.2f " + curBeam.baseK.uM, spanQ.fM2);

            paint.setColor(Color.parseColor("#1E90FF"));
            mTextPaint.setColor(Color.BLACK);

            // fixed-end forces on the left end
            PointF start_pt = new PointF(341.5f, beamY);
            PointF start_pt2 = new PointF(start_pt.x, start_pt.y + 30f);
            drawArrow(cur_canvas, start_pt, start_pt2, 6f, 0f, paint);
            drawText(cur_canvas, r0, start_pt2.x, start_pt2.y + 12f, mTextPaint, Paint.Align.CENTER);
            // The arc turns the other way for a negative end moment.
            drawMoment(cur_canvas, start_pt, 14f, paint, spanQ.fM1 < 0.0);
            drawText(cur_canvas, m0, start_pt2.x, start_pt.y + 24f, mTextPaint, Paint.Align.LEFT);

            // fixed-end forces on the right end
            PointF end_pt = new PointF(525.5f, beamY);
            PointF end_pt2 = new PointF(end_pt.x, end_pt.y + 30f);
            drawArrow(cur_canvas, end_pt, end_pt2, 6f, 0f, paint);
            drawText(cur_canvas, r1, end_pt2.x, end_pt2.y + 12f, mTextPaint, Paint.Align.CENTER);
            drawMoment(cur_canvas, end_pt, 14f, paint, spanQ.fM2 < 0.0);
            drawText(cur_canvas, m1, end_pt2.x + 6f, end_pt.y + 24f, mTextPaint, Paint.Align.LEFT);

            drawText(cur_canvas, "Member Fixed-end Force", start_pt.x + (end_pt.x - start_pt.x) / 2f, captionY, mTextPaint,
                    Paint.Align.CENTER);

            float eqY = beamY + 74f;
            ArrayList<String> dofNumber = getDofNumber(spanNo);
            ArrayList<ArrayList<String>> qLabels = new ArrayList<>();
            ArrayList<ArrayList<String>> dLabels = new ArrayList<>();
            for (int i = 0; i < dofNumber.size(); i++) {
                qLabels.add(new ArrayList<>(Arrays.asList("Q" + dofNumber.get(i))));
                dLabels.add(new ArrayList<>(Arrays.asList("D" + dofNumber.get(i))));
            }

            // The Q label column ends at x = 124.
            RectF qRec = drawMatrix(cur_canvas, mTextPaint, qLabels, null, null, null, 124f, eqY, Paint.Align.RIGHT);
            float deltaX = drawText(cur_canvas, "  =  EI  ", 100f, eqY + qRec.height() / 2f, mTextPaint, Paint.Align.LEFT).x
                    + 24f + 100f;
            deltaX = deltaX + (drawMatrix(cur_canvas, mTextPaint, getKmatrix(span), dofNumber, null, getDof(spanNo), deltaX,
                    eqY, Paint.Align.LEFT).width() + 24f);
            // spanD holds this span's displacement strings by list position.
            deltaX = deltaX + (drawMatrix(cur_canvas, mTextPaint, curBeam.spanD.get(spanIndex), null, null, null, deltaX, eqY,
                    Paint.Align.LEFT).width() + 12f);
            deltaX = deltaX + (drawText(cur_canvas, "+", deltaX, eqY + qRec.height() / 2f, mTextPaint, Paint.Align.LEFT).x
                    + 12f);

            ArrayList<ArrayList<String>> fixedEnd = new ArrayList<>();
            fixedEnd.add(new ArrayList<>(Arrays.asList(r0)));
            fixedEnd.add(new ArrayList<>(Arrays.asList(m0)));
            fixedEnd.add(new ArrayList<>(Arrays.asList(r1)));
            fixedEnd.add(new ArrayList<>(Arrays.asList(m1)));
            float forceY = eqY + (drawMatrix(cur_canvas, mTextPaint, fixedEnd, null, null, null, deltaX, eqY,
                    Paint.Align.LEFT).height() + 12f);

            ArrayList<ArrayList<String>> forces = BF.prepareMatrixData(curBeam.spanForce.get(spanIndex), 2);
            String uF = curBeam.baseK.uF;
            String uM = curBeam.baseK.uM;
            ArrayList<String> units = new ArrayList<>(Arrays.asList(uF, uM, uF, uM));
            RectF fRec = drawMatrix(cur_canvas, mTextPaint, forces, null, units, null, 124f, forceY, Paint.Align.LEFT);
            memberForce(cur_canvas, new RectF(341.5f, forceY, 525.5f, fRec.height() + forceY), span);
            float eqSignY = forceY
                    + drawText(cur_canvas, "=", 105f, forceY + fRec.height() / 2f, mTextPaint, Paint.Align.LEFT).y;
            // nextY sits 36 points below the force matrix; the separator is drawn 12 points above
            // it.
            nextY = fRec.height() + 36f + eqSignY;

            // separation line between spans
            paint.setStrokeWidth(0.75f);
            paint.setColor(Color.BLACK);
            float lineY = nextY - 12f;
            cur_canvas.drawLine(24f, lineY, 588f, lineY, paint);

            // The first span's block height becomes the estimate for every later page-break check.
            if (blockHeight <= 0f) {
                blockHeight = nextY - startY;
            }
            cur_page = new_page;
        }

        // The reaction section needs 120 points; otherwise it moves to a new page at y = 80.
        PdfDocument.Page new_page = checkNewPageRequired(cur_page, 120f + nextY);
        if (new_page != null) {
            cur_canvas = new_page.getCanvas();
            cur_page = new_page;
            nextY = 80f;
        }
        drawReaction(cur_canvas, cur_page, nextY);
        pdf.finishPage(cur_page);
    }

    private void canvas_drawMemberBeam(Canvas canvas, float top, float bottom) {
        // Member sketch bar from x 70 to 254, the same ends at which drawSupportDOF places the
        // arrows.
        canvas.drawRect(70f, top, 254f, bottom, paint);
    }

    /***
     * @param canvas
     */
    private void drawReaction(Canvas canvas, PdfDocument.Page cur_page, float y) {
        // Lays the spans end to end with gaps and draws each span's end forces from spanForce.
        // Under each left end it writes the support reaction as this span's left force plus the
        // previous span's right force, e.g. 12.5 + 7.5 = 20; the last support gets the last span's
        // right force alone. A closing line goes 150 points lower, at most at y = 768.
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(14f);

        PointF pos = new PointF();
        pos = drawText(canvas, "Reaction Calculation",margin * 2.5f, y,mTextPaint,Paint.Align.LEFT);
        y = (float) (y + pos.y * 1.5);

        float delta_x = 50f;    // min gap between reaction
        float len = 0f;
        float NPadding = 12f;
        float tPadding = 12f;

        len = curBeam.beamLength();

        float x0 = 60f;         // x position for each support
        // Default layout starts at x = 60, with spans plus 50-point gaps totalling 474 points;
        // three spans share 374 points of beam.
        float R0 = 474f - delta_x * (spans.size() -1);   // maximum length is able to draw on page.

        // One span is drawn 188 wide from 188; two spans 360 wide from 80 with an 84-point gap.
        switch (spans.size()) {
            case 1:
                x0 = 188f;
                R0 = 188;
                delta_x = 0f;
                break;
            case 2:
                x0 = 80f;
                R0 = 360f;
                delta_x = 84f;
        }

        scaleX = R0 / len;
        y += 40f;

        mTextPaint.setTextSize(8f);
        float prevReaction = 0f;
        for (Span span : spans) {
            int spanIndex = spans.indexOf(span);
            mTextPaint.setColor(Color.BLACK);
            double[][] curSpanForce = (curBeam.spanForce.get(spanIndex));
            double R0i = curSpanForce[0][0];
            double M0 = curSpanForce[1][0];
            double R1i = curSpanForce[2][0];
            double M1 = curSpanForce[3][0];

            float iLen =  dbManager.getSpanLength(curBeam.beamID, span.spanNo);
            Support leftSpt = dbManager.getSupport(curBeam, span.spanNo - 1);
            Support rightSpt = dbManager.getSupport(curBeam, span.spanNo);

            PointF start_pt = new PointF(x0,y + 3f);
            PointF end_pt = new PointF(scaleX * iLen + x0,y + 3f);

            paint.setColor(Color.parseColor("#778899"));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(x0,y,x0 + scaleX * iLen, y + 6f,paint);

            // draw support on the left and right of span
            drawSupport(canvas, leftSpt.supportType, x0,y + 6f, leftSpt.supportNo, span.spanNo - 1);
            drawSupport(canvas, rightSpt.supportType, x0 + scaleX * iLen, y + 6f, rightSpt.supportNo, span.spanNo);

            paint.setColor(Color.parseColor("#9ACD32"));
            paint.setStrokeWidth(1.5f);

            start_pt.y += 9f;
            end_pt.y += 9f;
            PointF start_pt2 = new PointF(start_pt.x, start_pt.y + 30f);
            PointF end_pt2 = new PointF(end_pt.x, end_pt.y + 30f);

            // draw arrow presenting reactions.
            drawArrow(canvas, start_pt2, start_pt, 0f, 6f, paint);

            drawText(canvas, String.format("%.2f",R0i), start_pt2.x, start_pt2.y + NPadding, mTextPaint, Paint.Align.CENTER);

            drawArrow(canvas, end_pt2, end_pt, 0f, 6f, paint);
            drawText(canvas, String.format("%.2f",R1i), end_pt2.x, end_pt2.y + NPadding, mTextPaint, Paint.Align.CENTER);

            // draw moment reaction
            drawMoment(canvas, start_pt, 14f, paint, (M0 < 0.0d));
            drawText(canvas, String.format("%.2f", M0), start_pt.x, start_pt.y - 14f - tPadding, mTextPaint, Paint.Align.CENTER);

            // draw moment
            drawMoment(canvas, end_pt, 14f, paint, (M1 < 0.0d));
            drawText(canvas, String.format("%.2f", M1), end_pt.x, end_pt.y - 14f - tPadding, mTextPaint, Paint.Align.CENTER);

            Support curSpanLSPT = span.leftSupport();
            String content = BF.arNumber(R0i + (double) prevReaction,curSpanLSPT.supportNo + " = ", curBeam.baseK.uF, curBeam.decR);

            mTextPaint.setColor(Color.BLACK);
            // When a previous reaction exists the combined label moves left by half a gap,
            // centring it between the two span ends.
            float x_ = start_pt2.x - ((Math.abs(prevReaction) > 0f) ? (delta_x / 2f) : 0f);
            drawText(canvas,content,x_, start_pt2.y + 30f , mTextPaint, Paint.Align.CENTER);

            // With spans numbered from 1 and one more support than spans, this is the last span.
            if (span.spanNo == supports.size() - 1) {
                Support curspanRSPT = span.rightSupport();
                content = BF.arNumber(R1i,curspanRSPT.supportNo + " = ", curBeam.baseK.uF, curBeam.decR);
                drawText(canvas, content, end_pt2.x,end_pt2.y + 30f , mTextPaint, Paint.Align.CENTER);
            }

            prevReaction = (float)R1i;
            x0 += scaleX * iLen + delta_x;
        }

        y += 150f;
        y = (y > 768f) ? 768f : y;
        drawText(canvas, "--- end of calculation ---", 306f, y, mTextPaint, Paint.Align.CENTER);
    }


    /**
     * Draw Beam for Global Q matrix
     * @param canvas
     * @param dest
     */
    private void drawBeamQ(Canvas canvas, RectF dest) {
        // Sketches the beam a third of the way down dest and draws the global end forces from
        // curBeam.Qr on it. Each support takes the next Qr row for its vertical DOF, then for its
        // rotation, only when that DOF is not restrained, so Qr must follow the support order;
        // only the first two DOFs of a support are read. Positive forces point up with the head at
        // the top, negative ones down onto the beam.
        scaleX = dest.width() / curBeam.beamLength();

        canvas.save();
        canvas.translate(dest.left, dest.top + dest.height() / 3f);

        float beamLength = dbManager.getBeamLength(curBeam);
        float scaleX0 = dest.width() / beamLength;
        float baseY = 6;
        float baseEI = dbManager.getMaxEI(curBeam);
        paint.setColor(Color.parseColor("#778899"));
        float offsetX = 0f;

        for (Span span : spans) {
            float spanLength = dbManager.getSpanLength(curBeam.beamID, span.spanNo);
            Support leftSpt = dbManager.getSupport(curBeam, span.spanNo - 1);
            Support rightSpt = dbManager.getSupport(curBeam, span.spanNo);

            PointF start_pt = new PointF(leftSpt.supportX * scaleX0, 0f);
            PointF end_pt = new PointF(rightSpt.supportX * scaleX0, 0f);

            start_pt.y += baseY;
            end_pt.y += baseY;

            drawSupport(canvas, leftSpt.supportType, start_pt.x, start_pt.y, leftSpt.supportNo,0);

            // Span 1's right support is also span 2's left support, so it is drawn there unless
            // there is only one span.
            if (span.spanNo > 1 || spans.size() == 1) {
                drawSupport(canvas, rightSpt.supportType, end_pt.x, end_pt.y, rightSpt.supportNo,0);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            float nextX = offsetX + spanLength * scaleX0;
            // Bar depth is 6 × EI / largest EI.
            canvas.drawRect(offsetX, 0, nextX, 0f + 6f * span.spanE * span.spanI/baseEI,paint);

            offsetX = nextX;
        }

        paint.setColor(colorDOF);
        paint.setStrokeWidth(2f);

        float H = 9f;
        float moment_r = 18f;

        double[][] Rin = curBeam.Qr;
        int Rir = 0;

        for (Support support : supports) {
            BeamDof DOFs[] = support.dof();
            BeamDof r  = DOFs[0];
            BeamDof m = DOFs[1];

            PointF start_pt = new PointF(scaleX * support.supportX,0f);
            PointF end_pt = new PointF(start_pt.x,start_pt.y - 48f);

            if (!r.res) {
                double reaction_value = Rin[Rir][0];
                float arrow_width = (reaction_value < 0.0) ? 0f : H;
                float tailLength = (reaction_value < 0.0) ? H : 0f;

                drawArrow(canvas, end_pt, start_pt, arrow_width, tailLength, paint);

                String text = BF.arNumber(reaction_value,"","",2);
                drawText(canvas, text, end_pt.x, end_pt.y, mTextPaint, Paint.Align.CENTER);
                Rir++;
            }

            if (!m.res) {
                double moment = Rin[Rir][0];

                drawMoment(canvas, start_pt, moment_r, paint, moment < 0.0);

                String text = BF.arNumber(moment,"","",2);
                drawText(canvas, text, start_pt.x, start_pt.y - moment_r, mTextPaint, Paint.Align.CENTER);
                Rir++;
            }
        }
        canvas.restore();
    }

    /***
     * Draw Beam's QF state
     * @param canvas
     * @param dest
     */
    private void drawBeamQF(Canvas canvas, RectF dest) {
        // Sketches the beam with its loads inside dest and marks each span's fixed-end forces from
        // spanFEM: 20-point upward arrows below the ends and arcs at them, colored by getDof. Left
        // arrows move 18 points right when the left support is not at x = 0, right arrows 18
        // points left except on the last span, and outside the first span the left arc moves 27
        // points right and the right arc 27 points left.
        float beamLength = dbManager.getBeamLength(curBeam);
        scaleX = dest.width() / beamLength;

        float offsetX = dest.left;
        float baseY = 6f;
        float offsetY = dest.top + dest.height() / 3f;
        float baseEI = dbManager.getMaxEI(curBeam);

        for (Span span : spans) {
            paint.setColor(Color.parseColor("#778899"));
            float spanLength = span.spanLength();
            Support leftSpt = span.leftSupport();
            Support rightSpt = span.rightSupport();

            PointF start_pt = new PointF(dest.left + scaleX * leftSpt.supportX, offsetY);
            PointF end_pt = new PointF(dest.left + scaleX * rightSpt.supportX, offsetY);

            start_pt.y += baseY;
            end_pt.y += baseY;

            drawSupport(canvas, leftSpt.supportType, start_pt.x, start_pt.y, leftSpt.supportNo,0);

            if (span.spanNo > 1 || spans.size() == 1) {
                drawSupport(canvas, rightSpt.supportType, end_pt.x, end_pt.y, rightSpt.supportNo,0);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(offsetX, offsetY, scaleX * spanLength + offsetX, offsetY + 6f * span.spanE * span.spanI/baseEI,paint);

            // draw load applied on span
            Cursor cursor = dbManager.getLoadsAtSpan(curBeam.beamID, span.spanNo);
            // Same 24 / maxLoad scale as the member-force sheet.
            scaleY = 24f / maxLoad;

            while(cursor.moveToNext()) {
                Load load = new Load(cursor);
                drawLoad(canvas, load, new PointF(offsetX, offsetY));
            }
            cursor.close();
            mTextPaint.setColor(Color.BLACK);

            offsetX = offsetX + scaleX * spanLength;
        }

        /************************ draw fixed-end forces ************************/
        float baseX = dest.left;
        Rect rect = new Rect();

        for (Span span : spans) {
            FixedEndForce spanQ = curBeam.spanFEM.get(span.spanNo - 1);
            String R0 = String.format(Locale.getDefault(),"%.2f",spanQ.fS1);
            String R2 = String.format(Locale.getDefault(),"%.2f",spanQ.fS2);
            String M1 = String.format(Locale.getDefault(),"%.2f",spanQ.fM1);
            String M2 = String.format(Locale.getDefault(),"%.2f",spanQ.fM2);

            mTextPaint.getTextBounds(M1,0,1,rect);
            float spanLength = dbManager.getSpanLength(curBeam.beamID, span.spanNo);
            ArrayList<String> dof = getDof(span.spanNo);

            PointF start_pt;
            PointF start_pt2;
            PointF end_pt ;
            PointF end_pt2;
            PointF moment_pt0;
            PointF moment_pt1;

            Support spt_0 = dbManager.getSupport(curBeam, span.spanNo - 1);
            float xdirection = (spt_0.supportX > 0f)? 18f : 0f;

            start_pt = new PointF(xdirection + baseX, offsetY + 50f);
            start_pt2 = new PointF(start_pt.x, offsetY + 30f);

            float padding = (spans.indexOf(span) == 0) ? 0f : 27f;
            moment_pt0 = new PointF(padding + baseX, offsetY);

            paint.setStrokeWidth(1.5f);
            paint.setColor(Boolean.valueOf(dof.get(0)) ? colorDOF: colorNoDOF);

            drawArrow(canvas, start_pt, start_pt2, 0f, 6f, paint);
            drawText(canvas, R0, start_pt.x, start_pt.y + 15f, mTextPaint, Paint.Align.CENTER);

            paint.setColor(Boolean.valueOf(dof.get(1)) ? colorDOF: colorNoDOF);

            drawMoment(canvas, moment_pt0, 18f, paint, (spanQ.fM1 < 0.0d));
            drawText(canvas, M1, moment_pt0.x, moment_pt0.y - 18f - rect.height(), mTextPaint, Paint.Align.CENTER);

            // draw right side
            padding = (spans.indexOf(span) == spans.size() - 1) ? 0f : 18f;
            end_pt = new PointF(scaleX * spanLength + baseX - padding, start_pt.y);
            end_pt2 = new PointF(end_pt.x, start_pt2.y);

            padding = (spans.indexOf(span) == 0) ? 0f : 27f;
            moment_pt1 = new PointF(scaleX * spanLength + baseX - padding, moment_pt0.y);

            paint.setColor(Boolean.valueOf(dof.get(2)) ? colorDOF: colorNoDOF);
            drawArrow(canvas, end_pt, end_pt2, 0f, 6f, paint);

            end_pt.y = end_pt.y + 18f;
            drawText(canvas, R2, end_pt.x, end_pt.y, mTextPaint, Paint.Align.CENTER);

            paint.setColor(Boolean.valueOf(dof.get(3)) ? colorDOF: colorNoDOF);
            drawMoment(canvas, moment_pt1, 18f, paint, (spanQ.fM2 < 0.0d));

            end_pt2.y = (float) ( end_pt2.y + 50.0 * 0.65);

            drawText(canvas, M2, moment_pt1.x, moment_pt1.y - 18f - rect.height(), mTextPaint, Paint.Align.RIGHT);

            baseX += scaleX * spanLength;
        }
    }

    /**
     * show result of member force calculation
     * @param canvas
     * @param span
     */
    private void memberForce(Canvas canvas, RectF dest, Span span) {

        // Draws a span's final end forces from spanForce on a bar through the middle of dest:
        // arrows hanging half dest's height below the bar with heads pointing up at it, arcs of
        // radius 0.225 × height turning the other way for negative moments, and the four values. A
        // 60-point dest gives 13.5-point arcs.
        double[][] spanF = curBeam.spanForce.get(spans.indexOf(span));
        ArrayList<ArrayList<String>> forces = BF.prepareMatrixData(spanF, 2);

        float baseY = 6f;
        float base_padding = 6f;
        PointF start_pt;
        PointF start_pt2;
        PointF end_pt;
        PointF end_pt2;

        paint.setStrokeWidth(1.5f);
        /*************************************************************/
        float H = dest.bottom - dest.top;
        float offsetY = dest.top + H / 2f;
        float moment_r = H * 0.45f / 2f;

        paint.setColor(Color.parseColor("#778899"));
        canvas.drawRect(dest.left, offsetY, dest.right, baseY + offsetY, paint);

        paint.setColor(Color.parseColor("#9ACD32"));
        mTextPaint.setColor(Color.BLACK);

        // draw load on the left side
        start_pt = new PointF(dest.left,baseY + offsetY);
        end_pt = new PointF(start_pt.x, start_pt.y + H / 2f);
        start_pt2 = new PointF(dest.right,start_pt.y);
        end_pt2 = new PointF(start_pt2.x, end_pt.y);

        drawArrow(canvas, start_pt, end_pt, 6f, 0f, paint);
        drawArrow(canvas, start_pt2, end_pt2, 6f, 0f, paint);
        drawMoment(canvas, start_pt, moment_r, paint, (spanF[1][0] < 0f));
        drawMoment(canvas, start_pt2, moment_r, paint, (spanF[3][0] < 0f));

        // content for F
        String r0 = forces.get(0).get(0);
        String m0 = forces.get(1).get(0);
        String r1 = forces.get(2).get(0);
        String m1 = forces.get(3).get(0);

        // draw forces
        drawText(canvas, r0, end_pt.x, end_pt.y + base_padding * 2f, mTextPaint, Paint.Align.CENTER);
        drawText(canvas, m0, start_pt.x, start_pt.y - moment_r - base_padding * 2f, mTextPaint, Paint.Align.CENTER);

        // draw forces
        drawText(canvas, r1, end_pt2.x, end_pt2.y + base_padding * 2f, mTextPaint, Paint.Align.CENTER);
        drawText(canvas, m1, start_pt2.x, start_pt2.y - moment_r - base_padding * 2f, mTextPaint, Paint.Align.CENTER);
    }

    /**
     * draw support's DOF
     * @param canvas
     * @param start_pt
     * @param end_pt
     */
    private void drawSupportDOF(Canvas canvas, PointF start_pt, PointF end_pt, int spanNo) {
        // Draws the span's four member DOFs on the member sketch: 30-point upward arrows and
        // 14-point arcs at both ends, colored by getDof and numbered by getDofNumber, so they
        // match the span's equation labels.
        ArrayList<String> dof = getDof(spanNo);
        ArrayList<String> dofNo = getDofNumber(spanNo);
        float moment_r = 14f;

        paint.setStrokeWidth(1.5f);
        PointF startPt2 = new PointF(start_pt.x, start_pt.y - 30f);
        PointF endPt2 = new PointF(end_pt.x, end_pt.y - 30f);

        paint.setColor(Boolean.valueOf(dof.get(0)) ? colorDOF : colorNoDOF);
        drawArrow(canvas, start_pt, startPt2, 0f, 6f, paint);
        drawText(canvas, dofNo.get(0), startPt2.x, startPt2.y - 9f, mTextPaint, Paint.Align.CENTER);

        paint.setColor(Boolean.valueOf(dof.get(1)) ? colorDOF: colorNoDOF);
        drawMoment(canvas, start_pt, moment_r, paint, false);
        drawText(canvas, dofNo.get(1), start_pt.x - moment_r, start_pt.y + 24f, mTextPaint, Paint.Align.CENTER);

        paint.setColor(Boolean.valueOf(dof.get(2)) ? colorDOF: colorNoDOF);
        drawArrow(canvas, end_pt, endPt2, 0f, 6f, paint);
        drawText(canvas, dofNo.get(2), endPt2.x, endPt2.y - 9f, mTextPaint, Paint.Align.CENTER);

        paint.setColor(Boolean.valueOf(dof.get(3)) ? colorDOF: colorNoDOF);
        drawMoment(canvas, end_pt, moment_r, paint, false);
        drawText(canvas, dofNo.get(3), end_pt.x - moment_r, end_pt.y + 24f, mTextPaint, Paint.Align.CENTER);
    }

    /**
     * Keeps the global DOF numbers whose getBeamDof flag is "true"; both lists come from the same
     * walk over the supports, so index i matches. Two hinged supports give flags false, true,
     * false, true over numbers 1 to 4, hence "2" and "4".
     */
    private ArrayList<String> getUnknownDOF() {
        ArrayList<String> dof = getBeamDof();
        for (String flag_str : dof) {
            Boolean.valueOf(flag_str);
        }

        int i = 0;
        int j = 0;
        ArrayList<String> unknowDOF = new ArrayList<>();

        ArrayList<String> dofNo = getBeamDofNumber();
        for (String No : dofNo) {
            if (Boolean.valueOf(dof.get(i))) {
                unknowDOF.add(j++, No);
            }

            i++;
        }
        return unknowDOF;
    }

}
