/*
 * Keeps one package-visible static int and returns it through getCode.
 */
package com.arcsoft.MediaPlayer;

class ConstantsHolder {
	static int code = 16443;

	public static final int getCode() {
		return code;
	}
}
