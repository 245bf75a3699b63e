/*
 * Static helpers for the beam analysis: small dense-matrix operations on double[][] (transpose,
 * product, sum, identity, scaling, list-to-array conversion), number formatting for display,
 * error-level logging, the stored default unit template, and a lookup of a support by ID. Each
 * matrix helper builds a new result array instead of writing into its inputs. Several of them read
 * A[0] to size the result, so they need at least one row. prepareMatrixData builds on arNumber to
 * turn a matrix into rows of display strings.
 */
package com.evbedor.abeamlite.calculate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evbedor.abeamlite.object.BeamObj;
import com.evbedor.abeamlite.object.Support;

import java.util.ArrayList;

public class BF {
    /**
     * Row i of the result is column i of A, so an m×n input gives an n×m result; the extra
     * counters _i and k move in step with i and j.
     */
    public static double[][] transpose(double[][] A) {
        double[][] res = new double[A[0].length][A.length];
        for (int i = 0, _i = 0; i < A[0].length; i++, _i++) {
            double[] b = new double[A.length];
            for (int j = 0, k = 0; j < A.length; j++, k++) {
                b[k] = A[j][i];
            }
            res[_i] = b;
        }
        return res;
    }

    /**
     * Row-by-column product: entry (r, j) is the sum over l of A[r][l]*B[l][j], so a 4×4 times a
     * 4×1 gives a 4×1 column. When A's column count differs from B's row count the loops are
     * skipped and an all-zero A.length × B[0].length array is returned.
     */
    public static double[][] dotMatrix(double[][] A, double[][] B) {
        double[][] res = new double[A.length][B[0].length];
        int _i = 0;
        if (A[0].length == B.length) {
            for (double[] xA : A) {
                double[] item = new double[B[0].length];
                for (int j = 0, k = 0; j < B[0].length; j++, k++) {
                    double sum = 0;
                    for (int l = 0; l < B.length; l++) {
                        sum += xA[l] * B[l][j];
                    }
                    item[k] = sum;
                }
                res[_i] = item;
                _i++;
            }
        }
        return res;
    }

    /**
     * Element-wise sum sized from A: each entry is A[i][j] + B[i][j], so B must reach at least A's
     * size in both directions or indexing throws.
     */
    public static double[][] addMatrix(double[][] A, double[][] B) {
        double[][] res = new double[A.length][A[0].length];
        int i =0, _i = 0;
        if (A[0].length == B[0].length||A.length == B.length) {
            while (i < A.length) {
                double[] item = new double[A[0].length];
                int j = 0;
                int k = 0;
                while (j < A[0].length) {
                    item[k] = A[i][j] + B[i][j];
                    j++;
                    k++;
                }
                res[_i] = item;
                i++;
                _i++;
            }
        }
        return res;
    }

    /**
     * Returns the ss×ss identity, where ss is A's row count; A's values are not read. Calculation
     * uses it as the matrix that its Gauss-Jordan loop reduces alongside the stiffness matrix.
     */
    public static double[][] normalMatrix(double[][] A) {
        int ss = A.length;
        double[][] res = new double[ss][ss];
        for (int i = 0; i < ss; i++) {
            for (int j = 0; j < ss; j++) {
                if (i == j)
                    res[i][j] = 1;
                else
                    res[i][j] = 0;
            }
        }
        return res;
    }

    /**
     * The column count comes from the first row, so a shorter later row throws and a longer one is
     * cut off. An empty list gives a 0×0 array.
     */
    public static double[][] toArray(ArrayList<ArrayList<Double>> matrix) {
        int m = matrix.size();
        if (m > 0) {
            int n = matrix.get(0).size();
            double[][] array = new double[m][n];
            for (int i = 0; i < m; i++) {
                for (int j = 0; j < n; j++) {
                    array[i][j] = matrix.get(i).get(j);
                }
            }
            return array;
        } else return new double[0][0];
    }

    /**
     * Returns a new matrix with every entry multiplied by V, or 0×0 for an empty input;
     * Calculation passes 1/rMinEI to undo its stiffness scaling.
     */
    public static double[][] matrixDotWithDouble(double[][] MA, double V){
        if(MA.length >0){
            double[][] MAx = new double[MA.length][MA[0].length];
            for(int i= 0; i<MA.length; i++){
                for(int j = 0; j<MA[i].length;j++){
                    MAx[i][j] = MA[i][j]*V;
                }
            }
            return MAx;
        }else return new double[0][0];
    }

    /**
     * Each row becomes one error-level log line of "(i , j) = value" pairs at four decimals.
     */
    public static void logMatrix(double[][] A) {
        int m = A.length;
        int n = A[0].length;
        for (int i = 0; i < m; i++) {
            String str = "";
            for (int j = 0; j < n; j++) {
                str += String.format("(%d , %d) = %.4f  ,", i, j, A[i][j]);
            }
            Log.e("Result", str);
        }
    }

    public static void logBeamObj(BeamObj beamObj) {
        Log.e("AR", String.format("Total supports: %d", beamObj.supports.size()));
        Log.e("AR", String.format("Total spans: %d", beamObj.spans.size()));
        Log.e("AR", String.format("Total loads: %d", beamObj.loads.size()));
    }

    public static String arNumber(float value, String symbol, String unit, int digit) {
        return arNumber((double) value, symbol, unit, digit);
    }

    /**
     * Uses grouped decimals with 'digit' places, switching to scientific notation above 100000 or
     * below 0.00001 in magnitude. Magnitudes at or below 1e-10, zero included, stay decimal. E.g.
     * 250000 with digit 2 gives 2.50E+05, while 0 gives 0.00. symbol and unit are joined on as
     * given.
     */
    public static String arNumber(double value, String symbol, String unit, int digit) {
        String decimalFmt = "%,#." + String.valueOf(digit) + "f";
        String sciFmt = "%." + String.valueOf(digit) + "E";
        String formattedStr = decimalFmt;
        double absValue = Math.abs(value);

        if ((absValue > 100_000 || absValue < 0.00001) && (absValue >0.0000000001)) {
            formattedStr = sciFmt;
        }

        String numStr = String.format(formattedStr, value);
        numStr = symbol + numStr + unit;
        return numStr;
    }

    /**
     * commit writes the value synchronously under a fixed key in the app's private preferences
     * file.
     */
    public static void setDefaultTemplate(String temp, Context context){
        SharedPreferences myPrefs = context.getSharedPreferences("AbeamLite",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("default_template", temp);
        prefsEditor.commit();
    }

    /**
     * Falls back to SI when no template has been saved.
     */
    public static String getDefaultTemplate(Context context){
        SharedPreferences myPrefs = context.getSharedPreferences("AbeamLite",
                Context.MODE_PRIVATE);
        return myPrefs.getString("default_template", "SI");
    }

    /**
     * Formats each cell with arNumber and no symbol or unit, keeping the row structure, so ragged
     * rows stay ragged.
     */
    public static ArrayList<ArrayList<String>> prepareMatrixData(double[][] matrix, int digit){
        int i = 0;
        int j = 0;

        ArrayList<ArrayList<String>> results = new ArrayList<>();

        while (i < matrix.length){
            j = 0;
            ArrayList<String> row =  new ArrayList<>();
            while (j < matrix[i].length){
                row.add(BF.arNumber(matrix[i][j], "", "", digit));
                j++;
            }
            results.add(row);
            i++;
        }
        return results;
    }

    /**
     * Matches on supportID rather than object identity and returns the position of the first
     * match, or -1 if none.
     */
    public static int findIndex(ArrayList<Support> list, Support obj){
        for(Support s:list){
            if (s.supportID == obj.supportID) return list.indexOf(s);
        }
        return -1;
    }
}
