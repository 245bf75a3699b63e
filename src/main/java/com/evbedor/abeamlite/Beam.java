/*
 * Models a continuous beam stored in the app database and builds the stiffness-method matrices for
 * it. The Cursor constructor reads the beam row plus its unit and decimal rows, then builds a
 * BaseK. Supports, spans and loads are re-queried from DatabaseManager by beamID on every call,
 * each given a back-reference to this beam. beamDof numbers every support's degrees of freedom and
 * flags the restrained ones, and spanDof maps each span and spring onto those numbers. globalK,
 * reducedK, reduceQF and reducedQ then scatter element terms into global arrays and strip the
 * restrained rows, so both numberings must follow the same support order.
 */
package com.evbedor.abeamlite;

import android.content.Context;
import android.database.Cursor;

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

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Beam implements Serializable,Cloneable {
	
	public double[][] Kg,Kr,Qf,Qfr,Qr,D;
	public float maxDef;
	public Context context;
	/**
	 * Scale factors that BeamFunction.getK returns for the matching unit strings; they keep their
	 * default 0 when no units row is found or the date fails to parse.
	 */
	public float kX,kPoint,kDistributed,kMoment,kDeflection,kR,kShear,kBM,kE,kI;
	public String unitX,unitPoint,unitDistributed,unitMoment,unitDeflection,unitR,unitShear,unitBM,unitE,unitI;
	public BaseK baseK;
	/**
	 * Decimal places for each quantity, 2 unless the beam's decimals row overrides them.
	 */
	public int decX=2,decPoint=2,decDistributed=2,decMoment=2,decDeflection=2,decR=2,decShear=2,decBM=2,decE=2,decI=2;

	/**
	 * Scaled joint-load and fixed-end-force records appended by reducedQ and reduceQF, one per
	 * span on each call; nothing here clears them, so repeated calls keep adding entries.
	 */
	public ArrayList<FixedEndForce> SpanQ = new ArrayList<FixedEndForce>();
	public ArrayList<FixedEndForce> SpanQF = new ArrayList<FixedEndForce>();
	public ArrayList<ArrayList<ArrayList<String>>> spanD = new ArrayList<ArrayList<ArrayList<String>>>();
	public ArrayList<FixedEndForce> spanFEM;
	public ArrayList<double[][]> spanForce = new ArrayList<double[][]>();
	
	public ArrayList<ArrayList<BeamSection>> dataSect;
	public float interval;
	public ArrayList<BeamData> data;

	private static final long serialVersionUID = 1;
	
	public int beamID;
	public String beamName,beamDescription;
	public Date createdDate;
	
	/**
	 * Leaves context, baseK and dataSect null; only the Cursor constructor sets them.
	 */
	public Beam(int beamID, String beamName, Date createdDate){
		this.beamID = beamID;
		this.beamName = beamName;
		this.createdDate = createdDate;
		data = new ArrayList<BeamData>();
	}
	
	/**
	 * Reads from the row curBeam is already positioned on; this constructor neither moves nor
	 * closes that cursor.
	 */
	public Beam(Cursor curBeam, Context context){
		this.context = context;
		dataSect = new ArrayList<ArrayList<BeamSection>>();
		data = new ArrayList<BeamData>();
		
		DatabaseManager dbManager = DatabaseManager.getInstance(context);
		int nameColumnIndex = curBeam.getColumnIndex("beam_name");
		int dateColumnIndex = curBeam.getColumnIndex("beam_date");
		int idColumnIndex = curBeam.getColumnIndex("_id");
		this.beamName = curBeam.getString(nameColumnIndex);
		String strD = curBeam.getString(dateColumnIndex);
		this.beamID = curBeam.getInt(idColumnIndex);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Everything after the date parse sits inside the try, so a date that does not match the
		// pattern leaves description, interval, units and decimals unset, while baseK is still
		// built below.
		try {
			this.createdDate = dateFormat.parse(strD);
			
			Cursor curUnit = dbManager.getUnits(beamID);

			int descColumnIndex = curBeam.getColumnIndex("beam_description");
			this.beamDescription = curBeam.getString(descColumnIndex);
			int intervalColumnIndex = curBeam.getColumnIndex("beam_interval");
			this.interval = curBeam.getFloat(intervalColumnIndex);
			if (curUnit.moveToFirst()) {
				BeamFunction bfunc = new BeamFunction();
				int unitXColumnIndex = curUnit.getColumnIndex("unit_x");
				this.unitX = curUnit.getString(unitXColumnIndex);
				int unitPointColumnIndex = curUnit.getColumnIndex("unit_point_load");
				this.unitPoint = curUnit.getString(unitPointColumnIndex);
				int unitDistributedColumnIndex = curUnit.getColumnIndex("unit_dist_load");
				this.unitDistributed = curUnit.getString(unitDistributedColumnIndex);
				int unitMomentColumnIndex = curUnit.getColumnIndex("unit_moment_load");
				this.unitMoment = curUnit.getString(unitMomentColumnIndex);
				int unitDeflectionColumnIndex = curUnit.getColumnIndex("unit_def");
				this.unitDeflection = curUnit.getString(unitDeflectionColumnIndex);
				// The stored "1/EI" label is shortened to "/EI" before getK sees it.
				if (unitDeflection.equals("1/EI")){
					this.unitDeflection = "/EI";
				}
				int unitRColumnIndex = curUnit.getColumnIndex("unit_r");
				this.unitR = curUnit.getString(unitRColumnIndex);
				int unitShearColumnIndex = curUnit.getColumnIndex("unit_shear");
				this.unitShear = curUnit.getString(unitShearColumnIndex);
				int unitBMColumnIndex = curUnit.getColumnIndex("unit_bm");
				this.unitBM = curUnit.getString(unitBMColumnIndex);
				int unitEColumnIndex = curUnit.getColumnIndex("unit_e");
				this.unitE = curUnit.getString(unitEColumnIndex);
				int unitIColumnIndex = curUnit.getColumnIndex("unit_i");
				this.unitI = curUnit.getString(unitIColumnIndex);
				

				this.kX = bfunc.getK(this.unitX);
				this.kPoint = bfunc.getK(this.unitPoint);
				this.kDistributed = bfunc.getK(this.unitDistributed);
				this.kMoment = bfunc.getK(this.unitMoment);
				this.kDeflection = bfunc.getK(this.unitDeflection);
				this.kR = bfunc.getK(this.unitR);
				this.kShear = bfunc.getK(this.unitShear);
				this.kBM = bfunc.getK(this.unitBM);
				this.kE = bfunc.getK(this.unitE);
				this.kI = bfunc.getK(this.unitI);
			}
			curUnit.close();
			
			Cursor curDecimal = dbManager.getDecimals(beamID);
			if (curDecimal.moveToFirst()){
				int columnIndex = curDecimal.getColumnIndex("decimal_x");
				this.decX = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_point_load");
				this.decPoint = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_dist_load");
				this.decDistributed = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_moment_load");
				this.decMoment = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_def");
				this.decDeflection = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_r");
				this.decR = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_shear");
				this.decShear = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_bm");
				this.decBM = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_e");
				this.decE = curDecimal.getInt(columnIndex);
				columnIndex = curDecimal.getColumnIndex("decimal_i");
				this.decI = curDecimal.getInt(columnIndex);
			}
			curDecimal.close();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.baseK = new BaseK(this);
	}
	
	/**
	 * Each call runs a fresh query and returns new Support objects, so lists from separate calls
	 * hold distinct objects.
	 */
	public ArrayList<Support> getSupports(){
		ArrayList<Support> supports = new ArrayList<Support>();
		Cursor curSupport = DatabaseManager.getInstance(context).getSupports(this.beamID);
		while (curSupport.moveToNext()) {
			Support support = new Support(curSupport);
			support.beam = this;
			supports.add(support);
		}
		curSupport.close();
		return supports;
	}
	public ArrayList<Span> getSpans(){
		ArrayList<Span> spans = new ArrayList<Span>();
		Cursor curSpan = DatabaseManager.getInstance(context).getSpans(this.beamID);
		while (curSpan.moveToNext()) {
			Span span = new Span(curSpan);
			span.beam = this;
			spans.add(span);
		}
		curSpan.close();
		return spans;
	}
	public ArrayList<Load> getLoads(){
		ArrayList<Load> loads = new ArrayList<Load>();
		Cursor curLoad = DatabaseManager.getInstance(context).getLoads(this.beamID);
		while (curLoad.moveToNext()) {
			Load load = new Load(curLoad);
			load.beam = this;
			loads.add(load);
		}
		curLoad.close();
		return loads;
	}
	/**
	 * Needs at least one span, because an empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public double minSpanLength(){
		double minSpanLength;
		ArrayList<Span> spans = this.getSpans();
		minSpanLength = spans.get(0).spanLength();
		for (Span span : spans){
			minSpanLength = Math.min(minSpanLength, span.spanLength());
		}
		return minSpanLength;
	}
	public double minSpanEI(){
		double minSpanEI=0;
		ArrayList<Span> spans = this.getSpans();
		for (Span span : spans){
			if (minSpanEI <=0){
				minSpanEI = span.spanE * span.spanI;
			} else {
				minSpanEI = Math.min(minSpanEI, span.spanE * span.spanI);
			}
		}
		return minSpanEI;
	}
	public double maxSpanEI(){
		double maxSpanEI=0;
		ArrayList<Span> spans = this.getSpans();
		for (Span span : spans){
			if (maxSpanEI <=0){
				maxSpanEI = span.spanE * span.spanI;
			} else {
				maxSpanEI = Math.max(maxSpanEI, span.spanE * span.spanI);
			}
		}
		return maxSpanEI;
	}
	/**
	 * Object.clone makes a shallow copy, so the lists and matrices are shared with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * Sizes the matrix with one row and column per beamDof entry. Each span's localK[r][c] is
	 * added at the 1-based numbers spanDof gives for r and c, so a shared joint number sums the
	 * stiffness of both adjoining spans.
	 */
	public double[][] globalK(){
		int dofSize = beamDof().size();
		int[] global = {dofSize,dofSize};
		double[][] Kglobal = new double[global[0]][global[1]];
		
		ArrayList<Span> spans = this.getSpans();
		ArrayList<ArrayList<Integer>> DOF = this.spanDof();
		
		for (Span span : spans){
			int spanNo = spans.indexOf(span);
			double[][] K = span.localK();
			ArrayList<Integer> spanDof = DOF.get(spanNo);
			for (int r = 0; r < K.length; r++){
				int rr = spanDof.get(r); // rr = Location on Global K from Row, r = Location on Matrix K from Row
				for (int c = 0; c < K[r].length; c++){
					int cc = spanDof.get(c); // cc = Location on Global K from Column, c = Location on Matrix K from Column
					// Two hinge-supported spans get [1,2,3,4] and [3,4,5,6], so in the 6×6 result
					// the cells for numbers 3 and 4 receive terms from both spans.
					Kglobal[rr-1][cc-1] += K[r][c];
				}
			}
		}
		
		int spSize  = spans.size();
		int spNo=0;
		ArrayList<Support> supps=this.getSupports();
		// Spring lists follow the span lists in spanDof, in the same support order as this loop,
		// so spSize + spNo picks the matching list.
		for (Support sup : supps){
			if (sup.supportType == KTable.SUPPORT_SPRING){
				double[][] K = sup.springK();
				ArrayList<Integer> spanDof = DOF.get(spSize + spNo++);
				for (int r = 0, rm; r < K.length; r++){
					rm = r;
					int cc, rr = spanDof.get(rm);
					for (int c = 0, cm; c < K[rm].length; c++){
						cm = c;
						cc = spanDof.get(cm);
						Kglobal[rr-1][cc-1] += K[rm][cm];
					}
				}
			}
		}
		return Kglobal;
	}
	/**
	 * Keeps only the rows and columns whose beamDof entry is unrestrained, in their original
	 * order. K must be indexed in beamDof order, as globalK builds it.
	 */
	public double[][] reducedK(double[][] K){
		ArrayList<BeamDof> beamDofList = this.beamDof();
		int free = freeDof(beamDofList);
		int[] reduced = {free,free}; // {row, column}
		double[][] Kreduced = new double[reduced[0]][reduced[1]];
		for (int r = 0,rr = 0; r < K.length; r++){
			// Restrained rows are skipped without advancing rr, so the free rows pack densely from
			// index 0.
			if (beamDofList.get(r).res == true) continue;
			double[] K2 = new double[reduced[1]];
			for (int c = 0,cc=0; c < K[r].length; c++){
				if (beamDofList.get(c).res == false){
					K2[cc] = K[r][c];
					cc +=1;
				}
			}
			Kreduced[rr] = K2;
			rr +=1;
		}
		return Kreduced;
	}
	/**
	 * Divides each span's loadFixedEndForce in place, shears by kF and moments by kM from a fresh
	 * BaseK. It then adds them at the spanDof positions in the order shear, moment, shear, moment,
	 * and finally drops the restrained rows.
	 */
	public double[][] reduceQF(){
		BaseK baseK = new BaseK(this);
		double kF = baseK.kF, kM = baseK.kM;
		
		ArrayList<BeamDof> beamDofList = this.beamDof();
		int[] Qglobal = {beamDofList.size(),1};
		double[][] QFg = new double[Qglobal[0]][Qglobal[1]];
		
		ArrayList<Span> spans = this.getSpans();
		ArrayList<ArrayList<Integer>> DOF = this.spanDof();
		
		FixedEndForce fem;
		for (Span span : spans){
			int spanNo = spans.indexOf(span);
			ArrayList<Integer> spanDof = DOF.get(spanNo);
			fem = span.loadFixedEndForce();
			fem.fS1 = fem.fS1 / kF;
			fem.fS2 = fem.fS2 / kF;
			fem.fM1 = fem.fM1 / kM;
			fem.fM2 = fem.fM2 / kM;
			int n1 = spanDof.get(0)-1;
			int n2 = spanDof.get(1)-1;
			int n3 = spanDof.get(2)-1;
			int n4 = spanDof.get(3)-1;
			QFg[n1][0] += fem.fS1;
			QFg[n2][0] += fem.fM1;
			QFg[n3][0] += fem.fS2;
			QFg[n4][0] += fem.fM2;
			
			SpanQF.add(fem);
		}
		
		// Free rows keep beamDof order, as in reducedK, so this vector lines up with the reduced
		// stiffness matrix.
		int[] reduced = {freeDof(beamDofList),1};
		double[][] QFreduced = new double[reduced[0]][reduced[1]];
		int rr=0;
		for (int r=0;r<QFg.length;r++){
			if (beamDofList.get(r).res == false){
				QFreduced[rr][0] = QFg[r][0];
				rr+=1;
			}
		}
		return QFreduced;
	}
	// the number of unrestrained degrees of freedom, the size of the reduced matrices
	private int freeDof(ArrayList<BeamDof> beamDofList){
		int free = 0;
		for (BeamDof dof : beamDofList){
			if (dof.res == false) free +=1;
		}
		return free;
	}
	/**
	 * Follows the same assembly as reduceQF but uses each span's jointLoad, collecting the free
	 * rows in lists that BF.toArray converts.
	 */
	public double[][] reducedQ(){
		BaseK baseK = new BaseK(this);
		double kF = baseK.kF, kM = baseK.kM;
		
		ArrayList<BeamDof> beamDofList = this.beamDof();
		int[] Qglobal = {beamDofList.size(),1};
		double[][] Qg = new double[Qglobal[0]][Qglobal[1]];
		
		ArrayList<Span> spans = this.getSpans();
		ArrayList<ArrayList<Integer>> DOF = this.spanDof();
		
		FixedEndForce fem;
		for (Span span : spans){
			int spanNo = spans.indexOf(span);
			ArrayList<Integer> spanDof = DOF.get(spanNo);
			fem = span.jointLoad();
			fem.fS1 = fem.fS1 / kF;
			fem.fS2 = fem.fS2 / kF;
			fem.fM1 = fem.fM1 / kM;
			fem.fM2 = fem.fM2 / kM;
			int n1 = spanDof.get(0)-1;
			int n2 = spanDof.get(1)-1;
			int n3 = spanDof.get(2)-1;
			int n4 = spanDof.get(3)-1;
			Qg[n1][0] += fem.fS1;
			Qg[n2][0] += fem.fM1;
			Qg[n3][0] += fem.fS2;
			Qg[n4][0] += fem.fM2;
			SpanQ.add(fem);
		}
		
		ArrayList<ArrayList<Double>> rows = new ArrayList<ArrayList<Double>>();
		for (int r=0;r<Qg.length;r++){
			if (beamDofList.get(r).res == false){
				rows.add(new ArrayList<Double>(Arrays.asList(Qg[r][0])));
			}
		}
		return BF.toArray(rows);
	}
	/**
	 * Numbers degrees of freedom from 1 in support order, giving each support a translation and
	 * then a rotation. The translation is restrained for fixed and hinge supports and the rotation
	 * only for fixed ones, while a Gerber support adds a third, unrestrained entry. Each spring
	 * support then adds two restrained numbers after all the others, which spanDof and globalK use
	 * for the spring's far end.
	 */
	public ArrayList<BeamDof> beamDof(){
		ArrayList<BeamDof> beamDof = new ArrayList<BeamDof>();
		int dof = 1;
		ArrayList<Support> supports = this.getSupports();
		for (Support support : supports){
			Boolean isResX = false, isResθ = false;
			
			if (support.supportType == KTable.SUPPORT_FIXED || support.supportType == KTable.SUPPORT_HINGE){
				isResX = true;
			}
			if (support.supportType == KTable.SUPPORT_FIXED){
				isResθ = true;
			}
			
			BeamDof spDof1 = new BeamDof(dof, isResX);
			beamDof.add(spDof1);
			dof +=1;
			
				BeamDof spDof2 = new BeamDof(dof, isResθ);
				beamDof.add(spDof2);
				
				if (support.supportType == KTable.SUPPORT_GERBER){
					Boolean isResY = false;
					BeamDof spDof3 = new BeamDof(dof+1, isResY);
					beamDof.add(spDof3);
					dof +=1;
				}
			dof +=1;
		}
			
		for (Support sup : supports){
			if (sup.supportType == KTable.SUPPORT_SPRING){
				Boolean isResX = true, isResθ = true;
				BeamDof spDof1 = new BeamDof(dof, isResX);
				beamDof.add(spDof1);
				BeamDof spDof2 = new BeamDof(dof+1, isResθ);
				beamDof.add(spDof2);
				dof +=2;
			}
		}
		return beamDof;
	}
	/**
	 * Gives each span four 1-based numbers ordered like its localK, then gives each spring support
	 * four numbers: its joint's two plus two new ones. Between ordinary spans dof steps back by 2,
	 * so the right end of one span and the left end of the next share numbers.
	 */
	public ArrayList<ArrayList<Integer>> spanDof(){
		ArrayList<ArrayList<Integer>> S = new ArrayList<ArrayList<Integer>>(); // DOF for Span
		// JT holds each joint's numbers in the same order as getSupports, so a spring at support
		// spNo can reuse them; the last span also adds its right joint.
		ArrayList<ArrayList<Integer>> JT = new ArrayList<ArrayList<Integer>>(); // DOF for Joint
		ArrayList<Integer> spanDof;	
		int dof = 1;
		int dofX3 = 0;
		int dofJ = 1;
		ArrayList<Span> spans = this.getSpans();
		for (Span span : spans){
			Support left = span.leftSupport();
			Support right = span.rightSupport();
			// A Gerber joint shares only the translation. With a hinge and then a Gerber support,
			// span one gets [1,2,3,4] and dofX3 = 3, so span two gets [3,5,6,7] with its own
			// rotation 5.
			if (left.supportType == KTable.SUPPORT_GERBER){
				spanDof = new ArrayList<Integer>(Arrays.asList(dofX3,dof,dof+1,dof+2));
				S.add(spanDof);
				dof += 3;		
			} else {
				spanDof = new ArrayList<Integer>(Arrays.asList(dof,dof+1,dof+2,dof+3));
				S.add(spanDof);
				dof += 4;
			}
			
			if (right.supportType == KTable.SUPPORT_GERBER){
				dofX3 = dof - 2;
			} else {
				if (span != spans.get(spans.size()-1)){
					dof -= 2;
				}
			}
			if (left.supportType == KTable.SUPPORT_GERBER){
				spanDof = new ArrayList<Integer>(Arrays.asList(dofJ, dofJ+1, dofJ+2));
				JT.add(spanDof);
				dofJ+=3;
			} else {
				spanDof = new ArrayList<Integer>(Arrays.asList(dofJ, dofJ+1));
				JT.add(spanDof);
				dofJ+=2;
			}
			if (span == spans.get(spans.size()-1)){
				if (right.supportType == KTable.SUPPORT_GERBER){
					spanDof = new ArrayList<Integer>(Arrays.asList(dofJ, dofJ+1, dofJ+2));
					JT.add(spanDof);
				} else {
					spanDof = new ArrayList<Integer>(Arrays.asList(dofJ,dofJ+1));
					JT.add(spanDof);
				}
			}
		}
		int spNo=0;
		ArrayList<Support> supps=this.getSupports();
		for (Support sup : supps){
			spNo = supps.indexOf(sup);
			if (sup.supportType == KTable.SUPPORT_SPRING){
				ArrayList<Integer> spDof=JT.get(spNo);
				// The final span skips the step back, so dof already lies beyond every span number
				// and spring numbers start after them.
				spanDof = new ArrayList<Integer>(Arrays.asList(spDof.get(0),spDof.get(1),dof,dof+1));
				S.add(spanDof);
				dof +=2;
			}
		}
		return S;
	}

	/**
	 * Returns supportX of the last support in the list getSupports returns; an empty list makes
	 * get throw.
	 */
	public float beamLength(){
		ArrayList<Support> supports = this.getSupports();
		Support rightSupport = supports.get(supports.size()-1);
		return rightSupport.supportX;
	}
	/**
	 * For the support types listed here, the labels match beamDof's unrestrained entries in order.
	 * A hinge gives rotation only, free and spring supports give translation and rotation, a
	 * Gerber support gives translation and two rotations, and fixed supports add none.
	 */
	public ArrayList<String> unitD(){
		ArrayList<Support> supports = this.getSupports();
		ArrayList<String> unit =  new ArrayList<String>();
		for (Support sup : supports){
			switch (sup.supportType){
			case KTable.SUPPORT_HINGE:
				unit.add("rad");
				break;
			case KTable.SUPPORT_FREE:
				unit.add(this.baseK.uX);
				unit.add("rad");
				break;
			case KTable.SUPPORT_GERBER:
				unit.add(this.baseK.uX);
				unit.add("rad");
				unit.add("rad");
				break;
			case KTable.SUPPORT_SPRING:
				unit.add(this.baseK.uX);
				unit.add("rad");
				break;
			}
		}
		return unit;
	}
}
