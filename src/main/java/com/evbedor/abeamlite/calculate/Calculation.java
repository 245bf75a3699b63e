/*
 * Runs a stiffness-method analysis of a beam and writes the results back onto the Beam and its
 * supports. startCalculation assembles a global stiffness matrix from span and spring matrices and
 * keeps only unrestrained DOFs. It builds the reduced fixed-end and settlement load terms and
 * solves for displacements by Gauss-Jordan elimination. It then maps those displacements onto
 * per-support node values, recovers each span's end forces and sums them into support reactions.
 * Finally it scales the reactions to output units and saves every support through DatabaseManager.
 * calculateSections relies on the state startCalculation leaves, and calls it first.
 */
package com.evbedor.abeamlite.calculate;

import android.content.Context;
import android.util.Log;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.data.DatabaseManager;
import com.evbedor.abeamlite.data.KTable;
import com.evbedor.abeamlite.object.Span;
import com.evbedor.abeamlite.object.Support;

import java.util.ArrayList;
import java.util.Arrays;

public class Calculation {
    /**
     * One entry per global DOF in global order; entries whose res flag is true are restrained and
     * dropped from every reduced matrix and vector.
     */
    ArrayList<BeamDof> beamDofs;
    ArrayList<Span> spans;
    ArrayList<Support> supports;
    Beam curBeam;
    Context context;
    /**
     * Unit factors: inputs are divided by kX, kF and kM on the way in, and results are multiplied
     * by them on the way out.
     */
    BaseK baseK;
    /**
     * One entry per support in support order; span n reads entries n-1 and n.
     */
    ArrayList<NodeDisplacement> nodeDisp;
    /**
     * End forces per span in computation units; entry i belongs to the span between supports i and
     * i+1.
     */
    public ArrayList<FixedEndForce> memberForce;

    public Calculation(Context context, Beam curBeam) {
        this.context = context;
        this.curBeam = curBeam;
    }

    /**
     * spanD and SpanQ are cleared first so a repeated run does not append to an earlier one's
     * output. Every path that completes returns true.
     */
    public Boolean startCalculation(){
        curBeam.spanD.clear();
        curBeam.SpanQ.clear();
        baseK = new BaseK(curBeam);
        beamDofs = curBeam.beamDof();
        double minEI = curBeam.minSpanEI();
        supports = curBeam.getSupports();
        spans = curBeam.getSpans();

        // Relative stiffness factor: minimum span EI over kE*kI. The global matrix is multiplied
        // by it, and the Kg and Kr kept on the beam are divided back by it.
        double rMinEI = (minEI / (baseK.kE * baseK.kI));
        double[][] qrr = curBeam.reducedQ();
        curBeam.Qr = qrr;

        double[][] kg = getGlobalK(rMinEI);
        double[][] krr = getReducedK(kg);
        curBeam.Kg = BF.matrixDotWithDouble(kg, 1/rMinEI);
        // Replaces the Kr value that getReducedK also sets.
        curBeam.Kr = BF.matrixDotWithDouble(krr, 1/rMinEI);

        // Also fills SpanQF, spanFEM, Qf and Qfr on the beam.
        double[][] dfr = getReduceQF();

        double[][] s = new double[0][0];
        // Each support that allows settlement and has a non-zero one adds its column of kg times
        // the settlement. These terms are summed into s and joined to the fixed-end vector, so
        // both are subtracted from the loads.
        for (Support support: supports){
            if(support.canSettlement() && Math.abs(support.settlement) > 0){
                double[][] d_s = getSettlementK(support, kg);
                if(s.length == 0){
                    s = d_s;
                }else {
                    s = BF.addMatrix(s, d_s);
                }

            }
        }

        if (s.length>0) dfr = BF.addMatrix(dfr, s);
        nodeDisp = new ArrayList<>();


        if (krr.length > 0) {
            // Right-hand side = reduced nodal loads minus fixed-end and settlement terms; df is
            // sized from qrr while elimination runs over krr's size, so the two must match.
            double[][] df = new double[qrr.length][1];
            for (int i = 0; i < qrr.length; i++) {
                df[i][0] = qrr[i][0] - dfr[i][0];
            }

            // Create Normal Matrix
            double[][] V = BF.normalMatrix(krr);


            // In-place Gauss-Jordan: each pivot row is divided by its diagonal, then that column
            // is cleared from every other row, with the same steps applied to df and V. Afterwards
            // df holds the displacements, and when no pivot was zero V holds the inverse. A zero
            // diagonal is only logged and skipped; rows are never swapped. E.g. krr {{4}}, df
            // {{8}} gives df {{2}}.
            int n = krr.length - 1;
            double p;


            for (int i = 0; i <= n; i++) {
                if (krr[i][i] == 0) {
                    Log.e("AR", String.format("i%d = %f", i, krr[i][i]));
                } else {
                    p = krr[i][i];
                    df[i][0] = df[i][0] / p;
                    for (int j = 0; j <= n; j++) {
                        krr[i][j] = krr[i][j] / p;
                        V[i][j] = V[i][j] / p;
                    }
                    for (int j = 0; j <= n; j++) {
                        if (j != i) {
                            p = -krr[j][i];
                            df[j][0] = df[j][0] + (p * df[i][0]);
                            for (int k = 0; k <= n; k++) {
                                krr[j][k] = krr[j][k] + (p * krr[i][k]);
                                V[j][k] = V[j][k] + (p * V[i][k]);
                            }
                        }
                    }
                }
            }

            // Deflection result
            curBeam.D = df;
            BF.logMatrix(df);

            // Loop Nodal Displacement
            int k = 0;
            // df entries are consumed in support order: hinge takes one rotation and fixed takes
            // none. Free and spring take a deflection and a shared rotation, and gerber takes a
            // deflection and separate left and right rotations. k moves by each type's count, so
            // this order must match the order of free DOFs in df.
            for (Support support : supports) {
                NodeDisplacement NODEi = new NodeDisplacement();

                switch (support.supportType) {
                    case KTable.SUPPORT_HINGE:
                        // A settled hinge or fixed node gets a prescribed deflection: the negated
                        // settlement divided by kX, as in getSettlementK.
                        if (Math.abs(support.settlement) > 0)
                            NODEi.distance = (-support.settlement) / baseK.kX;

                        NODEi.rotationL = df[k][0];
                        NODEi.rotationR = NODEi.rotationL;
                        k++;
                        break;
                    case KTable.SUPPORT_FIXED:
                        if (Math.abs(support.settlement) > 0)
                            NODEi.distance = (-support.settlement) / baseK.kX;
                        break;
                    case KTable.SUPPORT_FREE:
                        NODEi.distance = df[k][0];
                        NODEi.rotationL = df[k + 1][0];
                        NODEi.rotationR = NODEi.rotationL;
                        k += 2;
                        break;
                    case KTable.SUPPORT_GERBER:
                        NODEi.distance = df[k][0];
                        NODEi.rotationL = df[k + 1][0];
                        NODEi.rotationR = df[k + 2][0];
                        k += 3;
                        break;
                    case KTable.SUPPORT_SPRING:
                        NODEi.distance = df[k][0];
                        NODEi.rotationL = df[k + 1][0];
                        NODEi.rotationR = NODEi.rotationL;
                        k += 2;
                        break;
                }

                // Kept in computation units here and multiplied by kX before saving; a type not
                // listed leaves the default NodeDisplacement.
                support.supportDef = (float) NODEi.distance;

                nodeDisp.add(NODEi);
            }
        }else{
            // With no free DOFs every node still gets a default entry, so the member-force loop
            // can index them.
            for (Support support : supports) {
                nodeDisp.add(new NodeDisplacement());
            }
        }


        memberForce = new ArrayList<>();
        curBeam.spanForce = new ArrayList<>();
        // Member force calculate
        for (Span span: spans){
            // spanNo is 1-based, so span 1 spans nodes 0 and 1.
            NodeDisplacement left = nodeDisp.get(span.spanNo-1);
            NodeDisplacement right = nodeDisp.get(span.spanNo);

            // Scaled by rMinEI like the global matrix, written into the array localK returned.
            double[][] localK = span.localK();
            for (int i=0; i<localK.length; i++){
                for (int j = 0; j<localK[i].length;j++){
                    localK[i][j] = localK[i][j]*rMinEI;
                }
            }

            double[][] Qf = span.spanQfMatrix();

            // Uses the left node's right-side rotation and the right node's left-side rotation, so
            // at a gerber node each span sees its own rotation.
            double[][] nodalD = {
                    {left.distance},
                    {left.rotationR},
                    {right.distance},
                    {right.rotationL}
            };

            ArrayList<ArrayList<String>> nodalD_print = BF.prepareMatrixData(nodalD, 4);
            curBeam.spanD.add(nodalD_print);


            // End forces = local stiffness × end displacements + fixed-end forces, a 4×1 column
            // ordered shear, moment, shear, moment.
            double[][] finalForce = BF.addMatrix(BF.dotMatrix(localK, nodalD), Qf);


            FixedEndForce memberForce_span = new FixedEndForce(
                    finalForce[0][0], finalForce[1][0], finalForce[2][0], finalForce[3][0]);

            memberForce.add(memberForce_span);

            curBeam.spanForce.add(finalForce);

        }

        // Reset first so reactions sum only this run's member forces.
        for(Support support:supports){
            support.supportM = 0;
            support.supportR = 0;
        }

        for (FixedEndForce fem: memberForce){
            // Span i connects supports i and i+1, so an interior support sums the end shears and
            // moments of both spans beside it.
            int i = memberForce.indexOf(fem);
            Support supportLeft = supports.get(i);
            Support supportRight = supports.get(i+1);

            supportLeft.supportR = (float) (supportLeft.supportR + fem.fS1);
            supportLeft.supportM = (float) (supportLeft.supportM + fem.fM1);

            supportRight.supportR = (float) (supportRight.supportR + fem.fS2);
            supportRight.supportM = (float) (supportRight.supportM + fem.fM2);

        }

        // Converts to output units with kF, kM and kX, then stores each support.
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        for (Support support:supports){
            support.supportR = (float) (support.supportR * baseK.kF);
            support.supportM = (float) (support.supportM * baseK.kM);
            support.supportDef = (float) (support.supportDef * baseK.kX);
            databaseManager.updateSupport(support);
        }

        return true;
    }

    /**
     * Runs the analysis, then fills curBeam.dataSect: for each span, in span order, the sections at
     * span-local x from 0 to the span's length; the two ends come from the member forces.
     */
    public void calculateSections() {
        // Sets spans, memberForce and nodeDisp, all read below.
        startCalculation();
        SectionCalculation sectionCalculation = new SectionCalculation(curBeam, memberForce, context);
        curBeam.dataSect = new ArrayList<>();
        for (Span span : spans) {
            int i = spans.indexOf(span);
            FixedEndForce end = memberForce.get(i);
            ArrayList<BeamSection> sections = new ArrayList<>();
            // The start section negates the first end's shear and moment; the end section at the
            // span length uses the second end's values as they are.
            sections.add(new BeamSection(0, -end.fS1, -end.fM1, nodeDisp.get(i).distance, true));
            for (Double x : sectionCalculation.spanData.get(i)) {
                sections.add(sectionCalculation.startCalculation(span, x));
            }
            sections.add(new BeamSection(span.spanLength(), end.fS2, end.fM2, nodeDisp.get(i + 1).distance, true));
            curBeam.dataSect.add(sections);
        }
    }

    /**
     * Each span's local matrix is added through its 1-based DOF numbers from spanDof, so DOFs
     * shared at a node sum. Spring matrices follow; their DOF lists come after all span lists, one
     * per spring in support order, which supportIndex counts. The whole matrix is then multiplied
     * by rMinEI.
     */
    public double[][] getGlobalK(double rMinEI){
        double[][] k =  new double[beamDofs.size()][beamDofs.size()];
        ArrayList<ArrayList<Integer>> dofListTemp = curBeam.spanDof();

        for (Span span:spans){

            int i = spans.indexOf(span);
            double[][] k_span = span.localK();
            ArrayList<Integer> dof_span = dofListTemp.get(i);
            for (int j = 0; j<k_span.length;j++){
                int jMap = dof_span.get(j);
                for (int l = 0; l<k_span[j].length;l++){
                    int lMap = dof_span.get(l);
                    k[jMap-1][lMap-1] += k_span[j][l];
                }
            }

        }

        int supportIndex = 0;

        for (Support support:supports){
            if (support.supportType == KTable.SUPPORT_SPRING){
                double[][] kw = support.springK();
                int springDofStart = spans.size();
                ArrayList<Integer> springDof = dofListTemp.get(springDofStart+supportIndex);
                supportIndex++;

                for (int j = 0; j<kw.length;j++){
                    int jMap = springDof.get(j);
                    for (int l = 0; l<kw[j].length;l++){
                        int lMap = springDof.get(l);
                        k[jMap-1][lMap-1] += kw[j][l];
                    }
                }
            }
        }

        for(int i = 0; i<k.length; i++){
            for (int j = 0; j<k[i].length; j++){
                k[i][j] = k[i][j] * rMinEI;
            }
        }
        return k;
    }

    /**
     * Keeps the rows and columns of DOFs whose res flag is false, in order. Also stores on the
     * beam the reduced matrix divided by minEI.
     */
    private double[][] getReducedK(double[][] K){
        ArrayList<ArrayList<Double>> Krr = new ArrayList<>();
        for (int i=0; i< K.length;i++){
            if (!beamDofs.get(i).res){
                ArrayList<Double> Kr_rowList = new ArrayList<>();
                for (int j=0;j<K[i].length;j++){
                    if (!beamDofs.get(j).res){
                        Kr_rowList.add(K[i][j]);
                    }
                }
                Krr.add(Kr_rowList);
            }
        }

        double minEI = curBeam.minSpanEI();
        ArrayList<ArrayList<Double>> result = new ArrayList<>();
        for (ArrayList<Double> temp: Krr){
            ArrayList<Double> tempRes = new ArrayList<>();
            for (Double kv:temp){
                tempRes.add(kv/minEI);
            }
            result.add(tempRes);
        }

        curBeam.Kr = BF.toArray(result);
        return BF.toArray(Krr);
    }

    /**
     * Converts each span's load fixed-end forces with kF and kM and adds them at the span's four
     * DOFs, so neighbouring spans sum at shared nodes. spanFEM is built from the values before the
     * in-place conversion. Only unrestrained entries are returned, as a column.
     */
    private double[][] getReduceQF(){
        curBeam.SpanQF = new ArrayList<>();
        double[][] qfGlobal = new double[beamDofs.size()][1];
        ArrayList<ArrayList<Integer>> dofListTemp = curBeam.spanDof();
        curBeam.spanFEM = new ArrayList<>();
        for (Span span:spans){
            int i = spans.indexOf(span);
            ArrayList<Integer> spanDof = dofListTemp.get(i);
            FixedEndForce memberForceSpan = span.loadFixedEndForce();
            curBeam.spanFEM.add(new FixedEndForce(
                    memberForceSpan.fS1/baseK.kF,
                    memberForceSpan.fM1/baseK.kM,
                    memberForceSpan.fS2/baseK.kF,
                    memberForceSpan.fM2/baseK.kM));

            int qF1 = spanDof.get(0)-1;
            int qM1 = spanDof.get(1)-1;
            int qF2 = spanDof.get(2)-1;
            int qM2 = spanDof.get(3)-1;

            // Q unit convert
            memberForceSpan.fS1 = memberForceSpan.fS1/baseK.kF;
            memberForceSpan.fS2 = memberForceSpan.fS2/baseK.kF;
            memberForceSpan.fM1 = memberForceSpan.fM1/baseK.kM;
            memberForceSpan.fM2 = memberForceSpan.fM2/baseK.kM;
            qfGlobal[qF1][0] += memberForceSpan.fS1;
            qfGlobal[qM1][0] += memberForceSpan.fM1;
            qfGlobal[qF2][0] += memberForceSpan.fS2;
            qfGlobal[qM2][0] += memberForceSpan.fM2;

            curBeam.SpanQF.add(memberForceSpan);
        }
        curBeam.Qf = qfGlobal;

        ArrayList<ArrayList<Double>> res = new ArrayList<>();
        for (int i = 0; i<qfGlobal.length; i++){
            if (!beamDofs.get(i).res){
                ArrayList<Double> destArr = new ArrayList<>(Arrays.asList(qfGlobal[i][0]));
                res.add(destArr);
            }
        }
        curBeam.Qfr = BF.toArray(res);
        return BF.toArray(res);
    }

    /**
     * Takes column k at the support's first DOF, keeps unrestrained rows, and multiplies by the
     * converted settlement. E.g. an entry of 12 with settlement 0.01 and kX 1 gives 12 × -0.01 =
     * -0.12.
     */
    private double[][] getSettlementK(Support support, double[][] k){
        double[][] d_s = {{(-support.settlement)/baseK.kX}};
        int dof = support.dof()[0].num;

        ArrayList<ArrayList<Double>> arr = new ArrayList<>();
        for (BeamDof b:beamDofs){
            int index = beamDofs.indexOf(b);
            if(b.num == dof){
                for (int i = 0; i<k.length; i++){
                    if(!beamDofs.get(i).res){
                        ArrayList<Double> temp = new ArrayList<>(Arrays.asList(k[i][index]));
                        arr.add(temp);
                    }
                }
            }
        }

        return BF.dotMatrix(BF.toArray(arr), d_s);

    }

}
