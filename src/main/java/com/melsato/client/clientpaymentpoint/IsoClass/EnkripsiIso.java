/*
 * Reversible text scrambling: the message pair shifts each character by a running offset seeded
 * from the key, and the password pair shifts every character by a fixed 31.
 */
package com.melsato.client.clientpaymentpoint.IsoClass;

public class EnkripsiIso {
    public String EncryptMessage(String Message, String key) {
        String Ts, Key;
        int k, i, l, lm, cB;

        Key = key;
        k = 0;
        Ts = "";

        // The key folds into a seed by adding each character times its 1-based position,
        // subtracting 250 at most once per step, and the loop after it brings the seed to 250 or
        // less; an empty key gives 0, and key "AB" gives 65 then 65+132=197.
        l = Key.length();
        for(i=0; i<l; i++) {
            k = k + (Key.substring(i, i+1).charAt(0) * (i+1));
            if (k > 250) { k = k - 250; }
        }
        while (k > 250) { k = k - 250; }

        lm = Message.length();
        for(i=0; i<lm; i++) {
            // With seed 197, 'C' (67) becomes 264-250=14 and the offset grows by that output to
            // 211; decryption undoes this with 14-197+250=67 and advances by the same ciphertext
            // character.
            cB = Message.substring(i, i+1).charAt(0) + k;
            if (cB > 250) { cB = cB - 250; }
            Ts = Ts + (char) cB;
            k = k + cB;
            if (k > 250) { k = k - 250; }
        }
        return Ts;
    }

    public String DecryptMessage(String Message, String key) {
        String Ts, Key;
        int k, i, l, lm, cB;

        Key = key;
        k = 0;
        Ts = "";

        l = Key.length();
        for(i=0; i<l; i++) {
            k = k + (Key.substring(i, i+1).charAt(0) * (i+1));
            if (k > 250) { k = k - 250; }
        }
        while (k > 250) { k = k - 250; }

        lm = Message.length();
        for(i=0; i<lm; i++) {
            cB = Message.substring(i, i+1).charAt(0) - k;
            if ( cB < 0 ) { cB = cB + 250; }
            Ts = Ts + (char) cB;
            k = k + Message.substring(i, i+1).charAt(0);
            if ( k > 250 ) { k = k - 250; }
        }
        return Ts;
    }

    public String encryptPassword(String Password){
        String sResult="";
        for(int i = 0 ; i< Password.length(); i++){
            sResult = sResult + (char)(Password.substring(i, i+1).charAt(0) + 31);
        }
        return sResult;
    }

    public String decryptPassword(String Password){
        String sResult="";
        for(int i = 0; i<Password.length() ; i++){
            sResult = sResult + (char)(Password.substring(i, i+1).charAt(0) - 31);
        }
        return sResult;
    }
}
