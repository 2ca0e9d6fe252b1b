/*
 * Describes one calculation record: type and unit text, a hex CAN_ID string, default gauge bounds
 * as text, and the byte position, bit length and decimal precision of its data. bIsAltEnabled
 * switches getCALC_TYPE, getUNIT_STRING and serializeForMCU between the primary and ALT_ text
 * pairs. serializeForMCU packs the active pair and the numeric fields into 30 bytes. The display
 * helpers build their strings from CALC_TYPE and UNIT_TYPE.
 */
package rush.gaugeart.Model;

public class Calculation {

    /**
     * 1 id + 13 calc type + 8 unit + 1 number + 4 CAN_ID + 3 single bytes = 30.
     */
    public static final int SIZ_SERIALIZE = (1+13+8+1+4+1+1+1);

    private int   RECORD_ID;
    private String   CALC_TYPE;
    private String   CALC_DETAIL;
    private String   UNIT_STRING;
    private int   CALC_NUMBER;
    private String   SAMPLE_TEXT;
    private String   CAN_ID;
    private String DEFAULT_GAUGEMIN;
    private String DEFAULT_GAUGEMAX;
    private int   DATA_BYTE;
    private int   BIT_LENGTH;
    private int   DECIMAL_PREC;
    private String   UNIT_TYPE;

    private  boolean  bIsAltEnabled ;
    private String   ALT_CALCTYPE;
    private String   ALT_UNIT_STRING;


    /**
     * Offsets: 0 RECORD_ID, 1-13 calc type, 14-21 unit string, 22 CALC_NUMBER, 23-26 CAN_ID, 27
     * DATA_BYTE, 28 BIT_LENGTH, 29 DECIMAL_PREC. Only the low 8 bits of an int are kept, so a
     * RECORD_ID of 300 becomes 44.
     */
    public byte[] serializeForMCU()
    {
        byte[] InfoByteArrayToWrite = new byte[SIZ_SERIALIZE];

        InfoByteArrayToWrite[0]= (byte)(RECORD_ID);
        // Text is copied untruncated in the platform default charset, so calc type must fit 13
        // bytes and the unit string 8; shorter text leaves zeros.
        if(!bIsAltEnabled) {
            byte[] CalcTypeByteArray = CALC_TYPE.getBytes();
            System.arraycopy(CalcTypeByteArray, 0, InfoByteArrayToWrite, 1, CalcTypeByteArray.length);

            byte[] UnitStringByteArray = UNIT_STRING.getBytes();
            System.arraycopy(UnitStringByteArray, 0, InfoByteArrayToWrite, 14, UnitStringByteArray.length);
        }
        else
        {
            byte[] CalcTypeByteArray = ALT_CALCTYPE.getBytes();
            System.arraycopy(CalcTypeByteArray, 0, InfoByteArrayToWrite, 1, CalcTypeByteArray.length);

            byte[] UnitStringByteArray = ALT_UNIT_STRING.getBytes();
            System.arraycopy(UnitStringByteArray, 0, InfoByteArrayToWrite, 14, UnitStringByteArray.length);
        }
        InfoByteArrayToWrite[22]= (byte)(CALC_NUMBER);
        // An invalid CAN_ID throws NumberFormatException here.
        System.arraycopy(TXPacketUtil.UINT32_To_ByteArray(getCAN_ID(), EnSerialByteOrder.Big_Endian), 0, InfoByteArrayToWrite, 23, 4);
        InfoByteArrayToWrite[27]= (byte)DATA_BYTE;
        InfoByteArrayToWrite[28]= (byte)BIT_LENGTH;
        InfoByteArrayToWrite[29]= (byte)DECIMAL_PREC;


        return InfoByteArrayToWrite;
    }


    /**
     * Takes the last word of the primary CALC_TYPE even when the alternate pair is active.
     */
    public String getUnitStringParenthesis()
    {
        if(UNIT_TYPE == null) return "";

        if(UNIT_TYPE.equalsIgnoreCase("NONE") || UNIT_TYPE.equalsIgnoreCase("BOTH"))
        {
            return "";
        }
        else
        {
            String[] CalcTypePartsArray = CALC_TYPE.split(" ");
            return "("+ CalcTypePartsArray[CalcTypePartsArray.length - 1]+")";
        }
    }

    /**
     * Example: CALC_TYPE "Oil Temp F", CalcTypeVar "C" and a UNIT_TYPE other than NONE or BOTH
     * give "Oil Temp C(F)". UNIT_TYPE must not be null here.
     */
    public String getFormattedCalcString(String CalcTypeVar)
    {
        String[] CalcTypeParts= CALC_TYPE.split(" ");

        String calcTypeFormatted="";

        if(UNIT_TYPE.equalsIgnoreCase("NONE") || UNIT_TYPE.equalsIgnoreCase("BOTH"))
        {
            calcTypeFormatted = CALC_TYPE;
        }
        else
        {
            for (int i = 0; i < (CalcTypeParts.length - 1); i++)
            {
                calcTypeFormatted = calcTypeFormatted + CalcTypeParts[i] + " ";
            }
            calcTypeFormatted = calcTypeFormatted + CalcTypeVar +getUnitStringParenthesis();
        }

        return calcTypeFormatted;
    }

    public int getRECORD_ID() {
        return RECORD_ID;
    }

    public String getCALC_DETAIL() {
        return CALC_DETAIL;
    }

    public String getCALC_TYPE() {
        if(!bIsAltEnabled) {
            return CALC_TYPE;
        }
        else {
            return ALT_CALCTYPE;
        }
    }

    public String getUNIT_STRING() {
        if(!bIsAltEnabled) {
            return UNIT_STRING;
        }
        else {
            return ALT_UNIT_STRING;
        }
    }

    public int getCALC_NUMBER() {
        return CALC_NUMBER;
    }

    public String getSAMPLE_TEXT() {
        return SAMPLE_TEXT;
    }

    /**
     * "1A0" returns 416; text above 7FFFFFFF throws NumberFormatException.
     */
    public int getCAN_ID() {
        return Integer.parseInt(CAN_ID,16);
    }



    /**
     * Parsed on each call; non-numeric text throws NumberFormatException.
     */
    public float getDEFAULT_GAUGEMIN() {
        return Float.parseFloat(DEFAULT_GAUGEMIN);
    }

    public float getDEFAULT_GAUGEMAX() {
        return Float.parseFloat(DEFAULT_GAUGEMAX);
    }

    public int getDATA_BYTE() {
        return DATA_BYTE;
    }

    public int getBIT_LENGTH() {
        return BIT_LENGTH;
    }

    public int getDECIMAL_PREC() {
        return DECIMAL_PREC;
    }

    public String getUNIT_TYPE() {
        return UNIT_TYPE;
    }

    /**
     * Follows bIsAltEnabled through getUNIT_STRING; a null unit string throws
     * NullPointerException.
     */
    public boolean isUnitEditingAllowed()
    {
        if(getUNIT_STRING().trim().equalsIgnoreCase(""))
        {
            return false;
        }
        else
        {
            return true;
        }
    }


    public boolean isbIsAltEnabled() {
        return bIsAltEnabled;
    }

    public String getALT_CALCTYPE() {
        return ALT_CALCTYPE;
    }

    public String getALT_UNIT_STRING() {
        return ALT_UNIT_STRING;
    }

    public void setALT_UNIT_STRING(String ALT_UNIT_STRING) {
        this.ALT_UNIT_STRING = ALT_UNIT_STRING;
    }

    public void setALT_CALCTYPE(String ALT_CALCTYPE) {
        this.ALT_CALCTYPE = ALT_CALCTYPE;
    }

    public void setbIsAltEnabled(boolean bIsAltEnabled) {
        this.bIsAltEnabled = bIsAltEnabled;
    }

    /**
     * Starts from ALT_CALCTYPE, but appends UNIT_STRING while the alternate pair is disabled.
     */
    public String getAltPreviewText()
    {
        if(getUNIT_STRING().trim().equals("")) {
            return new String(ALT_CALCTYPE);
        }else{
            return ALT_CALCTYPE + getUNIT_STRING();
        }
    }
}
