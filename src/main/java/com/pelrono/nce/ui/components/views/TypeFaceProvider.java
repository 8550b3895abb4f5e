/*
 * Loads font files from the app's assets by path and keeps each resulting Typeface in a static
 * table, so every widget asking for the same path gets the same instance and the file is read at
 * most once per successful load. The widgets pass one of fourteen path constants, paired upright
 * and italic per weight.
 */
package com.pelrono.nce.ui.components.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypeFaceProvider {
	/**
	 * Initial capacity 14 matches the fourteen path constants; Hashtable synchronizes each get and
	 * put.
	 */
	private static Hashtable<String, Typeface> sTypeFaces =
        new Hashtable<String, Typeface>(14);

	/**
	 * Paths are relative to the assets folder and double as cache keys, so any string passed to
	 * getTypeFace is treated the same way.
	 */
	public static final String FONT_METRIC_THIN = "fonts/Metric_Thin.otf";
	public static final String FONT_METRIC_THINITALIC = "fonts/Metric_ThinItalic.otf";
	
	public static final String FONT_METRIC_LIGHT = "fonts/Metric_Light.otf";
	public static final String FONT_METRIC_LIGHTITALIC = "fonts/Metric_LightItalic.otf";
	
	public static final String FONT_METRIC_REGULAR = "fonts/Metric_Regular.otf";
	public static final String FONT_METRIC_REGULARITALIC = "fonts/Metric_RegularItalic.otf";
	
	public static final String FONT_METRIC_MEDIUM = "fonts/Metric_Medium.otf";
	public static final String FONT_METRIC_MEDIUMITALIC = "fonts/Metric_MediumItalic.otf";
	
	public static final String FONT_METRIC_SEMIBOLD = "fonts/Metric_Semibold.otf";
	public static final String FONT_METRIC_SEMIBOLDITALIC = "fonts/Metric_SemiboldItalic.otf";
	
	public static final String FONT_METRIC_BOLD = "fonts/Metric_Bold.otf";
	public static final String FONT_METRIC_BOLDITALIC = "fonts/Metric_BoldItalic.otf";
	
	public static final String FONT_METRIC_BLACK = "fonts/Metric_Black.otf";
	public static final String FONT_METRIC_BLACKITALIC = "fonts/Metric_BlackItalic.otf";

   public static Typeface getTypeFace(Context c, String assetName) {
	   Typeface tf = sTypeFaces.get(assetName);
	   // The Context is used only on a miss, to reach its AssetManager.
	   if(tf == null)
	   {
		   AssetManager am = c.getAssets();
		   // If loading fails, createFromAsset throws before the put, nothing is cached, and a
		   // later call tries again.
		   tf = Typeface.createFromAsset(am, assetName);
		   sTypeFaces.put(assetName, tf);
	   }
	   return tf;
   }

}
