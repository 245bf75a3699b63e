/*
 * Builds an analysis model of a continuous beam cut at one point inside a span, then assembles the
 * arrays for a stiffness solution of that model. The constructor copies the beam's supports and
 * inserts a free support at the cut. It splits the cut span into two spans, renumbers the later
 * spans, and hands loads on the cut span to the correct side. beamDof numbers every degree of
 * freedom and marks which are restrained, and spanDof maps each span and each spring onto those
 * numbers. globalK, reducedK, reducedQ and reducedQF assemble and reduce their arrays through that
 * mapping, so they depend on the list order the constructor leaves.
 */
package com.evbedor.abeamlite.object;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.calculate.BF;
import com.evbedor.abeamlite.calculate.BaseK;
import com.evbedor.abeamlite.calculate.BeamDof;
import com.evbedor.abeamlite.calculate.FixedEndForce;
import com.evbedor.abeamlite.data.KTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BeamObj {
    public Beam curBeam;
    public BaseK baseK;

    /**
     * Sorted by supportX once the constructor finishes; beamDof and spanDof number degrees of
     * freedom in this order.
     */
    public ArrayList<SupportObj> supports = new ArrayList<>();
    public ArrayList<SpanObj> spans = new ArrayList<>();
    public ArrayList<LoadObj> loads = new ArrayList<>();
    /**
     * The free support inserted at the cut, labelled Rv.
     */
    public SupportObj sectSupport;
    /**
     * The left of the two spans built from the cut span.
     */
    public SpanObj sectSpan;

    /**
     * spanNo is 1-based, and sectDist is measured from the x position of the support at list index
     * spanNo-1.
     */
    public BeamObj(Beam curBeam, Span sectSpan , double sectDist) {
        this.curBeam = curBeam;
        this.baseK = new BaseK(curBeam);

        ArrayList<Support> supportArr = curBeam.getSupports();
        supports = new ArrayList<>();
            for (Support curSupport : supportArr) {
                supports.add(new SupportObj(curSupport, this));
            }

        // The new support starts as a copy of that support, then gets a new position, type,
        // deflection and label. Its free type means beamDof leaves both of its degrees of freedom
        // unrestrained.
        Support curSupport = supportArr.get(sectSpan.spanNo-1);
        SupportObj newSupport = new SupportObj(curSupport, this);
        newSupport.supportX = curSupport.supportX + sectDist;
        newSupport.supportType = KTable.SUPPORT_FREE;
        newSupport.supportDeflection = 0;
        newSupport.supportNo = "Rv";
        supports.add(newSupport);
        this.sectSupport = newSupport;

        // Sorting by x places the cut support among the original supports. Collections.sort is
        // stable, so on a tie the appended cut support stays after the existing one.
        Collections.sort(supports, new Comparator<SupportObj>(){
            @Override
            public int compare(SupportObj m1, SupportObj m2) {
                return Double.compare(m1.supportX, m2.supportX);
            }
        });

        for( Span curSpan : curBeam.getSpans()) {
            SpanObj newSpan;
            // Both halves are built from sectSpan, and the right half takes spanNo+1. Every later
            // span also shifts up by one, so numbers stay consecutive. Example: cutting span 2 of
            // three gives spans 1, 2, 3 and 4, with the old span 3 becoming 4.
            if (curSpan.spanID == sectSpan.spanID) {
                SpanObj leftSpan = new SpanObj(sectSpan, this);

                newSpan = new SpanObj(sectSpan, this);
                newSpan.spanNo++;

                spans.add(leftSpan);
                spans.add(newSpan);
                this.sectSpan = leftSpan;

            } else {
                newSpan = new SpanObj(curSpan, this);
                if (curSpan.spanNo > sectSpan.spanNo) newSpan.spanNo++;

                spans.add(newSpan);
            }
        }

        // Sorting by spanNo lets list order, which spanDof walks, follow the new numbering.
        Collections.sort(spans, new Comparator<SpanObj>(){
            @Override
            public int compare(SpanObj m1, SpanObj m2) {
                return Double.compare(m1.spanNo, m2.spanNo);
            }
        });

        // Loads on the cut span are split between its two halves. Other loads are copied, and
        // those on later spans get atSpan+1 to follow the renumbering.
        for( Load curLoad : curBeam.getLoads()) {
            if (curLoad.atSpan == sectSpan.spanNo) {
                ArrayList<LoadObj> loadSpan = loadSplit(curLoad, sectSpan, sectDist);
                for (LoadObj loadSpanCur : loadSpan) {
                    loads.add(loadSpanCur);
                }
            } else {
                LoadObj newLoad = new LoadObj(curLoad, this);
                if (curLoad.atSpan > sectSpan.spanNo) newLoad.atSpan++;
                loads.add(newLoad);
            }
        }
    }

    public double minSpanEI() {
        SpanObj spans0 = spans.get(0);
        double EI = spans0.spanE*spans0.spanI;
        for( SpanObj curSpan : spans) {
            EI = Math.min(EI, curSpan.spanE*curSpan.spanI);
        }

        return EI;
    }

    //split load that fall to the span that been cut.
    private ArrayList<LoadObj> loadSplit(Load curLoad, Span sectSpan, double sectDist) {
        // Returns one to three loads. atLeft is measured from the span's left end and atRight from
        // its right end, and cutLeft and cutRight are the cut's distances from those same ends.
        // Offsets of the new pieces are measured from the ends of their own half.
        ArrayList<LoadObj> aboveLoad = new ArrayList<>();
        double cutLeft = sectDist;
        double loadLeft = curLoad.atLeft;
        double loadRight = curLoad.atRight;
        double cur_span = sectSpan.spanLength();
        double cutRight = cur_span - cutLeft;

        // A load starting right of the cut lies wholly in the right half. Example: span 6, cut at
        // 2, point load at 3 gives loadDistLeft 1 and loadDistRight 4-1=3.
        if (loadLeft > cutLeft) {
            LoadObj newLoad = new LoadObj(curLoad, this);
            newLoad.atSpan++;
            newLoad.loadDistLeft = loadLeft - cutLeft;
            if (curLoad.isConcentratedLoad()) {
                newLoad.loadDistRight = cutRight - newLoad.loadDistLeft;
            }
            aboveLoad.add(newLoad);
        } else if (Math.abs(loadLeft - cutLeft) <= KTable.arEpsilon ) {
            LoadObj newLoad = new LoadObj(curLoad, this);
            newLoad.atSpan++;
            newLoad.loadDistLeft = 0;
            if (curLoad.isConcentratedLoad()) {
                newLoad.loadDistRight = cutRight;
            }
            aboveLoad.add(newLoad);
        } else if (curLoad.isConcentratedLoad()) {
            LoadObj newLoad = new LoadObj(curLoad, this);
            newLoad.loadDistRight = cutLeft - loadLeft;
            aboveLoad.add(newLoad);
        } else if (loadRight >= cutRight) {
            LoadObj newLoad = new LoadObj(curLoad, this);
            newLoad.loadDistRight = loadRight - cutRight;
            aboveLoad.add(newLoad);
        } else {
            // A distributed load crossing the cut is broken into pieces that end or start exactly
            // at the cut.
            switch(curLoad.loadType){
                case KTable.LOAD_UNIFORM : {
                    LoadObj newLoad = new LoadObj(curLoad, this);
                    newLoad.loadDistRight = 0.0;

                    LoadObj newLoad2 = new LoadObj(curLoad, this);
                    newLoad2.atSpan++;
                    newLoad2.loadDistLeft = 0.0;

                    aboveLoad.add(newLoad);
                    aboveLoad.add(newLoad2);
                    break;
                }
                case KTable.LOAD_TRIANGLE_R : {
                    // load intensity at the cut, interpolated over the loaded length
                    double total_length = cutLeft + cutRight - loadLeft - loadRight;
                    // Example: loaded length 6 starting at the left end, cut at 2, loadValue 9
                    // gives splitValue 9*2/6=3. The left half keeps a triangle of 3 ending at the
                    // cut. The right half gets a uniform 3 plus a same-type triangle of 6, and the
                    // two sum to 9 at the far end.
                    double splitValue = curLoad.loadValue * (cutLeft - loadLeft) / total_length;

                    LoadObj newLoad = new LoadObj(curLoad, this);
                    newLoad.loadValue = splitValue;
                    newLoad.loadDistRight = 0.0;

                    LoadObj newLoad2 = new LoadObj(curLoad, this);
                    newLoad2.loadValue = splitValue;
                    newLoad2.atSpan++;
                    newLoad2.loadType = KTable.LOAD_UNIFORM;
                    newLoad2.loadDistLeft = 0.0;

                    LoadObj newLoad3 = new LoadObj(curLoad, this);
                    newLoad3.loadValue = curLoad.loadValue - splitValue;
                    newLoad3.atSpan++;
                    newLoad3.loadDistLeft = 0.0;

                    aboveLoad.add(newLoad);
                    aboveLoad.add(newLoad2);
                    aboveLoad.add(newLoad3);
                    break;
                }
                case KTable.LOAD_TRIANGLE_L : {
                    // load intensity at the cut, interpolated over the loaded length
                    double total_length = cutLeft + cutRight - loadLeft - loadRight;
                    // This mirrors the case above, with splitValue taken from the right end. The
                    // right half keeps a same-type triangle of splitValue starting at the cut. The
                    // left half gets a uniform splitValue plus a triangle of the remainder ending
                    // at the cut.
                    double splitValue = curLoad.loadValue * (cutRight - loadRight) / total_length;

                    LoadObj newLoad = new LoadObj(curLoad, this);
                    newLoad.loadValue = splitValue;
                    newLoad.atSpan++;
                    newLoad.loadDistLeft = 0.0;

                    LoadObj newLoad2 = new LoadObj(curLoad, this);
                    newLoad2.loadValue = splitValue;
                    newLoad2.loadType = KTable.LOAD_UNIFORM;
                    newLoad2.loadDistRight = 0.0;

                    LoadObj newLoad3 = new LoadObj(curLoad, this);
                    newLoad3.loadValue = curLoad.loadValue - splitValue;
                    newLoad3.loadDistRight = 0.0;

                    aboveLoad.add(newLoad);
                    aboveLoad.add(newLoad2);
                    aboveLoad.add(newLoad3);
                    break;
                }
                default :
                    break;
            }
        }

        return aboveLoad;
    }

    /**
     * Keeps only the rows and columns of unrestrained degrees of freedom, in their original order.
     * globalK must be square with beamDof().size() rows, as globalK() returns. Example:
     * restraining dofs 1, 6 and 7 of a 7x7 matrix leaves 4x4.
     */
    public double[][] reducedK(double[][] globalK) {
        ArrayList<BeamDof> dof = beamDof();

        ArrayList<ArrayList<Double>> reducedGlobalK = new ArrayList<>();
        for( int i = 0; i < globalK.length; i++) {
            if (!dof.get(i).res ) { //unrestrained
                ArrayList<Double> rowGlobalK = new ArrayList<>();

                for( int j = 0; j < globalK[i].length; j++) {
                    if (!dof.get(j).res ) { //unrestrained
                        rowGlobalK.add(globalK[i][j]);
                    }
                }

                reducedGlobalK.add(rowGlobalK);
            }
        }

        return BF.toArray(reducedGlobalK);
    }

    /**
     * Adds each span's jointLoad() at the span's four global indices, which are 1-based, hence the
     * -1. Shears are divided by kF and moments by kM, and values from adjoining spans sum at
     * shared joints. Restrained entries are then dropped just as in reducedK, so the vector lines
     * up with that matrix.
     */
    public double[][] reducedQ() {
        double Kforce = baseK.kF;
        double Kmoment = baseK.kM;

        double[][] fixedEndQ = new double[beamDof().size()][1];
        ArrayList<ArrayList<Integer>> spanMatrixDof = spanDof();

        for( SpanObj curSpan : spans) {
            int spanIndex = spans.indexOf(curSpan);
            ArrayList<Integer> spanMatrix = spanMatrixDof.get(spanIndex);

            FixedEndForce endForce = curSpan.jointLoad();

        fixedEndQ[spanMatrix.get(0)-1][0] += endForce.fS1 / Kforce;
        fixedEndQ[spanMatrix.get(1)-1][0] += endForce.fM1 / Kmoment;
        fixedEndQ[spanMatrix.get(2)-1][0] += endForce.fS2 / Kforce;
        fixedEndQ[spanMatrix.get(3)-1][0] += endForce.fM2 / Kmoment;
        }

        ArrayList<ArrayList<Double>> reducedFixedEndQ = new ArrayList<>();
        for( int i = 0; i < fixedEndQ.length; i++) {
            if (!beamDof().get(i).res ) { //unrestrained
                List<Double> row = Arrays.asList(fixedEndQ[i][0]);
                reducedFixedEndQ.add(new ArrayList(row));
            }
        }

        return BF.toArray(reducedFixedEndQ);
    }

    /**
     * Same assembly and reduction as reducedQ, but uses each span's loadFixedEndForce().
     */
    public double[][] reducedQF() {
        double Kforce = baseK.kF;
        double Kmoment = baseK.kM;

        double[][] fixedEndQ = new double[beamDof().size()][1];
        ArrayList<ArrayList<Integer>> spanMatrixDof = spanDof();

        for( SpanObj curSpan : spans) {
            int spanIndex = spans.indexOf(curSpan);
            ArrayList<Integer> spanMatrix = spanMatrixDof.get(spanIndex);

            FixedEndForce endForce = curSpan.loadFixedEndForce();

            fixedEndQ[spanMatrix.get(0)-1][0] += endForce.fS1 / Kforce;
            fixedEndQ[spanMatrix.get(1)-1][0] += endForce.fM1 / Kmoment;
            fixedEndQ[spanMatrix.get(2)-1][0] += endForce.fS2 / Kforce;
            fixedEndQ[spanMatrix.get(3)-1][0] += endForce.fM2 / Kmoment;
        }

        ArrayList<ArrayList<Double>> reducedFixedEndQ = new ArrayList<>();
        for( int i = 0; i < fixedEndQ.length; i++) {
            if (!beamDof().get(i).res ) { //unrestrained
                List<Double> row = Arrays.asList(fixedEndQ[i][0]);
                reducedFixedEndQ.add(new ArrayList(row));
            }
        }

        return BF.toArray(reducedFixedEndQ);
    }

    /**
     * Adds each span's 4x4 localK at the indices spanDof gives it, so adjoining spans sum at
     * common joints.
     */
    public double[][] globalK() {
        double[][] KG = new double[beamDof().size()][beamDof().size()];
        ArrayList<ArrayList<Integer>> spanMatrixDof = spanDof();

        for( SpanObj curSpan : spans) {
            int spanIndex = spans.indexOf(curSpan);
            double[][] k = curSpan.localK();
            ArrayList<Integer> spanMatrix = spanMatrixDof.get(spanIndex);

            for( int i = 0; i < k.length; i++) {
                int row = spanMatrix.get(i);
                for (int j = 0; j < k[i].length; j++) {
                    int col = spanMatrix.get(j);
                    KG[row - 1][col - 1] += k[i][j];
                }
            }
        }

        // Each spring is a two-node element linking the support's vertical degree of freedom to an
        // extra one that beamDof restrains. Its stiffness is supportK/kDL divided by
        // minSpanEI/(kE*kI). Example: supportK 100, kDL 10 and a ratio of 2 give 5.
        BaseK baseK = new BaseK(curBeam);
        double k = minSpanEI()/(baseK.kE * baseK.kI);
        int supportIndex = 0;
        for ( SupportObj curSupport : supports) {
            if (curSupport.supportType == KTable.SUPPORT_SPRING) {
                double springK = curSupport.supportK/baseK.kDL;
                springK /= k;

                double [][] KsS = {{springK, 0.0, -springK, 0.0},
                        {0.0, 0.0, 0.0, 0.0},
                        {-springK, 0.0, springK, 0.0},
                        {0.0, 0.0, 0.0, 0.0}};

                // Spring entries follow the span entries in spanDof, one per spring support in
                // list order, so this counter advances only on springs.
                ArrayList<Integer> spanMatrix = spanMatrixDof.get(spans.size() + supportIndex);

                for( int i = 0; i < KsS.length; i++) {
                    int row = spanMatrix.get(i);
                    for (int j = 0; j < KsS[i].length; j++) {
                        int col = spanMatrix.get(j);
                        KG[row - 1][col - 1] += KsS[i][j];
                    }
                }

                supportIndex ++;
            }
        }

        return KG;
    }

    /**
     * Numbers degrees of freedom from 1 in support order: vertical, then rotation, plus a third
     * unrestrained one for a Gerber support. After all supports come two restrained ones per
     * spring support. Vertical is restrained for hinge and fixed supports, rotation only for
     * fixed. Example: hinge, Gerber, fixed gives 1 restrained, 2 to 5 free, 6 and 7 restrained.
     */
    public ArrayList<BeamDof> beamDof() {
        ArrayList<BeamDof> dofList = new ArrayList<>();

        int matrixIndex = 1;

        for ( SupportObj curSupport : supports) {
            boolean dof1 = curSupport.supportType == KTable.SUPPORT_HINGE || curSupport.supportType == KTable.SUPPORT_FIXED;
            dofList.add(new BeamDof(matrixIndex, dof1));
            dofList.add(new BeamDof(matrixIndex+1, curSupport.supportType == KTable.SUPPORT_FIXED));

            matrixIndex += 2;
            if (curSupport.supportType == KTable.SUPPORT_GERBER) {
                dofList.add(new BeamDof(matrixIndex++, false));
            }
        }

        for ( SupportObj curSupport : supports) {
            if (curSupport.supportType == KTable.SUPPORT_SPRING) {
                dofList.add(new BeamDof(matrixIndex++, true));
                dofList.add(new BeamDof(matrixIndex++, true));
            }
        }

        return dofList;
    }

    private double EI() {
        return minSpanEI();
    };

    /**
     * Gives each span four indices (left vertical, left rotation, right vertical, right rotation),
     * followed by one entry per spring support. Ordinary adjoining spans share a joint by stepping
     * spanIndex back two. At a Gerber support both spans share its vertical index (preDof) but
     * take separate rotations. Example: hinge, Gerber, hinge gives [1,2,3,4] then [3,5,6,7],
     * matching beamDof.
     */
    public ArrayList<ArrayList<Integer>> spanDof() {
        ArrayList<ArrayList<Integer>> separateMatrix = new ArrayList<>();
        ArrayList<ArrayList<Integer>> separateMatrixDof = new ArrayList<>();

        int spanIndex = 1;
        int supportIndex = 1;
        int preDof = 0;
        for ( SpanObj curSpan : spans) {
            SupportObj leftSupport = curSpan.leftSupport();
            SupportObj rightSupport = curSpan.rightSupport();

            ArrayList<Integer> spanMatrix;
            if (leftSupport.supportType == KTable.SUPPORT_GERBER) {
                spanMatrix = new ArrayList<>(Arrays.asList(preDof, spanIndex++, spanIndex++, spanIndex++));
            } else {
                spanMatrix = new ArrayList<>(Arrays.asList(spanIndex++, spanIndex++, spanIndex++, spanIndex++));
            }
            separateMatrixDof.add(spanMatrix);

            if (rightSupport.supportType == KTable.SUPPORT_GERBER) {
                preDof = spanIndex-2;
            } else if (curSpan != spans.get(spans.size()-1)) {
                spanIndex -= 2;
            }

            // separateMatrix gathers each support's own indices: the left support of every span,
            // plus the last span's right support. This keeps it in support order, provided spans
            // and supports both run in x order.
            ArrayList<Integer> supportMatrix;
            if (leftSupport.supportType == KTable.SUPPORT_GERBER) {
                supportMatrix = new ArrayList<>(Arrays.asList(supportIndex++, supportIndex++, supportIndex++));
            } else {
                supportMatrix = new ArrayList<>(Arrays.asList(supportIndex++, supportIndex++));
            }
            separateMatrix.add(supportMatrix);

            if (curSpan == spans.get(spans.size()-1) ) {
                if (rightSupport.supportType == KTable.SUPPORT_GERBER) {
                    supportMatrix = new ArrayList<>(Arrays.asList(supportIndex++, supportIndex++, supportIndex++));
                } else {
                    supportMatrix = new ArrayList<>(Arrays.asList(supportIndex++, supportIndex++));
                }

                separateMatrix.add(supportMatrix);
            }
        }

        // After the span loop, spanIndex is the next unused index, so each spring's two extra
        // indices come after all support indices, as in beamDof.
        for ( SupportObj curSupport : supports) {
            int curIndex = supports.indexOf(curSupport);

            if (curSupport.supportType == KTable.SUPPORT_SPRING) {
                ArrayList<Integer> supportDof = separateMatrix.get(curIndex);

                ArrayList<Integer> spanMatrix = new ArrayList<>(Arrays.asList(supportDof.get(0), supportDof.get(1), spanIndex++, spanIndex++));
                separateMatrixDof.add(spanMatrix);
            }
        }


        return separateMatrixDof;
    }
}
