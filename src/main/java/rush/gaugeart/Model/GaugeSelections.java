/*
 * Holds, for up to four gauges, the selected calculation index and the speed, together with the
 * active gauge count. It packs them into a fixed 9-byte EEPROM image.
 */
package rush.gaugeart.Model;

public class GaugeSelections {
    public static final int MAX_GAUGES = 4;
    int[] SelectedCalcIndex = new int[MAX_GAUGES];
    EnGaugeSpeeds[] enSGS = new EnGaugeSpeeds[MAX_GAUGES];
    int gaugeCount = 1;

    /**
     * A value of -1 marks a gauge with no calculation selected, and every speed starts as FAST.
     */
    public GaugeSelections() {
        for (int i = 0; i < MAX_GAUGES; i++) {
            SelectedCalcIndex[i] = -1;
            enSGS[i] = EnGaugeSpeeds.FAST;
        }
    }

    /**
     * Counts as initialized only when gaugeCount is positive and each of the first gaugeCount
     * slots has a calculation; slots past the count are not checked.
     */
    public boolean IsInitialized() {
        if (gaugeCount <= 0)
            return false;

        else {
            for (int i = 0; i < gaugeCount; i++)
                if (SelectedCalcIndex[i] == -1)
                    return false;
            return true;
        }
    }


    public int getGaugeCount() {
        return gaugeCount;
    }

    public void setGaugeCount(int gaugeCount) {
        this.gaugeCount = gaugeCount;
    }

    public int getSelectedCalcIndex(int index) {
        return SelectedCalcIndex[index];
    }

    public void setSelectedCalc(int index, int SelectedCalcid) {
        this.SelectedCalcIndex[index] = SelectedCalcid;
    }

    public EnGaugeSpeeds getSpeed(int index) {
        return enSGS[index];
    }

    public void setSpeed(int index, EnGaugeSpeeds SGS) {
        this.enSGS[index] = SGS;
    }

    /**
     * Byte 0 holds the count, bytes 1 to 4 the calculation IDs and bytes 5 to 8 the speeds, and
     * unused slots stay 0xFF. A count of 2 gives [2, c0, c1, FF, FF, s0, s1, FF, FF]. gaugeCount
     * must stay within 0 to MAX_GAUGES for the loops to remain inside the arrays.
     */
    public byte[] GetByteArrayEEPROM() {
        byte[] retbytes = new byte[1 + 2 * MAX_GAUGES];
        for (int i = 0; i < retbytes.length; i++)
            retbytes[i] = (byte) -1;

        //Gauge count
        retbytes[0] = (byte) gaugeCount;

        //Gauge Calc IDs
        for (int i = 0; i < gaugeCount; i++)
            retbytes[i + 1] = (byte) (SelectedCalcIndex[i]);

        //Gauge Speeds
        for (int i = 0; i < gaugeCount; i++)
            retbytes[i + 5] = (byte) (enSGS[i].getValue());

        return retbytes;
    }
}
