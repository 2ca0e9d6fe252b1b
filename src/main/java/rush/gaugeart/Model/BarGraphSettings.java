/*
 * Holds one bar graph's two warning levels and its display range, and packs them into a fixed
 * 18-byte array for sending to the MCU. A zeroed, a fully specified or a copied instance can be
 * changed through the setters. serializeForMCU reads the current fields on each call, so the bytes
 * reflect every change made before that call.
 */
package rush.gaugeart.Model;

public class BarGraphSettings {

    /**
     * Two one-byte flags plus four four-byte floats: 1+4+1+4+4+4 = 18.
     */
    public static final int SIZE_SERIALIZED = (1+4+1+4+4+4);
    private boolean bMinEnabled;
    private float fMinWarnLevel;
    private boolean bMaxEnabled;
    private float fMaxWarnLevel;
    private float fGraphDispMinValue;
    private float fGraphDispMaxValue;

    /**
     * Starts with both warnings disabled and every level and display bound at 0.0f.
     */
    public BarGraphSettings()
    {
        bMinEnabled = false;
        fMinWarnLevel = 0.0f;
        bMaxEnabled = false;
        fMaxWarnLevel = 0.0f;
        fGraphDispMinValue = 0.0f;
        fGraphDispMaxValue = 0.0f;
    }

    public BarGraphSettings(boolean ibMinEnabled,float ifMinWarnLevel,boolean ibMaxEnabled,float ifMaxWarnLevel,float ifGraphDispMinValue,float ifGraphDispMaxValue)
    {
        bMinEnabled = ibMinEnabled;
        fMinWarnLevel = ifMinWarnLevel;
        bMaxEnabled = ibMaxEnabled;
        fMaxWarnLevel = ifMaxWarnLevel;
        fGraphDispMinValue = ifGraphDispMinValue;
        fGraphDispMaxValue = ifGraphDispMaxValue;
    }

    /**
     * Copies all six fields from the given instance; passing null throws NullPointerException.
     */
    public BarGraphSettings(BarGraphSettings ibarGraphSettings)
    {
        bMinEnabled = ibarGraphSettings.bMinEnabled;
        fMinWarnLevel = ibarGraphSettings.fMinWarnLevel;
        bMaxEnabled = ibarGraphSettings.bMaxEnabled;
        fMaxWarnLevel = ibarGraphSettings.fMaxWarnLevel;
        fGraphDispMinValue = ibarGraphSettings.fGraphDispMinValue;
        fGraphDispMaxValue = ibarGraphSettings.fGraphDispMaxValue;
    }

    /**
     * Layout by offset: 0 min flag, 1-4 min warn level, 5 max flag, 6-9 max warn level, 10-13
     * display minimum, 14-17 display maximum. Flags are written as 1 for true and 0 for false.
     * Each float takes the first four bytes that TXPacketUtil.float_To_ByteArray returns when
     * asked for big-endian order.
     */
    public byte[] serializeForMCU()
    {
        byte[] localByteBuffer = new byte[SIZE_SERIALIZED];

        localByteBuffer[0] = (byte)(bMinEnabled ? 1: 0);
        System.arraycopy(TXPacketUtil.float_To_ByteArray(fMinWarnLevel, EnSerialByteOrder.Big_Endian), 0, localByteBuffer, 1, 4);

        localByteBuffer[5] = (byte)(bMaxEnabled ? 1: 0);
        System.arraycopy(TXPacketUtil.float_To_ByteArray(fMaxWarnLevel, EnSerialByteOrder.Big_Endian), 0, localByteBuffer, 6, 4);

        // The display range follows the max level directly, with no flag byte in front of it.
        System.arraycopy(TXPacketUtil.float_To_ByteArray(fGraphDispMinValue, EnSerialByteOrder.Big_Endian), 0, localByteBuffer, 10, 4);
        System.arraycopy(TXPacketUtil.float_To_ByteArray(fGraphDispMaxValue, EnSerialByteOrder.Big_Endian), 0, localByteBuffer, 14, 4);

        return localByteBuffer;
    }

    public boolean isbMinEnabled() {
        return bMinEnabled;
    }

    public void setbMinEnabled(boolean ibMinEnabled) {
        this.bMinEnabled = ibMinEnabled;
    }

    public float getfMinWarnLevel() {
        return fMinWarnLevel;
    }

    public void setfMinWarnLevel(float ifMinWarnLevel) {
        this.fMinWarnLevel = ifMinWarnLevel;
    }

    public boolean isbMaxEnabled() {
        return bMaxEnabled;
    }

    public void setbMaxEnabled(boolean ibMaxEnabled) {
        this.bMaxEnabled = ibMaxEnabled;
    }

    public float getfMaxWarnLevel() {
        return fMaxWarnLevel;
    }

    public void setfMaxWarnLevel(float ifMaxWarnLevel) {
        this.fMaxWarnLevel = ifMaxWarnLevel;
    }

    public float getfGraphDispMinValue() {
        return fGraphDispMinValue;
    }

    public void setfGraphDispMinValue(float ifGraphDispMinValue) {
        this.fGraphDispMinValue = ifGraphDispMinValue;
    }

    public float getfGraphDispMaxValue() {
        return fGraphDispMaxValue;
    }

    public void setfGraphDispMaxValue(float ifGraphDispMaxValue) {
        this.fGraphDispMaxValue = ifGraphDispMaxValue;
    }
}
