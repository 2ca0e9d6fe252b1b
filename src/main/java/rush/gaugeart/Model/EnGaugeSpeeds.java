package rush.gaugeart.Model;

/**
 * How often a gauge is updated. The value is the byte written into the EEPROM gauge record and
 * the position in R.array.strarr_speeds.
 */
public enum EnGaugeSpeeds {
    FAST(0),
    MEDIUM(1),
    SLOW(2);

    private final int value;
    EnGaugeSpeeds(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    /**
     * Returns null for any value other than 0, 1 or 2.
     */
    public static EnGaugeSpeeds fromInteger(int x) {
        switch(x) {
            case 0:
                return FAST;
            case 1:
                return MEDIUM;
            case 2:
                return SLOW;
        }
        return null;
    }
}
