/*
 * Draws a beam diagram on an Android canvas: the supports, the spans and the loads of the attached
 * beam, plus dimension lines and highlights chosen by drawMode. onSizeChanged records the view
 * size and sets the baseline and the minimum drawing sizes. onDraw refreshes the beam through
 * dbManager, reads its support, span and load lists, computes the scales, then draws supports and
 * spans in one pass, the selected-support dimension, each load through drawLoad, and finally the
 * red span highlight. Every step shares the single paint and mTextPaint fields, so each one sets
 * its colour, style and stroke before drawing.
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
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Load;
import com.evbedor.abeamlite.object.Span;
import com.evbedor.abeamlite.object.Support;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Selection, mode and scale live in public fields; onDraw reads curSupport, curSpan, curLoad and
 * drawMode on every pass.
 */
public class BeamListView extends View {

    // DRAWING MODES
    public int drawMode = KTable.MODE_LIST;
    // 0 - Default
    // 2 - Show dimension of the selected support
    // 4 - Show dimensions of the selected load
    // Any non-zero mode also shows span lengths and reactions

    public float x0, y0;                                    // starting point of the beam
    /**
     * scaleX is pixels per unit of beam length and scaleY is pixels per unit of distributed load;
     * both are set by setScaleX on each draw.
     */
    public float scaleX, scaleY;                            // scale of the beam and the value of the load
    /**
     * These initializers call getResources() while the view is constructed; the pixel sizes they
     * read are clamped against the view height in onSizeChanged.
     */
    public float loadH = getResources().getDimension(R.dimen.load_height);          // default height of the load on UI
    public float beamH = getResources().getDimension(R.dimen.beam_height);          // default height of the beam
    public float supSize = getResources().getDimension(R.dimen.sup_size);           // default support height
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);            // Paint for texts (numbers, label)
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);                 // Paint for line drawings (arrow, arc, etc.)
    private Rect bounds = new Rect();                                       // Bounds of the text
    /**
     * Emptied at the start of each draw and filled only when a span matches curSpan, so an empty
     * rectangle means no span highlight.
     */
    private RectF hlRect = new RectF();                                     // Highlighting rectangle to show the span selected

    /**
     * Reassigned from beam on every onDraw; setScaleX, drawSupport and drawLoad read these lists,
     * so they must run after that assignment.
     */
    public ArrayList<Support> supports;
    public ArrayList<Span> spans;
    public ArrayList<Load> loads;

    public int viewWidth, viewHeight;

    public Beam beam;
    public int curSupportID, curLoadID;
    public Support curSupport;
    public Span curSpan;
    public Load curLoad;

    /**
     * Must be set before any draw with a non-null beam, because onDraw calls it without a null
     * check.
     */
    public DatabaseManager dbManager;

    public BeamListView(Context context) {
        super(context);
    }

    public BeamListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeamListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the beam; nothing changes on screen until the next onDraw.
     */
    public void setBeam(Beam beam) {
        this.beam = beam;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Provisional left margin; setScaleX replaces x0 with the margin dimension on each draw
        // once dbManager is set.
        x0 = 20;
        // y0 is the beam baseline: spans are drawn upward from it and supports downward. For
        // example, a height of 700 gives y0 = 400.
        y0 = h / 1.75f;

        // Initialize default value from the view size
        beamH = Math.max(beamH, h * .02f);
        loadH = Math.min(loadH, h * .25f);
        supSize = Math.max(supSize, h / 30);
    }

    // When clicking on the view
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Returns the scale from the last setScaleX call, which is 0 before the first draw.
     */
    public float getBeamScaleX() {
        return scaleX;
    }

    /**
     * Reflects the margin-based x0 only after a draw has run setScaleX.
     */
    public PointF getOrigin() {
        return new PointF(x0, y0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no beam attached, nothing is drawn.
        if (beam != null) {
            // Set value for instance variables
            dbManager.checkSupport(beam);
            dbManager.checkSpan(beam);
            dbManager.checkLoad(beam);
            supports = beam.getSupports();
            spans = beam.getSpans();
            loads = beam.getLoads();

            // Font size and typeface
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.font_size_list));
            mTextPaint.setAntiAlias(true);
            paint.setAntiAlias(true);

            // Typeface for number displays
            Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SegoeWP.ttf");
            mTextPaint.setTypeface(mTypeface);
            mTextPaint.setColor(Color.WHITE);

            // Must follow the assignment of loads above, because setScaleX iterates over them.
            setScaleX();

            NumberFormat numberFormat = NumberFormat.getInstance();
            // Stays 0 when the locale's format is not a DecimalFormat.
            char decimalSeparator = 0;

            if (numberFormat instanceof DecimalFormat) {
                decimalSeparator = ((DecimalFormat) numberFormat).getDecimalFormatSymbols().getDecimalSeparator();
            }

            // The pattern takes decX decimals with grouping and appends the unit. For example,
            // decX = 2 and unit "m" give "%,.2f m", which prints 1234.5 as "1,234.50 m" in an
            // English locale.
            String unitX = "%,." + beam.decX + "f " + beam.unitX;
            String unitR = "= %,." + beam.decR + "f " + beam.unitR;

            // Based on local number format, change the way numbers are displayed
            if (String.valueOf(decimalSeparator) == ",") {
                unitX = "%," + beam.decX + "f " + beam.unitX;
                unitR = "= %," + beam.decR + "f " + beam.unitR;
            }

            mTextPaint.setTypeface(mTypeface);
            // bounds keeps the height of a capital letter and is used as the text offset in the
            // support labels and the dimension lines.
            mTextPaint.getTextBounds("A", 0, 1, bounds);

            // Max E * I of spans to adjust beam height accordingly
            double maxEI = beam.maxSpanEI();

            // Supports and spans
            float preX = 0, x = 0, selX = 0;
            String unit = "";
            hlRect.setEmpty();                      // set again below while a span is selected

            for (final Support support : supports) {
                // indexOf returns the first matching position; that index picks the label
                // alignment and the span to the left.
                int idx = supports.indexOf(support);

                // Display support number
                if (idx == 0) {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                } else if (idx == supports.size() - 1) {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                }

                // Draw support
                drawSupport(canvas, support);

                x = x0 + scaleX * support.supportX;

                // Span idx - 1 lies between supports idx - 1 and idx, so the first support draws
                // no span and spans needs at least supports.size() - 1 entries.
                if (idx > 0) {
                    // Draw span with different heights based on its capacity EI
                    Span span = spans.get(idx - 1);
                    float h = beamH * (float) (span.spanE * span.spanI / maxEI);

                    // The same rectangle is filled light grey and then stroked dark grey to give
                    // it an outline.
                    paint.setColor(Color.LTGRAY);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(preX, y0 - h, x, y0, paint);

                    paint.setColor(Color.DKGRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(preX, y0 - h, x, y0, paint);

                    // Mark the selected span for the red rectangle
                    if (curSpan != null) {
                        // spanNo is matched against idx, so span number n is the one ending at
                        // support index n.
                        if (curSpan.spanNo == idx) {
                            hlRect.left = preX;
                            hlRect.top = y0 - h;
                            hlRect.right = x;
                            hlRect.bottom = y0;
                        }
                    }

                    // Draw span dimensions
                    if (drawMode != KTable.MODE_LIST) {
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        float spanLength = spans.get(idx - 1).spanLength();
                        float y = y0 + 6 * supSize;
                        canvas.drawText(String.format(unitX, spanLength / beam.kX), preX + (x - preX) / 2, y - 6, mTextPaint);
                        paint.setStrokeWidth(getResources().getDimension(R.dimen.load_stroke_width));
                        drawArrow(canvas, preX, y, x, y, true, true);
                        // Draw two end lines
                        canvas.drawLine(preX, y - 12, preX, y + 12, paint);
                        if (idx == supports.size() - 1) {
                            canvas.drawLine(x, y - 12, x, y + 12, paint);
                        }
                    }
                }

                // Support selected
                if (curSupport != null) {
                    if (support.supportID == curSupport.supportID) {
                        // The dimension is the support's distance from the left end of the beam,
                        // converted by kX.
                        unit = String.format(unitX, support.supportX / beam.kX);
                        selX = x;
                    }
                }

                preX = x;
            }

            // Dimension of the selected support
            if (drawMode == KTable.MODE_SUPPORT) {
                if (curSupport != null) {
                    // Draw a circle around the selected support
                    paint.setColor(Color.GREEN);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(getResources().getDimension(R.dimen.load_stroke_width));
                    canvas.drawCircle(selX, y0, beamH * 2.5f, paint);
                    // Dimension line
                    paint.setColor(Color.GREEN);
                    paint.setStrokeWidth(getResources().getDimension(R.dimen.dimension_stroke));
                    float h = y0 - viewHeight / 2.95f;
                    drawArrow(canvas, x0, h, selX, h, true, true);
                    // Extension lines rise from the beam to one text height past the dimension
                    // line.
                    canvas.drawLine(x0, y0, x0, h - bounds.height(), paint);
                    canvas.drawLine(selX, y0, selX, h - bounds.height(), paint);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    // Display dimension
                    canvas.drawText(unit, x0 + (selX - x0) / 2, h - bounds.height() * .75f, mTextPaint);
                }
            }

            // Draw loads
            for (final Load load : loads) {
                drawLoad(canvas, load);
            }

            // Draw a rectangle around the selected span
            if (!hlRect.isEmpty()) {
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_selected));
                canvas.drawRect(hlRect, paint);
            }
        }
    }

    // Set ScaleX based on the beam length
    private void setScaleX() {
        // Without dbManager the scales keep their previous values.
        if (beam != null && dbManager != null) {
            x0 = getResources().getDimension(R.dimen.margin);
            // The beam length is spread over the width minus a margin on each side. For example,
            // width 1080, margin 40 and length 10 give 100 px per unit.
            scaleX = (viewWidth - x0 * 2) / beam.beamLength();
            float h = 0;

            // Only distributed loads set scaleY, and the largest absolute value is drawn
            // viewHeight / 12 px tall. For example, height 600 and a peak of 20 give 2.5 px per
            // unit, a 50 px peak; with no distributed load scaleY is 1.
            for (final Load load : loads) {
                if (!load.isConcentratedLoad()) {
                    h = Math.max(h, Math.abs(load.loadValue));
                }
            }

            scaleY = h == 0 ? 1.0f : viewHeight / 12f / h;
        }
    }

    // Draw support
    private void drawSupport(Canvas canvas, Support support) {
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.support_stroke_width));
        // x is first taken relative to x0; the fixed case tests it before the shift, so a support
        // at the left end (x == 0) hatches leftward and any other hatches rightward.
        float x = scaleX * support.supportX;

        switch (support.supportType) {
            // Filled triangle with its apex on the baseline and its base supSize below.
            case KTable.SUPPORT_HINGE:
                paint.setStyle(Paint.Style.FILL);
                x = x + x0;
                Path path = new Path();
                path.moveTo(x, y0);
                path.lineTo(x + supSize, y0 + supSize);
                path.lineTo(x - supSize, y0 + supSize);
                path.close();

                canvas.drawPath(path, paint);
                break;
            case KTable.SUPPORT_FIXED:
                // A vertical line spans supSize above and below the baseline, with diagonal ticks
                // every 0.3 * supSize from top to bottom.
                float w = supSize * .3f;
                // Hatch direction depends on which side the support is on
                float dx = (x > 0) ? w : -w;
                x = x + x0;
                canvas.drawLine(x, y0 - supSize, x, y0 + supSize, paint);
                for (float y = y0 - supSize; y <= y0 + supSize; y += w) {
                    canvas.drawLine(x, y, x + dx, y + w, paint);
                }
                break;
            case KTable.SUPPORT_SPRING:
                paint.setStyle(Paint.Style.STROKE);
                x = x + x0;
                Path p = new Path();
                p.moveTo(x, y0);
                p.lineTo(x, y0 + supSize);
                p.lineTo(x - supSize, y0 + supSize * 1.5f);
                p.lineTo(x + supSize, y0 + supSize * 2f);
                p.lineTo(x - supSize, y0 + supSize * 2.5f);
                p.lineTo(x, y0 + supSize * 3f);
                p.lineTo(x, y0 + supSize * 4f);
                p.moveTo(x - supSize, y0 + supSize * 4f);
                p.lineTo(x + supSize, y0 + supSize * 4f);
                canvas.drawPath(p, paint);
                break;
            case KTable.SUPPORT_GERBER:
                paint.setStyle(Paint.Style.FILL);
                x = x + x0;
                canvas.drawCircle(x, y0, (float) (supSize * .75), paint);
                break;
            // Nothing is drawn for a free end; x is shifted only so the label lands in the right
            // place.
            case KTable.SUPPORT_FREE:
                x = x + x0;
                break;
        }

        // Support's numbers
        int idx = supports.indexOf(support);
        String supLabel = support.supportNo;

        if (drawMode != KTable.MODE_LIST) {
            // Outside the list mode the reaction is appended, divided by kR with decR decimals.
            // For example, supportR 12500, kR 1000 and decR 1 append " = 12.5".
            supLabel += " = " + String.format("%,." + String.valueOf(beam.decR) + "f", support.supportR / beam.kR);
        }

        // Even and odd indices use alternate text rows so labels of neighbouring supports do not
        // overlap.
        if (idx % 2 == 0) {
            canvas.drawText(supLabel, x, y0 + supSize + bounds.height(), mTextPaint);
        } else {
            canvas.drawText(supLabel, x, y0 + supSize + bounds.height() * 2f, mTextPaint);
        }
    }

    // Draw a load
    private void drawLoad(Canvas canvas, Load load) {
        // This local bounds hides the field of the same name for the rest of the method.
        Rect bounds = new Rect();
        mTextPaint.getTextBounds("A", 0, 1, bounds);
        // left and right are the gaps, in pixels, between the span ends and the loaded region.
        float left = load.atLeft * scaleX;
        float right = load.atRight * scaleX;
        // To show up in UI
        float loadValue = load.loadValue;
        float arrowLength;
        int arrowNum = 2;

        // Check that the span still exists in the beam
        if (load.atSpan <= spans.size()) {
            Span span = load.span();
            // Uses the same height formula as onDraw, so loads sit on the top edge of their span.
            float h = beamH * (float) (span.spanE * span.spanI / beam.maxSpanEI());

            float spanPx = scaleX * span.spanLength();
            float from = x0 + scaleX * supports.get(load.atSpan - 1).supportX;
            // 'length' of the actual area that hold the load
            float length = spanPx - left - right;
            float ay = y0;

            Path path = new Path();

            // The offset lifts the load drawing by scaleY times its value; moments are drawn at
            // mid-beam height and get none.
            float loadValueAdjust = 0;
            // Not for moments
            if (load.loadType != KTable.LOAD_MOMENT) {
                loadValueAdjust = getAdjustLoad(load);
            }

            // Coordination of the start and end of the load
            float x = from + left;
            float x2 = from + spanPx - right;
            float x1 = from;
            float x3 = from + spanPx;

            // In load mode the selected load gets dimension lines from each span end to the loaded
            // region, viewHeight / 2.15 above the baseline, and each one only when its gap is
            // non-zero.
            if (curLoad != null && drawMode == KTable.MODE_LOAD) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);

                // Only show dimensions of selected load
                if (load.loadID == curLoad.loadID) {
                    float y = y0 - viewHeight / 2.15f;
                    paint.setColor(Color.YELLOW);
                    paint.setStrokeWidth(getResources().getDimension(R.dimen.load_stroke_width));
                    // decX decimals without grouping, used for both gap lengths after dividing by
                    // kX.
                    String unit = "%." + beam.decX + "f";

                    float lengthAtLeft = load.atLeft;
                    float lengthAtRight = load.atRight;

                    String unit2 = String.format(unit, lengthAtRight / beam.kX);

                    unit = String.format(unit, lengthAtLeft / beam.kX);

                    if (lengthAtLeft > 0) {
                        drawArrow(canvas, x1, y, x, y, true, true);
                        canvas.drawLine(x1, ay - h, x1, y - 5, paint);
                        canvas.drawLine(x, ay - h, x, y - 5, paint);
                        canvas.drawText(unit, x1 + (x - x1) / 2f, y - bounds.height() * .75f, mTextPaint);
                    }

                    if (lengthAtRight > 0) {
                        drawArrow(canvas, x2, y, x3, y, true, true);
                        canvas.drawLine(x2, ay - h, x2, y - 5, paint);
                        canvas.drawLine(x3, ay - h, x3, y - 5, paint);
                        canvas.drawText(unit2, x2 + (x3 - x2) / 2f, y - bounds.height() * .75f, mTextPaint);
                    }
                }
            }

            paint.setStrokeWidth(getResources().getDimension(R.dimen.load_stroke_width));

            // Concentrated and distributed loads have different colors
            if (load.isConcentratedLoad()) {
                paint.setColor(Color.parseColor("#FEE5AC"));
            } else {
                paint.setColor(Color.argb(100, 244, 164, 96));
            }

            // green color is selected
            if (curLoad != null && load.loadID == curLoad.loadID) {
                if (load.loadType == KTable.LOAD_POINT || load.loadType == KTable.LOAD_MOMENT) {
                    paint.setColor(Color.argb(255, 0, 255, 0));
                } else {
                    paint.setColor(Color.argb(100, 0, 255, 0));
                }
            }

            // Fallback pattern for a load type that matches no case below.
            String unit = "%,.2f";
            // Vertical position of the load value text
            float y = ay;

            // l selects the arrowhead end: a positive value puts the head at the beam end, a
            // negative one at the far end.
            boolean l = false;
            mTextPaint.setTextAlign(Paint.Align.CENTER);

            switch (load.loadType) {
                case KTable.LOAD_POINT: {
                    unit = "%,." + beam.decPoint + "f " + beam.unitPoint;
                    paint.setStrokeWidth(getResources().getDimension(R.dimen.point_load_stroke_width));
                    paint.setStyle(Paint.Style.STROKE);

                    // A shaft loadH long ends at the span top, with wings 0.2 * loadH long forming
                    // the head.
                    float w = loadH * .2f;
                    canvas.drawLine(x, ay - h - loadH - scaleY * loadValueAdjust, x, ay - h - scaleY * loadValueAdjust, paint);
                    canvas.drawLine(x, ay - h - scaleY * loadValueAdjust, x - w, ay - h - scaleY * loadValueAdjust - w, paint);
                    canvas.drawLine(x, ay - h - scaleY * loadValueAdjust, x + w, ay - h - scaleY * loadValueAdjust - w, paint);

                    y -= h + loadH + scaleY * loadValueAdjust + 5;
                }
                break;

                case KTable.LOAD_UNIFORM: {
                    float value = Math.abs(loadValue);

                    float yy2 = ay - h;
                    // This local y0 hides the baseline field and marks the top edge of the load
                    // rectangle, scaleY * |value| above the span.
                    float y0 = ay - h - scaleY * value;

                    unit = "%,." + String.valueOf(beam.decDistributed) + "f " + beam.unitDistributed;

                    paint.setStyle(Paint.Style.FILL);
                    // Draw a filled rectangle for distributed load
                    canvas.drawRect(x, y0, from + (spanPx - right), yy2, paint);
                    // Draw a stroked rectangle to stand out
                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(x, y0, from + (spanPx - right), yy2, paint);

                    // Value is shown in the middle of the load
                    float labelX = x + (spanPx - right - left) / 2f;
                    y -= h + scaleY * value + 2;
                    paint.setStrokeWidth(getResources().getDimension(R.dimen.load_stroke_width));

                    canvas.save();

                    // Draw arrows
                    while ((arrowLength = length / arrowNum) > 15) {
                        arrowNum += 1;
                    }

                    paint.setColor(Color.GRAY);

                    for (int i = 0; i <= arrowNum; ++i) {
                        float arrowX = x + arrowLength * i;

                        if (loadValue > 0) {
                            l = false;
                            drawArrow(canvas, arrowX, y0, arrowX, yy2, l, !l);
                        } else {
                            l = true;
                            drawArrow(canvas, arrowX, y0, arrowX, yy2, l, !l);
                        }

                    }

                    canvas.restore();

                    x = labelX;
                }
                break;
                // Rises from zero at the left of the region to the full value at the right, where
                // the right-aligned label is placed.
                case KTable.LOAD_TRIANGLE_R: {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    float value = Math.abs(loadValue);
                    unit = "%,." + String.valueOf(beam.decDistributed) + "f " + beam.unitDistributed;
                    path.moveTo(x, ay - h - scaleY * loadValueAdjust);
                    path.lineTo(from + (spanPx - right), ay - h - scaleY * loadValueAdjust);
                    path.lineTo(from + (spanPx - right), ay - h - scaleY * value - scaleY * loadValueAdjust);
                    path.close();

                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(path, paint);
                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);

                    // Value is shown at the high end of the load
                    float labelX = x + (spanPx - right - left);
                    y = ay - h - scaleY * value - scaleY * loadValueAdjust;
                    paint.setStrokeWidth(getResources().getDimension(R.dimen.load_stroke_width));

                    // Draw arrows
                    while ((arrowLength = length / arrowNum) > 15) {
                        arrowNum += 1;
                    }

                    value = Math.abs(loadValue) * scaleY;

                    // Starts at 1 because the height is zero at the left end. The height grows as
                    // arrowLength * i * value / length, so with value 40 px, length 100 and
                    // arrowNum 7 the last arrow reaches 40 px.
                    for (int i = 1; i <= arrowNum; ++i) {
                        float arrowX = x + arrowLength * i;
                        float arrowY = ay - h - scaleY * loadValueAdjust - arrowLength * i * value / length;

                        if (loadValue > 0) {
                            l = false;
                            drawArrow(canvas, arrowX, arrowY, arrowX, ay - h - scaleY * loadValueAdjust, l, !l);
                        } else {
                            l = true;
                            drawArrow(canvas, arrowX, arrowY, arrowX, ay - h - scaleY * loadValueAdjust, l, !l);
                        }
                    }

                    x = labelX;
                }
                break;
                // Mirror of the right triangle: full value at the left, where the label is
                // left-aligned at x.
                case KTable.LOAD_TRIANGLE_L: {
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    float value = Math.abs(loadValue);
                    unit = "%,." + String.valueOf(beam.decDistributed) + "f " + beam.unitDistributed;

                    path.moveTo(x, ay - h - scaleY * loadValueAdjust);
                    path.lineTo(from + (spanPx - right), ay - h - scaleY * loadValueAdjust);
                    path.lineTo(x, ay - h - scaleY * value - scaleY * loadValueAdjust);
                    path.close();

                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(path, paint);
                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);

                    y = ay - h - scaleY * value - scaleY * loadValueAdjust;
                    paint.setStrokeWidth(getResources().getDimension(R.dimen.load_stroke_width));

                    while ((arrowLength = length / arrowNum) > 15) {
                        arrowNum += 1;
                    }

                    value = Math.abs(loadValue) * scaleY;

                    for (int i = 0; i <= arrowNum; ++i) {
                        float arrowX = x + arrowLength * i;
                        // The height falls from the full value at i = 0 to zero at i = arrowNum.
                        float arrowY = ay - h - scaleY * loadValueAdjust - (value - arrowLength * i * value / length);

                        if (loadValue > 0) {
                            l = false;
                            drawArrow(canvas, arrowX, arrowY, arrowX, ay - h - scaleY * loadValueAdjust, l, !l);
                        } else {
                            l = true;
                            drawArrow(canvas, arrowX, arrowY, arrowX, ay - h - scaleY * loadValueAdjust, l, !l);
                        }

                    }

                }
                break;
                // An arc of radius 0.65 * loadH centred at mid span height sweeps 270 degrees
                // clockwise from the bottom. A positive moment puts the head at the arc's end on
                // the right side; a negative one puts it at the start at the bottom.
                case KTable.LOAD_MOMENT: {
                    unit = "%,." + String.valueOf(beam.decMoment) + "f " + beam.unitMoment;
                    paint.setStrokeWidth(getResources().getDimension(R.dimen.point_load_stroke_width));
                    paint.setStyle(Paint.Style.STROKE);
                    RectF arc = new RectF();
                    float h3 = loadH * .65f;
                    arc.set(x - h3, ay - h / 2 - h3, x + h3, ay - h / 2 + h3);
                    canvas.drawArc(arc, 90, 270, false, paint);

                    if (loadValue > 0) {
                        canvas.drawLine(x + loadH * .65f, ay - h / 2, x + loadH * .65f + supSize, ay - h / 2 - supSize, paint);
                        canvas.drawLine(x + loadH * .65f, ay - h / 2, x + loadH * .65f - supSize, ay - h / 2 - supSize, paint);
                        y = ay - h3 - bounds.height();
                    } else {
                        canvas.drawLine(x, ay + loadH * .65f - h / 2, x - supSize, ay + loadH * .65f - h / 2 - supSize, paint);
                        canvas.drawLine(x, ay + loadH * .65f - h / 2, x - supSize, ay + loadH * .65f - h / 2 + supSize, paint);
                        y = ay - h3 - bounds.height();
                    }
                }
                break;
                default:
                    // An unknown type puts x at 0, and drawText then moves the text just inside
                    // the left margin.
                    x = 0;
                    break;
            }

            // The value is divided by the load's own factor to show it in display units.
            drawText(canvas, String.format(unit, loadValue / load.getK()), x, y, mTextPaint);
        } else {
            // Delete this invalid load
            dbManager.deleteLoad(load).close();
        }
    }

    // Checks whether a load overlaps the first uniform load of the same span; no adjustment is applied, so this returns 0
    public float getAdjustLoad(Load load) {
        Load tempLoad;

        // Only the first entry of loads is examined, and only when it is a uniform load on the
        // same span that is not this load.
        if (loads.size() > 0) {
            tempLoad = loads.get(0);

            if ((tempLoad.loadID != load.loadID) && (tempLoad.loadType == KTable.LOAD_UNIFORM)) {
                if (tempLoad.atSpan == load.atSpan) {
                    Support prevSup = supports.get(load.atSpan - 1);
                    float uniformStart = prevSup.supportX + tempLoad.atLeft;
                    float loadStart = prevSup.supportX + load.atLeft;
                    Support nextSup = supports.get(load.atSpan);
                    float uniformEnd = nextSup.supportX - tempLoad.atRight;
                    float loadEnd = nextSup.supportX - load.atRight;

                    // Overlap means either end lies strictly inside the uniform region, or both
                    // ends match it exactly. For example, a uniform load from 1 to 4 and a load
                    // starting at 2 overlap.
                    if ((loadStart > uniformStart && loadStart < uniformEnd) || (loadEnd > uniformStart && loadEnd < uniformEnd) || (loadStart == uniformStart & loadEnd == uniformEnd)) {
                        float adjustLoad = tempLoad.loadValue;
                    }
                }
            }
        }

        return 0;
    }

    // Draw a line with arrowheads
    private void drawArrow(Canvas canvas, float x1, float y1, float x2, float y2, Boolean arrow1, Boolean arrow2) {
        // arrow1 puts a head at (x1, y1) and arrow2 at (x2, y2); a head is supSize long with a
        // half-width of supSize / 5 on horizontal lines.
        Path path = new Path();

        float a1 = arrow1 ? supSize : 0;
        float a2 = arrow2 ? a1 / 5 : 0;
        float b1 = arrow2 ? supSize : 0;
        float b2 = arrow2 ? b1 / 5 : 0;

        // Vertical lines order their ends top to bottom and use heads supSize / 6 wide and three
        // times that tall. For supSize 24 that is 4 by 12, and a line shorter than 12 px gets no
        // heads.
        if (Math.abs(x1 - x2) <= 0.0001) {
            float a3 = arrow1 ? (supSize / 6) : 0;
            float b3 = arrow2 ? (supSize / 6) : 0;

            float h1 = 3 * a3;
            float h2 = 3 * b3;

            a1 = a3;
            b1 = b3;

            float ay = Math.min(y1, y2);
            float by = Math.max(y1, y2);

            if (by - ay < supSize / 2) {
                a1 = 0;
                b1 = 0;
                h1 = 0;
                h2 = 0;
            }

            canvas.drawLine(x1, ay, x2, by, paint);
            path.moveTo(x1, ay);
            path.lineTo(x1 + a1, ay + h1);
            path.lineTo(x1 - a1, ay + h1);
            path.close();
            // Second arrow
            path.moveTo(x2, by);
            path.lineTo(x2 + b1, by - h2);
            path.lineTo(x2 - b1, by - h2);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        } else {
            if (x2 - x1 < supSize * 4) {
                canvas.drawLine(x1 - 3 * supSize, y1, x1, y2, paint);
                canvas.drawLine(x2, y2, x2 + 3 * supSize, y2, paint);
                path.moveTo(x1, y1);
                path.lineTo(x1 - a1, y1 - a2);
                path.lineTo(x1 - a1, y1 + a2);
                path.close();
                path.moveTo(x2, y2);
                path.lineTo(x2 + b1, y2 - b2);
                path.lineTo(x2 + b1, y2 + b2);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            } else {
                // Wide gaps draw the heads inside the ends, pointing outward.
                canvas.drawLine(x1, y1, x2, y2, paint);
                path.moveTo(x1, y1);
                path.lineTo(x1 + a1, y1 + a2);
                path.lineTo(x1 + a1, y1 - a2);
                path.close();
                path.moveTo(x2, y2);
                path.lineTo(x2 - b1, y2 + b2);
                path.lineTo(x2 - b1, y2 - b2);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }
        }
    }

    // Draw text without cutting its head and tail
    private void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Treats x as the text centre and moves text that would cross the margins. For example,
        // width 100, x0 40 and x 60 give 60 - 50 < 40, so x becomes 160; with viewWidth 1080, text
        // whose right half passes 1000 moves to x = 880.
        if (x - bounds.width() / 2f < x0) {
            // If the load is on the border and its figure wil be cut
            x = bounds.width() + x0 * 1.5f;
        } else if (bounds.width() / 2f + x > viewWidth - 2f * x0) {
            x = viewWidth - x0 * 2.5f - bounds.width();
        }

        canvas.drawText(text, x, y, paint);
    }


}
