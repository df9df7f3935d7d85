/*
 * Callback contract for handing one IsoMessage object to an implementer.
 */
package com.melsato.client.clientpaymentpoint.InterfaceClass;

import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;

public interface FragmentCommunicator2 {
    public void passDataToFragmentIso(IsoMessage isoMessage);
}
