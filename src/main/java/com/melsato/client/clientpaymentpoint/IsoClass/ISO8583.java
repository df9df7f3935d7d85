/*
 * Converts between one character string and per-element tables indexed by element number.
 * parsingMessage reads the hexadecimal bitmap at position 4, expands it to bits and walks the
 * message with a single cursor, taking each opened element at fixed length or after a one-, two-
 * or three-digit length prefix. packageMessage goes the other way, appending the opened elements
 * of a BitType in numeric order, and getBitmap builds bitmap text from a list of element numbers.
 */
package com.melsato.client.clientpaymentpoint.IsoClass;

import android.util.Log;

public class ISO8583 {
    BitType _bitType = new BitType();
    /**
     * Shared parse result: every call to parsingMessage refills and returns this one instance, so
     * a result kept from an earlier call changes on the next parse.
     */
    public BitTypeRespon _bitTypeRespon = new BitTypeRespon();

    public BitTypeRespon parsingMessage(String Message){
        int colPositionDataElement = 0;

        _bitTypeRespon.resetBitTypeRespon_1987();
        _bitTypeRespon.IsOpen[0] = true;
        // Element 0 spans the first Length[0]+4 characters; this cut sits outside the try, so a
        // shorter message throws to the caller instead of being logged.
        _bitTypeRespon.Data[0] = Message.substring(colPositionDataElement, colPositionDataElement+_bitTypeRespon.Length[0]+4);
        colPositionDataElement = colPositionDataElement+_bitTypeRespon.Length[0]+4;

        try {

            // The first bitmap character sets its width: A to F or a digit above 7 means its top
            // bit is set, so 32 hex characters are taken, while 0 to 7 gives 16; "7..." yields 16
            // and "8..." yields 32.
            String bitmap;
            if(Message.substring(4,5).equals("A")) { bitmap = Message.substring(4, 4 + 32); }
            else if(Message.substring(4,5).equals("B")) { bitmap = Message.substring(4, 4 + 32); }
            else if(Message.substring(4,5).equals("C")) { bitmap = Message.substring(4, 4 + 32); }
            else if(Message.substring(4,5).equals("D")) { bitmap = Message.substring(4, 4 + 32); }
            else if(Message.substring(4,5).equals("E")) { bitmap = Message.substring(4, 4 + 32); }
            else if(Message.substring(4,5).equals("F")) { bitmap = Message.substring(4, 4 + 32); }
            else {
                // Any other character, lowercase a to f included, makes parseInt throw, ending the
                // parse in the catch with only element 0 filled.
                if (Integer.parseInt(Message.substring(4, 4 + 1)) > 7) {
                    bitmap = Message.substring(4, 4 + 32);
                } else {
                    bitmap = Message.substring(4, 4 + 16);
                }
            }

            // Each hex character becomes four bit characters, so "4" gives "0100" and "A" gives
            // "1010"; any character outside 0-9 and uppercase A-F counts as "1111".
            String dataElement="";
            for(int i=0; i<bitmap.length(); i++)
            {
                if(bitmap.substring(i, i+1).equals("0")) { dataElement = dataElement + "0000"; }
                else if(bitmap.substring(i, i+1).equals("1")) { dataElement = dataElement + "0001"; }
                else if(bitmap.substring(i, i+1).equals("2")) { dataElement = dataElement + "0010"; }
                else if(bitmap.substring(i, i+1).equals("3")) { dataElement = dataElement + "0011"; }
                else if(bitmap.substring(i, i+1).equals("4")) { dataElement = dataElement + "0100"; }
                else if(bitmap.substring(i, i+1).equals("5")) { dataElement = dataElement + "0101"; }
                else if(bitmap.substring(i, i+1).equals("6")) { dataElement = dataElement + "0110"; }
                else if(bitmap.substring(i, i+1).equals("7")) { dataElement = dataElement + "0111"; }
                else if(bitmap.substring(i, i+1).equals("8")) { dataElement = dataElement + "1000"; }
                else if(bitmap.substring(i, i+1).equals("9")) { dataElement = dataElement + "1001"; }
                else if(bitmap.substring(i, i+1).equals("A")) { dataElement = dataElement + "1010"; }
                else if(bitmap.substring(i, i+1).equals("B")) { dataElement = dataElement + "1011"; }
                else if(bitmap.substring(i, i+1).equals("C")) { dataElement = dataElement + "1100"; }
                else if(bitmap.substring(i, i+1).equals("D")) { dataElement = dataElement + "1101"; }
                else if(bitmap.substring(i, i+1).equals("E")) { dataElement = dataElement + "1110"; }
                else if(bitmap.substring(i, i+1).equals("F")) { dataElement = dataElement + "1111"; }
                else { dataElement = dataElement + "1111"; }
            }

            // Bit position i maps to element i+1, and elements must be read in this ascending
            // order because each one starts where the previous ended.
            for(int i=0; i<dataElement.length(); i++) {
                if (dataElement.substring(i, i+1).equals("1")){

                    _bitTypeRespon.IsOpen[i+1]=true;

                    if("VAR".equals(_bitTypeRespon.FormatData[i+1])){
                        _bitTypeRespon.Data[i+1] = Message.substring(colPositionDataElement, colPositionDataElement+_bitTypeRespon.Length[i+1]);
                    } else if("LVAR".equals(_bitTypeRespon.FormatData[i+1])){
                        // Prefixed elements read their decimal length into Length[i+1], replacing
                        // the table value, then take that many characters after the prefix; for
                        // LLVAR, "05HELLO" gives length 5 and data "HELLO".
                        _bitTypeRespon.Length[i+1] = Integer.parseInt(Message.substring(colPositionDataElement, colPositionDataElement+1));
                        _bitTypeRespon.Data[i+1] = Message.substring(colPositionDataElement+1, colPositionDataElement+1+_bitTypeRespon.Length[i+1]);
                        colPositionDataElement = colPositionDataElement+1;
                    } else if("LLVAR".equals(_bitTypeRespon.FormatData[i+1])){
                        _bitTypeRespon.Length[i+1] = Integer.parseInt(Message.substring(colPositionDataElement, colPositionDataElement+2));
                        _bitTypeRespon.Data[i+1] = Message.substring(colPositionDataElement+2, colPositionDataElement+2+_bitTypeRespon.Length[i+1]);
                        colPositionDataElement = colPositionDataElement+2;
                    } else if("LLLVAR".equals(_bitTypeRespon.FormatData[i+1])){
                        _bitTypeRespon.Length[i+1] = Integer.parseInt(Message.substring(colPositionDataElement, colPositionDataElement+3));
                        _bitTypeRespon.Data[i+1] = Message.substring(colPositionDataElement+3, colPositionDataElement+3+_bitTypeRespon.Length[i+1]);
                        colPositionDataElement = colPositionDataElement+3;
                    }
                    // The cursor then skips the data, having already passed any prefix, so
                    // "05HELLO" advances it by 7; an element matching none of the four formats
                    // gets no Data here but still moves the cursor by its Length.
                    colPositionDataElement=colPositionDataElement+_bitTypeRespon.Length[i+1];
                }
            }

        }catch (Exception e) {
            // A short message or non-numeric length prefix is logged and swallowed, so the caller
            // gets a partly filled result with no error signal.
            Log.e("ClientActivity", "S: Error", e);
        }

        return _bitTypeRespon;
    }

    /**
     * Data[0] is copied as given and nothing here inserts a bitmap, so it must already hold
     * everything before the elements; the tables need at least 129 entries for the loop over
     * elements 1 to 128.
     */
    public String packageMessage(BitType bitType){
        _bitType = bitType;
        String message = "";

        message = message + _bitType.Data[0];

        for(int i=1; i<=128; i++) {
            if(_bitType.IsOpen[i]){
                // A null element is written as empty data and stored back into the caller's
                // BitType.
                if(_bitType.Data[i] == null){
                    _bitType.Data[i] = "";
                }

                if("VAR".equals(_bitType.FormatData[i])){
                    message = message + _bitType.Data[i];
                } else if("LVAR".equals(_bitType.FormatData[i])){
                    // The length is written as plain decimal with no padding, so "ABC" becomes
                    // "3ABC".
                    message = message + _bitType.Data[i].length() +  _bitType.Data[i];
                } else if("LLVAR".equals(_bitType.FormatData[i])){
                    // The length is padded to two digits ("ABC" becomes "03ABC"); data of 100
                    // characters or more matches neither branch and is left out entirely.
                    if(_bitType.Data[i].length() < 10) {
                        message = message + "0" + _bitType.Data[i].length() +  _bitType.Data[i];
                    } else if(_bitType.Data[i].length() < 100) {
                        message = message + _bitType.Data[i].length() +  _bitType.Data[i];
                    }
                } else if("LLLVAR".equals(_bitType.FormatData[i])){
                    // Three-digit padding, so 12 characters give "012" before the data; 1000 or
                    // more characters are left out.
                    if(_bitType.Data[i].length() < 10) {
                        message = message + "00" + _bitType.Data[i].length() +  _bitType.Data[i];
                    } else if(_bitType.Data[i].length() < 100) {
                        message = message + "0" + _bitType.Data[i].length() +  _bitType.Data[i];
                    } else if(_bitType.Data[i].length() < 1000) {
                        message = message + _bitType.Data[i].length() +  _bitType.Data[i];
                    }
                }

            }
        }

        return message;
    }

    public String getBitmap(int BitLength, String[] BitOpen){
        String bitmap="", dataElement="";
        int colPositionDataElement = 0;

        // Only 64 and 128 get a zero bit string; for any other positive width the substring calls
        // below fail on the empty string.
        if(BitLength == 64){
            dataElement = "0000000000000000000000000000000000000000000000000000000000000000";
        }else if(BitLength == 128){
            dataElement = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
        }

        // Each entry is a 1-based element number that sets its own position to "1"; repeats are
        // harmless and numbers outside 1 to BitLength throw. For parsingMessage to read a 128-bit
        // map at full width, the list must include "1", since that bit drives its width check.
        for(int i=0; i<BitOpen.length; i++){
            dataElement = dataElement.substring(0, Integer.parseInt(BitOpen[i])-1)+ "1" +dataElement.substring(Integer.parseInt(BitOpen[i]));
        }

        // Each group of four bits is weighted 8, 4, 2, 1 and written as one uppercase hex digit;
        // {"2","4"} at width 64 gives "0101" then zeros, which is "5000000000000000".
        while(true){
            if(colPositionDataElement >= BitLength) { break; }
                String dataElement_tmp = dataElement.substring(colPositionDataElement, colPositionDataElement+4);
                int decimalValue = 0;

                if("1".equals(dataElement_tmp.substring(0, 1))) {decimalValue = decimalValue + 8;}
                if("1".equals(dataElement_tmp.substring(1, 2))) {decimalValue = decimalValue + 4;}
                if("1".equals(dataElement_tmp.substring(2, 3))) {decimalValue = decimalValue + 2;}
                if("1".equals(dataElement_tmp.substring(3, 4))) {decimalValue = decimalValue + 1;}

                 if(decimalValue < 10) {bitmap = bitmap + decimalValue;}
                 else if(decimalValue == 10) {bitmap = bitmap + "A";}
                 else if(decimalValue == 11) {bitmap = bitmap + "B";}
                 else if(decimalValue == 12) {bitmap = bitmap + "C";}
                 else if(decimalValue == 13) {bitmap = bitmap + "D";}
                 else if(decimalValue == 14) {bitmap = bitmap + "E";}
                 else if(decimalValue == 15) {bitmap = bitmap + "F";}
                colPositionDataElement = colPositionDataElement + 4;
        }
        return bitmap;
    }
}
