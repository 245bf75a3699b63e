/*
 * Renders a complete stiffness-method calculation sheet for one Beam onto the view's Canvas. It
 * draws a header of beam data and units, the global DOF diagram, the element and global stiffness
 * matrices, the equilibrium equation for the unknown DOF, the member forces of each span and the
 * support reactions. onDraw runs these sections in a fixed order, and each one draws at the shared
 * vertical cursor y0 and then advances it, so the order cannot change. drawTemplate and
 * drawGlobalDOF translate the canvas without restoring it, and later sections draw in the shifted
 * coordinates. All sections share one Paint and one text Paint, whose color, size, alignment and
 * style are whatever the last helper set, and several sections reset scaleX, scaleY, loadH and
 * beamH before drawing. Numbers come from arrays already computed on the Beam (Kg, Qr, Qfr, Kr, D,
 * spanForce) and from the DatabaseManager.
 */
package com.evbedor.abeamlite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.R;
import com.evbedor.abeamlite.calculate.BF;
import com.evbedor.abeamlite.calculate.BaseK;
import com.evbedor.abeamlite.calculate.BeamDof;
import com.evbedor.abeamlite.calculate.FixedEndForce;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.object.Span;
import com.evbedor.abeamlite.object.Support;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CalculationSheet extends View {
    /**
     * Queried for span lengths, EI extremes, spans and supports. No constructor assigns it, so a
     * caller must set it before the first draw; otherwise the first call on it throws and onDraw's
     * catch ends the drawing.
     */
    public DatabaseManager dbManager;
    /**
     * Base size in pixels of every support symbol, also used as the unit for label offsets below
     * the beam axis.
     */
    public float supSize;
    /**
     * Width the sheet needs. onSizeChanged starts it at the view width, and drawMemberStiffness
     * widens it when the global matrix runs past. drawTemplate places its header columns and
     * drawGlobalDOF sizes its beam frame from it, and onDraw's finally block compares it with
     * canvasW.
     */
    public float xMax;
    /**
     * Left edge of the global-DOF beam frame, in the coordinates left after drawTemplate's
     * translate. It is added to the global matrix's right edge when xMax is widened.
     */
    public float x00;
    /**
     * y0 is the vertical drawing cursor: each section draws at y0 and then adds what it used.
     * drawGlobalDOF resets it to 0 after the header translate, and onDraw compares its final value
     * with canvasH.
     */
    public float x0, y0;
    /**
     * Receives onEvent once when the drawn content overflows the view.
     */
    OnCalculationSheetDrawn mListener;
    /**
     * Static, so one flag is shared by every CalculationSheet. The Beam constructor and setCurBeam
     * set it to false, and onDraw sets it to true after firing the listener, so the overflow
     * callback runs once per beam.
     */
    static Boolean isAdjusted;
    /**
     * Tolerance used to skip near-zero EI bands in drawBeam and, in drawArrow, to decide whether a
     * shaft counts as vertical or horizontal.
     */
    private final double arEpsilon = 1.0E-5f;
    /**
     * Pixels per beam length unit; drawBeam, drawMemberStiffness, drawMemberForce, drawReaction,
     * drawBeamQ and drawBeamQF each overwrite it for their own figure before drawing.
     */
    private float scaleX;
    /**
     * Pixels per unit of distributed load, set by setScaleX so the largest distributed load is
     * drawn loadH tall.
     */
    private float scaleY;
    private Beam curBeam;
    private ArrayList<Span> spans;
    private ArrayList<Support> supports;
    private ArrayList<Load> loads;
    /**
     * Unit conversion factors rebuilt from curBeam on every draw. Stored values are divided by kX,
     * kF and the like to show them in display units.
     */
    private BaseK baseK;
    private float beamLength;
    /**
     * loadH is a quarter of the global-DOF frame height, set by drawBeam. Later sections use it as
     * the unit for arrow lengths and spacing, so they rely on drawGlobalDOF having run first.
     * beamH is the beam rectangle height from resources.
     */
    private float loadH, beamH;
    /**
     * Set by onSizeChanged and zero until the first layout pass.
     */
    private int canvasH, canvasW;
    private final Paint paint, mTextPaint;
    private final int kSupportHinge, kSupportFixed, kSupportFree, kSupportGerber, kLoadPoint, kLoadUniform, kLoadTriangleR, kLoadTriangleL, kLoadMoment;
    /**
     * xTitle is the x where section titles start; fontTitle and fontText are the title and body
     * text sizes.
     */
    private final float xTitle, fontTitle, fontText;
    /**
     * colorDOF marks a DOF that is free to move (unknown) and colorNoDOF one that is restrained;
     * margin is the layout unit for most gaps.
     */
    private final int colorDOF, colorNoDOF, margin;
    /**
     * Gaps taken from dimension resources so the layout scales with screen density; arrowSize is
     * the arrow head length.
     */
    float pointGap150, pointGap50, pointGap12, arrowSize;
    /**
     * Half-size values for the span length dimension lines in the stiffness section.
     */
    float dimSize, dimStroke;
    /**
     * Head size and stroke width for DOF arrows and moment arcs.
     */
    float dofArrow, dofStroke;

    /**
     * Registers the overflow callback; a null listener turns the overflow check off.
     */
    public void setCalculationSheetDrawn(OnCalculationSheetDrawn mListener) {
        this.mListener = mListener;
    }

    /**
     * Each constructor repeats the same resource and paint setup, so a change to one has to be
     * copied to all four.
     */
    public CalculationSheet(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.kSupportHinge = 0;
        this.kSupportFixed = 1;
        this.kSupportFree = 2;
        this.kSupportGerber = 3;
        this.kLoadPoint = 0;
        this.kLoadUniform = 1;
        this.kLoadTriangleR = 2;
        this.kLoadTriangleL = 3;
        this.kLoadMoment = 4;

        this.scaleX = 1;
        this.scaleY = 1;
        // Sizes come from dimension resources, so they are in pixels for the current density.
        supSize = this.getResources().getDimension(R.dimen.sup_size);
        this.xTitle = this.getResources().getDimension(R.dimen.margin);
        this.fontTitle = this.getResources().getDimension(R.dimen.font_size_title);
        this.fontText = this.getResources().getDimension(R.dimen.font_size_result);
        this.colorDOF = Color.parseColor("#f4d742");
        this.colorNoDOF = Color.parseColor("#965d4e");
        this.margin = (int) this.getResources().getDimension(R.dimen.margin);

        this.arrowSize = this.getResources().getDimensionPixelSize(R.dimen.arrow_size);
        pointGap12 = this.getResources().getDimension(R.dimen.pooint_12);
        pointGap50 = this.getResources().getDimension(R.dimen.pooint_50);
        pointGap150 = this.getResources().getDimension(R.dimen.pooint_150);
        // getDimensionPixelSize returns an int, so this halving is integer division: a 9 px arrow
        // size gives a dimSize of 4, not 4.5.
        dimSize = this.getResources().getDimensionPixelSize(R.dimen.arrow_size) / 2;
        dimStroke = this.getResources().getDimensionPixelSize(R.dimen.stroke_dim) / 2;
        dofArrow = this.getResources().getDimension(R.dimen.arrow_size);
        dofStroke = this.getResources().getDimension(R.dimen.stroke_dof);


    }

    /**
     * Used when the view is inflated from a layout. curBeam stays null here, so onDraw draws
     * nothing until setCurBeam is called.
     */
    public CalculationSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.kSupportHinge = 0;
        this.kSupportFixed = 1;
        this.kSupportFree = 2;
        this.kSupportGerber = 3;
        this.kLoadPoint = 0;
        this.kLoadUniform = 1;
        this.kLoadTriangleR = 2;
        this.kLoadTriangleL = 3;
        this.kLoadMoment = 4;

        this.scaleX = 1;
        this.scaleY = 1;
        supSize = this.getResources().getDimension(R.dimen.sup_size);
        this.xTitle = this.getResources().getDimension(R.dimen.margin);
        this.fontTitle = this.getResources().getDimension(R.dimen.font_size_title);
        this.fontText = this.getResources().getDimension(R.dimen.font_size_result);
        this.colorDOF = Color.parseColor("#f4d742");
        this.colorNoDOF = Color.parseColor("#965d4e");
        this.margin = (int) this.getResources().getDimension(R.dimen.margin);

        this.arrowSize = this.getResources().getDimensionPixelSize(R.dimen.arrow_size);
        pointGap12 = this.getResources().getDimension(R.dimen.pooint_12);
        pointGap50 = this.getResources().getDimension(R.dimen.pooint_50);
        pointGap150 = this.getResources().getDimension(R.dimen.pooint_150);
        dimSize = this.getResources().getDimensionPixelSize(R.dimen.arrow_size) / 2;
        dimStroke = this.getResources().getDimensionPixelSize(R.dimen.stroke_dim) / 2;
        dofArrow = this.getResources().getDimension(R.dimen.arrow_size);
        dofStroke = this.getResources().getDimension(R.dimen.stroke_dof);

    }

    public CalculationSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.kSupportHinge = 0;
        this.kSupportFixed = 1;
        this.kSupportFree = 2;
        this.kSupportGerber = 3;
        this.kLoadPoint = 0;
        this.kLoadUniform = 1;
        this.kLoadTriangleR = 2;
        this.kLoadTriangleL = 3;
        this.kLoadMoment = 4;

        this.scaleX = 1;
        this.scaleY = 1;
        supSize = this.getResources().getDimension(R.dimen.sup_size);
        this.xTitle = this.getResources().getDimension(R.dimen.margin);
        this.fontTitle = this.getResources().getDimension(R.dimen.font_size_title);
        this.fontText = this.getResources().getDimension(R.dimen.font_size_result);
        this.colorDOF = Color.parseColor("#f4d742");
        this.colorNoDOF = Color.parseColor("#965d4e");
        this.margin = (int) this.getResources().getDimension(R.dimen.margin);

        this.arrowSize = this.getResources().getDimensionPixelSize(R.dimen.arrow_size);
        pointGap12 = this.getResources().getDimension(R.dimen.pooint_12);
        pointGap50 = this.getResources().getDimension(R.dimen.pooint_50);
        pointGap150 = this.getResources().getDimension(R.dimen.pooint_150);
        dimSize = this.getResources().getDimensionPixelSize(R.dimen.arrow_size) / 2;
        dimStroke = this.getResources().getDimensionPixelSize(R.dimen.stroke_dim) / 2;
        dofArrow = this.getResources().getDimension(R.dimen.arrow_size);
        dofStroke = this.getResources().getDimension(R.dimen.stroke_dof);

    }

    /**
     * Also resets the static overflow flag, so the new sheet gets its own overflow check.
     */
    public CalculationSheet(Context context, Beam newBeam) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.kSupportHinge = 0;
        this.kSupportFixed = 1;
        this.kSupportFree = 2;
        this.kSupportGerber = 3;
        this.kLoadPoint = 0;
        this.kLoadUniform = 1;
        this.kLoadTriangleR = 2;
        this.kLoadTriangleL = 3;
        this.kLoadMoment = 4;

        this.scaleX = 1;
        this.scaleY = 1;
        supSize = this.getResources().getDimension(R.dimen.sup_size);
        this.xTitle = this.getResources().getDimension(R.dimen.margin);
        this.fontTitle = this.getResources().getDimension(R.dimen.font_size_title);
        this.fontText = this.getResources().getDimension(R.dimen.font_size_result);
        this.colorDOF = Color.parseColor("#f4d742");
        this.colorNoDOF = Color.parseColor("#965d4e");
        this.margin = (int) this.getResources().getDimension(R.dimen.margin);

        this.arrowSize = this.getResources().getDimensionPixelSize(R.dimen.arrow_size);
        pointGap12 = this.getResources().getDimension(R.dimen.pooint_12);
        pointGap50 = this.getResources().getDimension(R.dimen.pooint_50);
        pointGap150 = this.getResources().getDimension(R.dimen.pooint_150);
        dimSize = this.getResources().getDimensionPixelSize(R.dimen.arrow_size) / 2;
        dimStroke = this.getResources().getDimensionPixelSize(R.dimen.stroke_dim) / 2;
        dofArrow = this.getResources().getDimension(R.dimen.arrow_size);
        dofStroke = this.getResources().getDimension(R.dimen.stroke_dof);

        this.curBeam = newBeam;
        isAdjusted = false;//reset
    }

    public Beam getCurBeam() {
        return curBeam;
    }

    /**
     * Resets the overflow flag so the new beam can trigger the listener again. It does not call
     * invalidate, so the redraw depends on the caller.
     */
    public void setCurBeam(Beam curBeam) {
        this.curBeam = curBeam;
        isAdjusted = false;//reset
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a beam the view stays blank.
        if (curBeam == null) return;

        // The lists and baseK are read again on every draw, so changes to the beam show up on the
        // next draw.
        supports = curBeam.getSupports();
        spans = curBeam.getSpans();
        loads = curBeam.getLoads();
        baseK = new BaseK(curBeam);

        // Sections must run in this order: drawTemplate translates the origin below the header,
        // drawGlobalDOF resets y0 and sets loadH, and every later section reads and advances y0.
        try {
            drawTemplate(canvas);
            drawGlobalDOF(canvas);

            //draw element stiffness matrix
            drawMemberStiffness(canvas);

            //draw equilibrium equation of force to solve unknown DOF of the beam
            if (this.curBeam.Qr.length > 0) drawEQ(canvas);

            //Draw member force as it is using the result of unknown DOF
            drawMemberForce(canvas);

            //Calculate reaction of the whole beam
            drawReaction(canvas);

        } catch (Exception ex) {
            // drawing stops at the first failure; the size check below still runs
        } finally {
            // Runs even when a section threw, using whatever y0 and xMax reached. Overflow means
            // y0 went past the view height or xMax is wider than canvasW minus two margins; for
            // example, with canvasW 1080 and margin 16 the limit is 1048. The cursor is pushed
            // down by two margins before notifying, and the flag keeps the callback to one call.
            if (!isAdjusted && mListener != null && (y0 > canvasH || (xMax > canvasW - margin * 2))) {
                y0 = y0 + margin * 2;
                mListener.onEvent();
                isAdjusted = true;
            }
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the real view size for the layout math. xMax goes back to the width, so any
        // widening from an earlier draw is dropped on resize.
        this.canvasW = w;
        this.canvasH = h;
        this.xMax = this.canvasW;
    }

    //region draw

    private void drawBeam(Canvas canvas, Rect frameBeam, boolean drawSupReaction) {
        // setScaleX runs before loadH is updated two lines below, so scaleY is based on the loadH
        // from the previous draw, or on the fallback of 40 when loadH is still 0.
        this.setScaleX(frameBeam);
        // Builds a format such as "%,.2f m" when decX is 2 and unitX is "m", which prints 1234.5
        // as "1,234.50 m".
        String xUnit = "%,." + curBeam.decX + "f " + curBeam.unitX;
        double height;
        // EI bands are drawn in proportion to the stiffest span, so the span with maxEI is exactly
        // beamH tall.
        float maxEI = dbManager.getMaxEI(curBeam);
        float heightFrame = frameBeam.bottom - frameBeam.top;
        this.loadH = heightFrame / 4;
        this.beamH = this.getResources().getDimension(R.dimen.beam_height);
        float x1 = 0, x2;

        // Moves the origin to the frame's left edge at half its height, so y = 0 is the beam axis.
        // It is not undone here; drawGlobalDOF shifts back afterward.
        canvas.translate(frameBeam.left, frameBeam.top + heightFrame / 2);

        this.mTextPaint.setTextSize(this.getResources().getDimension(R.dimen.font_size_result));
        Typeface tf_SegoeWP = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/SegoeWP.ttf");
        this.mTextPaint.setTypeface(tf_SegoeWP);

        // Walks the supports left to right. x1 holds the previous support's pixel x, so each step
        // from index 1 on draws the span between support index-1 and support index.
        for (Support sup : supports) {
            // indexOf returns the first element equal to sup, so it scans the list once per
            // support.
            int index = supports.indexOf(sup);
            // The first label is left-aligned and the last right-aligned so the end labels stay
            // inside the frame; inner labels are centered.
            if (index == 0)
                this.mTextPaint.setTextAlign(Paint.Align.LEFT);
            else if (index == supports.size() - 1)
                this.mTextPaint.setTextAlign(Paint.Align.RIGHT);
            else
                this.mTextPaint.setTextAlign(Paint.Align.CENTER);

            this.drawSupport(canvas, sup, drawSupReaction);
            x2 = sup.supportX * this.scaleX;
            if (index > 0) {
                //draw EI
                Span span = dbManager.getSpan(curBeam, index);
                // Band height is beamH times EI / maxEI; for example, a span with half the maximum
                // EI and a beamH of 20 px gives a 10 px band, drawn upward from the axis because
                // the y is negative.
                height = (beamH) * span.spanE * span.spanI / maxEI;
                this.paint.setColor(Color.LTGRAY);
                this.paint.setStyle(Paint.Style.FILL);
                // Skips bands that round to nothing.
                if (Math.abs(height) > this.arEpsilon) canvas.drawRect(x1, -(float) height, x2, 0, this.paint);

                //draw length
                this.mTextPaint.setTextAlign(Paint.Align.CENTER);
                float sLength = dbManager.getSpanLength(curBeam.beamID, index);
                // The span length is shown in display units (divided by kX), centered between the
                // two supports, below the support symbols.
                canvas.drawText(String.format(xUnit, (double) sLength / baseK.kX), x1 + (x2 - x1) / 2, beamH + supSize * 3.75F + 12, this.mTextPaint);
                this.paint.setStrokeWidth(0.75F);
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                this.paint.setColor(Color.WHITE);
                // Dimension arrow with a 9 px head at both ends, 8 px below the length text.
                this.drawArrow(canvas, new PointF(x1, beamH + supSize * 3.75F + 20), new PointF(x2, beamH + supSize * 3.75F + 20), 9, 9, this.paint);

                //draw extension lines of the length
                paint.setStrokeWidth(1.0F);
                // Each span draws its left extension line, and the last span also draws its right
                // one, so every support gets exactly one.
                canvas.drawLine(x1, beamH + supSize * 3.75F + 12, x1, beamH + supSize * 3.75F + 28, paint);
                if (index == supports.size() - 1)
                    canvas.drawLine(x2, beamH + supSize * 3.75F + 12, x2, beamH + supSize * 3.75F + 28, paint);
            }
            // The current support becomes the left end of the next span.
            x1 = x2;

        }

    }

    /**
     * Without a beam, both scales keep their previous values.
     */
    private void setScaleX(Rect frameBeam) {
        if (this.curBeam != null) {
            this.beamLength = this.curBeam.beamLength();
            // Fits the whole beam into the frame width; for example, an 800 px frame and a beam
            // length of 10 give 80 px per unit.
            this.scaleX = (frameBeam.right - frameBeam.left) / this.beamLength;
            float maxInternalLoad = 0;
            // Only distributed loads count, because point and moment loads are drawn at a fixed
            // size.
            for (Load load : this.loads) {
                if (!load.isConcentratedLoad())
                    maxInternalLoad = Math.max(maxInternalLoad, Math.abs(load.loadValue));
            }
            // With no distributed loads scaleY stays 1, which avoids dividing by zero; otherwise,
            // for example, a loadH of 50 and a largest load of 20 give 2.5 px per load unit.
            if (maxInternalLoad == 0)
                this.scaleY = 1;
            else {
                this.scaleY = ((this.loadH <= 0) ? 40 : this.loadH) / maxInternalLoad;
            }


        }

    }

    private void drawSupport(Canvas canvas, Support sup, boolean drawSupReaction) {
        // Callers control where the support lands through scaleX: drawMemberStiffness sets it to 0
        // to put a support at the local origin.
        float x = sup.supportX * this.scaleX;
        // The index is only used to alternate the label height.
        int index = BF.findIndex(this.supports, sup);
        //set properties to paint
        this.paint.setStrokeWidth(this.getResources().getDimension(R.dimen.dimension_stroke));
        this.paint.setColor(Color.LTGRAY);

        // Every symbol is drawn around the beam axis at y = 0. The hinge is a triangle with its
        // apex on the axis, the fixed support a wall with hatching, the free end draws nothing,
        // the gerber a circle and the spring a zigzag with a base line.
        switch (sup.supportType) {
            case KTable.SUPPORT_HINGE: // hinge
                this.paint.setStyle(Paint.Style.FILL);
                Path triangle = new Path();
                triangle.moveTo(x, 0);
                triangle.lineTo(x + supSize, 0 + supSize);
                triangle.lineTo(x - supSize, 0 + supSize);
                triangle.close();
                canvas.drawPath(triangle, paint);
                break;
            case KTable.SUPPORT_FIXED: // fixed
                float sigHeight = supSize * 0.35f;
                // The hatching points left at a support at or left of the origin and right
                // everywhere else, so it always sits on the side away from the span.
                float sigLine = (x <= 0) ? -1 * sigHeight : sigHeight;

                canvas.drawLine(x, 0 - supSize, x, 0 + supSize, paint);
                float y1 = 0 - supSize;
                // Draws hatch strokes sigHeight apart down the wall. With supSize 20, sigHeight is
                // 7 and the strokes start at -20, -13, -6, 1, 8 and 15, the last one running past
                // the wall's end.
                while (y1 <= 0 + supSize) {
                    float y2 = y1 + sigHeight;
                    canvas.drawLine(x, y1, x + sigLine, y2, paint);
                    y1 = y2;
                }
                break;
            case KTable.SUPPORT_FREE: // free

                break;
            case KTable.SUPPORT_GERBER: // gerber
                // The circle uses whatever paint style the previous drawing left set.
                canvas.drawCircle(x, 0, supSize, this.paint);
                break;
            case KTable.SUPPORT_SPRING: // spring
                this.paint.setStyle(Paint.Style.STROKE);
                Path zigzagLine = new Path();
                zigzagLine.moveTo(x, 0);
                zigzagLine.lineTo(x, 0f + supSize);
                zigzagLine.lineTo(x - supSize, 0f + supSize * 1.5f);
                zigzagLine.lineTo(x + supSize, 0f + supSize * 2.0f);
                zigzagLine.lineTo(x - supSize, 0f + supSize * 2.5f);
                zigzagLine.lineTo(x, 0f + supSize * 3.0f);
                zigzagLine.lineTo(x, 0f + supSize * 4.0f);
                zigzagLine.moveTo(x - supSize, 0f + supSize * 4.0f);
                zigzagLine.lineTo(x + supSize, 0f + supSize * 4.0f);
                canvas.drawPath(zigzagLine, this.paint);
                break;
        }
        //draw support reaction
        float R = (float) baseK.kF / curBeam.kR;
        String supLabel;
        supLabel = sup.supportNo;
        String rFormat = "= %,." + curBeam.decR + "f " + curBeam.unitR;
        // Reaction values are added only to supports that carry a vertical reaction (not free or
        // gerber) and only when the caller asks. With decR 2 and unitR "kN" the label reads, for
        // example, "A= 12.35 kN".
        if (sup.supportType != KTable.SUPPORT_FREE && sup.supportType != KTable.SUPPORT_GERBER && drawSupReaction) {
            supLabel += String.format(rFormat, R * sup.supportR);
        }

        //draw support text
        this.mTextPaint.setColor(Color.GRAY);
        // Alternating label heights by index parity keeps the labels of close supports from
        // overlapping.
        if (index % 2 == 0)
            canvas.drawText(supLabel, x, 0 + supSize * 1.75F + beamH, this.mTextPaint);
        else
            canvas.drawText(supLabel, x, 0 + supSize * 1.75F + beamH * 1.75F, this.mTextPaint);

        this.mTextPaint.setColor(Color.WHITE);


    }

    /**
     * Draws a grid of strings between bracket borders and returns its bounds, which callers use to
     * advance their cursors. rRow puts DOF numbers above the columns and beside the rows, cRow
     * puts labels to the right of the rows, and cDOF holds "true"/"false" strings that choose the
     * DOF label color.
     */
    public RectF drawMatrix(Canvas canvas, Paint textPaint, ArrayList<ArrayList<String>> matrix, ArrayList<String> rRow, ArrayList<String> cRow, ArrayList<String> cDOF, float startX, float startY, Paint.Align align) {
        float pointGap5 = this.getResources().getDimension(R.dimen.pooint_5);
        float pointGap10 = this.getResources().getDimension(R.dimen.pooint_10);
        float pointGap15 = this.getResources().getDimension(R.dimen.pooint_15);
        float pointGap30 = this.getResources().getDimension(R.dimen.pooint_30);
        // The caller's text color is saved so the DOF coloring below does not leak into later
        // text.
        int textColor = textPaint.getColor();
        Paint paint = new Paint();
        String strText = "Abcdq";
        Rect bounds = new Rect();
        // Only the first character, "A", is measured, and twice its height is the row pitch for
        // every row of the matrix.
        textPaint.getTextBounds(strText, 0, 1, bounds);
        int contentHeight = bounds.height();
        // The column count comes from the first row, so an empty matrix throws here.
        int noColumn = matrix.get(0).size();
        float fGap = this.getResources().getDimension(R.dimen.pooint_6);
        float maxWidth = 0;

        //find maxWidth of text for default width of column
        for (ArrayList<String> r : matrix) {
            for (String c : r) {
                Rect bound = new Rect();
                textPaint.getTextBounds(c, 0, c.length(), bound);
                maxWidth = Math.max(maxWidth, bound.width());
            }
        }
        maxWidth += fGap;
        float rectWidth = noColumn * maxWidth;
        float alignWidth = rectWidth + this.getResources().getDimension(R.dimen.pooint_5);
        // With RIGHT alignment startX becomes the right edge, so the matrix and its small gap end
        // at the given x.
        if (align == Paint.Align.RIGHT) startX = startX - alignWidth;

        //draw labels on the right of the rows
        float y = startY;
        // Row labels start one row down, level with the first row of cells.
        if (cRow != null) {
            y += contentHeight * 2;
            for (String c : cRow) {
                this.drawText(canvas, startX + rectWidth + pointGap15, y, textPaint, c, Paint.Align.LEFT);
                y += contentHeight * 2;
            }
        }

        //draw DOF numbers above the columns and beside the rows
        if (rRow != null && rRow.size() > 0) {
            // Each DOF number is drawn twice: right-aligned over its column at startY, and again
            // beside its row past the right bracket. With a null cDOF every number keeps the free
            // color; with an empty cDOF every number gets the restrained color; otherwise cDOF
            // needs at least one entry per DOF number.
            float yRow = contentHeight * 2 + startY;
            int noCol = rRow.size();
            boolean res = true;
            int i = 0;
            while (i < rRow.size()) {
                strText = rRow.get(i);
                if (cDOF != null) {
                    if (cDOF.size() > 0)
                        res = Boolean.valueOf(cDOF.get(i));
                    else
                        res = false;
                }
                //set text color
                if (res)
                    textPaint.setColor(this.colorDOF);
                else
                    textPaint.setColor(this.colorNoDOF);
                i++;
                // i is already incremented, so gap is the right edge of column i, which matches
                // the right-aligned cells.
                float gap = startX + (i) * maxWidth;

                this.drawText(canvas, gap, startY, textPaint, strText, Paint.Align.RIGHT);
                this.drawText(canvas, startX + noCol * maxWidth + pointGap30, yRow, textPaint, strText, Paint.Align.RIGHT);
                yRow += contentHeight * 2;
            }
        }

        //restore color text
        textPaint.setColor(textColor);

        //draw content - row
        y = startY + contentHeight * 2;
        // Cells are right-aligned at their column's right edge, so numbers line up on their last
        // digit.
        for (int i = 0; i < matrix.size(); i++) {
            int j = 0;
            for (String c : matrix.get(i)) {
                j++;
                float gap = startX + j * maxWidth;
                this.drawText(canvas, gap, y, textPaint, c, Paint.Align.RIGHT);
            }
            y += contentHeight * 2;
        }

        //draw border of matrix
        float height = y - contentHeight * 0.8F;

        // The bracket runs from startY down to 0.8 rows above the last cursor; the right bracket
        // sits pointGap5 to pointGap10 past the content.
        float width = startX + rectWidth;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.0F);
        paint.setStyle(Paint.Style.STROKE);

        //left bracket
        Path border = new Path();
        border.moveTo(startX + pointGap5, startY);
        border.lineTo(startX, startY);
        border.lineTo(startX, height);
        border.lineTo(startX + pointGap5, height);
        //right bracket
        border.moveTo(width + pointGap5, startY);
        border.lineTo(width + pointGap10, startY);
        border.lineTo(width + pointGap10, height);
        border.lineTo(width + pointGap5, height);
        canvas.drawPath(border, paint);

        // The bounds include the right bracket, and the left edge is the aligned startX.
        return new RectF(startX, startY, width + pointGap10, height);
    }

    /**
     * Sets the alignment on the given paint and leaves it set, so later calls that use this paint
     * with canvas.drawText directly inherit it. Returns the text's size as a rect at the origin,
     * which callers add to their cursors.
     */
    public Rect drawText(Canvas canvas, float x, float y, Paint paint, String text, Paint.Align align) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
        return new Rect(0, 0, bounds.width(), bounds.height());
    }

    //endregion

    private void drawTemplate(Canvas canvas) {
        // characterHeight is the height of "A" at the body text size, and every header row is
        // spaced by two of these.
        this.mTextPaint.setTextSize(this.getResources().getDimension(R.dimen.font_size_result));
        Rect bounds = new Rect();
        mTextPaint.getTextBounds("ABCD", 0, 1, bounds);
        int characterHeight = bounds.height();
        float x = 0, y = 0;
        // A fixed US locale keeps month names in English whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        String createdDate = dateFormat.format(curBeam.createdDate);

        //draw template
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(margin, margin, canvasW - margin * 2, canvasH - margin * 2, paint);

        paint.setStrokeWidth(1);
        // Divider under the three header rows, 7 character heights below the top margin.
        canvas.drawLine(margin, margin + characterHeight * 7, canvasW - margin * 2, margin + characterHeight * 7, paint);

        // The header has four columns at 0.1875, 0.4375, 0.6875 and 0.9375 of xMax, with labels
        // right-aligned and values left-aligned at the same x. With an xMax of 1080 and a margin
        // of 16 the first column sits at 202 - 16 = 186.
        x = (int) (xMax * 0.1875) - margin * 1;
        y = characterHeight * 2 + margin;
        this.mTextPaint.setColor(Color.WHITE);
        drawText(canvas, x, y, this.mTextPaint, "beam no: ", Paint.Align.RIGHT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, "description: ", Paint.Align.RIGHT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, "created date: ", Paint.Align.RIGHT);

        this.mTextPaint.setColor(Color.parseColor("#feb718"));
        y = characterHeight * 2 + margin;
        drawText(canvas, x, y, this.mTextPaint, curBeam.beamName, Paint.Align.LEFT);
        y += (characterHeight * 2);
        // An empty description prints "n/a".
        String description = (curBeam.beamDescription.length() > 0) ? curBeam.beamDescription : "n/a";
        drawText(canvas, x, y, this.mTextPaint, description, Paint.Align.LEFT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, createdDate, Paint.Align.LEFT);

        this.mTextPaint.setColor(Color.WHITE);
        x = (int) (xMax * 0.4375) - margin * 2;
        y = characterHeight * 2 + margin;
        drawText(canvas, x, y, this.mTextPaint, "distance: ", Paint.Align.RIGHT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, "reaction: ", Paint.Align.RIGHT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, "shear: ", Paint.Align.RIGHT);

        this.mTextPaint.setColor(Color.parseColor("#feb718"));
        y = characterHeight * 2 + margin;
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uX, Paint.Align.LEFT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uF, Paint.Align.LEFT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uF, Paint.Align.LEFT);

        this.mTextPaint.setColor(Color.WHITE);
        x = (int) (xMax * 0.6875) - margin * 2;
        y = characterHeight * 2 + margin;
        drawText(canvas, x, y, this.mTextPaint, "bending moment: ", Paint.Align.RIGHT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, "point load: ", Paint.Align.RIGHT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, "distributed load: ", Paint.Align.RIGHT);

        this.mTextPaint.setColor(Color.parseColor("#feb718"));
        y = characterHeight * 2 + margin;
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uM, Paint.Align.LEFT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uF, Paint.Align.LEFT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uDL, Paint.Align.LEFT);

        this.mTextPaint.setColor(Color.WHITE);
        x = (int) (xMax * 0.9375) - margin * 2;
        y = characterHeight * 2 + margin;
        drawText(canvas, x, y, this.mTextPaint, "moment load: ", Paint.Align.RIGHT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, "elastic modulus, E: ", Paint.Align.RIGHT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, "moment of inertia, I: ", Paint.Align.RIGHT);

        this.mTextPaint.setColor(Color.parseColor("#feb718"));
        y = characterHeight * 2 + margin;
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uM, Paint.Align.LEFT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uE, Paint.Align.LEFT);
        y += (characterHeight * 2);
        drawText(canvas, x, y, this.mTextPaint, curBeam.baseK.uI, Paint.Align.LEFT);

        // Moves the origin below the header and in by one margin. The translate is not restored,
        // so every later section draws relative to this point.
        canvas.translate(margin, characterHeight * 10 + margin);


    }

    private void drawGlobalDOF(Canvas canvas) {
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setTextSize(this.fontTitle);
        // The cursor starts again at 0 because the header translate already moved the origin.
        y0 = 0;

        Rect cursorYBound = this.drawText(canvas, this.xTitle, y0, this.mTextPaint, "Global DOF", Paint.Align.LEFT);
        y0 += cursorYBound.height() * 3;
        //Draw beam in Global axis line
        int margin = this.margin;
        Rect frameBeam;
        // More than three supports get a wider frame; otherwise the frame is inset further. Its
        // height is a quarter of its width. For example, with xMax 1080, margin 16 and three
        // supports, the frame runs from 96 to 888 and is 222 px tall.
        if (supports.size() > 3)
            frameBeam = new Rect(margin * 2, (int) y0, margin + ((int) this.xMax - margin * 4), (int) y0 + ((int) this.xMax - margin * 4) / 4);
        else
            frameBeam = new Rect(margin * 6, (int) y0, (int) this.xMax - margin * 12, (int) y0 + ((int) this.xMax - margin * 12) / 4);
        x00 = frameBeam.left;
        // After this call the canvas origin is at the frame's left edge on the beam axis, so the
        // DOF symbols below use the beam-axis coordinates.
        this.drawBeam(canvas, frameBeam, false);
        this.paint.setStrokeWidth(this.getResources().getDimension(R.dimen.stroke_dof));
        // EI labels are multiples of the smallest span EI; for example, a span three times as
        // stiff reads "3.00EI".
        float minEI = dbManager.getMinEI(curBeam);
        float x1 = 0, x2 = 0;
        float dofSize = this.getResources().getDimension(R.dimen.dof_size);
        float arrow = this.getResources().getDimension(R.dimen.arrow_size);

        int i = 0;
        // Each support takes a vertical DOF and then a rotation, numbered in support order, and a
        // gerber takes one extra rotation. For hinge, gerber, hinge the numbers are 1-2, 3-4-5 and
        // 6-7. A hinge has its vertical restrained and its rotation free, a fixed support both
        // restrained, free and spring supports both free, and a gerber all free.
        int curDof = 1;
        for (Support sup : supports) {
            x2 = sup.supportX;
            if (i > 0) {//set EI
                Span span = dbManager.getSpan(curBeam, i);
                float ratioEI = span.spanE * span.spanI / minEI;
                String nameStringEI = String.format(Locale.getDefault(), "%.2fEI", ratioEI);
                // Each EI label is centered over its span, 8.5 support sizes below the axis.
                this.drawText(canvas, this.scaleX * (x1 + (x2 - x1) / 2), 8.5F * supSize, this.mTextPaint, nameStringEI, Paint.Align.CENTER);
            }
            i++;
            PointF pos = new PointF(sup.supportX * this.scaleX, 0);
            // The vertical DOF arrow points up from the support by dofSize.
            PointF forceEnd = new PointF(pos.x, pos.y - dofSize);

            switch (sup.supportType) {
                case KTable.SUPPORT_HINGE: // hinge
                    this.paint.setColor(this.colorNoDOF);
                    this.drawArrow(canvas, pos, forceEnd, 0, arrow, this.paint);
                    this.drawText(canvas, forceEnd.x, forceEnd.y - arrow, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;

                    this.paint.setColor(this.colorDOF);
                    this.drawMoment(canvas, pos, dofSize / 2, this.paint, false);
                    this.drawText(canvas, pos.x - dofSize / 2, pos.y + dofSize / 2, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;
                    break;
                case KTable.SUPPORT_FIXED: // fixed
                    this.paint.setColor(this.colorNoDOF);
                    this.drawArrow(canvas, pos, forceEnd, 0, arrow, this.paint);
                    this.drawText(canvas, forceEnd.x, forceEnd.y - arrow, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;

                    this.drawMoment(canvas, pos, dofSize / 2, this.paint, false);
                    this.drawText(canvas, pos.x - dofSize / 2, pos.y + dofSize / 2, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;
                    break;
                case KTable.SUPPORT_FREE: // free
                case KTable.SUPPORT_SPRING: // spring
                    this.paint.setColor(this.colorDOF);
                    this.drawArrow(canvas, pos, forceEnd, 0, arrow, this.paint);
                    this.drawText(canvas, forceEnd.x, forceEnd.y - arrow, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;

                    this.drawMoment(canvas, pos, dofSize / 2, this.paint, false);
                    this.drawText(canvas, pos.x - dofSize / 2, pos.y + dofSize / 2, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;
                    break;
                case KTable.SUPPORT_GERBER: // gerber
                    this.paint.setColor(this.colorDOF);
                    this.drawArrow(canvas, pos, forceEnd, 0, arrow, this.paint);
                    this.drawText(canvas, forceEnd.x, forceEnd.y - arrow, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;

                    // The gerber's two rotations are drawn half a dofSize either side of the
                    // support, one for each joined span.
                    pos.x = pos.x - dofSize / 2;
                    this.drawMoment(canvas, pos, dofSize / 2, this.paint, false);
                    this.drawText(canvas, pos.x - dofSize / 2, pos.y + dofSize / 2, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;

                    pos.x = pos.x + dofSize;
                    this.drawMoment(canvas, pos, dofSize / 2, this.paint, false);
                    this.drawText(canvas, pos.x - dofSize / 2, pos.y + dofSize / 2, this.mTextPaint, String.format("%d", curDof), Paint.Align.CENTER);
                    curDof++;
                    break;
            }
            x1 = x2;

        }
        this.mTextPaint.setColor(Color.WHITE);
        // The "where" block starts below the axis; ty is measured from the beam axis.
        float ty = dofSize / 2 + frameBeam.height() / 2;
        cursorYBound = this.drawText(canvas, 0, ty, this.mTextPaint, "where,", Paint.Align.LEFT);
        ty = (float) (ty + cursorYBound.height() * 1.75);
        x1 = margin * 3;
        x2 = margin * 8;
        float x3 = margin * 8.5f;
        this.drawText(canvas, x1, ty, this.mTextPaint, "E =", Paint.Align.RIGHT);
        this.drawText(canvas, x2, ty, this.mTextPaint, String.format("%.2e", (double) dbManager.getMinE(curBeam) / curBeam.baseK.kE), Paint.Align.RIGHT);
        cursorYBound = this.drawText(canvas, x3, ty, this.mTextPaint, curBeam.baseK.uE, Paint.Align.LEFT);

        ty = (float) (ty + cursorYBound.height() * 1.75);
        this.drawText(canvas, x1, ty, this.mTextPaint, "I =", Paint.Align.RIGHT);
        this.drawText(canvas, x2, ty, this.mTextPaint, String.format("%.2e", (double) dbManager.getMinI(curBeam) / curBeam.baseK.kI), Paint.Align.RIGHT);
        cursorYBound = this.drawText(canvas, x3, ty, this.mTextPaint, curBeam.baseK.uI, Paint.Align.LEFT);
        y0 = frameBeam.bottom + ty + cursorYBound.height() * 5;   // ty counts from the beam axis, which lies frameBeam.bottom below the origin after the translate

        // Reverses drawBeam's horizontal shift and moves the origin up by frameBeam.top plus the
        // frame height; y0 for the following sections is measured in the resulting coordinates.
        canvas.translate(-frameBeam.left, -frameBeam.top - frameBeam.height());
        // Leaves room for the DOF labels below the figure.
        y0 = y0 + dofSize * 2;

    }

    /**
     * Draws the symbolic element matrix, then for each span its numeric matrix next to a sketch
     * with supports, length, EI ratio and DOF arrows, then one matrix per spring support, and last
     * the assembled global matrix. unitK collects the "[K] = [k]1 + [k]2 ..." line that goes with
     * the global matrix.
     */
    private void drawMemberStiffness(Canvas canvas) {
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setTextSize(this.fontTitle);
        Rect cursorYBound = this.drawText(canvas, this.xTitle, y0, this.mTextPaint, "Stiffness Matrix", Paint.Align.LEFT);
        y0 += cursorYBound.height() * 1.5;
        //Draw Matrix

        this.mTextPaint.setTextSize(this.fontText);
        float xPos = this.xTitle + this.margin * 5;
        ArrayList<ArrayList<String>> kRaw = new ArrayList<ArrayList<String>>();
        // Rows of the symbolic stiffness matrix for an element with a vertical and a rotation DOF
        // at each end; the "EI/L³" factor is drawn right-aligned against its left bracket.
        ArrayList<String> kLeft = new ArrayList<String>(Arrays.asList("12", "6L", "-12", "6L"));
        ArrayList<String> kCenter = new ArrayList<String>(Arrays.asList("6L", "4L\u00B2", "-6L", "2L\u00B2"));
        ArrayList<String> kRight = new ArrayList<String>(Arrays.asList("-12", "-6L", "12", "-6L"));
        ArrayList<String> kBottom = new ArrayList<String>(Arrays.asList("6L", "2L\u00B2", "-6L", "4L\u00B2"));

        kRaw = new ArrayList<ArrayList<String>>(Arrays.asList(kLeft, kCenter, kRight, kBottom));
        RectF boundMatrix = new RectF();
        boundMatrix = drawMatrix(canvas, this.mTextPaint, kRaw, null, null, null, xPos, y0, Paint.Align.LEFT);
        String strResult = "[k]  =  EI/L\u00B3  ";
        Rect boundText = this.drawText(canvas, xPos, y0 + boundMatrix.height() / 2,
                this.mTextPaint, strResult, Paint.Align.RIGHT);
        // Moves the cursor past the matrix and leaves a gap of two text heights.
        this.y0 = this.y0 + boundMatrix.height() + boundText.height() * 2;

        //draw figures
        paint.setColor(Color.LTGRAY);
        float x1 = this.xTitle;
        String unitK = "[K]  =  ";
        for (Span span : spans) {
            int spanNo = span.spanNo;
            Support supLeft = span.leftSupport();
            Support supRight = span.rightSupport();
            cursorYBound = this.drawText(canvas, x1, y0, this.mTextPaint, "span-" + String.valueOf(spanNo), Paint.Align.LEFT);
            y0 += cursorYBound.height() * 2;

            //Draw matrix
            String strK = "[k]" + String.valueOf(spanNo) + "  =  EI  ";
            // Fetches the span's four global DOF numbers, which label both the matrix and the
            // sketch arrows.
            ArrayList<String> rLeft = this.getDofNumber(spanNo);
            RectF kSpan = new RectF();
            // The matrix starts past the sketch, which runs from pointGap50 to pointGap50 plus a
            // quarter of the canvas width.
            kSpan = this.drawMatrix(canvas, this.mTextPaint, this.getKmatrix(span), rLeft, null, this.getDof(spanNo), x1 + this.pointGap150 + canvasW / 4, y0, Paint.Align.LEFT);

            //draw characteristic
            y0 += kSpan.height() / 2;
            this.drawText(canvas, x1 + this.pointGap150 + canvasW / 4, y0, this.mTextPaint, strK, Paint.Align.RIGHT);

            //draw span
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(x1 + this.pointGap50, y0, x1 + this.pointGap50 + canvasW / 4, y0 + beamH, this.paint);
            canvas.save();
            canvas.translate(x1 + this.pointGap50, y0 + beamH);
            // With scaleX 0 the left support lands at the sketch's local origin. scaleX is then
            // set so the right support's supportX maps to canvasW / 4, the sketch's right end, and
            // it stays at that value until the next section resets it.
            this.scaleX = 0;
            this.drawSupport(canvas, supLeft, false);
            this.scaleX = canvasW / 4 / supRight.supportX;
            this.drawSupport(canvas, supRight, false);
            canvas.restore();

            //draw length of the span
            String xSpan = String.format(Locale.getDefault(), "L = %." + curBeam.decX + "f " + curBeam.baseK.uX, dbManager.getSpanLength(curBeam.beamID, spanNo) / curBeam.kX);
            String eiSpan;
            float EI = span.spanE * span.spanI;
            float minEI = dbManager.getMinEI(curBeam);
            eiSpan = String.format(Locale.getDefault(), "%.2fEI", EI / minEI);
            PointF startS, endS;
            startS = new PointF(x1 + this.pointGap50, y0 + loadH * 1.75F);
            endS = new PointF(x1 + this.pointGap50 + canvasW / 4, y0 + loadH * 1.75F);
            this.paint.setStrokeWidth(dimStroke);
            this.paint.setColor(Color.WHITE);
            this.drawArrow(canvas, startS, endS, dimSize, dimSize, this.paint);
            this.drawText(canvas, startS.x + (endS.x - startS.x) / 2, startS.y - dimSize, this.mTextPaint, xSpan, Paint.Align.CENTER);
            this.drawText(canvas, startS.x + (endS.x - startS.x) / 2, startS.y + dimSize * 2, this.mTextPaint, eiSpan, Paint.Align.CENTER);

            paint.setStrokeWidth(1.0F);
            canvas.drawLine(startS.x, startS.y - pointGap12, startS.x, startS.y + pointGap12, paint);
            canvas.drawLine(endS.x, endS.y - pointGap12, endS.x, endS.y + pointGap12, paint);


            //draw DOF
            float dpl = this.loadH * 0.8f;
            startS = new PointF(x1 + this.pointGap50, y0);
            PointF forceEnd = new PointF(x1 + this.pointGap50, y0 - this.loadH * 1.5f);
            endS = new PointF(x1 + this.pointGap50 + canvasW / 4, y0);
            PointF forceEnd2 = new PointF(x1 + this.pointGap50 + canvasW / 4, y0 - this.loadH * 1.5f);
            this.paint.setStrokeWidth(dofStroke);
            ArrayList<String> strDOF = this.getDofNumber(spanNo);
            // Colors follow the support type: free, gerber and spring ends are free for both DOF,
            // fixed ends are restrained for both, and a hinge has a restrained vertical arrow with
            // the rotation color switched to free before its arc.
            switch (supLeft.supportType) {
                case KTable.SUPPORT_FREE: // free
                case KTable.SUPPORT_GERBER: // gerber
                case KTable.SUPPORT_SPRING: // spring
                    this.paint.setColor(this.colorDOF);
                    this.mTextPaint.setColor(this.colorDOF);
                    this.drawArrow(canvas, startS, forceEnd, 0, this.dofArrow, this.paint);
                    startS.y += beamH;
                    this.drawMoment(canvas, startS, dpl, this.paint, false);
                    break;
                case KTable.SUPPORT_FIXED: // fixed
                    this.paint.setColor(this.colorNoDOF);
                    this.mTextPaint.setColor(this.colorNoDOF);
                    this.drawArrow(canvas, startS, forceEnd, 0, this.dofArrow, this.paint);
                    startS.y += beamH;
                    this.drawMoment(canvas, startS, dpl, this.paint, false);
                    break;
                case KTable.SUPPORT_HINGE: // hinge
                    this.paint.setColor(this.colorNoDOF);
                    this.mTextPaint.setColor(this.colorNoDOF);
                    this.drawArrow(canvas, startS, forceEnd, 0, this.dofArrow, this.paint);
                    this.paint.setColor(this.colorDOF);
                    this.mTextPaint.setColor(this.colorDOF);
                    startS.y += beamH;
                    this.drawMoment(canvas, startS, dpl, this.paint, false);
                    break;
            }
            // The label colors come from the text paint as the switch above left it.
            this.drawText(canvas, startS.x, forceEnd.y - this.dofArrow, this.mTextPaint, strDOF.get(0), Paint.Align.CENTER);
            this.drawText(canvas, startS.x - dpl - supSize, startS.y + supSize * 2.0f, this.mTextPaint, strDOF.get(1), Paint.Align.CENTER);

            switch (supRight.supportType) {
                case KTable.SUPPORT_FREE: // free
                case KTable.SUPPORT_GERBER: // gerber
                case KTable.SUPPORT_SPRING: // spring
                    this.paint.setColor(this.colorDOF);
                    this.mTextPaint.setColor(this.colorDOF);
                    this.drawArrow(canvas, endS, forceEnd2, 0, this.dofArrow, this.paint);
                    endS.y += beamH;
                    this.drawMoment(canvas, endS, dpl, this.paint, false);
                    break;
                case KTable.SUPPORT_FIXED: // fixed
                    this.paint.setColor(this.colorNoDOF);
                    this.mTextPaint.setColor(this.colorNoDOF);
                    this.drawArrow(canvas, endS, forceEnd2, 0, this.dofArrow, this.paint);
                    endS.y += beamH;
                    this.drawMoment(canvas, endS, dpl, this.paint, false);
                    break;
                case KTable.SUPPORT_HINGE: // hinge
                    this.paint.setColor(this.colorNoDOF);
                    this.mTextPaint.setColor(this.colorNoDOF);
                    this.drawArrow(canvas, endS, forceEnd2, 0, this.dofArrow, this.paint);
                    this.paint.setColor(this.colorDOF);
                    this.mTextPaint.setColor(this.colorDOF);
                    endS.y += beamH;
                    this.drawMoment(canvas, endS, dpl, this.paint, false);
                    break;
            }
            this.drawText(canvas, endS.x, forceEnd2.y - this.dofArrow, this.mTextPaint, strDOF.get(2), Paint.Align.CENTER);
            this.drawText(canvas, endS.x - dpl - supSize, endS.y + supSize * 2.0f, this.mTextPaint, strDOF.get(3), Paint.Align.CENTER);
            this.mTextPaint.setColor(Color.WHITE);

            // Adds the other half of the matrix height plus a spacing of four margins.
            y0 += kSpan.height() / 2 + margin * 4;
            // Draw characteristic
            unitK += (spanNo == 1) ? "[k]1" : " + [k]" + String.valueOf(spanNo);
        }

        // spanDof holds one DOF row per span followed by one row per spring support, so spring k
        // is at index spans.size() + k, where k counts only spring supports.
        ArrayList<ArrayList<Integer>> dofArr = curBeam.spanDof();
        //draw spring as SPAN
        int index = 0;
        for (Support support : this.supports) {
            if (support.supportType == KTable.SUPPORT_SPRING) {
                unitK += "+ Kspring-" + support.supportNo;
                ArrayList<Integer> dofS = dofArr.get(this.spans.size() + index);
                // Passes the spring's four DOF numbers to label its matrix.
                this.drawSpringStiffness(support, new ArrayList<String>(Arrays.asList(String.valueOf(dofS.get(0)), String.valueOf(dofS.get(1)), String.valueOf(dofS.get(2)), String.valueOf(dofS.get(3)))), canvas);
                index++;
            }
        }
        cursorYBound = this.drawText(canvas, this.xTitle, this.y0, this.mTextPaint, "Global Stiffness Matrix", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 3;
        cursorYBound = this.drawText(canvas, this.xTitle + this.margin * 2, this.y0, this.mTextPaint, unitK, Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;

        // The global matrix Kg is drawn with four decimals, with its DOF numbers colored free or
        // restrained by beamDof.
        RectF boundSpan = this.drawMatrix(canvas, this.mTextPaint,
                BF.prepareMatrixData(curBeam.Kg, 4),
                this.getBeamDofNumber(), null, this.getBeamDof(),
                this.xTitle + this.margin * 5, this.y0,
                Paint.Align.LEFT);
        // Widens xMax when the global matrix runs past it; for example, a right edge of 1100 with
        // x00 96 and margin 16 gives 1228, which is over a width of 1080 and so triggers the
        // overflow callback.
        float newX = x00 + boundSpan.right + this.margin * 2;
        this.xMax = (newX > this.xMax) ? newX : this.xMax;
        //draw statement [K] = EI noted
        cursorYBound = this.drawText(canvas, this.xTitle + this.margin * 5, this.y0 + boundSpan.height() / 2,
                this.mTextPaint, "[K]  =  EI  ", Paint.Align.RIGHT);
        this.y0 = this.y0 + boundSpan.height() + cursorYBound.height() * 3;

    }

    /**
     * Draws a spring's symbolic matrix, which couples only the first and third DOF through k', the
     * value k' = k / EI, and then the numeric matrix. Positions use fixed pixel offsets of 150 and
     * 100 instead of dimension resources.
     */
    private void drawSpringStiffness(Support support, ArrayList<String> sequence, Canvas canvas) {
        float x1 = this.xTitle;
        Rect cursorYBound = this.drawText(canvas, x1, this.y0, this.mTextPaint, "spring-" + support.supportNo, Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;

        //Draw Matrix
        ArrayList<ArrayList<String>> kRaw = new ArrayList<ArrayList<String>>();
        ArrayList<String> rLeft = new ArrayList<String>(Arrays.asList("k\'", "0", "-k\'", "0"));
        ArrayList<String> rCenter = new ArrayList<String>(Arrays.asList("0", "0", "0", "0"));
        ArrayList<String> rRight = new ArrayList<String>(Arrays.asList("-k\'", "0", "k\'", "0"));
        ArrayList<String> rBottom = new ArrayList<String>(Arrays.asList("0", "0", "0", "0"));

        kRaw = new ArrayList<ArrayList<String>>(Arrays.asList(rLeft, rCenter, rRight, rBottom));
        RectF boundMatrix = new RectF();
        boundMatrix = this.drawMatrix(canvas, this.mTextPaint, kRaw, null, null, null, 150, this.y0, Paint.Align.LEFT);
        //draw where
        float y = this.y0 + 12 + this.drawText(canvas, boundMatrix.width() + 150 + 100, this.y0 + 12, this.mTextPaint, "where  k\'  =", Paint.Align.RIGHT).height() * 2;
        float y2 = y + this.drawText(canvas, boundMatrix.width() + 150 + 100, y, this.mTextPaint, "k   =", Paint.Align.RIGHT).height() * 2;
        this.drawText(canvas, boundMatrix.width() + 150 + 100, y2, this.mTextPaint, " k/EI   =", Paint.Align.RIGHT);
        // The smallest span EI, brought into display units so it matches k after dividing by kDL.
        float minEI = (float) (curBeam.minSpanEI() / (baseK.kE * baseK.kI));
        //strK
        String unitK;
        unitK = BF.arNumber((double) support.supportK / baseK.kDL, "  ", " " + this.baseK.uDL, curBeam.decDistributed);
        // The ratio entered in the matrix; for example, a spring of 500 in display units over a
        // minimum EI of 2000 gives 0.25, formatted with four decimals.
        double result = (double) support.supportK / baseK.kDL / minEI;
        String strRatioEI = BF.arNumber(result, "  ", "", 4);
        this.drawText(canvas, boundMatrix.width() + 150 + 100, this.y0 + 12, this.mTextPaint, "  k/EI", Paint.Align.LEFT);
        this.drawText(canvas, boundMatrix.width() + 150 + 100, y, this.mTextPaint, unitK, Paint.Align.LEFT);
        this.drawText(canvas, boundMatrix.width() + 150 + 100, y2, this.mTextPaint, strRatioEI, Paint.Align.LEFT);

        // Removes the padding from the "  " prefix so the minus sign sits right against the
        // number.
        strRatioEI = strRatioEI.replace(" ", "");
        rLeft = new ArrayList<String>(Arrays.asList(strRatioEI, "0", "-" + strRatioEI, "0"));
        rCenter = new ArrayList<String>(Arrays.asList("0", "0", "0", "0"));
        rRight = new ArrayList<String>(Arrays.asList("-" + strRatioEI, "0", strRatioEI, "0"));
        rBottom = new ArrayList<String>(Arrays.asList("0", "0", "0", "0"));

        kRaw = new ArrayList<ArrayList<String>>(Arrays.asList(rLeft, rCenter, rRight, rBottom));
        //draw matrix with K
        this.y0 = this.y0 + boundMatrix.height() + this.drawText(canvas, 150, this.y0 + boundMatrix.height() / 2,
                this.mTextPaint, "[k]  =  EI  ", Paint.Align.RIGHT).height() * 2;

        // Colors the first two DOF labels as free and the last two as restrained.
        ArrayList<String> strDOF = new ArrayList<String>(Arrays.asList("true", "true", "false", "false"));
        boundMatrix = this.drawMatrix(canvas, this.mTextPaint, kRaw, sequence, null, strDOF, 150, this.y0, Paint.Align.LEFT);
        // 20 px gap before the next block.
        this.y0 = this.y0 + boundMatrix.height() + 20;

    }

    /**
     * Lays out the equilibrium equation for the unknown DOF: the Q vector with a beam sketch of
     * its values, QF with a sketch of the fixed-end forces, the reduced stiffness Kr, and then the
     * equation written out once more with the solved displacement vector D.
     */
    private void drawEQ(Canvas canvas) {
        int margin = this.margin;
        float x1 = this.xTitle + margin * 2;
        float x2 = this.xTitle + margin * 5;

        //draw title
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setTextSize(this.fontTitle);
        Rect cursorYBound = this.drawText(canvas, this.xTitle, this.y0, this.mTextPaint, "Equilibrium Equation (Unknown DOF)", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 1.5;

        //Find UNKNOWN DOF for labeling
        ArrayList<String> unkDOF = this.getUnknownDOF();

        // unkDOF holds the numbers of the free DOF in order. They label the rows of Q and QF and
        // head the rows and columns of Kr, so these matrices must have one row per unknown DOF.
        this.mTextPaint.setTextSize(this.fontText);
        cursorYBound = this.drawText(canvas, x1, this.y0, this.mTextPaint, "[Q]  =  [K][D] + [QF]", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;

        cursorYBound = this.drawText(canvas, this.xTitle, this.y0, this.mTextPaint, "where", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 3;
        //[Q] = DOF end-force matrix
        cursorYBound = this.drawText(canvas, x1, this.y0, this.mTextPaint, "[Q]  =  end-force matrix", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;

        //draw matrix Q
        RectF boundQ;
        // Q with two decimals, each row labelled with its DOF number.
        boundQ = this.drawMatrix(canvas, this.mTextPaint, BF.prepareMatrixData(curBeam.Qr, 2), null, unkDOF, null, x2, this.y0, Paint.Align.LEFT);

        //draw BEAM
        float beamLeft = boundQ.width() + x2 + margin * 5;
        // The beam sketch fills the space right of Q; with three supports or fewer it is inset by
        // two more margins on each side.
        float beamWidth = canvasW - beamLeft - margin * 5;
        if (supports.size() <= 3) {
            beamLeft += margin * 2;
            beamWidth -= margin * 4;
        }
        float frameBeamRight = beamLeft + beamWidth;

        this.drawBeamQ(canvas, new RectF(beamLeft, this.y0, frameBeamRight, boundQ.height() + this.y0));
        // The "=" is drawn right-aligned at x2, just left of Q's bracket, and its height is added
        // to the cursor.
        this.y0 += margin * 3 + boundQ.height()
                + this.drawText(canvas, x2, this.y0 + boundQ.height() / 2, this.mTextPaint, "=    ", Paint.Align.RIGHT).height();

        //[QF] = DOF end-force matrix
        ArrayList<ArrayList<String>> qf = BF.prepareMatrixData(curBeam.Qfr, 2);
        cursorYBound = this.drawText(canvas, x1, this.y0, this.mTextPaint, "[QF] =  fixed-end force matrix", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;
        //draw matrix QF
        RectF boundQF;
        boundQF = this.drawMatrix(canvas, this.mTextPaint, qf, null, unkDOF, null, x2, this.y0, Paint.Align.LEFT);
        //draw beam QF
        this.drawBeamQF(canvas, new RectF(beamLeft, this.y0, frameBeamRight, boundQF.height() + this.y0));

        this.y0 += margin * 4 + boundQF.height()
                + this.drawText(canvas, x2, this.y0 + boundQF.height() / 2, this.mTextPaint, "=    ", Paint.Align.RIGHT).height();

        //[K] = stiffness matrix corresponding to the unknown DOF
        ArrayList<ArrayList<String>> k = BF.prepareMatrixData(curBeam.Kr, 4);
        cursorYBound = this.drawText(canvas, x1, this.y0, this.mTextPaint, "[K]  =  stiffness matrix for the unknown DOF", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;
        //draw matrixK
        RectF boundK;
        boundK = this.drawMatrix(canvas, this.mTextPaint, k, unkDOF, null, null, x2, this.y0, Paint.Align.LEFT);
        //draw text EI
        this.y0 += boundK.height() + this.drawText(canvas, x2, this.y0 + boundK.height() / 2, this.mTextPaint, "=  EI ", Paint.Align.RIGHT).height() * 5;

        //[D] = Displacement matrix corresponding to the unknown DOF
        cursorYBound = this.drawText(canvas, x1, this.y0, this.mTextPaint, "[D]  =  displacement matrix for the unknown DOF", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;

        //strategy for calculation
        cursorYBound = this.drawText(canvas, this.xTitle, this.y0, this.mTextPaint, "solving the equilibrium equation for [D]", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;

        //Draw calculation and result
        ArrayList<String> colDof = new ArrayList<String>();
        ArrayList<ArrayList<String>> rowDof = new ArrayList<ArrayList<String>>();

        // Builds the labels "Q3" and a one-column vector of "D3" symbols for each unknown DOF.
        for (int i = 0; i < unkDOF.size(); i++) {
            colDof.add(i, "Q" + unkDOF.get(i));
            ArrayList<String> row = new ArrayList<String>();
            row.add("D" + unkDOF.get(i));
            rowDof.add(row);
        }

        ArrayList<ArrayList<String>> qr = BF.prepareMatrixData(curBeam.Qr, 2);
        RectF boundQrTotal;
        // Writes Q = EI [K][D] + [QF] across one row. Each block starts half a margin after the
        // previous block's returned width, and margin / 2 is integer division.
        boundQrTotal = this.drawMatrix(canvas, this.mTextPaint, qr, null, colDof, null, x2 - margin * 2, this.y0, Paint.Align.RIGHT);
        x1 = x2 + (margin + this.drawText(canvas, x2, this.y0 + boundQrTotal.height() / 2, this.mTextPaint, "  =  EI ", Paint.Align.LEFT).width());
        x1 += margin / 2 + this.drawMatrix(canvas, this.mTextPaint, k, null, null, null, x1, this.y0, Paint.Align.LEFT).width();
        x1 += margin / 2 + this.drawMatrix(canvas, this.mTextPaint, rowDof, null, null, null, x1, this.y0, Paint.Align.LEFT).width();
        x1 += margin / 2 + this.drawText(canvas, x1, this.y0 + boundQrTotal.height() / 2, this.mTextPaint, "+", Paint.Align.LEFT).width();
        // Only the QF block advances the cursor, because every block in the row starts at the same
        // y.
        this.y0 += margin + this.drawMatrix(canvas, this.mTextPaint, qf, null, null, null, x1, this.y0, Paint.Align.LEFT).height();
        // Second row: the D symbols, "=", then the numeric D with four decimals and the units from
        // unitD on the right.
        this.drawMatrix(canvas, this.mTextPaint, rowDof, null, null, null, x2 - margin, this.y0, Paint.Align.RIGHT);
        this.drawText(canvas, x2 + margin, this.y0 + boundQrTotal.height() / 2, this.mTextPaint, "=  ", Paint.Align.RIGHT);
        ArrayList<ArrayList<String>> d = BF.prepareMatrixData(curBeam.D, 4);
        RectF boundD;
        boundD = this.drawMatrix(canvas, this.mTextPaint, d, null, this.curBeam.unitD(), null, x2 + margin, this.y0, Paint.Align.LEFT);
        this.y0 += margin * 3 + boundD.height();

    }

    /**
     * For each span, draws the DOF sketch and the fixed-end-force sketch with the loads, then the
     * symbolic member equation Q = EI k D + QF, then the resulting end forces as a vector and as a
     * sketch.
     */
    private void drawMemberForce(Canvas canvas) {
        int margin = this.margin;
        float x2 = this.xTitle + margin * 2;
        float x3 = this.xTitle + margin * 5;
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setTextSize(this.fontTitle);
        //Print title of member force calculation
        Rect cursorYBound = this.drawText(canvas, this.xTitle, this.y0, this.mTextPaint, "Member Force Calculation", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;

        //print formula
        this.mTextPaint.setTextSize(this.fontText);
        this.y0 += this.drawText(canvas, x2, this.y0, this.mTextPaint, "[Q]  =  [K][D] + [QF]", Paint.Align.LEFT).height() * 3;

        //prepare for draw SPAN
        this.paint.setColor(Color.LTGRAY);
        this.paint.setStrokeWidth(this.dofStroke);
        this.mTextPaint.setTextSize(this.fontText);

        for (Span span : this.spans) {
            int i = this.spans.indexOf(span);
            this.mTextPaint.setColor(Color.WHITE);

            span.leftSupport();
            span.rightSupport();
            //Print title span name
            this.y0 = (float) (this.y0 + (this.loadH * 2.5 + this.drawText(canvas, this.xTitle, this.y0, this.mTextPaint, "span-" + span.spanNo, Paint.Align.LEFT).height() * 1.5));
            // Draw reference
            float spanWidth = canvasW / 3;
            // The reference sketch is a third of the canvas width, starting a quarter of that in.
            float x1 = spanWidth / 4;

            this.paint.setColor(Color.parseColor("#778899"));
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(x1, this.y0, x1 + spanWidth, this.y0 + beamH, this.paint);

            // Draws the four DOF at the span ends, colored free or restrained.
            this.drawSupportDOF(canvas, new PointF(x1, this.y0 + beamH), new PointF(x1 + spanWidth, this.y0 + beamH), span.spanNo);
            this.drawText(canvas, x1 + spanWidth / 2, this.y0 + supSize * 8, this.mTextPaint, "Member DOF", Paint.Align.CENTER);

            //draw member force
            this.paint.setColor(Color.parseColor("#778899"));
            // Scales this span's own length to the sketch width so drawLoad places loads in
            // pixels.
            scaleX = spanWidth / span.spanLength();
            // The fixed-end sketch sits to the right of the DOF sketch; with a canvasW of 1080
            // that gives spanWidth 360, x1 90, xFem 202.5, xStart 562.5 and xEnd 922.5.
            float xFem = x1 * 2.25F;
            float xStart = xFem + spanWidth;
            float xEnd = spanWidth * 2 + xFem;
            canvas.drawRect(xStart, this.y0, xEnd, this.y0 + beamH, this.paint);
            //draw load
            for (Load load : span.getLoads()) this.drawLoad(canvas, load, new PointF(xStart, this.y0));
            // Draw fixed end force
            FixedEndForce fem = curBeam.SpanQF.get(this.spans.indexOf(span));
            // These four strings appear on the sketch and again as the QF vector of the equation
            // below.
            String str1 = String.format("%.2f " + curBeam.baseK.uF, fem.fS1);
            String str2 = String.format("%.2f " + curBeam.baseK.uM, fem.fM1);
            String str3 = String.format("%.2f " + curBeam.baseK.uF, fem.fS2);
            String str4 = String.format("%.2f " + curBeam.baseK.uM, fem.fM2);
            this.paint.setColor(Color.parseColor("#1E90FF"));
            this.mTextPaint.setColor(Color.WHITE);
            paint.setStrokeWidth(this.getResources().getDimension(R.dimen.stroke_dof));
            PointF pos = new PointF(xStart, this.y0 + beamH);

            float height1 = loadH * 1.5f;

            PointF forceEnd = new PointF(pos.x, pos.y + height1);
            // The shear arrows have their head at the beam end and point up into it whatever the
            // sign; only the moment arcs change direction with the sign.
            this.drawArrow(canvas, pos, forceEnd, this.arrowSize, 0, this.paint);
            this.drawText(canvas, forceEnd.x, forceEnd.y + pointGap12, this.mTextPaint, str1, Paint.Align.CENTER);
            this.drawMoment(canvas, pos, loadH * 0.7F, this.paint, (fem.fM1 < 0));
            this.drawText(canvas, forceEnd.x, pos.y + pointGap12 * 2, this.mTextPaint, str2, Paint.Align.LEFT);

            PointF pos2 = new PointF(xEnd, this.y0 + beamH);
            PointF forceEnd2 = new PointF(pos2.x, pos2.y + height1);
            this.drawArrow(canvas, pos2, forceEnd2, this.arrowSize, 0, this.paint);
            this.drawText(canvas, forceEnd2.x, forceEnd2.y + pointGap12, this.mTextPaint, str3, Paint.Align.CENTER);
            this.drawMoment(canvas, pos2, loadH * 0.7F, this.paint, (fem.fM2 < 0));
            this.drawText(canvas, forceEnd2.x + supSize, pos2.y + pointGap12 * 2, this.mTextPaint, str4, Paint.Align.LEFT);
            this.drawText(canvas, pos.x + (pos2.x - pos.x) / 2, this.y0 + supSize * 8, this.mTextPaint, "Member Fixed-end Force", Paint.Align.CENTER);

            // Moves the cursor below both sketches before the equation.
            this.y0 += pointGap50 + loadH * 2.5;
            //draw result matrix, distributed load, KD
            ArrayList<String> rDof = this.getDofNumber(span.spanNo);
            ArrayList<ArrayList<String>> spanQF = new ArrayList<ArrayList<String>>();
            ArrayList<ArrayList<String>> spanD = new ArrayList<ArrayList<String>>();
            // Symbolic Q and D vectors labelled with the span's DOF numbers.
            for (int idDof = 0; idDof < rDof.size(); idDof++) {
                ArrayList<String> spanQFSub = new ArrayList<String>(Arrays.asList("Q" + rDof.get(idDof)));
                ArrayList<String> spanDSub = new ArrayList<String>(Arrays.asList("D" + rDof.get(idDof)));
                spanQF.add(spanQFSub);
                spanD.add(spanDSub);
            }
            RectF boundSpanQF;
            boundSpanQF = this.drawMatrix(canvas, this.mTextPaint, spanQF, null, null, null, x2, this.y0, Paint.Align.RIGHT);
            float xPos = x2 + (margin + this.drawText(canvas, x2, this.y0 + boundSpanQF.height() / 2, this.mTextPaint, "  =  EI  ", Paint.Align.LEFT).width());
            // The span's matrix scaled by EI / minEI, with DOF numbers and colors, followed by the
            // span's displacement vector from spanD.
            xPos += margin * 2 + this.drawMatrix(canvas, this.mTextPaint, this.getKmatrix(span), rDof, null, this.getDof(span.spanNo), xPos, this.y0, Paint.Align.LEFT).width();
            xPos += margin / 2 + this.drawMatrix(canvas, this.mTextPaint, curBeam.spanD.get(i), null, null, null, xPos, this.y0, Paint.Align.LEFT).width();
            xPos += margin / 2 + this.drawText(canvas, xPos, this.y0 + boundSpanQF.height() / 2, this.mTextPaint, "+", Paint.Align.LEFT).width();
            //Draw QF
            ArrayList<ArrayList<String>> F = new ArrayList<ArrayList<String>>();
            F.add(new ArrayList<String>(Arrays.asList(str1)));
            F.add(new ArrayList<String>(Arrays.asList(str2)));
            F.add(new ArrayList<String>(Arrays.asList(str3)));
            F.add(new ArrayList<String>(Arrays.asList(str4)));
            this.y0 += margin + this.drawMatrix(canvas, this.mTextPaint, F, null, null, null, xPos, this.y0, Paint.Align.LEFT).height();

            // Final end forces with two decimals in the order shear, moment, shear, moment, with
            // units to match.
            ArrayList<ArrayList<String>> spanFull = BF.prepareMatrixData(curBeam.spanForce.get(i), 2);
            //Draw major result
            String unitF = curBeam.baseK.uF;
            String unitM = curBeam.baseK.uM;
            ArrayList<String> colR = new ArrayList<String>(Arrays.asList(unitF, unitM,
                    unitF, unitM));

            RectF boundResult = this.drawMatrix(canvas, this.mTextPaint, spanFull, null, colR, null, x2 + margin * 2.5f, this.y0, Paint.Align.LEFT);
            // The result sketch sits to the right of the result vector and leaves five margins at
            // each side.
            float xFrame = boundResult.width() + x3 + margin * 5;
            float frameWidth = canvasW - xFrame - margin * 5;
            float xFrameLeft = xFrame + margin * 5;
            this.memberForce(canvas, new RectF(xFrameLeft, this.y0, frameWidth - margin * 10 + xFrameLeft, boundResult.height() + this.y0), span);
            // Advances by the "=" height and then by the result matrix height plus a gap.
            this.y0 += this.drawText(canvas, x2 + margin, this.y0 + boundResult.height() / 2, this.mTextPaint, "=", Paint.Align.RIGHT).height();
            this.y0 += pointGap50 + boundResult.height();

        }

    }

    private void drawReaction(Canvas canvas) {
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setTextSize(this.fontTitle);
        Rect cursorYBound = this.drawText(canvas, xTitle, y0, this.mTextPaint, "Reaction Calculation", Paint.Align.LEFT);
        this.y0 += cursorYBound.height() * 2;
        float width = curBeam.beamLength();
        float x1, x2, len = 0, x3;
        // With one or two spans the whole beam is drawn a third of the canvas wide. With more
        // spans it fills the width minus the gaps of four margins between spans; for example, 3
        // spans on a canvasW of 1080 with margin 16 get 952 - 128 = 824 px.
        if (this.spans.size() == 1 || this.spans.size() == 2) {
            len = canvasW / 3;
            x1 = margin * 4;
            x3 = len;
        } else {
            x1 = margin * 4;
            x2 = canvasW - margin * 4;
            len = x2 - x1 - (spans.size() - 1) * margin * 4;
            x3 = margin * 4;
        }
        // scaleX maps the total beam length onto len, and each span is then drawn at its share of
        // it.
        this.scaleX = len / width;

        this.y0 += this.loadH * 2;
        float arrow = this.getResources().getDimensionPixelSize(R.dimen.arrow_size);
        float sizeS = this.getResources().getDimension(R.dimen.sup_size);
        float h = this.getResources().getDimension(R.dimen.beam_height);
        float R = this.loadH * 0.7F;
        this.mTextPaint.setTextSize(this.fontText);
        float addReaction = 0;

        for (Span span : this.spans) {
            int indexSpan = this.spans.indexOf(span);
            this.mTextPaint.setColor(Color.WHITE);

            // Each spanForce entry is a 4x1 column: left shear, left moment, right shear, right
            // moment.
            double R1 = curBeam.spanForce.get(indexSpan)[0][0];
            double M1 = curBeam.spanForce.get(indexSpan)[1][0];
            double R2 = curBeam.spanForce.get(indexSpan)[2][0];
            double M2 = curBeam.spanForce.get(indexSpan)[3][0];

            float lenSpan = dbManager.getSpanLength(curBeam.beamID, span.spanNo);
            span.leftSupport();
            span.rightSupport();
            PointF posS1 = new PointF(x3, this.y0 + h / 2);
            PointF posS2 = new PointF(x3 + this.scaleX * lenSpan, this.y0 + h / 2);

            this.paint.setColor(Color.parseColor("#778899"));
            //draw span
            canvas.drawRect(x3, this.y0, x3 + this.scaleX * lenSpan, this.y0 + h, this.paint);
            this.paint.setColor(Color.parseColor("#9ACD32"));
            this.paint.setStrokeWidth(this.dofStroke);
            // The reaction arrows start below the support symbol and point up into the beam.
            posS1.y += sizeS;
            posS2.y += sizeS;

            //draw reaction
            PointF endR1 = new PointF(posS1.x, posS1.y + this.loadH * 1.5F);
            PointF endR2 = new PointF(posS2.x, posS2.y + this.loadH * 1.5F);
            this.drawArrow(canvas, endR1, posS1, 0, arrow, this.paint);
            this.drawText(canvas, endR1.x, endR1.y + pointGap12,
                    this.mTextPaint, String.format("%,.2f", R1), Paint.Align.CENTER);
            this.drawArrow(canvas, endR2, posS2, 0, arrow, this.paint);
            this.drawText(canvas, endR2.x, endR2.y + pointGap12,
                    this.mTextPaint, String.format("%,.2f", R2), Paint.Align.CENTER);

            this.drawMoment(canvas, posS1, R, this.paint, (M1 < 0));
            this.drawText(canvas, posS1.x, posS1.y - R - pointGap12,
                    this.mTextPaint, String.format("%,.2f", M1), Paint.Align.CENTER);
            this.drawMoment(canvas, posS2, R, this.paint, (M2 < 0));
            this.drawText(canvas, posS2.x, posS2.y - R - pointGap12,
                    this.mTextPaint, String.format("%,.2f", M2), Paint.Align.CENTER);

            // reaction at the left support adds the right end force of the previous span
            Support supLeft = span.leftSupport();
            // A support's reaction is this span's left shear plus the previous span's right shear;
            // for example, 12.5 plus 7.5 gives 20.0. When a previous shear exists, the label moves
            // left to stand between the two spans.
            String strR1 = BF.arNumber(R1 + addReaction, supLeft.supportNo + " = ", curBeam.baseK.uF, curBeam.decR);
            this.mTextPaint.setColor(this.colorDOF);

            this.drawText(canvas, endR1.x - (Math.abs(addReaction) > 0 ? x1 / 2 : 0), endR1.y + pointGap50 / 1.5F,
                    this.mTextPaint, strR1, Paint.Align.CENTER);

            //get last support
            if (span.spanNo == this.supports.size() - 1) {
                strR1 = BF.arNumber(R2, span.rightSupport().supportNo + " = ", curBeam.baseK.uF, curBeam.decR);
                this.mTextPaint.setColor(this.colorDOF);
                this.drawText(canvas, endR2.x, endR2.y + pointGap50 / 1.5F,
                        this.mTextPaint, strR1, Paint.Align.CENTER);

            }
            // Carries this span's right shear over to the next span's left support.
            addReaction = (float) R2;
            // The next span starts after this one plus a gap of four margins.
            x3 += this.scaleX * lenSpan + this.margin * 4;
        }
        this.y0 += h / 2 + this.loadH * 1.5F + this.pointGap50 + this.margin * 12;

    }

    //region ********Drawer functions********

    private void drawArrow(Canvas canvas, PointF start, PointF end, float startHeight, float endHeight, Paint paint) {
        // Draws the shaft, then optional heads at the start and at the end; a height of 0 means no
        // head there. A head's tip sits on its end point and its base lies toward the shaft, so it
        // points outward. A head is built only when the shaft is vertical or horizontal within
        // arEpsilon.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);

        Path triangle = new Path();
        // For example, a start of (0,0), an end of (0,50) and a startHeight of 9 give a tip at
        // (0,0) with its base from (-4.5,9) to (4.5,9), pointing up.
        if (startHeight > 0) {
            triangle.moveTo(start.x, start.y);
            if (Math.abs(start.x - end.x) <= this.arEpsilon) {
                if (start.y < end.y) {
                    triangle.lineTo(start.x + startHeight / 2, start.y + startHeight);
                    triangle.lineTo(start.x - startHeight / 2, start.y + startHeight);
                    triangle.close();
                } else {
                    triangle.lineTo(start.x + startHeight / 2, start.y - startHeight);
                    triangle.lineTo(start.x - startHeight / 2, start.y - startHeight);
                    triangle.close();
                }
            }
            if (Math.abs(start.y - end.y) <= this.arEpsilon) {
                if (start.x < end.x) {
                    triangle.lineTo(start.x + startHeight, start.y - startHeight / 2);
                    triangle.lineTo(start.x + startHeight, start.y + startHeight / 2);
                    triangle.close();
                } else {
                    triangle.lineTo(start.x - startHeight, start.y - startHeight / 2);
                    triangle.lineTo(start.x - startHeight, start.y + startHeight / 2);
                    triangle.close();
                }
            }
            canvas.drawPath(triangle, paint);
        }
        if (endHeight > 0) {
            // Reuses the same Path, so when both heads are requested the second drawPath paints
            // the start head again together with the end head.
            triangle.moveTo(end.x, end.y);
            if (Math.abs(start.x - end.x) <= this.arEpsilon) {
                if (end.y < start.y) {
                    triangle.lineTo(end.x + endHeight / 2, end.y + endHeight);
                    triangle.lineTo(end.x - endHeight / 2, end.y + endHeight);
                    triangle.close();
                } else {
                    triangle.lineTo(end.x + endHeight / 2, end.y - endHeight);
                    triangle.lineTo(end.x - endHeight / 2, end.y - endHeight);
                    triangle.close();
                }
            }
            if (Math.abs(start.y - end.y) <= this.arEpsilon) {
                if (end.x > start.x) {
                    triangle.lineTo(end.x - endHeight, end.y - endHeight / 2);
                    triangle.lineTo(end.x - endHeight, end.y + endHeight / 2);
                    triangle.close();
                } else {
                    triangle.lineTo(end.x + endHeight, end.y - endHeight / 2);
                    triangle.lineTo(end.x + endHeight, end.y + endHeight / 2);
                    triangle.close();
                }
            }
            canvas.drawPath(triangle, paint);
        }

    }

    /**
     * Draws a 270° arc around pos with a filled head, and leaves the paint in FILL style. With
     * negative false the arc runs clockwise from 180° to 90° and the head points down on the left;
     * with negative true it runs from 90° to 0° and the head points down on the right.
     */
    private void drawMoment(Canvas canvas, PointF pos, float d, Paint paint, boolean negative) {
        float sizeS = this.getResources().getDimension(R.dimen.arrow_size);
        paint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF();
        oval.set(pos.x - d, pos.y - d, pos.x + d, pos.y + d);
        Path triangle = new Path();
        if (negative) {
            canvas.drawArc(oval, 90, 270, false, paint);
            triangle.moveTo(pos.x + d - sizeS / 2, pos.y);
            triangle.lineTo(pos.x + d + sizeS / 2, pos.y);
            triangle.lineTo(pos.x + d, pos.y + sizeS);
            triangle.close();
        } else {
            canvas.drawArc(oval, 180, 270, false, paint);
            triangle.moveTo(pos.x - d - sizeS / 2, pos.y);
            triangle.lineTo(pos.x - d + sizeS / 2, pos.y);
            triangle.lineTo(pos.x - d, pos.y + sizeS);
            triangle.close();
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(triangle, paint);
    }

    //endregion
    private ArrayList<ArrayList<String>> getKmatrix(Span span) {
        // Multiplies the span's local matrix by minEI / EI and formats it with four decimals; for
        // example, a span twice as stiff as the weakest has every entry halved.
        double EI = span.spanE * span.spanI;
        double minEI = curBeam.minSpanEI();
        return BF.prepareMatrixData(BF.matrixDotWithDouble(span.localK(), 1 / (EI / minEI)), 4);
    }

    /**
     * Numbers each span's DOF by walking the spans before it: each one adds 2, or 3 if its left
     * support is a gerber. With supports hinge, gerber, hinge, span 1 gets 1,2,3,4 and span 2 gets
     * 3,5,6,7, because its left rotation is the gerber's second one. A spanNo that matches no span
     * returns an empty list.
     */
    private ArrayList<String> getDofNumber(int spanNo) {
        ArrayList<String> rDof = new ArrayList<String>();
        int dofIncrement = 0;
        for (Span span : this.spans) {
            int curSpanNo = span.spanNo;
            Support sup = span.leftSupport();
            if (curSpanNo == spanNo) {
                if (sup.supportType == KTable.SUPPORT_GERBER) {
                    rDof.add(0, String.valueOf(dofIncrement + 1));
                    rDof.add(1, String.valueOf(dofIncrement + 3));
                    rDof.add(2, String.valueOf(dofIncrement + 4));
                    dofIncrement += 5;
                    rDof.add(3, String.valueOf(dofIncrement));
                } else {
                    rDof.add(0, String.valueOf(dofIncrement + 1));
                    rDof.add(1, String.valueOf(dofIncrement + 2));
                    rDof.add(2, String.valueOf(dofIncrement + 3));
                    dofIncrement += 4;
                    rDof.add(3, String.valueOf(dofIncrement));
                }
                return rDof;
            } else {
                // a gerber support carries one extra rotation DOF
                dofIncrement = (sup.supportType == KTable.SUPPORT_GERBER) ? dofIncrement + 3 : dofIncrement + 2;
            }
        }
        return rDof;
    }

    /**
     * Returns "true" for each DOF that is free. A vertical DOF is free unless its support is fixed
     * or a hinge, and a rotation is free unless its support is fixed. The supports are fetched by
     * index spanNo - 1 and spanNo.
     */
    private ArrayList<String> getDof(int spanNo) {
        ArrayList<String> rDof = new ArrayList<String>();
        Support supLeft = dbManager.getSupport(curBeam, spanNo - 1), supRight = dbManager.getSupport(curBeam, spanNo);

        rDof.add(0, String.valueOf((supLeft.supportType != KTable.SUPPORT_FIXED && supLeft.supportType != KTable.SUPPORT_HINGE) ? true : false));
        rDof.add(1, String.valueOf((supLeft.supportType != KTable.SUPPORT_FIXED) ? true : false));
        rDof.add(2, String.valueOf((supRight.supportType != KTable.SUPPORT_FIXED && supRight.supportType != KTable.SUPPORT_HINGE) ? true : false));
        rDof.add(3, String.valueOf((supRight.supportType != KTable.SUPPORT_FIXED) ? true : false));
        return rDof;
    }

    /**
     * Turns BeamDof.res into "true" for a DOF that is unrestrained, in the order of beamDof.
     */
    private ArrayList<String> getBeamDof() {
        ArrayList<BeamDof> dof = curBeam.beamDof();
        ArrayList<String> res = new ArrayList<String>();
        for (BeamDof beamDof : dof) {
            res.add(String.valueOf(beamDof.res == false ? true : false));
        }
        return res;
    }

    /**
     * DOF numbers in the same order as getBeamDof, so the two lists can be matched by index.
     */
    private ArrayList<String> getBeamDofNumber() {
        ArrayList<BeamDof> dof = curBeam.beamDof();
        ArrayList<String> res = new ArrayList<String>();
        for (BeamDof beamDof : dof) {
            res.add(String.valueOf(beamDof.num));
        }
        return res;
    }

    private ArrayList<String> getUnknownDOF() {

        ArrayList<String> resDof = this.getBeamDof();
        for (String unkDof : resDof) {
            boolean res = Boolean.valueOf(unkDof);
        }
        // Keeps the DOF numbers whose flag is "true", in their original order.
        ArrayList<String> result = new ArrayList<String>();
        int i = 0, j = 0;
        for (String str : this.getBeamDofNumber()) {
            if (Boolean.valueOf(resDof.get(i))) {
                result.add(j, str);
                j++;
            }
            i++;
        }
        return result;
    }

    /**
     * Draws the four DOF of one span at the given ends: the verticals as upward arrows and the
     * rotations as arcs, colored by getDof and numbered by getDofNumber.
     */
    private void drawSupportDOF(Canvas canvas, PointF posS1, PointF posS2, int spanNo) {
        ArrayList<String> resultS = this.getDof(spanNo);
        ArrayList<String> strDOF = this.getDofNumber(spanNo);
        this.paint.setStrokeWidth(this.dofStroke);

        float height = loadH * 0.7f;
        float height2 = loadH * 2.25f;
        String strText = "9";
        Rect bounds = new Rect();
        this.mTextPaint.getTextBounds(strText, 0, 1, bounds);
        // Labels are placed two digit heights below the arc.
        float textGap = bounds.height() * 2.0F;
        PointF forceEnd;

        //find force at support
        forceEnd = new PointF(posS1.x, posS1.y - height2);
        //draw DOF 1 in case of free DOF -> dColor else nColor1
        this.paint.setColor((Boolean.valueOf(resultS.get(0))) ? this.colorDOF : this.colorNoDOF);
        this.drawArrow(canvas, posS1, forceEnd, 0, this.arrowSize, this.paint);
        this.drawText(canvas, forceEnd.x, forceEnd.y - this.arrowSize, this.mTextPaint, strDOF.get(0), Paint.Align.CENTER);
        //draw DOF 2

        this.paint.setColor((Boolean.valueOf(resultS.get(1))) ? this.colorDOF : this.colorNoDOF);
        this.drawMoment(canvas, posS1, height, this.paint, false);
        this.drawText(canvas, posS1.x - height, posS1.y + textGap, this.mTextPaint, strDOF.get(1), Paint.Align.CENTER);
        //draw DOF 3

        this.paint.setColor((Boolean.valueOf(resultS.get(2))) ? this.colorDOF : this.colorNoDOF);
        forceEnd = new PointF(posS2.x, posS2.y - height2);
        this.drawArrow(canvas, posS2, forceEnd, 0, this.arrowSize, this.paint);
        this.drawText(canvas, forceEnd.x, forceEnd.y - this.arrowSize, this.mTextPaint, strDOF.get(2), Paint.Align.CENTER);
        //draw DOF 4
        this.paint.setColor((Boolean.valueOf(resultS.get(3))) ? this.colorDOF : this.colorNoDOF);
        this.drawMoment(canvas, posS2, height, this.paint, false);
        this.drawText(canvas, posS2.x - height, posS2.y + textGap, this.mTextPaint, strDOF.get(3), Paint.Align.CENTER);
    }

    /**
     * Draws one load above the point pos, using the current scaleX and scaleY. atLeft is measured
     * from the span's left end and atRight back from its right end.
     */
    private void drawLoad(Canvas canvas, Load load, PointF pos) {
        Rect bounds = new Rect();
        this.mTextPaint.getTextBounds("A", 0, 1, bounds);
        this.paint.setStrokeWidth(this.getResources().getDimension(R.dimen.stroke_load));
        this.mTextPaint.setTextSize(this.fontText);
        this.mTextPaint.setColor(Color.parseColor("#808000"));
        String strResult;
        float scaleLoad = 0.55F;

        PointF startL, endL;
        float length = load.span().spanLength();
        // Load height in pixels; for example, a scaleY of 2.5 and a load of 20 give 2.5 × 0.55 ×
        // 20 = 27.5 px.
        float loadHeight = this.scaleY * scaleLoad * Math.abs(load.loadValue);

        startL = new PointF(pos.x + this.scaleX * load.atLeft, pos.y);
        endL = new PointF(pos.x + this.scaleX * (length - load.atRight), pos.y);
        Path trianglePath;
        switch (load.loadType) {

            // A uniform load is a filled band between its two ends, labelled in distributed-load
            // units.
            case KTable.LOAD_UNIFORM: // uniform
                this.paint.setColor(Color.parseColor("#60808000"));
                canvas.drawRect(startL.x, startL.y - loadHeight, endL.x, endL.y, this.paint);

                strResult = String.format("%." + curBeam.decDistributed + "f " + curBeam.baseK.uDL, (double) load.loadValue / curBeam.baseK.kDL);
                this.drawText(canvas, startL.x + (endL.x - startL.x) / 2, startL.y - loadHeight - 12, this.mTextPaint, strResult, Paint.Align.CENTER);

                break;
            // A point load is an arrow loadH tall with a 9 px head touching the beam.
            case KTable.LOAD_POINT: // point
                this.paint.setColor(Color.parseColor("#808000"));
                PointF arrowTop = new PointF(startL.x, startL.y - loadH);
                this.drawArrow(canvas, arrowTop, startL, 0, 9, this.paint);
                strResult = String.format("%." + curBeam.decPoint + "f " + curBeam.baseK.uF, (double) load.loadValue / curBeam.baseK.kF);
                this.drawText(canvas, arrowTop.x, arrowTop.y - 12, this.mTextPaint, strResult, Paint.Align.CENTER);

                break;
            // The triangular loads use the same path, with the high corner over the left end here
            // and over the right end in the next case.
            case KTable.LOAD_TRIANGLE_L: // triangle, high at the left
                //create Path
                this.paint.setColor(Color.parseColor("#60808000"));
                trianglePath = new Path();
                trianglePath.moveTo(startL.x, startL.y);
                trianglePath.lineTo(endL.x, endL.y);
                trianglePath.lineTo(startL.x, startL.y - loadHeight);
                trianglePath.close();
                canvas.drawPath(trianglePath, this.paint);
                strResult = String.format("%." + curBeam.decDistributed + "f " + curBeam.baseK.uDL, (double) load.loadValue / curBeam.baseK.kDL);

                this.drawText(canvas, startL.x, startL.y - loadHeight - 12, this.mTextPaint, strResult, Paint.Align.LEFT);

                break;
            case KTable.LOAD_TRIANGLE_R: // triangle, high at the right
                this.paint.setColor(Color.parseColor("#60808000"));
                trianglePath = new Path();
                trianglePath.moveTo(startL.x, startL.y);
                trianglePath.lineTo(endL.x, endL.y);
                trianglePath.lineTo(endL.x, endL.y - loadHeight);
                trianglePath.close();
                canvas.drawPath(trianglePath, this.paint);
                strResult = String.format("%." + curBeam.decDistributed + "f " + curBeam.baseK.uDL, (double) load.loadValue / curBeam.baseK.kDL);
                this.drawText(canvas, endL.x, endL.y - loadHeight - 12, this.mTextPaint, strResult, Paint.Align.RIGHT);
                break;
            // A moment load is an arc half a beam height above the axis; a positive value puts the
            // head at the arc's right side and a negative one at its bottom.
            case KTable.LOAD_MOMENT: // moment
                strResult = String.format("%." + curBeam.decMoment + "f " + curBeam.baseK.uM, (double) load.loadValue / curBeam.baseK.kM);
                this.paint.setStrokeWidth(2.0F);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setColor(Color.parseColor("#808000"));
                RectF oval = new RectF();
                float radius = loadH * 0.65F;
                oval.set(startL.x - radius, startL.y - beamH / 2 - radius, startL.x + radius, startL.y - beamH / 2 + radius);
                canvas.drawArc(oval, 90, 270, false, this.paint);
                if (load.loadValue > 0) {
                    float xHead = startL.x + radius;
                    float yHead = startL.y - beamH / 2;
                    canvas.drawLine(xHead, yHead, xHead + supSize, yHead - supSize, this.paint);
                    canvas.drawLine(xHead, yHead, xHead - supSize, yHead - supSize, this.paint);
                } else {
                    float xHead = startL.x;
                    float yHead = startL.y + radius - beamH / 2;
                    canvas.drawLine(xHead, yHead, xHead - supSize, yHead - supSize, this.paint);
                    canvas.drawLine(xHead, yHead, xHead - supSize, yHead + supSize, this.paint);
                }
                this.drawText(canvas, startL.x, startL.y - radius - bounds.height() * 2, this.mTextPaint, strResult, Paint.Align.CENTER);
                break;
        }
    }

    /**
     * Draws the beam with EI bands and supports, then Q values at the free DOF. The origin moves
     * to the rect's left edge, a third of the way down, and is restored at the end.
     */
    private void drawBeamQ(Canvas canvas, RectF rect) {
        //update scale of Beam
        this.scaleX = rect.width() / curBeam.beamLength();
        float h = this.getResources().getDimension(R.dimen.beam_height);
        //Draw beam
        canvas.save();
        canvas.translate(rect.left, rect.top + rect.height() / 3);
        float maxEI = dbManager.getMaxEI(curBeam);
        float width, x1 = 0;
        // Supports are drawn per span, so an inner support is drawn more than once.
        for (Span span : this.spans) {
            //get length of the span
            width = span.spanLength();
            Support supLeft = span.leftSupport();
            Support supRight = span.rightSupport();
            if (span.spanNo == 1) {
                this.drawSupport(canvas, supLeft, false);
                this.drawSupport(canvas, supRight, false);
            } else
                this.drawSupport(canvas, supLeft, false);

            if (span.spanNo > 1) this.drawSupport(canvas, supRight, false);
            this.paint.setColor(Color.parseColor("#778899"));
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x1, 0 - span.spanE * h * span.spanI / maxEI, x1 + width * this.scaleX, 0, this.paint);

            x1 += width * this.scaleX;
        }

        //Draw result arrows
        this.paint.setColor(this.colorDOF);
        this.paint.setStrokeWidth(this.getResources().getDimension(R.dimen.stroke_dof));
        double[][] qr = curBeam.Qr;
        float arrowSize = this.getResources().getDimension(R.dimen.arrow_size);
        // i walks the rows of Qr, moving on only at an unrestrained DOF. Qr therefore has to be
        // ordered by support, with the vertical DOF before the rotation, and only the first two
        // DOF of each support are read.
        int i = 0;
        for (Support sup : this.supports) {
            //get end force at support
            BeamDof[] dofS = sup.dof();
            BeamDof dof1 = dofS[0], dof2 = dofS[1];

            float dim = this.getResources().getDimension(R.dimen.dof_size);
            float dimH = dim * 0.5F;
            PointF pos = new PointF(this.scaleX * sup.supportX, 0);
            PointF forceEnd = new PointF(pos.x, pos.y - dim);

            if (!dof1.res) {//draw only unknown DOF
                double value = qr[i][0];
                // The sign picks the head: a negative value puts the head on the beam, pointing
                // down, and any other value puts it at the top, pointing up.
                float x3 = (value < 0) ? 0 : arrowSize;
                float y3 = (value < 0) ? arrowSize : 0;
                this.drawArrow(canvas, forceEnd, pos, x3, y3, this.paint);
                String strR = BF.arNumber(value, "", "", 2);
                this.drawText(canvas, forceEnd.x, forceEnd.y, this.mTextPaint, strR, Paint.Align.CENTER);
                i++;
            }
            if (!dof2.res) { //draw moment, direction follows the sign
                double value = qr[i][0];
                this.drawMoment(canvas, pos, dimH, this.paint, value < 0);
                String strM = BF.arNumber(value, "", "", 2);
                this.drawText(canvas, pos.x, pos.y - dimH, this.mTextPaint, strM, Paint.Align.CENTER);
                i++;
            }

        }

        canvas.restore();
    }

    /**
     * Draws the beam with its supports and loads, then each span's fixed-end forces colored by
     * getDof. The origin moves as in drawBeamQ and is restored at the end.
     */
    private void drawBeamQF(Canvas canvas, RectF rect) {

        canvas.save();
        canvas.translate(rect.left, rect.top + rect.height() / 3);
        this.scaleX = rect.width() / curBeam.beamLength();
        float maxEI = dbManager.getMaxEI(curBeam);
        float h = this.getResources().getDimension(R.dimen.beam_height);
        float width = 0, x1 = 0;

        for (Span span : this.spans) {
            //get length of the span
            width = span.spanLength();
            Support supLeft = span.leftSupport();
            Support supRight = span.rightSupport();
            if (span.spanNo == 1) {
                this.drawSupport(canvas, supLeft, false);
                this.drawSupport(canvas, supRight, false);
            } else
                this.drawSupport(canvas, supLeft, false);

            if (span.spanNo > 1) this.drawSupport(canvas, supRight, false);
            this.paint.setColor(Color.parseColor("#778899"));
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x1, 0 - span.spanE * h * span.spanI / maxEI, x1 + width * this.scaleX, 0, this.paint);

            //draw load
            canvas.save();
            // Loads are drawn one beam height higher so they sit on top of the EI band.
            canvas.translate(0, -h);
            for (Load load : span.getLoads()) this.drawLoad(canvas, load, new PointF(x1, 0));
            canvas.restore();

            this.mTextPaint.setColor(Color.WHITE);
            x1 += width * this.scaleX;
        }

        //Draw result arrows
        this.paint.setStrokeWidth(this.getResources().getDimension(R.dimen.stroke_dof));
        float dim = this.getResources().getDimension(R.dimen.dof_size);
        float dimH = dim * 0.5F;

        Rect bounds = new Rect();
        x1 = 0;
        for (Span span : this.spans) {
            // spanFEM is indexed by spanNo - 1.
            FixedEndForce FEF = curBeam.spanFEM.get(span.spanNo - 1);
            String strResult1 = String.format(Locale.getDefault(), "%.2f", FEF.fS1);
            String strResult2 = String.format(Locale.getDefault(), "%.2f", FEF.fS2);
            String strResult3 = String.format(Locale.getDefault(), "%.2f", FEF.fM1);
            String strResult4 = String.format(Locale.getDefault(), "%.2f", FEF.fM2);
            //get result of span,
            float spanLength = dbManager.getSpanLength(curBeam.beamID, span.spanNo);
            float plusWidth = 0;
            ArrayList<String> result = this.getDof(span.spanNo);
            //shift the arrow off a support that lies right of the origin
            plusWidth = (dbManager.getSupport(curBeam, span.spanNo - 1).supportX > 0) ? dimH : 0;
            PointF pos = new PointF(x1 + plusWidth, 0 + dim);
            PointF forceEnd = new PointF(pos.x, 0 + h);
            float spanIndex = this.spans.indexOf(span);
            float padding = (spanIndex == 0) ? 0 : dimH * 1.5f;
            PointF posM;
            posM = new PointF(x1 + padding, 0);

            //draw Fixed-end force
            this.paint.setColor((Boolean.valueOf(result.get(0))) ? this.colorDOF : this.colorNoDOF);
            this.drawArrow(canvas, pos, forceEnd, 0, this.arrowSize, this.paint);
            this.drawText(canvas, pos.x, pos.y + 15, this.mTextPaint, strResult1, Paint.Align.CENTER);

            this.paint.setColor((Boolean.valueOf(result.get(1))) ? this.colorDOF : this.colorNoDOF);
            this.drawMoment(canvas, posM, dimH, this.paint, (FEF.fM1 < 0));
            // The moment label height is taken from its first character.
            this.mTextPaint.getTextBounds(strResult3, 0, 1, bounds);
            float cursorY1 = posM.y - dimH - (float) bounds.height();
            this.drawText(canvas, posM.x, cursorY1, this.mTextPaint, strResult3, Paint.Align.CENTER);

            //draw at the rear
            padding = (spanIndex == this.spans.size() - 1) ? 0 : dimH;
            pos = new PointF(x1 + spanLength * this.scaleX - padding, pos.y);
            forceEnd = new PointF(pos.x, forceEnd.y);
            padding = (spanIndex == 0) ? dimH * 1.5f : 0;
            posM = new PointF(x1 + spanLength * this.scaleX - padding, posM.y);
            this.paint.setColor((Boolean.valueOf(result.get(2))) ? this.colorDOF : this.colorNoDOF);
            this.drawArrow(canvas, pos, forceEnd, 0, this.arrowSize, this.paint);
            pos.y += 18;
            this.drawText(canvas, pos.x, pos.y, this.mTextPaint, strResult2, Paint.Align.CENTER);

            this.paint.setColor((Boolean.valueOf(result.get(3)) ? this.colorDOF : this.colorNoDOF));
            this.drawMoment(canvas, posM, dimH, this.paint, (FEF.fM2 < 0));
            forceEnd.y += dim * 0.65;
            this.drawText(canvas, posM.x, posM.y - dimH - (float) bounds.height(), this.mTextPaint, strResult4, Paint.Align.RIGHT);
            x1 += spanLength * this.scaleX;
        }
        canvas.restore();
    }

    /**
     * Sketches a span's final end forces inside rect: the beam at mid-height, shear arrows
     * pointing up into both ends, and moment arcs whose direction follows the sign of the two
     * moment entries.
     */
    private void memberForce(Canvas canvas, RectF rect, Span span) {
        double[][] F = curBeam.spanForce.get(this.spans.indexOf(span));
        ArrayList<ArrayList<String>> spanFull = BF.prepareMatrixData(F, 2);
        float h = this.beamH;
        float beamHeight = (rect.bottom - rect.top), heightR = beamHeight / 2;

        //Draw major result
        float x1 = rect.left, y1 = rect.top + heightR;
        // The moment arc radius is 22.5% of the frame height.
        float rM = beamHeight * 0.45F / 2;
        this.paint.setColor(Color.parseColor("#778899"));
        canvas.drawRect(x1, y1, rect.right, y1 + h, this.paint);
        this.paint.setColor(Color.parseColor("#9ACD32"));
        this.paint.setStrokeWidth(this.dofStroke);
        this.mTextPaint.setColor(Color.WHITE);

        //shear force at both ends
        PointF pos = new PointF(x1, y1 + h);
        PointF forceEnd = new PointF(pos.x, pos.y + heightR);
        PointF pos2 = new PointF(rect.right, pos.y);
        PointF forceEnd2 = new PointF(pos2.x, forceEnd.y);
        this.drawArrow(canvas, pos, forceEnd, this.dofArrow, 0, this.paint);
        this.drawArrow(canvas, pos2, forceEnd2, this.dofArrow, 0, this.paint);
        //moment at both ends
        this.drawMoment(canvas, pos, rM, this.paint, (F[1][0] < 0));
        this.drawMoment(canvas, pos2, rM, this.paint, (F[3][0] < 0));

        String strResult1 = spanFull.get(0).get(0), strResult2 = spanFull.get(1).get(0), strResult3 = spanFull.get(2).get(0), strResult4 = spanFull.get(3).get(0);
        this.drawText(canvas, forceEnd.x, forceEnd.y + 12, this.mTextPaint, strResult1, Paint.Align.CENTER);
        this.drawText(canvas, pos.x, pos.y - rM - 12, this.mTextPaint, strResult2, Paint.Align.CENTER);
        this.drawText(canvas, forceEnd2.x, forceEnd2.y + 12, this.mTextPaint, strResult3, Paint.Align.CENTER);
        this.drawText(canvas, pos2.x, pos2.y - rM - 12, this.mTextPaint, strResult4, Paint.Align.CENTER);
    }

    /**
     * Called from onDraw when the drawn content passes the view's bounds, at most once until
     * setCurBeam or the Beam constructor resets the flag.
     */
    public interface OnCalculationSheetDrawn {
        void onEvent();
    }
}
