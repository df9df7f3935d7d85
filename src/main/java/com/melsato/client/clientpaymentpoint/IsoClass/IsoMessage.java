/*
 * Builds ISO 8583 request strings for a payment client from user, menu and device data, with
 * static helpers for timestamps and for splitting a reply into lines. Each builder resets the
 * shared bitType_Request and sets the field numbers for its message type. It writes each value
 * into Data at that field's index and sets the matching IsOpen flag. It then returns
 * iso8583.packageMessage's serialization of the request. Menu-driven builders read parallel arrays
 * in isoMenu at the caller's Index and SubIndex to lay out field 48. sPackLoop builds a follow-up
 * request from the fields already held in bitType_Response.
 */
package com.melsato.client.clientpaymentpoint.IsoClass;

import android.os.Build;

import java.util.Calendar;
import java.util.Date;

/**
 * Instances hold state: every builder writes into the same bitType_Request, so one instance builds
 * one message at a time, and each call wipes the fields left by the previous call.
 */
public class IsoMessage {
    /**
     * Sent as field 18 by the builders that set it directly; sPackLoop instead echoes field 18
     * from the response. The field is public and mutable, so changing it affects every later
     * message from this instance.
     */
    public String CHANNEL = "6017";
    public String EncrCode = "";

    /**
     * Returns the text after a fixed-length prefix, with each '#' or '|' turned into a newline and
     * every other character kept in order. For example, a 146-character input whose last three
     * characters are "A#B" returns "A\nB".
     */
    public static String GetParsing(String sMessage) {
        String ParsingResult = "";

        // Skips the fixed header part and turns '#' and '|' separators into line breaks
        for (int i = 0; i < sMessage.length(); i++) {
            // Indices 0 through 142 are skipped, so the first 143 characters never reach the
            // result, and any input of 143 characters or fewer returns an empty string.
            if (i > 142) {
                // '#' and '|' get the same treatment, so the caller cannot tell from the result
                // which separator produced a given line break.
                if (sMessage.substring(i, i + 1).equals("#")) {
                    ParsingResult = ParsingResult + "\n";
                } else if (sMessage.substring(i, i + 1).equals("|")) {
                    ParsingResult = ParsingResult + "\n";

                } else {
                    ParsingResult = ParsingResult + sMessage.substring(i, i + 1);
                }
            }
        }

        return ParsingResult;
    }

    /**
     * bitType_Request is rebuilt by every builder. bitType_Response is cleared by several builders
     * and read field by field in sPackLoop, so it must hold the last reply's fields before
     * sPackLoop runs.
     */
    public BitType bitType_Request = new BitType();
    public BitTypeRespon bitType_Response = new BitTypeRespon();
    /**
     * getBitmap(128, bits) is used as returning at least 32 characters: the first 16 go into slot
     * 0 after the message type and the next 16 into slot 1. packageMessage turns the filled
     * request into the string each builder returns.
     */
    public ISO8583 iso8583 = new ISO8583();
    public EnkripsiIso enkripsiIso = new EnkripsiIso();
    public EpaysUtils epaysUtils = new EpaysUtils();
    /**
     * Read as parallel arrays indexed by the caller's Index, plus two-dimensional arrays indexed
     * by Index and SubIndex. An Index outside their bounds throws, and the builders that read them
     * do not catch it.
     */
    public IsoMenu isoMenu = new IsoMenu();

    public StringBuffer bitType_Data61_tmp = new StringBuffer();
    public StringBuffer bitType_Data62_tmp = new StringBuffer();

    /**
     * Formats the current local time into one of eight fixed patterns. Each component is taken
     * from Calendar and zero-padded to two digits before the pieces are joined in the order the
     * pattern names. For month 3, day 5, hour 9, minute 7 and second 3, "MMddHHmmss" gives
     * "0305090703".
     */
    public static String parseDate(String sFormat) {
        String sResult = "";
        try {
            Calendar cal = Calendar.getInstance();
            int iYear = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so the +1 is needed to make the month come out as 1 to
            // 12.
            int iMonth = cal.get(Calendar.MONTH) + 1;
            int iDay = cal.get(Calendar.DAY_OF_MONTH);
            int iHour = cal.get(Calendar.HOUR_OF_DAY);
            int iMinute = cal.get(Calendar.MINUTE);
            int iSecond = cal.get(Calendar.SECOND);

            String sTmpYear;
            String sTmpMonth;
            String sTmpDay;
            String sTmpHour;
            String sTmpMin;
            String sTmpSecond;

            // A value under 10 has a one-character decimal form and gains a leading "0". Two-digit
            // values, and a four-digit year, are used unchanged.
            if (String.valueOf(iYear).length() < 2) {
                sTmpYear = "0" + String.valueOf(iYear);
            } else {
                sTmpYear = String.valueOf(iYear);
            }

            if (String.valueOf(iMonth).length() < 2) {
                sTmpMonth = "0" + String.valueOf(iMonth);
            } else {
                sTmpMonth = String.valueOf(iMonth);
            }

            if (String.valueOf(iDay).length() < 2) {
                sTmpDay = "0" + String.valueOf(iDay);
            } else {
                sTmpDay = String.valueOf(iDay);
            }

            if (String.valueOf(iHour).length() < 2) {
                sTmpHour = "0" + String.valueOf(iHour);
            } else {
                sTmpHour = String.valueOf(iHour);
            }

            if (String.valueOf(iMinute).length() < 2) {
                sTmpMin = "0" + String.valueOf(iMinute);
            } else {
                sTmpMin = String.valueOf(iMinute);
            }

            if (String.valueOf(iSecond).length() < 2) {
                sTmpSecond = "0" + String.valueOf(iSecond);
            } else {
                sTmpSecond = String.valueOf(iSecond);
            }


            // The pattern is matched exactly against the listed strings. Any other pattern,
            // including null, matches nothing and leaves sResult as "".
            if ("ddMMyyyyHHmmss".equals(sFormat)) {
                sResult = "" + sTmpDay + sTmpMonth + sTmpYear + sTmpHour + sTmpMin + sTmpSecond;
            } else if ("ddMMyyyy".equals(sFormat)) {
                sResult = "" + sTmpDay + sTmpMonth + sTmpYear;
            } else if ("MMddHHmmss".equals(sFormat)) {
                sResult = "" + sTmpMonth + sTmpDay + sTmpHour + sTmpMin + sTmpSecond;
            } else if ("yyyyMMdd".equals(sFormat)) {
                sResult = "" + sTmpYear + sTmpMonth + sTmpDay;
            } else if ("HHmmss".equals(sFormat)) {
                sResult = "" + sTmpHour + sTmpMin + sTmpSecond;
            } else if ("MMdd".equals(sFormat)) {
                sResult = "" + sTmpMonth + sTmpDay;
            } else if ("MMyyyy".equals(sFormat)) {
                sResult = "" + sTmpMonth + sTmpYear;
            } else if ("yyyyMMddHHmmss".equals(sFormat)) {
                sResult = "" + sTmpYear + sTmpMonth + sTmpDay + sTmpHour + sTmpMin + sTmpSecond;
            }
        } catch (Exception e) {
            // An exception is printed and swallowed, and the method returns whatever sResult held,
            // so callers see "" rather than an error.
            System.out.println(e.toString());
        }

        return sResult;
    }

    /**
     * Same formatting as the one-argument parseDate, but the components come from the given Date
     * instead of the current time. If cal.setTime fails, the catch turns that into an empty
     * result.
     */
    public static String parseDate(String sFormat, Date sDate) {
        String sResult = "";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(sDate);
            int iYear = cal.get(Calendar.YEAR);
            int iMonth = cal.get(Calendar.MONTH) + 1;
            int iDay = cal.get(Calendar.DAY_OF_MONTH);
            int iHour = cal.get(Calendar.HOUR_OF_DAY);
            int iMinute = cal.get(Calendar.MINUTE);
            int iSecond = cal.get(Calendar.SECOND);

            String sTmpYear;
            String sTmpMonth;
            String sTmpDay;
            String sTmpHour;
            String sTmpMin;
            String sTmpSecond;

            if (String.valueOf(iYear).length() < 2) {
                sTmpYear = "0" + String.valueOf(iYear);
            } else {
                sTmpYear = String.valueOf(iYear);
            }

            if (String.valueOf(iMonth).length() < 2) {
                sTmpMonth = "0" + String.valueOf(iMonth);
            } else {
                sTmpMonth = String.valueOf(iMonth);
            }

            if (String.valueOf(iDay).length() < 2) {
                sTmpDay = "0" + String.valueOf(iDay);
            } else {
                sTmpDay = String.valueOf(iDay);
            }

            if (String.valueOf(iHour).length() < 2) {
                sTmpHour = "0" + String.valueOf(iHour);
            } else {
                sTmpHour = String.valueOf(iHour);
            }

            if (String.valueOf(iMinute).length() < 2) {
                sTmpMin = "0" + String.valueOf(iMinute);
            } else {
                sTmpMin = String.valueOf(iMinute);
            }

            if (String.valueOf(iSecond).length() < 2) {
                sTmpSecond = "0" + String.valueOf(iSecond);
            } else {
                sTmpSecond = String.valueOf(iSecond);
            }


            if ("ddMMyyyyHHmmss".equals(sFormat)) {
                sResult = "" + sTmpDay + sTmpMonth + sTmpYear + sTmpHour + sTmpMin + sTmpSecond;
            } else if ("ddMMyyyy".equals(sFormat)) {
                sResult = "" + sTmpDay + sTmpMonth + sTmpYear;
            } else if ("MMddHHmmss".equals(sFormat)) {
                sResult = "" + sTmpMonth + sTmpDay + sTmpHour + sTmpMin + sTmpSecond;
            } else if ("yyyyMMdd".equals(sFormat)) {
                sResult = "" + sTmpYear + sTmpMonth + sTmpDay;
            } else if ("HHmmss".equals(sFormat)) {
                sResult = "" + sTmpHour + sTmpMin + sTmpSecond;
            } else if ("MMdd".equals(sFormat)) {
                sResult = "" + sTmpMonth + sTmpDay;
            } else if ("MMyyyy".equals(sFormat)) {
                sResult = "" + sTmpMonth + sTmpYear;
            } else if ("yyyyMMddHHmmss".equals(sFormat)) {
                sResult = "" + sTmpYear + sTmpMonth + sTmpDay + sTmpHour + sTmpMin + sTmpSecond;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return sResult;
    }

    /**
     * Builds an 0800 message carrying the user ID, the encrypted password, the phone ID and the
     * action code. The action code decides whether field 48 also carries an encrypted new
     * password.
     */
    public String sPackSign(String sUserID, String sPassword, String sPasswordBaru, String sActionCode, String PhoneID) {
        try {
            bitType_Response.resetBitTypeRespon_1987();
            bitType_Request.resetBitType_1987();

            // These numbers decide which bits getBitmap sets. They must match the Data slots
            // opened below, because packageMessage is given both the bitmap and the open flags.
            String[] arrBit = new String[]{"1", "7", "18", "41", "42", "48", "70", "103"};
            String Bitmap = iso8583.getBitmap(128, arrBit);

            // Slot 0 holds the message type followed by the primary bitmap half, and slot 1 holds
            // the secondary half. Both halves are opened because the bitmap asks for 128 bits.
            bitType_Request.Data[0] = "0800" + Bitmap.substring(0, 16);
            bitType_Request.IsOpen[0] = true;

            bitType_Request.Data[1] = Bitmap.substring(16, 32);
            bitType_Request.IsOpen[1] = true;

            // Field 7 is the current local time as ten digits, month through second.
            bitType_Request.Data[7] = parseDate("MMddHHmmss");
            bitType_Request.IsOpen[7] = true;

            bitType_Request.Data[18] = CHANNEL;
            bitType_Request.IsOpen[18] = true;

            // Appending filler and cutting to 8 with substring gives a fixed width: "abc" becomes
            // "abc" plus five spaces, and an 11-character ID keeps only its first 8.
            bitType_Request.Data[41] = (sUserID + epaysUtils.stringPadding(" ", 8)).substring(0, 8);
            bitType_Request.IsOpen[41] = true;

            // The literal is 15 spaces, so substring(0, 15) always succeeds and the encrypted
            // password is padded or truncated to exactly 15 characters.
            bitType_Request.Data[42] = enkripsiIso.encryptPassword(sPassword).concat("               ").substring(0, 15);
            bitType_Request.IsOpen[42] = true;

            // For "001", field 48 is the phone ID in a 20-character slot. For "201", that same
            // slot is followed by the encrypted new password in 15 characters, giving 35
            // characters.
            if (sActionCode.equals("001")) //SIGN IN
            {
                bitType_Request.Data[48] = epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 20), 20);
            } else if (sActionCode.equals("201")) //GANTI PASSWORD
            {
                bitType_Request.Data[48] = epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 20), 20) + (enkripsiIso.encryptPassword(sPasswordBaru) + epaysUtils.stringPadding(" ", 15)).substring(0, 15);
            }

            bitType_Request.IsOpen[48] = true;

            // The action code is sent unchanged in field 70, so the server receives the same code
            // that chose the field 48 layout above.
            bitType_Request.Data[70] = sActionCode;
            bitType_Request.IsOpen[70] = true;

            bitType_Request.Data[103] = "00000";
            bitType_Request.IsOpen[103] = true;
        } catch (Exception e) {
            // A failure while filling fields is only printed; packageMessage still runs on
            // whatever fields were set before the exception.
            e.printStackTrace();
        }
        return iso8583.packageMessage(bitType_Request);
    }

    /**
     * Builds an 0800 message like sPackSign, but field 48 always carries the new password and
     * field 103 holds a fixed routing value.
     */
    public String sPackGantiPassword(String sUserID, String sPassword, String PasswordBaru, String sActionCode) {
        try {
            bitType_Response.resetBitTypeRespon_1987();
            bitType_Request.resetBitType_1987();

            String[] arrBit = new String[]{"1", "7", "18", "41", "42", "48", "70", "103"};
            String Bitmap = iso8583.getBitmap(128, arrBit);


            bitType_Request.Data[0] = "0800" + Bitmap.substring(0, 16);
            bitType_Request.IsOpen[0] = true;

            bitType_Request.Data[1] = Bitmap.substring(16, 32);
            bitType_Request.IsOpen[1] = true;

            bitType_Request.Data[7] = parseDate("MMddHHmmss");
            bitType_Request.IsOpen[7] = true;

            bitType_Request.Data[18] = CHANNEL;
            bitType_Request.IsOpen[18] = true;

            bitType_Request.Data[41] = (sUserID + epaysUtils.stringPadding(" ", 8)).substring(0, 8);
            bitType_Request.IsOpen[41] = true;

            bitType_Request.Data[42] = (enkripsiIso.encryptPassword(sPassword) + epaysUtils.stringPadding(" ", 15)).substring(0, 15);
            bitType_Request.IsOpen[42] = true;

            // Field 48 is the stringPadding("0", 20) filler followed by the encrypted new password
            // cut to 15 characters. With a 20-character filler, that is 35 characters.
            bitType_Request.Data[48] = epaysUtils.stringPadding("0", 20) + (enkripsiIso.encryptPassword(PasswordBaru) + epaysUtils.stringPadding(" ", 15)).substring(0, 15);

            bitType_Request.IsOpen[48] = true;

            bitType_Request.Data[70] = sActionCode;
            bitType_Request.IsOpen[70] = true;

            // This fixed value differs from the "00000" that sPackSign sends in the same field.
            bitType_Request.Data[103] = "0511101";
            bitType_Request.IsOpen[103] = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return iso8583.packageMessage(bitType_Request);
    }

    /**
     * Builds an 0200 message for the menu entry at Index. The entry's type and process code choose
     * the field 48 layout, and for one case also the amount in field 4. KodeCetak is accepted but
     * not used in the body.
     */
    public String sendInquiry(String IDPEL, int Index, int SubIndex, String Userid, String Password, String KodeCetak, String PhoneID) {
        // Clearing the response here means any earlier reply's fields are gone before this request
        // is sent.
        bitType_Response.resetBitTypeRespon_1987();
        String[] arrBit = new String[]{"1", "3", "4", "7", "18", "41", "42", "48", "61", "63", "103"};
        String bitmap = iso8583.getBitmap(128, arrBit);
        bitType_Request.resetBitType_1987();
        bitType_Request.Data[0] = "0200" + bitmap.substring(0, 16);
        bitType_Request.IsOpen[0] = true;

        bitType_Request.Data[1] = bitmap.substring(16, 32);
        bitType_Request.IsOpen[1] = true;
        // Processing code 380000; sendCetakUlang sends the same message with 380001 instead.
        bitType_Request.Data[3] = "380000";
        bitType_Request.IsOpen[3] = true;
        // The amount defaults to 12 zeros and is replaced only in the process code "2" branch.
        bitType_Request.Data[4] = epaysUtils.stringPadding("0", 12);
        bitType_Request.IsOpen[4] = true;
        bitType_Request.Data[7] = parseDate("MMddHHmmss");
        bitType_Request.IsOpen[7] = true;
        bitType_Request.Data[18] = CHANNEL;
        bitType_Request.IsOpen[18] = true;
        // Unlike sPackSign, the password goes into field 42 exactly as passed, fitted to 15
        // characters with stringLeft.
        bitType_Request.Data[41] = epaysUtils.stringLeft(Userid + epaysUtils.stringPadding(" ", 8), 8);
        bitType_Request.IsOpen[41] = true;
        bitType_Request.Data[42] = epaysUtils.stringLeft(Password + epaysUtils.stringPadding(" ", 15), 15);
        bitType_Request.IsOpen[42] = true;

        if ("0".equals(isoMenu.iTypeMenu[Index]))//PASCABAYAR
        {
            // Layout: the one-character type, the phone ID in 19 characters, then IDPEL fitted to
            // the width given by iItemLength[Index]. With an item length of "12", field 48 is 1 +
            // 19 + 12 = 32 characters. A non-numeric length throws NumberFormatException, which is
            // not caught here.
            bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index]));
            bitType_Request.IsOpen[48] = true;
        } else if ("1".equals(isoMenu.iTypeMenu[Index]))//PREPAYD
        {
            // Process code "1" sets nothing here, so field 48 keeps its reset value and is not
            // marked open by this method.
            if ("0".equals(isoMenu.iKodeProses[Index]))//0 No Inquiry No Denom Ex:PULSA
            {
                bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index]));
                bitType_Request.IsOpen[48] = true;
            } else if ("1".equals(isoMenu.iKodeProses[Index]))//1 Inquiry Pakai IDPEL Ex:PLNPRePaid
            {

            } else if ("2".equals(isoMenu.iKodeProses[Index]))//2 No Inquity IDPEL + Denom Ex :Telkomsel
            {
                // The denomination value is left-padded with zeros and its rightmost 12 characters
                // are kept: a value of "25000" becomes "000000025000" in field 4.
                bitType_Request.Data[4] = epaysUtils.stringRight(epaysUtils.stringPadding("0", 12) + isoMenu.iSubItemValue[Index][SubIndex], 12);
                bitType_Request.IsOpen[4] = true;

                // Option "0" appends the sub-item name fitted to 5 characters, and option "1"
                // appends the sub-item value zero-padded to 6 characters. With any other option,
                // field 48 is not set.
                if ("0".equals(isoMenu.iItemOptionValue[Index]))//Denom Pakai Nama(didepan)
                {
                    bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index])) + epaysUtils.stringLeft(isoMenu.iSubItemName[Index][SubIndex] + epaysUtils.stringPadding(" ", 5), 5);
                    bitType_Request.IsOpen[48] = true;
                } else if ("1".equals(isoMenu.iItemOptionValue[Index]))//Denom Pakai Kode(dibelakang)
                {
                    // The sub-item value is right-aligned in 6 characters, so "5" becomes "000005"
                    // and a longer value keeps only its last 6 characters.
                    bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index])) + epaysUtils.stringRight(epaysUtils.stringPadding("0", 6) + isoMenu.iSubItemValue[Index][SubIndex], 6);
                    bitType_Request.IsOpen[48] = true;
                }
            }
        }

        // Field 61 joins the device model, build incremental, brand and build ID with semicolons,
        // leaving empty slots between the fixed markers.
        bitType_Request.Data[61] = Build.MODEL + ";ANDROID;;;" + Build.VERSION.INCREMENTAL + ";;;" + Build.BRAND + ";" + Build.ID + ";";
        bitType_Request.IsOpen[61] = true;

        // Every menu-driven builder and sPackLaporan send this same constant in field 63.
        bitType_Request.Data[63] = "2.10.0";
        bitType_Request.IsOpen[63] = true;

        // Field 103 carries the menu entry's ID, so the server routes by the selected product
        // rather than by a fixed code.
        bitType_Request.Data[103] = isoMenu.iMenuID[Index];
        bitType_Request.IsOpen[103] = true;

        return iso8583.packageMessage(bitType_Request);
    }

    /**
     * Builds the same layout as sendInquiry field for field, differing only in the processing
     * code. KodeCetak is likewise unused.
     */
    public String sendCetakUlang(String IDPEL, int Index, int SubIndex, String Userid, String Password, String KodeCetak, String PhoneID) {
        bitType_Response.resetBitTypeRespon_1987();
        String[] arrBit = new String[]{"1", "3", "4", "7", "18", "41", "42", "48", "61", "63", "103"};
        String bitmap = iso8583.getBitmap(128, arrBit);
        bitType_Request.resetBitType_1987();
        bitType_Request.Data[0] = "0200" + bitmap.substring(0, 16);
        bitType_Request.IsOpen[0] = true;

        bitType_Request.Data[1] = bitmap.substring(16, 32);
        bitType_Request.IsOpen[1] = true;
        // Processing code 380001 is the only field that separates this request from sendInquiry's
        // 380000.
        bitType_Request.Data[3] = "380001";
        bitType_Request.IsOpen[3] = true;
        bitType_Request.Data[4] = epaysUtils.stringPadding("0", 12);
        bitType_Request.IsOpen[4] = true;
        bitType_Request.Data[7] = parseDate("MMddHHmmss");
        bitType_Request.IsOpen[7] = true;
        bitType_Request.Data[18] = CHANNEL;
        bitType_Request.IsOpen[18] = true;
        bitType_Request.Data[41] = epaysUtils.stringLeft(Userid + epaysUtils.stringPadding(" ", 8), 8);
        bitType_Request.IsOpen[41] = true;
        bitType_Request.Data[42] = epaysUtils.stringLeft(Password + epaysUtils.stringPadding(" ", 15), 15);
        bitType_Request.IsOpen[42] = true;

        if ("0".equals(isoMenu.iTypeMenu[Index]))//PASCABAYAR
        {
            bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index]));
            bitType_Request.IsOpen[48] = true;
        } else if ("1".equals(isoMenu.iTypeMenu[Index]))//PREPAYD
        {
            if ("0".equals(isoMenu.iKodeProses[Index]))//0 No Inquiry No Denom Ex:PULSA
            {
                bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index]));
                bitType_Request.IsOpen[48] = true;
            } else if ("1".equals(isoMenu.iKodeProses[Index]))//1 Inquiry Pakai IDPEL Ex:PLNPRePaid
            {

            } else if ("2".equals(isoMenu.iKodeProses[Index]))//2 No Inquity IDPEL + Denom Ex :Telkomsel
            {
                bitType_Request.Data[4] = epaysUtils.stringRight(epaysUtils.stringPadding("0", 12) + isoMenu.iSubItemValue[Index][SubIndex], 12);
                bitType_Request.IsOpen[4] = true;

                if ("0".equals(isoMenu.iItemOptionValue[Index]))//Denom Pakai Nama(didepan)
                {
                    bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index])) + epaysUtils.stringLeft(isoMenu.iSubItemName[Index][SubIndex] + epaysUtils.stringPadding(" ", 5), 5);
                    bitType_Request.IsOpen[48] = true;
                } else if ("1".equals(isoMenu.iItemOptionValue[Index]))//Denom Pakai Kode(dibelakang)
                {
                    bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index])) + epaysUtils.stringRight(epaysUtils.stringPadding("0", 6) + isoMenu.iSubItemValue[Index][SubIndex], 6);
                    bitType_Request.IsOpen[48] = true;
                }
            }
        }

        bitType_Request.Data[61] = Build.MODEL + ";ANDROID;;;" + Build.VERSION.INCREMENTAL + ";;;" + Build.BRAND + ";" + Build.ID + ";";
        bitType_Request.IsOpen[61] = true;

        bitType_Request.Data[63] = "2.10.0";
        bitType_Request.IsOpen[63] = true;

        bitType_Request.Data[103] = isoMenu.iMenuID[Index];
        bitType_Request.IsOpen[103] = true;

        return iso8583.packageMessage(bitType_Request);
    }

    /**
     * Builds an 0200 payment message with processing code 170000 and the amount taken from
     * Nominal.
     */
    public String sendPayment(String IDPEL, int Index, int SubIndex, String Userid, String Password, String KodeCetak, String PhoneID, String Nominal) {
        // Unlike the inquiry builders, this one does not clear bitType_Response, so the previous
        // reply's fields stay available after the call.
        String[] arrBit = new String[]{"1", "3", "4", "7", "18", "41", "42", "48", "61", "63", "103"};
        String bitmap = iso8583.getBitmap(128, arrBit);
        bitType_Request.resetBitType_1987();
        bitType_Request.Data[0] = "0200" + bitmap.substring(0, 16);
        bitType_Request.IsOpen[0] = true;

        bitType_Request.Data[1] = bitmap.substring(16, 32);
        bitType_Request.IsOpen[1] = true;

        bitType_Request.Data[3] = "170000";
        bitType_Request.IsOpen[3] = true;
        // Nominal is left-padded with zeros and its rightmost 12 characters are kept: "15000"
        // becomes "000000015000".
        bitType_Request.Data[4] = epaysUtils.stringRight(epaysUtils.stringPadding("0", 12) + Nominal, 12);
        bitType_Request.IsOpen[4] = true;
        bitType_Request.Data[7] = parseDate("MMddHHmmss");
        bitType_Request.IsOpen[7] = true;
        bitType_Request.Data[18] = CHANNEL;
        bitType_Request.IsOpen[18] = true;
        bitType_Request.Data[41] = epaysUtils.stringLeft(Userid + epaysUtils.stringPadding(" ", 8), 8);
        bitType_Request.IsOpen[41] = true;
        bitType_Request.Data[42] = epaysUtils.stringLeft(Password + epaysUtils.stringPadding(" ", 15), 15);
        bitType_Request.IsOpen[42] = true;

        if ("0".equals(isoMenu.iTypeMenu[Index]))//PASCABAYAR
        {
            // Postpaid entries use the same 1 + 19 + item-length layout as sendInquiry.
            bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index]));
            bitType_Request.IsOpen[48] = true;
        } else if ("1".equals(isoMenu.iTypeMenu[Index]))//PREPAYD
        {
            // Every prepaid entry, whatever its process code, appends the sub-item name fitted to
            // 12 characters. With an item length of "12", field 48 is 1 + 19 + 12 + 12 = 44
            // characters.
            bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index])) + epaysUtils.stringLeft(isoMenu.iSubItemName[Index][SubIndex] + epaysUtils.stringPadding(" ", 12), 12);
            bitType_Request.IsOpen[48] = true;
        }

        bitType_Request.Data[61] = Build.MODEL + ";ANDROID;;;" + Build.VERSION.INCREMENTAL + ";;;" + Build.BRAND + ";" + Build.ID + ";";
        bitType_Request.IsOpen[61] = true;

        bitType_Request.Data[63] = "2.10.0";
        bitType_Request.IsOpen[63] = true;

        bitType_Request.Data[103] = isoMenu.iMenuID[Index];
        bitType_Request.IsOpen[103] = true;

        return iso8583.packageMessage(bitType_Request);
    }

    /**
     * Builds an 0220 message with the same fields as sendPayment. The password goes through
     * encryptPassword, and prepaid entries use the process-code branches from sendInquiry.
     */
    public String sendAdvice(String IDPEL, int Index, int SubIndex, String Nominal, String Userid, String Password, String KodeCetak, String PhoneID) {
        String[] arrBit = new String[]{"1", "3", "4", "7", "18", "41", "42", "48", "61", "63", "103"};
        String bitmap = iso8583.getBitmap(128, arrBit);
        bitType_Request.resetBitType_1987();
        // Message type 0220 is the only header difference from the 0200 requests built above.
        bitType_Request.Data[0] = "0220" + bitmap.substring(0, 16);
        bitType_Request.IsOpen[0] = true;

        bitType_Request.Data[1] = bitmap.substring(16, 32);
        bitType_Request.IsOpen[1] = true;

        bitType_Request.Data[3] = "170000";
        bitType_Request.IsOpen[3] = true;
        // The amount comes from Nominal here, but in the process code "2" branch below it is
        // overwritten by the denomination value.
        bitType_Request.Data[4] = epaysUtils.stringRight(epaysUtils.stringPadding("0", 12) + Nominal, 12);
        bitType_Request.IsOpen[4] = true;
        bitType_Request.Data[7] = parseDate("MMddHHmmss");
        bitType_Request.IsOpen[7] = true;
        bitType_Request.Data[18] = CHANNEL;
        bitType_Request.IsOpen[18] = true;
        bitType_Request.Data[41] = epaysUtils.stringLeft(Userid + epaysUtils.stringPadding(" ", 8), 8);
        bitType_Request.IsOpen[41] = true;
        // Field 42 is the encrypted password fitted to 15 characters, whereas sendPayment sends
        // the password as passed.
        bitType_Request.Data[42] = epaysUtils.stringLeft(enkripsiIso.encryptPassword(Password) + epaysUtils.stringPadding(" ", 15), 15);
        bitType_Request.IsOpen[42] = true;

        if ("0".equals(isoMenu.iTypeMenu[Index]))//PASCABAYAR
        {
            bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index]));
            bitType_Request.IsOpen[48] = true;
        } else if ("1".equals(isoMenu.iTypeMenu[Index]))//PREPAYD
        {
            if ("0".equals(isoMenu.iKodeProses[Index]))//0 No Inquiry No Denom Ex:PULSA
            {
                // Here the 19-character slot is filled from IDPEL, and IDPEL also fills the
                // item-length slot.
                bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index]));
                bitType_Request.IsOpen[48] = true;
            } else if ("1".equals(isoMenu.iKodeProses[Index]))//1 Inquiry Pakai IDPEL Ex:PLNPRePaid
            {

            } else if ("2".equals(isoMenu.iKodeProses[Index]))//2 No Inquity IDPEL + Denom Ex :Telkomsel
            {
                // The denomination replaces the Nominal amount set earlier in field 4.
                bitType_Request.Data[4] = epaysUtils.stringRight(epaysUtils.stringPadding("0", 12) + isoMenu.iSubItemValue[Index][SubIndex], 12);
                bitType_Request.IsOpen[4] = true;

                if ("0".equals(isoMenu.iItemOptionValue[Index]))//Denom Pakai Nama(didepan)
                {
                    bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index])) + epaysUtils.stringLeft(isoMenu.iSubItemName[Index][SubIndex] + epaysUtils.stringPadding(" ", 5), 5);
                    bitType_Request.IsOpen[48] = true;
                } else if ("1".equals(isoMenu.iItemOptionValue[Index]))//Denom Pakai Kode(dibelakang)
                {
                    bitType_Request.Data[48] = isoMenu.iTypeMenu[Index] + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", 19), 19) + epaysUtils.stringLeft(IDPEL + epaysUtils.stringPadding(" ", Integer.parseInt(isoMenu.iItemLength[Index])), Integer.parseInt(isoMenu.iItemLength[Index])) + epaysUtils.stringRight(epaysUtils.stringPadding("0", 6) + isoMenu.iSubItemValue[Index][SubIndex], 6);
                    bitType_Request.IsOpen[48] = true;
                }
            }
        }

        bitType_Request.Data[61] = Build.MODEL + ";ANDROID;;;" + Build.VERSION.INCREMENTAL + ";;;" + Build.BRAND + ";" + Build.ID + ";";
        bitType_Request.IsOpen[61] = true;

        bitType_Request.Data[63] = "2.10.0";
        bitType_Request.IsOpen[63] = true;

        bitType_Request.Data[103] = isoMenu.iMenuID[Index];
        bitType_Request.IsOpen[103] = true;

        return iso8583.packageMessage(bitType_Request);

    }

    /**
     * Builds an 0500 message requesting records between two dates, using report type and group
     * codes. It has no amount field and no field 103.
     */
    public String sPackLaporan(String sUserID, String sPassword, String sTglAwal, String sTglAkhir, Integer iJenisLap, Integer iGroupLap, String PhoneID) {
        try {
            bitType_Response.resetBitTypeRespon_1987();
            bitType_Request.resetBitType_1987();

            // Only fields 3, 7, 18, 41, 42, 48, 61 and 63 are set, so the bitmap must list exactly
            // these besides the secondary-bitmap bit.
            String[] arrBit = new String[]{"1", "3", "7", "18", "41", "42", "48", "61", "63"};
            String Bitmap = iso8583.getBitmap(128, arrBit);

            bitType_Request.Data[0] = "0500" + Bitmap.substring(0, 16);
            bitType_Request.IsOpen[0] = true;

            bitType_Request.Data[1] = Bitmap.substring(16, 32);
            bitType_Request.IsOpen[1] = true;

            bitType_Request.Data[3] = "380000";
            bitType_Request.IsOpen[3] = true;

            bitType_Request.Data[7] = parseDate("MMddHHmmss");
            bitType_Request.IsOpen[7] = true;

            bitType_Request.Data[18] = CHANNEL;
            bitType_Request.IsOpen[18] = true;

            bitType_Request.Data[41] = (sUserID + epaysUtils.stringPadding(" ", 8)).substring(0, 8);
            bitType_Request.IsOpen[41] = true;

            // The password is sent as passed and cut to 15 characters with substring.
            bitType_Request.Data[42] = (sPassword + epaysUtils.stringPadding(" ", 15)).substring(0, 15);
            bitType_Request.IsOpen[42] = true;

            // Field 48 is "0", the phone ID in 19 characters, both dates as given, both codes as
            // decimal text, then "1". With 8-character dates and one-digit codes, that is 1 + 19 +
            // 8 + 8 + 1 + 1 + 1 = 39 characters. A null Integer is concatenated as "null".
            bitType_Request.Data[48] = "0" + epaysUtils.stringLeft(PhoneID + epaysUtils.stringPadding(" ", 19), 19) + sTglAwal + sTglAkhir + iJenisLap + iGroupLap + "1";

            bitType_Request.IsOpen[48] = true;

            bitType_Request.Data[61] = Build.MODEL + ";ANDROID;;;" + Build.VERSION.INCREMENTAL + ";;;" + Build.BRAND + ";" + Build.ID + ";";
            bitType_Request.IsOpen[61] = true;

            bitType_Request.Data[63] = "2.10.0";
            bitType_Request.IsOpen[63] = true;
        } catch (Exception e) {
            // A failure while filling fields is only printed, and packageMessage still runs on the
            // fields set so far.
            e.printStackTrace();
        }
        return iso8583.packageMessage(bitType_Request);

    }

    /**
     * Builds a follow-up request from the last reply's message type. An 0810 reply gives an 0801
     * request, 0210 gives 0201 and 0510 gives 0501. Each follow-up echoes the reply's fields and
     * increments the counter in field 102.
     */
    public String sPackLoop() {
        // The request is reset before any branch runs, so a reply whose type matches no branch
        // yields an empty request with no fields open.
        bitType_Request.resetBitType_1987();

        // Reading the first four characters needs slot 0 of the reply to hold at least four
        // characters; otherwise substring throws, and nothing here catches it.
        if ("0810".equals(bitType_Response.Data[0].substring(0, 4))) {

            String[] ArrBit = new String[]{"1", "7", "18", "41", "42", "48", "70", "102", "103"};
            String Bitmap = iso8583.getBitmap(128, ArrBit);

            // The new message type is followed by the first half of a freshly computed bitmap,
            // because the echoed fields differ from the reply's own set.
            bitType_Request.Data[0] = "0801" + Bitmap.substring(0, 16);
            bitType_Request.IsOpen[0] = true;

            bitType_Request.Data[1] = Bitmap.substring(16, 32);
            bitType_Request.IsOpen[1] = true;

            // Fields 7 through 70 are copied from the reply unchanged, so the server sees the same
            // timestamp, channel, user, password and field 48 it sent.
            bitType_Request.Data[7] = bitType_Response.Data[7];
            bitType_Request.IsOpen[7] = true;

            bitType_Request.Data[18] = bitType_Response.Data[18];
            bitType_Request.IsOpen[18] = true;

            bitType_Request.Data[41] = bitType_Response.Data[41];
            bitType_Request.IsOpen[41] = true;

            bitType_Request.Data[42] = bitType_Response.Data[42];
            bitType_Request.IsOpen[42] = true;

            bitType_Request.Data[48] = bitType_Response.Data[48];
            bitType_Request.IsOpen[48] = true;

            bitType_Request.Data[70] = bitType_Response.Data[70];
            bitType_Request.IsOpen[70] = true;

            // Next loop counter, kept as two digits
            String Pad = "00".concat(String.valueOf(Long.parseLong(bitType_Response.Data[102].substring(4, 6)) + 1));
            // Characters 4 and 5 of the reply's field 102 are read as a number and incremented.
            // "LOOP07" gives 8, padded "008", last two "08", so the new value is "LOOP08".
            // "LOOP99" gives 100, padded "00100", so the counter wraps to "LOOP00". Non-digits or
            // a value shorter than 6 characters throw.
            bitType_Request.Data[102] = "LOOP" + Pad.substring(Pad.length() - 2, Pad.length());
            bitType_Request.IsOpen[102] = true;

            bitType_Request.Data[103] = bitType_Response.Data[103];
            bitType_Request.IsOpen[103] = true;

        } else if ("0210".equals(iso8583._bitTypeRespon.Data[0].substring(0, 4))) {

            String[] ArrBit = new String[]{"1", "3", "4", "7", "18", "41", "42", "48", "102", "103"};
            String Bitmap = iso8583.getBitmap(128, ArrBit);

            // The 0201 follow-up also echoes the processing code and amount, so a repeated
            // financial request keeps the reply's values.
            bitType_Request.Data[0] = "0201" + Bitmap.substring(0, 16);
            bitType_Request.IsOpen[0] = true;

            bitType_Request.Data[1] = Bitmap.substring(16, 32);
            bitType_Request.IsOpen[1] = true;

            bitType_Request.Data[3] = bitType_Response.Data[3];
            bitType_Request.IsOpen[3] = true;

            bitType_Request.Data[4] = bitType_Response.Data[4];
            bitType_Request.IsOpen[4] = true;

            bitType_Request.Data[7] = bitType_Response.Data[7];
            bitType_Request.IsOpen[7] = true;

            bitType_Request.Data[18] = bitType_Response.Data[18];
            bitType_Request.IsOpen[18] = true;

            bitType_Request.Data[41] = bitType_Response.Data[41];
            bitType_Request.IsOpen[41] = true;

            bitType_Request.Data[42] = bitType_Response.Data[42];
            bitType_Request.IsOpen[42] = true;

            bitType_Request.Data[48] = bitType_Response.Data[48];
            bitType_Request.IsOpen[48] = true;

            String Pad = "00".concat(String.valueOf(Long.parseLong(bitType_Response.Data[102].substring(4, 6)) + 1));
            bitType_Request.Data[102] = "LOOP" + Pad.substring(Pad.length() - 2, Pad.length());
            bitType_Request.IsOpen[102] = true;

            bitType_Request.Data[103] = bitType_Response.Data[103];
            bitType_Request.IsOpen[103] = true;

        } else if ("0510".equals(iso8583._bitTypeRespon.Data[0].substring(0, 4))) {

            String[] ArrBit = new String[]{"1", "7", "18", "41", "42", "48", "61", "63", "102"};
            String Bitmap = iso8583.getBitmap(128, ArrBit);

            // The 0501 follow-up echoes fields 61 and 63 instead of fields 70 and 103.
            bitType_Request.Data[0] = "0501" + Bitmap.substring(0, 16);
            bitType_Request.IsOpen[0] = true;

            bitType_Request.Data[1] = Bitmap.substring(16, 32);
            bitType_Request.IsOpen[1] = true;

            bitType_Request.Data[7] = bitType_Response.Data[7];
            bitType_Request.IsOpen[7] = true;

            bitType_Request.Data[18] = bitType_Response.Data[18];
            bitType_Request.IsOpen[18] = true;

            bitType_Request.Data[41] = bitType_Response.Data[41];
            bitType_Request.IsOpen[41] = true;

            bitType_Request.Data[42] = bitType_Response.Data[42];
            bitType_Request.IsOpen[42] = true;

            bitType_Request.Data[48] = bitType_Response.Data[48];
            bitType_Request.IsOpen[48] = true;

            bitType_Request.Data[61] = bitType_Response.Data[61];
            bitType_Request.IsOpen[61] = true;

            bitType_Request.Data[63] = bitType_Response.Data[63];
            bitType_Request.IsOpen[63] = true;

            String Pad = "00".concat(String.valueOf(Long.parseLong(bitType_Response.Data[102].substring(4, 6)) + 1));
            bitType_Request.Data[102] = "LOOP" + Pad.substring(Pad.length() - 2, Pad.length());
            bitType_Request.IsOpen[102] = true;
        }
        // Whichever branch ran, or none, the current request is serialized and returned.
        return iso8583.packageMessage(bitType_Request);
    }

}
