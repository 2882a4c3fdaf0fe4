/*
 * Transport that a command hands itself to in order to be carried out.
 */
package com.ixvebex.android.godson.core.ptp.commands;

public interface PtpIO {
    void handleCommand(PtpCommand ptpCommand);
}
