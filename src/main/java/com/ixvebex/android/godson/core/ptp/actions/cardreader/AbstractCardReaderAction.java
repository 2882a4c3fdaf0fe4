/*
 * Base for card reader actions, holding the CardReader that subclasses report their results to.
 */
package com.ixvebex.android.godson.core.ptp.actions.cardreader;

import com.ixvebex.android.godson.core.cameras.CardReader;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;

public abstract class AbstractCardReaderAction extends PtpAction {
    protected CardReader reader;
    public AbstractCardReaderAction(CardReader reader) {
        this.reader = reader;
    }
}
