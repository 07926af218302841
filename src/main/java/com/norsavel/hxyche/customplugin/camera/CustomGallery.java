/*
 * Pairs a path string with a boolean flag, isSeleted, that starts false.
 */
package com.norsavel.hxyche.customplugin.camera;

public class CustomGallery {  
	public String  sdcardPath;
	public boolean isSeleted = false;
}
