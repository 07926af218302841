/*
 * Carries the outcome of one HTTP call as two strings: a result code and the returned content.
 */
package com.norsavel.customplugin;

public class HttpPostRet {
	private String retCode;
	private String retContent;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetContent() {
		return retContent;
	}

	public void setRetContent(String retContent) {
		this.retContent = retContent;
	}
}
