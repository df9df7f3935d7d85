/*
 * Holds a menu table as parallel arrays of 100 slots, where one index picks the same menu entry in
 * every array, plus a 100 by 100 grid of sub-item names and values for each entry, and four
 * growable lists. Callers fill the public fields directly. They find an entry with getMenuIndex,
 * then pass that index to getMenuSubIndex. clearMenu wipes everything so the table can be
 * refilled.
 */
package com.melsato.client.clientpaymentpoint.IsoClass;

import java.util.ArrayList;

public class IsoMenu {

    public int[] iMenuIndex;
    public String[] iMenuID;
    public String[] iNamaMenu;
    public String[] iTypeMenu;
    public String[] iKodeProses;
    public String[] iPrintStruk;
    public String[] iNamaItem;
    public String[] iItemLength;
    public String[] iItemFormat;
    public String[] iItemInfo;
    public String[] iItemOptionValue;
    public String[] iItemOptionRepeat;
    public String[] iItemOption;
    public StringBuffer bitType_Data61_tmp;
    public StringBuffer bitType_Data62_tmp;


    public String[][] iSubItemName;
    public String[][] iSubItemValue;

    public ArrayList<String> PembayaraniNamaMenu;
    public ArrayList<String> PembayaraniItemInfo;
    public ArrayList<String> PembelianiNamaMenu;
    public ArrayList<String> PembelianiItemInfo;

    public IsoMenu() {
        bitType_Data61_tmp = new StringBuffer ();
        bitType_Data62_tmp = new StringBuffer ();
        // Each per-entry array has 100 slots, so valid indexes are 0 to 99 and any higher index
        // throws ArrayIndexOutOfBoundsException.
        iMenuIndex = new int[100];
        iMenuID = new String[100];
        iNamaMenu = new String[100];
        iTypeMenu = new String[100];
        iKodeProses = new String[100];
        iPrintStruk = new String[100];
        iNamaItem = new String[100];
        iItemLength = new String[100];
        iItemFormat = new String[100];
        iItemInfo = new String[100];
        iItemOptionValue = new String[100];
        iItemOptionRepeat = new String[100];
        iItemOption = new String[100];

        iSubItemName = new String[100][100];
        iSubItemValue = new String[100][100];

        PembayaraniNamaMenu = new ArrayList<String>();
        PembayaraniItemInfo = new ArrayList<String>();

        PembelianiNamaMenu = new ArrayList<String>();
        PembelianiItemInfo = new ArrayList<String>();
    }

    public IsoMessage clearMenu(){
        // The two buffers are replaced rather than emptied, so a caller still holding an old
        // buffer keeps its old contents.
        bitType_Data61_tmp = new StringBuffer ();
        bitType_Data62_tmp = new StringBuffer ();
        for (int i = 0; i < 100; i++) {
            iMenuIndex[i] = 0;
            iMenuID[i] = null;
            iNamaMenu[i] = null;
            iTypeMenu[i] = null;
            iKodeProses[i] = null;
            iPrintStruk[i] = null;
            iNamaItem[i] = null;
            iItemLength[i] = null;
            iItemFormat[i] = null;
            iItemInfo[i] = null;
            iItemOptionValue[i] = null;
            iItemOptionRepeat[i] = null;
            iItemOption[i] = null;

            for ( int x=0; x < 100; x++) {
                iSubItemName[i][x] = null;
                iSubItemValue[i][x] = null;
            }


        }
        PembayaraniNamaMenu.clear();
        PembayaraniItemInfo.clear();
        PembelianiNamaMenu.clear();
        PembelianiItemInfo.clear();
        return null;
    }

    public Integer getMenuIndex(String NamaMenu){
        Integer Result = 0;
        // The search starts at slot 1, so slot 0 never matches and a result of 0 means not found.
        // If iNamaMenu[3] holds the name and no earlier slot does, the result is 3. A null
        // NamaMenu throws NullPointerException.
        for (int i = 1; i < 100; i++) {
            if (NamaMenu.equals(iNamaMenu[i])) {
                Result = i;
                break;
            }
        }
        return Result;
    }


    public Integer getMenuSubIndex(Integer Index, String SubItemName){
        Integer Result = 0;
        for (int i = 1; i < 100; i++) {
            // Index must be 0 to 99, and a null Index fails when unboxed. Sub-item slot 0 is
            // skipped here too, so 0 again means not found.
            if (SubItemName.equals(iSubItemName[Index][i])) {
                Result = i;
                break;
            }
        }
        return Result;
    }

}
