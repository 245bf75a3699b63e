/*
 * Converts unit labels into scale factors and shows toast messages that stay on screen longer than
 * usual. getK is a pure string lookup. toastWith needs an Android Context and schedules repeated
 * toast displays with a timer. The DatabaseManager passed to the second constructor is only stored
 * here.
 */
package com.evbedor.abeamlite;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.evbedor.abeamlite.data.DatabaseManager;

public class BeamFunction {
	private final double arEpsilon = 0.00001f;
	private DatabaseManager dbManager;

	/**
	 * Integer codes 0 to 4 tag the load kinds: point, uniform, right and left triangular, and
	 * applied moment.
	 */
	private final int kLoadPoint=0;
	private final int kLoadUniform=1;
	private final int kLoadTriangleR=2;
	private final int kLoadTriangleL=3;
	private final int kLoadMoment=4;
	
	public BeamFunction() {}
	public BeamFunction(DatabaseManager dbManager){
		this.dbManager = dbManager;
	}
	/**
	 * Returns the factor that scales a value in unit u into its family's base unit, such as metres
	 * for lengths or kilograms for masses. For example, "ft" gives 0.3048, so 10 ft becomes 3.048.
	 * Any label that is not matched, including an empty one, keeps the default 1.0. A null u
	 * throws NullPointerException at the first equals call.
	 */
	public float getK(String u){
		float k=1.0f;
		if (u.equals("mm")){
			k = 0.001f;
		} else if (u.equals("cm")){
			k = 0.01f;
		} else if (u.equals("m")){
			k = 1.0f;
		} else if (u.equals("in")){
			k = 0.0254f;
		} else if (u.equals("ft")){
			k = 0.3048f;
			
		} else if (u.equals("kg")){
			k = 1.0f;
		} else if (u.equals("ton")){
			k = 1000.0f;
		} else if (u.equals("N")){
			k = 0.1f;
		} else if (u.equals("kN")){
			k = 100.0f;
		} else if (u.equals("lb")){
			k = 0.45359236f;
		} else if (u.equals("kip")){
			k = 453.59235f;
			
		} else if (u.equals("kg/m")){
			k = 1.0f;
		} else if (u.equals("ton/m")){
			k = 1000.0f;
		} else if (u.equals("lb/in")){
			k = 17.857967f;
		} else if (u.equals("lb/ft")){
			k = 1.488164f;
		} else if (u.equals("kip/ft")){
			k = 1488.1638f;
			
		} else if (u.equals("N/m")){
			k = 0.1f;
		} else if (u.equals("kN/m")){
			k = 100.0f;
			
		} else if (u.equals("kg-m")){
			k = 1.0f;
		} else if (u.equals("ton-m")){
			k = 1000.0f;
		} else if (u.equals("N-m")){
			k = 0.1f;
		} else if (u.equals("kN-m")){
			k = 100.0f;
		} else if (u.equals("lb-in")){
			k = 0.011521245f;
		} else if (u.equals("lb-ft")){
			k = 0.13825496f;
		} else if (u.equals("kip-ft")){
			k = 138.25494f;
			
		} else if (u.equals("mm"+(char)178)){
			k = 1.0000001e-06f;
		} else if (u.equals("cm"+(char)178)){
			k = 0.0001f;
		} else if (u.equals("m"+(char)178)){
			k = 1;
		} else if (u.equals("in"+(char)178)){
			k = 0.00064516f;
		} else if (u.equals("ft"+(char)178)){
			k = 0.09290304f;
		} else if (u.equals("Pa")){
			k = 0.1f;
		} else if (u.equals("kPa")){
			k = 100.0f;
		} else if (u.equals("MPa")){
			k = 100000.0f;
		} else if (u.equals("GPa")){
			k = 100000000.0f;
		} else if (u.equals("kg/cm"+(char)178)){
			k = 10000.0f;
		} else if (u.equals("kg/m"+(char)178)){
			k = 1.0f;
		} else if (u.equals("N/m"+(char)178)){
			k = 0.1f;
		} else if (u.equals("kN/m"+(char)178)){
			k = 100.0f;
		} else if (u.equals("lb/in"+(char)178)){
			k = 703.0696f;
		} else if (u.equals("lb/ft"+(char)178)){
			k = 4.8824277f;
		} else if (u.equals("ksi")){
			k = 703069.56f;
		} else if (u.equals("kip/ft"+(char)178)){
			k = 4882.4277f;
			
		} else if (u.equals("kg/m")){
			k = 1.0f;
		} else if (u.equals("ton/m")){
			k = 1000.0f;
		} else if (u.equals("lb/in")){
			k = 17.857967f;
		} else if (u.equals("lb/ft")){
			k = 1.488164f;
		} else if (u.equals("mm"+(char)8308)){
			k = 1.0000002e-12f;
		} else if (u.equals("cm"+(char)8308)){
			k = 0.00000001f;
		} else if (u.equals("m"+(char)8308)){
			k = 1.0f;
		} else if (u.equals("in"+(char)8308)){
			k = 0.0000004162314f;
		} else if (u.equals("ft"+(char)8308)){
			k = 0.008630975f;
		} else if (u.equals("1/EI")){
			k = 1.0f;
		} else if (u.equals("E")){
			k = 1.0f;
		} else if (u.equals("I")){
			k = 1.0f;
		}
		return k;
	}
	/**
	 * Shows the message at once, then shows it again on every one-second tick and at the end of
	 * the countdown. This keeps it visible for roughly time milliseconds plus one final long
	 * duration.
	 */
	public void toastWith(final Context context, String message, long time){
		final Toast toast;
		toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();

		new CountDownTimer(time, 1000) {
			public void onTick(long millisUntilFinished) {
				toast.show();
			}
			public void onFinish() {
				toast.show();
			}
		}.start();
	}
}
