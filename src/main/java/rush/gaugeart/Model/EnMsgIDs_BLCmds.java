/*
 * Enumerates the bootloader command message IDs, each holding the integer ID sent on the wire.
 * fromInteger turns a received or stored number back into a constant. getMsgLenExcludingSYNCs
 * gives the size of a command frame without its sync markers, and adds the payload length for the
 * two byte-array commands.
 */
package rush.gaugeart.Model;

public enum EnMsgIDs_BLCmds {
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
    MsgID_EraseUserAppCRC(15);
    private final int value;

    EnMsgIDs_BLCmds(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // Mapping between integer values and enum constants
    public static EnMsgIDs_BLCmds fromInteger(int value) {
        // Only 1 to 15 map to a constant; any other value reaches default and returns null, so
        // callers must check for null.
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
            default:
                return null;
        }
    }

    /**
     * Fixed-size commands return a constant and ignore DataLen. ProgramByteArray and
     * EEPROMWriteByteArray add DataLen to a base of 8, so 16 data bytes give 24. A null ThisMsgID
     * throws NullPointerException at the enum switch instead of reaching default.
     */
    public static int getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds ThisMsgID, int DataLen) {
        switch (ThisMsgID) {
            case MsgID_UnlockDevice:
                return 2;
            case MsgID_ProgramByte:
                // By the inline sum, 2 fixed bytes plus a 4-byte value and a 1-byte value make 7.
                return 7; //2 + sizeof(INT32U) + sizeof(INT8U);//7
            case MsgID_ProgramINT16U:
                return 8; //2+sizeof(INT32U)+sizeof(INT16U);//8
            case MsgID_ProgramByteArray:
                return 8 + DataLen; //2+sizeof(INT32U)+sizeof(INT16U)+i;//8+i
            case MsgID_EraseUserArea:
            case MsgID_JumpUserProgram:
                return 2;
            case MsgID_TestCommand:
                return 3;
            case MsgID_JumpAddress:
                return 6;
            case MsgID_CheckBootLoaderVer:
            case MsgID_InitializeCommand:
                return 2;
            case MsgID_EEPROMWrite:
                return 7;
            case MsgID_GetRunCode:
                return 2;
            case MsgID_EEPROMWriteByteArray:
                return 8 + DataLen; //2 + 6 + i;
            case MsgID_EEPROMSettingsErase:
                return 2;
            case MsgID_EraseUserAppCRC:
                return 4;
            default:
                return 0;
        }
    }
}
