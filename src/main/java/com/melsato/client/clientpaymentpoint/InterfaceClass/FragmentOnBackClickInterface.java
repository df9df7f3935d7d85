/*
 * No-argument callback method that implementers provide for click notifications.
 */
package com.melsato.client.clientpaymentpoint.InterfaceClass;

public interface FragmentOnBackClickInterface {
    public void onClick();
}
