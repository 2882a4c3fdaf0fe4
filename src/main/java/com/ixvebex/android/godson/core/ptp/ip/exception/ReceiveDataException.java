package com.ixvebex.android.godson.core.ptp.ip.exception;

/**
 * An exception which indicates the reading from command or event channel goes
 * wrong.
 */
public class ReceiveDataException extends Exception {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor. Create a new ReceiveDataException with a message.
	 * 
	 * @param msg
	 *            message
	 */
	public ReceiveDataException(String msg) {
		super(msg);
	}

}
