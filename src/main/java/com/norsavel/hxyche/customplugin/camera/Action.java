/*
 * Intent action strings that PictureComm sends to start single-image or multi-image picking.
 */
package com.norsavel.hxyche.customplugin.camera;

public class Action {
	public static final String ACTION_PICK          = "luminous.ACTION_PICK";  
	public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";  
}
