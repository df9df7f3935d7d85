/*
 * Substring helpers for fixed-width text: stringPadding repeats Str Count times (empty for Count
 * of zero or less), and the left, right and copy helpers slice by count, throwing when it exceeds
 * the string.
 */
package com.melsato.client.clientpaymentpoint.IsoClass;

public class EpaysUtils {

    public String stringPadding(String Str, int Count){
        String strResult="";

        for(int i=0; i<Count; i++) {
            strResult = strResult + Str;
        }
        return strResult;
    }

    public String stringLeft(String Str, int Count){
        return Str.substring(0,Count);
    }

    public String stringRight(String Str, int Count){
        return Str.substring(Str.length()-Count, Str.length());
    }

    public String stringCopy(String Str, int Start, int Count){
        return Str.substring(Start, Start+Count);
    }

    public String stringCopy(String Str, int Start){
        return Str.substring(Start);
    }
}
