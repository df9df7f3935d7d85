/*
 * Callback contract for handing a single string value to an implementer.
 */
package com.melsato.client.clientpaymentpoint.InterfaceClass;

public interface FragmentCommunicator {
    public void passDataToFragment(String someValue);
}
