package com.evbedor.abeamlite.object;

import android.database.Cursor;

import com.evbedor.abeamlite.Beam;
import com.evbedor.abeamlite.calculate.BaseK;
import com.evbedor.abeamlite.calculate.FixedEndForce;
import com.evbedor.abeamlite.data.KTable;

import java.util.ArrayList;
import java.util.Collections;

public class Span {

	public int spanID;
	public int beamID;
	/**
	 * 1-based: span n runs from support index n-1 to n, so a beam with k supports has spans 1 to
	 * k-1.
	 */
	public int spanNo;
	public float spanE;
	public float spanI;

	public float xLeft;
	public float xRight;

	public int supportR;
	public int supportL;

	/**
	 * Not set by either constructor, yet every method below dereferences it.
	 */
	public Beam beam;

	public Span(int bID, int sN, float sE, float sI) {
		beamID = bID;
		spanNo = sN;
		spanE = sE;
		spanI = sI;
	}

	public Span(Cursor cursor) {
		beamID = cursor.getInt(cursor.getColumnIndex("beam_id"));
		spanID = cursor.getInt(cursor.getColumnIndex("_id"));
		spanNo = cursor.getInt(cursor.getColumnIndex("span_no"));
		spanE = cursor.getFloat(cursor.getColumnIndex("span_e"));
		spanI = cursor.getFloat(cursor.getColumnIndex("span_i"));
	}

	/**
	 * Right support x minus left support x, so the length is positive only when the beam keeps its
	 * supports sorted by x; no absolute value is taken.
	 */
	public float spanLength()
	{
		ArrayList<Support> supports = beam.getSupports();
		Support SupL = supports.get(spanNo-1);
		Support SupR = supports.get(spanNo);
		return SupR.supportX
				- SupL.supportX;
	}

	public Support leftSupport()
	{
		return beam.getSupports().get(spanNo - 1);
	}

	public Support rightSupport()
	{
		return beam.getSupports().get(spanNo);
	}

	/**
	 * Builds the Euler-Bernoulli beam element matrix with rows and columns ordered left shear,
	 * left moment, right shear, right moment. Length is divided by BaseK.kX and EI by the beam's
	 * smallest span EI, so a span whose EI equals that minimum and whose length equals kX gets kF
	 * = 1 and a diagonal of 12, 4, 12, 4.
	 */
	public double[][] localK()
	{
		BaseK bK = new BaseK(beam);
		// Member Condition Stiffness
		double l = (double) spanLength() / bK.kX;
		double kF = (double) (spanE * spanI) / beam.minSpanEI() / (l * l * l);
		double[][] kml = {
				{12*kF, 6*l*kF, -12*kF, 6*l*kF}
				,{6*l*kF, 4*l*l*kF, -6*l*kF, 2*l*l*kF}
				,{-12*kF, -6*l*kF, 12*kF, -6*l*kF}
				,{6*l*kF, 2*l*l*kF, -6*l*kF, 4*l*l*kF}};
		return kml;
	}

	public ArrayList<Load> getLoads()
	{
		ArrayList<Load> lds = beam.getLoads();
		ArrayList<Load> spanLoads = new ArrayList<>();
		for(Load ld : lds)
		{
			if(ld.atSpan == spanNo)
			{
				spanLoads.add(ld);
			}
		}
		return spanLoads;
	}

	/**
	 * Returns the first concentrated load of this span whose atLeft is within arEpsilon of xL, or
	 * null if there is none.
	 */
	public Load getPointLoad(double xL)
	{
		for(Load ld : getLoads())
		{
			if(ld.isConcentratedLoad())
			{
				if(Math.abs(xL - (double) ld.atLeft) <= KTable.arEpsilon)
				{
					return ld;
				}
			}
		}
		return null;
	}

	/**
	 * Sums the forces a fully fixed span would exert at its ends, fS1/fM1 at the left and fS2/fM2
	 * at the right; load types outside the five cases add nothing.
	 */
	public FixedEndForce loadFixedEndForce()
	{
		// fixed-end forces of the loads on this span
		FixedEndForce fef = new FixedEndForce(0,0,0,0);

		ArrayList<Load> lds = getLoads();
		double L = (double) spanLength();
		for(Load ld : lds)
		{
			double x1 = 0;
			double x2 = 0;
			switch(ld.loadType)
			{
				case KTable.LOAD_POINT: // Point Load
				{
					double P = (double) ld.loadValue;
					x1 = (double) ld.atLeft;
					x2 = (double) ld.atRight;
					// Loads within arEpsilon of either end are skipped here and left to jointLoad.
					// With a = x1 from the left and b = x2 from the right, P = 10, L = 4, a = b =
					// 2 gives fS1 = fS2 = 5, fM1 = 5 (PL/8) and fM2 = -5.
					if(Math.abs(x1) > KTable.arEpsilon & Math.abs(x2) > KTable.arEpsilon)
					{
						fef.fS1 += (x1*3.0 + x2)*P*x2*x2/(L*L*L);
						fef.fM1 += P*x1*x2*x2/(L*L);
						fef.fS2 += (3.0*x2 + x1)*P*x1*x1/(L*L*L);
						fef.fM2 += -P*x2*x1*x1/(L*L);
					}
				}
				break;
				case KTable.LOAD_UNIFORM: // Uniform Distributed Load
				{
					double W = (double) ld.loadValue;
					x1 = (double) ld.atLeft;
					x2 = (double) ld.atRight;
					double xt = L - x1 - x2; // loaded length
					double xc = x1 + xt/2.0; // load centroid from the left end
					double xr = L - xc;
					double R = W*xt;
					double xtSq = xt*xt;
					double dx = x2 - x1;
					// x1 and x2 are the unloaded lengths at the left and right ends. For a
					// full-span load W = 3 on L = 4: xt = 4, xc = xr = 2, R = 12, dx = 0, V1 = 6,
					// M1 = -4, giving fS1 = fS2 = 6, fM1 = 4 and fM2 = -4, the familiar wL^2/12.
					double V1 = R/(L*4.0*L*L)*(4.0*xr*xr*(L + 2.0*xc) - xtSq*dx);
					double M1 = R/(L*24.0*L)*(xtSq*(dx*3.0 + L) - 24.0*xr*xr*xc);
					fef.fS1 += V1;
					fef.fM1 += -M1;
					// Right shear is R - V1, so the two end shears always add up to the total load
					// R.
					fef.fS2 += R - V1;
					fef.fM2 += (V1*L - R*xr + M1);
				}
				break;
				case KTable.LOAD_TRIANGLE_R: // Triangular Load, heaviest at the right end of the load
				{
					double W = (double) ld.loadValue;
					x1 = (double) ld.atLeft;
					x2 = (double) ld.atRight;
					double xt = L - x1 - x2;
					double xt1 = x1 + xt;
					double xt2 = L - x1/3.0 - xt1*2.0/3.0;
					// Rs is the resultant W*xt/2 of a triangle peaking at W over the loaded length
					// xt; the right shear is again Rs - V1.
					double Rs = 0.5*W*xt;
					double xtSq = xt*xt;
					double xt2Sq2 = 2.0*xt2*xt2;
					double V1 = (xt2*3.0*xt2 - xtSq/6.0 + xt1*xt*xt/(3.0*L) - 17.0*xt*xt*xt/(135.0*L) - xt2Sq2*xt2/L)*Rs/(L*L);
					double xt2Sq = xt2*xt2;
					double k1 = xt2Sq*xt2/L;
					double k2 = 51.0*xt*xt*xt/(810.0*L);
					double k3 = xt1*xtSq/(6.0*L);
					fef.fS1 += V1;
					fef.fM1 += W*-0.5*xt*(k1 + xtSq/9.0 + k2 - k3 - xt2Sq)/L;
					fef.fS2 += Rs - V1;
					fef.fM2 += -((k1 + xtSq/18.0 + k2 - k3 - xt2Sq2 + xt2*L)*Rs/L);
				}
				break;
				case KTable.LOAD_TRIANGLE_L: // Triangular Load, heaviest at the left end of the load
				{
					double W = (double) ld.loadValue;
					x1 = (double) ld.atLeft;
					x2 = (double) ld.atRight;
					// Mirror of the right-heavy case: x1 and x2 swap roles, the two end shears
					// trade places and the two moments trade places with their signs reversed.
					double xt = L - x2 - x1;
					double xt1 = x2 + xt;
					double xt2 = L - x2/3.0 - xt1*2.0/3.0;
					double Rs = 0.5*W*xt;
					double xtSq = xt*xt;
					double xt2Sq2 = 2.0*xt2*xt2;
					double V1 = (xt2*3.0*xt2 - xtSq/6.0 + xt1*xt*xt/(3.0*L) - 17.0*xt*xt*xt/(135.0*L) - xt2Sq2*xt2/L)*Rs/(L*L);
					double xt2Sq = xt2*xt2;
					double k1 = xt2Sq*xt2/L;
					double k2 = 51.0*xt*xt*xt/(810.0*L);
					double k3 = xt1*xtSq/(6.0*L);
					fef.fS1 += Rs - V1;
					fef.fM1 += (k1 + xtSq/18.0 + k2 - k3 - xt2Sq2 + xt2*L)*Rs/L;
					fef.fS2 += V1;
					fef.fM2 += -(W*-0.5*xt*(k1 + xtSq/9.0 + k2 - k3 - xt2Sq)/L);
				}
				break;
				case KTable.LOAD_MOMENT: // Point Moment
				{
					double M = (double) ld.loadValue;
					x1 = (double) ld.atLeft;
					x2 = L - x1;
					// Moments at an end go to jointLoad instead. x1x2 is a*b; e.g. M = 8, L = 4, a
					// = 2 gives fS1 = -3, fS2 = 3 and fM1 = fM2 = -2.
					if(Math.abs(x1) > KTable.arEpsilon & Math.abs(x2) > KTable.arEpsilon)
					{
						double x1x2 = x1*L - x1*x1;
						fef.fS1 += -6.0*M*x1x2/(L*L*L);
						fef.fM1 += -M*x2*(x1*2.0 - x2)/(L*L);
						fef.fS2 += M*6.0*x1x2/(L*L*L);
						fef.fM2 += -M*x1*(x2*2.0 - x1)/(L*L);
					}
				}
				break;
			}
		}
		return fef;
	}

	/**
	 * Collects point loads and moments lying on this span's ends as negated end values: atLeft at
	 * most arEpsilon puts the load on the left end, atRight at most arEpsilon on the right.
	 * Distributed loads fall through the switch and add nothing.
	 */
	public FixedEndForce jointLoad()
	{
		FixedEndForce fef = new FixedEndForce(0,0,0,0);

		ArrayList<Load> lds = getLoads();
		for(Load ld: lds)
		{
			double xc = 0;
			double xd = 0;
			/*
			simply add Moment or Point Load if at the ends
			                           */

			xc = (double) ld.atLeft;
			xd = (double) ld.atRight;
			double value = (double) ld.loadValue;

			switch(ld.loadType)
			{
				case KTable.LOAD_POINT: // Point Load
					if(xc <= KTable.arEpsilon)
					{
						fef.fS1 += -value;
					}
					if(xd <= KTable.arEpsilon)
					{
						fef.fS2 += -value;
					}
					break;
				case KTable.LOAD_MOMENT: // Moment Load
					if(xc <= KTable.arEpsilon)
					{
						fef.fM1 += -value;
					}
					if(xd <= KTable.arEpsilon)
					{
						fef.fM2 += -value;
					}
					break;
			}
		}

		return fef;
	}

	/**
	 * 4x1 column of the fixed-end forces in localK's row order, with shears divided by BaseK.kF
	 * and moments by BaseK.kM.
	 */
	public double[][] spanQfMatrix()
	{
		BaseK bK = new BaseK(beam);
		FixedEndForce fef = loadFixedEndForce();
		double[][] qfMatrix = {{fef.fS1/bK.kF},{fef.fM1/bK.kM},{fef.fS2/bK.kF},{fef.fM2/bK.kM}};
		return qfMatrix;
	}

	/**
	 * Sorted x positions from the left support where the span is sampled: each multiple of
	 * beam.interval short of the right end, plus load start and end points that fall off that
	 * grid. The ends 0 and L are not included, and points are not de-duplicated.
	 */
	public ArrayList<Double> sections()
	{
		ArrayList<Double> iXPoints = new ArrayList<>();
		double xL = beam.interval;
		ArrayList<Load> lds = getLoads();
		double L = (double) spanLength();
		for(Load ld : lds)
		{
			double xA = (double) ld.atLeft;
			double xC, xE;
			xE = (double) ld.atRight;
			xC = L - xE;
			/*
			Add load start and end points that are not on the interval grid
			              */

			if(xA > KTable.arEpsilon & Math.abs(xA % xL) > KTable.arEpsilon)
			{
				iXPoints.add(xA);
			}
			// xC is the load's end point measured from the left; it is skipped when it equals the
			// start point or L.
			if(xC > KTable.arEpsilon & (Math.abs(xC % xL) > KTable.arEpsilon) & (Math.abs(xA - xC) > KTable.arEpsilon)
					& (Math.abs(L - xC) > KTable.arEpsilon))
			{
				iXPoints.add(xC);
			}
		}
		// points at every interval along the span
		double x = xL;
		// Stopping half an interval short of L keeps a grid point from landing at or just before
		// the support; e.g. L = 10 with interval 3 gives 3 and 6 but not 9.
		while(x < L - xL/2)
		{
			iXPoints.add(x);
			x += xL;
		}
		Collections.sort(iXPoints);
		return iXPoints;

	}
}
