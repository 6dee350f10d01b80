/*
 * Holds user-visible labels and tooltip texts for the components package as public static String
 * fields. When the class is first loaded, the static initializer passes the bundle base name and
 * this class to NLS.initializeMessages, and the private constructor keeps the class from being
 * instantiated.
 */
package com.miremex.internal.components.resources;

import com.miremex.util.NLS;

public class ComponentsMessages extends NLS {
	/**
	 * Dotted base name handed to NLS.initializeMessages; changing it changes which message bundle
	 * is looked up.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.components.resources.components_messages";


	public static String colors;
	public static String ok;
	public static String cancel;
	/**
	 * Trailing underscore because new is a reserved Java keyword and cannot be a field name.
	 */
	public static String new_;
	public static String current;
	public static String chosenColor;
	public static String copy;
	public static String transparency;
	public static String colorModel;
	public static String red;
	public static String green;
	public static String blue;
	public static String colorsWithColon;
	public static String standard;
	public static String spectrum;
	public static String noFill;
	public static String chosenColors;
	public static String otherColors;
	public static String textures;
	public static String noColor;
	public static String multipleValues;
	public static String removeToolTip;
	public static String pasteToolTip;
	public static String upToolTip;
	public static String downToolTip;
	public static String addToolTip;
	public static String copyToolTip;
	public static String multiple_values;
	public static String cut;
	public static String paste;
	public static String selectAll;
	public static String leftToolTip;
	public static String rightToolTip;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ComponentsMessages.class);
	}

	private ComponentsMessages() {
	}
}
