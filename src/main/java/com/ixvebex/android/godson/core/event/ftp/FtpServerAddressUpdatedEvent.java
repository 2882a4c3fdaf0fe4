/*
 * Core event at IMPORTANT level that delivers a list of FTP server addresses. The list reference
 * is kept as passed and is returned unchanged by getAddressList.
 */
package com.ixvebex.android.godson.core.event.ftp;

import com.ixvebex.android.godson.core.event.ICoreEvent;
import com.ixvebex.android.godson.core.ftp.FtpServerAddress;

import java.util.List;

public class FtpServerAddressUpdatedEvent implements ICoreEvent {
    private final List<FtpServerAddress> addressList;

    @Override
    public EventLevel getLevel() {
        return EventLevel.IMPORTANT;
    }

    @Override
    public EventName getName() {
        return EventName.FTP_SERVER_ADDRESS_UPDATED;
    }

    public FtpServerAddressUpdatedEvent(List<FtpServerAddress> addressList) {
        this.addressList = addressList;
    }

    public List<FtpServerAddress> getAddressList() {
        return addressList;
    }

    @Override
    public String toString() {
        // The list size is read directly, so the list must be non-null here, and three addresses
        // give addressCount:3.
        return "event:" + getName() + "!!! addressCount:" + addressList.size() + ".";
    }
}
