/*
 * Command message IDs with numeric codes 100 and 101; fromInteger maps a code back and returns
 * null for any other, and both commands are two bytes long without sync bytes.
 */
package rush.gaugeart.Model;

public enum EnMsgIDs_AppCmds {
    MsgID_RebootBLMode(100),
    MsgID_GetAppVersion(101);

    private final int value;
    EnMsgIDs_AppCmds(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    public static EnMsgIDs_AppCmds fromInteger(int x) {
        switch(x) {

            case 100:
                return MsgID_RebootBLMode;
            case 101:
                return MsgID_GetAppVersion;
        }
        return null;
    }

    public static int getMsgLenExcludingSYNCs(EnMsgIDs_AppCmds msgID) {
        switch (msgID) {
            case MsgID_RebootBLMode:
            case MsgID_GetAppVersion:
                return 2;
            default:
                return 0;
        }
    }
}
