package com.evbedor.abeamlite.object;

import com.evbedor.abeamlite.calculate.BaseK;
import com.evbedor.abeamlite.calculate.FixedEndForce;
import com.evbedor.abeamlite.data.KTable;

import java.util.ArrayList;

public class SpanObj {
	public BeamObj beam;
	public int spanNo;

	public double spanE;
	public double spanI;

	public int spanMaterial;
	public double spanWidth;


	public SpanObj(Span span, BeamObj owner)
	{
		beam = owner;
		spanE = span.spanE;
		spanI = span.spanI;
		spanNo =  span.spanNo;
	}

	/**
	 * Takes the absolute difference, so the length is positive whichever way the two supports are
	 * ordered.
	 */
	public double spanLength()
	{
		ArrayList<SupportObj> supports = beam.supports;
		SupportObj SupL = supports.get(spanNo-1);
		SupportObj SupR = supports.get(spanNo);
		return Math.abs(SupR.supportX
				- SupL.supportX);
	}

	public SupportObj leftSupport()
	{
		return beam.supports.get(spanNo - 1);
	}

	public SupportObj rightSupport()
	{
		return beam.supports.get(spanNo);
	}

	public double[][] localK()
	{
		// BaseK is built from the wrapped beam in curBeam while the EI scale comes from
		// BeamObj.minSpanEI(); kF is 1 when EI equals that minimum and the length equals kX.
		BaseK bK = new BaseK(this.beam.curBeam);
		// Member Condition Stiffness
		double l = spanLength() / bK.kX;
		double kF = spanE * spanI / beam.minSpanEI() / (l*l*l);
		double[][] kml = {
				{12*kF, 6*l*kF, -12*kF, 6*l*kF}
				,{6*l*kF, 4*l*l*kF, -6*l*kF, 2*l*l*kF}
				,{-12*kF, -6*l*kF, 12*kF, -6*l*kF}
				,{6*l*kF, 2*l*l*kF, -6*l*kF, 4*l*l*kF}};
		return kml;
	}

	public FixedEndForce loadFixedEndForce()
	{
		// fixed-end forces of the loads on this span
		FixedEndForce fef = new FixedEndForce(0,0,0,0);

		ArrayList<LoadObj> lds = beam.loads;
		double L = spanLength();
		for(LoadObj ld : lds)
		{
			// only consider when we are in the span
			if(ld.atSpan != spanNo)
			{continue;}
			double x1;
			double x2;
			switch(ld.loadType)
			{
				case KTable.LOAD_POINT: // Point Load
				{
					double P = ld.loadValue;
					x1 = ld.loadDistLeft;
					x2 = ld.loadDistRight;
					// Loads within arEpsilon of either end are left to jointLoad. For P at a from
					// the left and b from the right the terms are Pb^2(3a+b)/L^3, Pab^2/L^2,
					// Pa^2(3b+a)/L^3 and -Pa^2b/L^2.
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
					double W = ld.loadValue;
					x1 = ld.loadDistLeft;
					x2 = ld.loadDistRight;
					double xt = L - x1 - x2; // loaded length
					double xc = x1 + xt/2.0; // load centroid from the left end
					double xr = L - xc;
					double R = W*xt;
					double xtSq = xt*xt;
					double dx = x2 - x1;
					// With x1 = x2 = 0 these terms reduce to WL/2 at each end and end moments of
					// WL^2/12 and -WL^2/12.
					double V1 = R/(L*4.0*L*L)*(4.0*xr*xr*(2.0*xc + L) - xtSq*dx);
					double M1 = R/(L*24.0*L)*(xtSq*(dx*3.0 + L) - 24.0*xr*xr*xc);
					fef.fS1 += V1;
					fef.fM1 += -M1;
					fef.fS2 += R - V1;
					fef.fM2 += V1*L - R*xr + M1;
				}
				break;
				case KTable.LOAD_TRIANGLE_R: // Triangular Load, heaviest at the right end of the load
				{
					double W = ld.loadValue;
					x1 = ld.loadDistLeft;
					x2 = ld.loadDistRight;
					double xt = L - x1 - x2;
					double xt1 = x1 + xt;
					double xt2 = L - x1/3.0 - xt1*2.0/3.0;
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
					double W = ld.loadValue;
					x1 = ld.loadDistLeft;
					x2 = ld.loadDistRight;
					// Here loadDistRight plays the role loadDistLeft has in the right-heavy case,
					// and the four results are swapped end for end with the moment signs reversed.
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
					double M = ld.loadValue;
					x1 = ld.loadDistLeft;
					x2 = L - x1;
					// x1x2 equals x1*(L - x1); a moment at either end is skipped here and placed
					// on the joint by jointLoad instead.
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
	 * Point loads and moments of this span within arEpsilon of an end go straight onto that end as
	 * negated values. Distributed load types fall through the switch and add nothing.
	 */
	public FixedEndForce jointLoad()
	{
		FixedEndForce fef = new FixedEndForce(0,0,0,0);

		ArrayList<LoadObj> lds = beam.loads;
		for(LoadObj ld: lds)
		{
			// only consider when we are in the span
			if(ld.atSpan != spanNo)
			{continue;}

			double xc;
			double xd;
			/*
			simply add Moment or Point Load if at the ends
		   */

			xc = ld.loadDistLeft;
			xd = ld.loadDistRight;
			double value = ld.loadValue;

			switch(ld.loadType)
			{
				case KTable.LOAD_POINT: // Point Load
					if(Math.abs(xc) <= KTable.arEpsilon)
					{
						fef.fS1 += -value;
					}
					if(Math.abs(xd) <= KTable.arEpsilon)
					{
						fef.fS2 += -value;
					}
					break;
				case KTable.LOAD_MOMENT: // Moment Load
					if(Math.abs(xc) <= KTable.arEpsilon)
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


}
