/*
 * Gets and sets entries of two parallel string arrays by position, so one Index pairs a code with
 * a name; Index must lie within both arrays.
 */
package com.melsato.client.clientpaymentpoint.JSON;

public class JsonPropinsi {
    private String[] _KDPROPINSI;
    private String[] _NMPROPINSI;

    public String get_KDPROPINSI(Integer Index){
        return _KDPROPINSI[Index];
    }
    public void set_KDPROPINSI(Integer Index, String value){
        this._KDPROPINSI[Index] = value;
    }

    public String get_NMPROPINSI(Integer Index){
        return _NMPROPINSI[Index];
    }
    public void set_NMPROPINSI(Integer Index, String value){
        this._NMPROPINSI[Index] = value;
    }

}
