/*
 * Mirrors the bootloader command IDs for responses and adds RebootBLMode with ID 100. fromInteger
 * maps a frame's first byte to a constant, and getMsgLenExcludingSYNCs gives each response's fixed
 * length. isFrameValid uses both the ID and the length, and then the checksum, to accept or reject
 * a received frame that has its sync markers already removed.
 */
package rush.gaugeart.Model;

import timber.log.Timber;

public enum EnMsgIDs_BLResps {
    MsgID_UnlockDevice(1),
    MsgID_ProgramByte(2),
    MsgID_ProgramINT16U(3),
    MsgID_ProgramByteArray(4),
    MsgID_EraseUserArea(5),
    MsgID_TestCommand(6),
    MsgID_JumpUserProgram(7),
    MsgID_JumpAddress(8),
    MsgID_CheckBootLoaderVer(9),
    MsgID_InitializeCommand(10),
    MsgID_EEPROMWrite(11),
    MsgID_GetRunCode(12),
    MsgID_EEPROMWriteByteArray(13),
    MsgID_EEPROMSettingsErase(14),
    MsgID_EraseUserAppCRC(15),
    MsgID_RebootBLMode(100);
    private final int value;

    EnMsgIDs_BLResps(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only 1 to 15 and 100 map to a constant; anything else returns null. A byte above 127 passed
     * in arrives negative and so also returns null.
     */
    public static EnMsgIDs_BLResps fromInteger(int value) {
        switch (value) {
            case 1:
                return MsgID_UnlockDevice;
            case 2:
                return MsgID_ProgramByte;
            case 3:
                return MsgID_ProgramINT16U;
            case 4:
                return MsgID_ProgramByteArray;
            case 5:
                return MsgID_EraseUserArea;
            case 6:
                return MsgID_TestCommand;
            case 7:
                return MsgID_JumpUserProgram;
            case 8:
                return MsgID_JumpAddress;
            case 9:
                return MsgID_CheckBootLoaderVer;
            case 10:
                return MsgID_InitializeCommand;
            case 11:
                return MsgID_EEPROMWrite;
            case 12:
                return MsgID_GetRunCode;
            case 13:
                return MsgID_EEPROMWriteByteArray;
            case 14:
                return MsgID_EEPROMSettingsErase;
            case 15:
                return MsgID_EraseUserAppCRC;
            case 100:
                return MsgID_RebootBLMode;
            default:
                return null;
        }
    }

    /**
     * Every response is 3 bytes except TestCommand and CheckBootLoaderVer, which are 4. Responses
     * carry no variable payload, so no data length is taken.
     */
    public static int getMsgLenExcludingSYNCs(EnMsgIDs_BLResps ThisMsgID) {
        switch (ThisMsgID) {
            case MsgID_UnlockDevice:
            case MsgID_ProgramByte:
            case MsgID_ProgramINT16U:
            case MsgID_ProgramByteArray:
            case MsgID_EraseUserArea:
                return 3;
            case MsgID_TestCommand:
                return 4;
            case MsgID_JumpUserProgram:
            case MsgID_JumpAddress:
                return 3;
            case MsgID_CheckBootLoaderVer:
                return 4;
            case MsgID_InitializeCommand:
            case MsgID_EEPROMWrite:
            case MsgID_GetRunCode:
            case MsgID_EEPROMWriteByteArray:
            case MsgID_EEPROMSettingsErase:
            case MsgID_EraseUserAppCRC:
            case MsgID_RebootBLMode:
                return 3;
            default:
                return 0;
        }
    }


    /**
     * Returns false on a null array, a wrong ID, a wrong length or a checksum mismatch. Any
     * exception, such as an empty array at bytes[0] or a null TargetMsgID, is logged, and false is
     * returned.
     */
    public static Boolean isFrameValid(EnMsgIDs_BLResps TargetMsgID, byte[] bytes) {
        Boolean Result = false;
        try {
            if (bytes != null) {
                // The frame must begin with the message ID byte, which means the start and end
                // markers are already stripped.
                if (TargetMsgID.getValue() == bytes[0]) {

                    //check length
                    int MsgLen = getMsgLenExcludingSYNCs(TargetMsgID);
                    // The length must match the table exactly, for example 4 for
                    // CheckBootLoaderVer, so trailing or missing bytes reject the frame.
                    if (MsgLen == bytes.length) {
                        //check checksum

                        int actualChecksum = TXPacketUtil.getCheckSum(bytes, 0, (bytes.length - 2));
                        // The final byte holds the received checksum, read as a signed byte. It is
                        // compared with TXPacketUtil.getCheckSum called with start 0 and
                        // bytes.length - 2.
                        int receivedChecksum = bytes[bytes.length - 1];

                        if(receivedChecksum == actualChecksum)
                            Result = true;
                        else
                            Result = false;
                    } else {
                        Result = false;
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
        return Result;
    }
}
