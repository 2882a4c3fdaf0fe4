package com.ixvebex.android.godson.core.ptp.ip.exception;

/**
 * The PTP/IP connection could not be opened or its init handshake was refused.
 */
public class InitFailException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitFailException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
