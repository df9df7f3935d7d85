/*
 * Callback contract through which an implementer receives a single string value.
 */
package com.melsato.client.clientpaymentpoint.InterfaceClass;

public interface ActivityCommunicator {
    public void passDataToActivity(String someValue);
}
