/*
 * Response message IDs with the same codes, 100 and 101, and expected lengths without sync bytes
 * of 3 and 4, plus a check that a received frame fits them.
 */
package rush.gaugeart.Model;

import timber.log.Timber;

public enum EnMsgIDs_AppResps {
    MsgID_RebootBLMode(100),
    MsgID_GetAppVersion(101);

    private final int value;
    EnMsgIDs_AppResps(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    /**
     * A frame is valid only when its first byte equals the ID code, its length equals the expected
     * length, and its last byte equals TXPacketUtil.getCheckSum called with 0 and length-2. A null
     * frame gives false, and any exception is logged and also gives false.
     */
    public static Boolean isFrameValid(EnMsgIDs_AppResps msgID, byte[] byteMsgNoSync){
        Boolean ret = false;
        try {
            if (byteMsgNoSync != null) {
                if ((msgID.getValue() == byteMsgNoSync[0])
                        && (getMsgLenExcludingSYNCs(msgID) == byteMsgNoSync.length))
                {
                    if (byteMsgNoSync[byteMsgNoSync.length-1] ==  TXPacketUtil.getCheckSum(byteMsgNoSync, 0, byteMsgNoSync.length-2))
                        ret = true;
                }
            }
        } catch (Exception e) {
            Timber.e(e.toString());
        }
        return ret;
    }

    public static EnMsgIDs_AppResps fromInteger(int x) {
        switch(x) {

            case 100:
                return MsgID_RebootBLMode;
            case 101:
                return MsgID_GetAppVersion;
        }
        return null;
    }

    public static int getMsgLenExcludingSYNCs(EnMsgIDs_AppResps msgID) {
        switch (msgID) {
            case MsgID_RebootBLMode:
                return 3;
            case MsgID_GetAppVersion:
                return 4;
            default:
                return 0;
        }
    }


}
