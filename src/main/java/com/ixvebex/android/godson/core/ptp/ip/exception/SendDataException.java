package com.ixvebex.android.godson.core.ptp.ip.exception;

/**
 * An exception which indicates the sending to command or event channel goes
 * wrong.
 */
public class SendDataException extends Exception {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor. Create a new SendDataException with a message.
	 * 
	 * @param msg
	 *            message
	 */
	public SendDataException(String msg) {
		super(msg);
	}

}
