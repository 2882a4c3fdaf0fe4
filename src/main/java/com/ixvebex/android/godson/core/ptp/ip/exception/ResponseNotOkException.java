package com.ixvebex.android.godson.core.ptp.ip.exception;

/**
 * An operation sent over PTP/IP was answered with a response code other than OK.
 */
public class ResponseNotOkException extends Exception {

	private static final long serialVersionUID = 1L;

	private final short responseCode;

	public ResponseNotOkException(short responseCode) {
		super(String.format("Response code 0x%04X", responseCode & 0xFFFF));
		this.responseCode = responseCode;
	}

	public short getResponseCode() {
		return responseCode;
	}
}
