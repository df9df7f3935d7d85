/*
 * Public fields stay null until clearInfo runs, which empties the strings, sets SALDO to 0.0 and
 * both indexes to 0, and leaves TOKENID untouched.
 */
package com.melsato.client.clientpaymentpoint.IsoClass;

public class UserInfo {
    public String LOKETID;
    public String PASSWORD;
    public String NAMA_LOKET;
    public String NMAPJ;
    public String JENIS_LOKET;
    public String TOKENID;
    public Double SALDO;
    public Integer SELECTED_INDEX;
    public Integer SELECTED_SUBINDEX;

    public void clearInfo(){
        LOKETID = "";
        PASSWORD = "";
        NAMA_LOKET = "";
        NMAPJ = "";
        JENIS_LOKET = "";
        SALDO = 0.0;
        SELECTED_INDEX = 0;
        SELECTED_SUBINDEX = 0;
    }
}
