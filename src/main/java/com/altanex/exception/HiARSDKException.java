package com.altanex.exception;

/**
 * An error of the AR screen, reported to its caller through IAltaNexListener.onHiarErrorException:
 * -1 for bad input parameters, -2 for missing recognition data.
 */
public class HiARSDKException extends Exception {

	private int code;

	public HiARSDKException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
