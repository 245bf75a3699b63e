/*
 * Static slots hand the current beam, template and mode from one activity to the next within the
 * same process. A reader gets null, or 0 for the mode, until the matching setter has run.
 */
package com.evbedor.abeamlite;

import com.evbedor.abeamlite.data.Template;

public class ActivitiesBridge
{
	private static Beam		curBeam;
	private static Template curTemplate;
	private static int		curMode;
	
	
	public static void setCurBeam(Beam b) {curBeam = b;}
	public static Beam getCurBeam() {return curBeam;}
	
	public static void setCurTemplate(Template t) {curTemplate = t;}
	public static Template getCurTemplate() {return curTemplate;}
	
	
	public static void setCurMode(int m) {curMode = m;}
	public static int getCurMode() {return curMode;}
}
