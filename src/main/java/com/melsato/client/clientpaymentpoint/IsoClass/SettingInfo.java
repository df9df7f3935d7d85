/*
 * Holds connection and printer settings as public strings that start empty; clearInfo resets every
 * field to empty.
 */
package com.melsato.client.clientpaymentpoint.IsoClass;

public class SettingInfo {

    public String IPADDRESS = "";
    public String PORTADDRESS = "";
    public String SERIAL = "";
    public String TYPE_PRINTER = "";
    public String PRINTER = "";

    public void clearInfo(){
        IPADDRESS = "";
        PORTADDRESS = "";
        SERIAL = "";
        TYPE_PRINTER = "";
        PRINTER = "";
    }
}
