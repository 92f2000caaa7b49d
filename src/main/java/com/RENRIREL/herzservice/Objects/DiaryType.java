/*
 * One row of the navigation drawer: a label, an icon, a type code and a header flag;
 * NavigationDrawerFragment ignores clicks on header rows. getCategory turns the drawer code into a
 * DiaryEntry type code, and getInfoRes picks an info string from that category. For rows without a
 * category, getInfoRes falls back to the raw code.
 */
package com.RENRIREL.herzservice.Objects;

import com.RENRIREL.herzservice.R;

public class DiaryType
{
    private String label = null;
    private int typeCode;
    private int iconRes = Integer.MIN_VALUE;
    private boolean header = false;

    public DiaryType(int typeCode, String label, int iconRes, boolean header)
    {
        this.typeCode = typeCode;
        this.label = label;
        this.iconRes = iconRes;
        this.header = header;
    }

    public int getTypeCode()
    {
        return typeCode;
    }

    public String getLabel()
    {
        return label;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    public boolean isHeader()
    {
        return header;
    }



    /**
     * Diary entry type belonging to this item, or -1.
     */
    public int getCategory()
    {
        // Codes not listed, such as 1, 2 or any negative code, give -1.
        int category = -1;
        // Drawer codes and entry types differ: drawer code 4 maps to entry type 6, which
        // DiaryEntry shows with the HRV icon.
        switch (typeCode)
        {
            case 3:
                category = 2;
                break;
            case 4:
                category = 6;
                break;
            case 5:
                category = 14;
                break;
            case 8:
                category = 11;
                break;
            case 9:
                category = 5;
                break;
            case 11:
                category = 13;
                break;
            case 12:
                category = 4;
                break;
        }
        return category;
    }

    public int getInfoRes()
    {
        int resource = Integer.MIN_VALUE;
        // Example: code 12 gives category 4 and so info_bmi, while code -2 gives -1, reaches the
        // default and gets info_diary; anything else unmatched returns MIN_VALUE.
        switch (getCategory())
        {
            case 2:
                resource = R.string.info_bp;
                break;
            case 4:
                resource = R.string.info_bmi;
                break;
            case 5:
                resource = R.string.info_note;
                break;
            case 6:
                resource = R.string.info_hrv;
                break;
            case 11:
                resource = R.string.info_glucose;
                break;
            case 13:
                resource = R.string.info_const;
                break;
            case 14:
                resource = R.string.info_respiration;
                break;
            default:
                // items without an entry type
                switch (typeCode)
                {
                    case -5:
                        resource = R.string.info_settings;
                        break;
                    case -2:
                        resource = R.string.info_diary;
                        break;
                }
                break;
        }
        return resource;
    }
}
