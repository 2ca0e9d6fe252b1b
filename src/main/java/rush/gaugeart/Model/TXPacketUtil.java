/*
 * Builds the byte messages for bootloader commands and two application commands, each starting
 * with a message ID byte and ending in an 8-bit additive checksum, with an optional big-endian
 * address, value or length-prefixed data between them, sized by the EnMsgIDs_BLCmds or
 * EnMsgIDs_AppCmds length lookups. A builder's output is handed to txPacket, which wraps it
 * between the ParsingState start and end sequences, writes it to a socket and raises the
 * TrafficStats counters. Large EEPROM writes are cut into block-sized messages by the
 * list-returning getBytes_EEPROMWriteArrayCmd. The remaining helpers convert floats and 32-bit
 * ints to and from bytes in a chosen byte order and test whether a buffer is all 0xFF.
 */
package rush.gaugeart.Model;

import java.io.BufferedOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TXPacketUtil {
    static final String TAG = TXPacketUtil.class.getName();

    public static byte[] getBytes_UnlockDeviceCmd() {
        byte[] msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_UnlockDevice, 0)];

        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_UnlockDevice.getValue();
        // The checksum is taken while index 1 is still zero, so that slot adds nothing to the sum
        // and the result covers the ID alone.
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Lays out the ID at 0, a 4-byte big-endian address at 1 to 4, the value at 5 and the checksum
     * at 6; for example address 0x00012345 becomes 00 01 23 45.
     */
    public static byte[] getBytes_ProgramByteCmd(int address_packet, byte byteValue) {
        byte[] msg_byteArray;
        byte[] byteArrayAddress;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(address_packet);
        byteArrayAddress = b.array();

        msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_ProgramByte, 0)];

        //Set the Msg ID
        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_ProgramByte.getValue();
        System.arraycopy(byteArrayAddress, 0, msg_byteArray, 1, 4);
        msg_byteArray[5] = byteValue;

        // The checksum slot is still zero when the sum is taken, so summing the whole array equals
        // summing bytes 0 to 5.
        msg_byteArray[6] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Same layout as the byte form, but the short goes big-endian into 5 and 6 (0x1234 gives 12
     * 34) and the checksum moves to 7.
     */
    public static byte[] getBytes_ProgramINT16UCmd(int address_packet, short int16uValue) {
        byte[] msg_byteArray;
        byte[] byteArrayAddress;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(address_packet);
        byteArrayAddress = b.array();

        msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_ProgramINT16U, 0)];

        //Set the Msg ID
        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_ProgramINT16U.getValue();
        System.arraycopy(byteArrayAddress, 0, msg_byteArray, 1, 4);

        //Set int16Value
        ByteBuffer b2 = ByteBuffer.allocate(2);
        b2.order(ByteOrder.BIG_ENDIAN);
        b2.putShort(int16uValue);
        byte[] int16uByteArray = b2.array();

        System.arraycopy(int16uByteArray, 0, msg_byteArray, 5, 2);

        msg_byteArray[7] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Layout is ID, address at 1 to 4, a 2-byte big-endian length at 5 and 6, the data from 7 and
     * the checksum last; the length lookup is given the data length so the array grows with it.
     */
    public static byte[] getBytes_ProgramByteArrayCmd(int address_packet, byte[] byteArray) {
        byte[] msg_byteArray;
        byte[] byteArrayAddress;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(address_packet);
        byteArrayAddress = b.array();

        int packetLen = EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_ProgramByteArray, byteArray.length);

        msg_byteArray = new byte[packetLen];

        //Set the Msg ID
        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_ProgramByteArray.getValue();
        System.arraycopy(byteArrayAddress, 0, msg_byteArray, 1, 4);
        // Only the low 16 bits of the length are carried: 300 gives 01 2C, while 65536 would give
        // 00 00.
        msg_byteArray[5] = (byte) (byteArray.length >> 8); //Length
        msg_byteArray[6] = (byte) (byteArray.length & 0xFF); //Length
        System.arraycopy(byteArray, 0, msg_byteArray, 7, byteArray.length);

        // The checksum goes in the final byte, whose position depends on the data length.
        msg_byteArray[packetLen - 1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    public static byte[] getBytes_EraseUserApplicationCmd() {
        byte[] msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_EraseUserArea, 0)];

        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_EraseUserArea.getValue();
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    public static byte[] getBytes_TestCmd(byte testValue) {
        byte[] msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_TestCommand, 0)];

        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_TestCommand.getValue();
        // The test value sits between the ID and the checksum and is included in the sum.
        msg_byteArray[1] = testValue;
        msg_byteArray[2] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    public static byte[] getBytes_JumpUserProgramCmd() {
        byte[] msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_JumpUserProgram, 0)];

        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_JumpUserProgram.getValue();
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Carries only the ID and address; the checksum is placed at the last index of whatever length
     * the lookup returns rather than at a fixed one.
     */
    public static byte[] getBytes_JumpAddressCmd(int address_packet) {
        byte[] msg_byteArray;
        byte[] byteArrayAddress;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(address_packet);
        byteArrayAddress = b.array();

        int packetLen = EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_JumpAddress, 0);
        msg_byteArray = new byte[packetLen];

        //Set the Msg ID
        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_JumpAddress.getValue();
        System.arraycopy(byteArrayAddress, 0, msg_byteArray, 1, 4);
        msg_byteArray[packetLen - 1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    public static byte[] getBytes_CheckBLVersionCmd() {
        byte[] msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_CheckBootLoaderVer, 0)];

        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_CheckBootLoaderVer.getValue();
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    public static byte[] getBytes_InitializeCmd() {
        byte[] msg_byteArray;

        msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_InitializeCommand, 0)];

        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_InitializeCommand.getValue();
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Same layout as getBytes_ProgramByteCmd, with the EEPROMWrite ID in place of the ProgramByte
     * ID.
     */
    public static byte[] getBytes_EEPROMWriteCmd(int address_packet, byte byteValue) {
        byte[] msg_byteArray;
        byte[] byteArrayAddress;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(address_packet);
        byteArrayAddress = b.array();

        msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_EEPROMWrite, 0)];

        //Set the Msg ID
        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_EEPROMWrite.getValue();
        System.arraycopy(byteArrayAddress, 0, msg_byteArray, 1, 4);
        msg_byteArray[5] = byteValue;

        msg_byteArray[6] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Sends blockLen bytes of PaddedByteArray starting at offset; offset plus blockLen must not
     * exceed the array length or System.arraycopy throws IndexOutOfBoundsException. The address is
     * sent as given and is not moved by offset.
     */
    public static byte[] getBytes_EEPROMWriteArrayCmd(int address_packet, byte[] PaddedByteArray, int offset, int blockLen) {
        byte[] msg_byteArray;
        byte[] byteArrayAddress;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(address_packet);
        byteArrayAddress = b.array();

        int packetLen = EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_EEPROMWriteByteArray, blockLen);

        msg_byteArray = new byte[packetLen];

        //Set the Msg ID
        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_EEPROMWriteByteArray.getValue();
        System.arraycopy(byteArrayAddress, 0, msg_byteArray, 1, 4);
        msg_byteArray[5] = (byte) (blockLen >> 8); //Length
        msg_byteArray[6] = (byte) (blockLen & 0xFF); //Length
        System.arraycopy(PaddedByteArray, offset, msg_byteArray, 7, blockLen);

        msg_byteArray[packetLen - 1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Same layout as the offset form but sends the whole array, so its length alone sets the
     * length field and the packet size.
     */
    public static byte[] getBytes_EEPROMWriteArrayCmd_Complete(int address_packet, byte[] PaddedByteArray) {
        byte[] msg_byteArray;
        byte[] byteArrayAddress;

        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(address_packet);
        byteArrayAddress = b.array();

        int packetLen = EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_EEPROMWriteByteArray, PaddedByteArray.length);

        msg_byteArray = new byte[packetLen];

        //Set the Msg ID
        msg_byteArray[0] = (byte) EnMsgIDs_BLCmds.MsgID_EEPROMWriteByteArray.getValue();
        System.arraycopy(byteArrayAddress, 0, msg_byteArray, 1, 4);
        msg_byteArray[5] = (byte) (PaddedByteArray.length >> 8); //Length
        msg_byteArray[6] = (byte) (PaddedByteArray.length & 0xFF); //Length
        System.arraycopy(PaddedByteArray, 0, msg_byteArray, 7, PaddedByteArray.length);

        msg_byteArray[packetLen - 1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Pads the data through CurrentConfig.PadArray_4Bytes, then cuts the padded array into chunks
     * of at most the block size, each wrapped as its own EEPROM write message whose address
     * advances by the block size.
     */
    public static List<byte[]> getBytes_EEPROMWriteArrayCmd(int startingAddress, byte[] byteArray) {
        byte[] msg_PaddedByteArray = CurrentConfig.PadArray_4Bytes(byteArray);
        List<byte[]> blockList = new ArrayList<>();

        int MAXBLOCKSIZE = CurrentConfig.GetProgBlockSize(); //Get BLOCK Size

        // Example: 10 padded bytes with block size 4 give ceil(2.5) = 3 blocks of 4, 4 and 2 bytes
        // at startingAddress, plus 4 and plus 8; an empty padded array gives 0 blocks and an empty
        // list.
        int numBlock = (int) Math.ceil((double) (msg_PaddedByteArray.length) / (double) (MAXBLOCKSIZE));
        int remainingBytes = msg_PaddedByteArray.length;
        for (int currentBlockIndex = 0; currentBlockIndex < numBlock; currentBlockIndex++) {
            byte[] tempArray;
            // Every block is full except possibly the last, which takes whatever remains.
            if (remainingBytes > MAXBLOCKSIZE) {
                tempArray = new byte[MAXBLOCKSIZE];
            } else {
                tempArray = new byte[remainingBytes];
            }
            System.arraycopy(msg_PaddedByteArray, currentBlockIndex * MAXBLOCKSIZE, tempArray, 0, tempArray.length);
            blockList.add(TXPacketUtil.getBytes_EEPROMWriteArrayCmd_Complete(startingAddress + currentBlockIndex * MAXBLOCKSIZE, tempArray));

            remainingBytes -= tempArray.length;

        }

        return blockList;
    }

    public static byte[] getBytes_GetRunCodeCmd(){
        byte[] msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_GetRunCode, 0)];
        msg_byteArray[0] = (byte)EnMsgIDs_BLCmds.MsgID_GetRunCode.getValue();
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    public static byte[] getBytes_EEPROM_ERASE_Settings(){
        byte[] msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_EEPROMSettingsErase, 0)];
        msg_byteArray[0] = (byte)EnMsgIDs_BLCmds.MsgID_EEPROMSettingsErase.getValue();
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Sends the CRC as two big-endian bytes; the sign extension from the shift is dropped by the
     * byte cast, so 0xABCD gives AB then CD.
     */
    public static byte[] getBytes_ERASE_USERAPP_CRC(short userAPP_crc){
        byte[] msg_byteArray = new byte[EnMsgIDs_BLCmds.getMsgLenExcludingSYNCs(EnMsgIDs_BLCmds.MsgID_EraseUserAppCRC, 0)];
        msg_byteArray[0] = (byte)EnMsgIDs_BLCmds.MsgID_EraseUserAppCRC.getValue();
        msg_byteArray[1] = (byte)(userAPP_crc >> 8);
        msg_byteArray[2] = (byte)(userAPP_crc & 0xFF);
        msg_byteArray[3] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    public static byte[] getBytes_App_RebootBLModeCmd(){
        // Application commands take their length from EnMsgIDs_AppCmds, whose lookup has no
        // data-length argument.
        byte[] msg_byteArray = new byte[EnMsgIDs_AppCmds.getMsgLenExcludingSYNCs(EnMsgIDs_AppCmds.MsgID_RebootBLMode)];

        msg_byteArray[0] = (byte)EnMsgIDs_AppCmds.MsgID_RebootBLMode.getValue();
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    public static byte[] getBytes_App_GetVersionCmd(){
        byte[] msg_byteArray = new byte[EnMsgIDs_AppCmds.getMsgLenExcludingSYNCs(EnMsgIDs_AppCmds.MsgID_GetAppVersion)];

        msg_byteArray[0] = (byte)EnMsgIDs_AppCmds.MsgID_GetAppVersion.getValue();
        msg_byteArray[1] = TXPacketUtil.getCheckSum(msg_byteArray);
        return msg_byteArray;
    }

    /**
     * Generate 8bit Checksum
     */
    public static byte getCheckSum(byte[] byteArray) {
        // Adds bytes as signed values; since only the low 8 bits are kept, the result matches the
        // unsigned sum mod 256, e.g. 0x80 and 0x90 give -128 + -112 = -240, whose low byte is
        // 0x10, the same as 128 + 144 = 272. An empty array gives 0.
        int checksum = 0;
        for (int i = 0; i < byteArray.length; i++) {
            checksum = checksum + byteArray[i];
        }
        return (byte) (checksum & 0xFF);
    }

    /**
     * Same sum over the inclusive range startingIndx to endIndx; an endIndx below startingIndx
     * gives 0, and indices outside the array throw ArrayIndexOutOfBoundsException.
     */
    public static byte getCheckSum(byte[] byteArray, int startingIndx, int endIndx) {
        int checksum = 0;
        for (int i = startingIndx; i <= endIndx; i++) {
            checksum = checksum + byteArray[i];
        }
        return (byte) (checksum & 0xFF);
    }

    /**
     * Wraps a message between TC_Start_Seq and TC_End_Seq. The array is sized from both sequence
     * lengths, but TC_START_SEQ_LEN and TC_END_SEQ_LEN bytes are copied: each must equal its length.
     */
    public static byte[] getPacketWithEncapsulation(byte[] msg_byteArray) {
        byte[] packetByteStream = new byte[ParsingState.TC_Start_Seq.length + msg_byteArray.length + ParsingState.TC_End_Seq.length];

        System.arraycopy(ParsingState.TC_Start_Seq, 0, packetByteStream, 0, ParsingState.TC_START_SEQ_LEN);
        System.arraycopy(msg_byteArray, 0, packetByteStream, ParsingState.TC_Start_Seq.length, msg_byteArray.length);
        System.arraycopy(ParsingState.TC_End_Seq, 0, packetByteStream, ParsingState.TC_Start_Seq.length + msg_byteArray.length, ParsingState.TC_END_SEQ_LEN);

        return packetByteStream;
    }

    /**
     * Returns true only after the wrapped packet is written and flushed; any exception, a null
     * socket included, is logged and returns false with the counters unchanged.
     */
    public static boolean txPacket(byte[] msg_byteArray, Socket socket) {
        try {
            // A new buffered wrapper is made per call and left open, since closing it would close
            // the socket's stream and with it the socket.
            BufferedOutputStream socketOutputStream = new BufferedOutputStream(socket.getOutputStream());

            byte[] packetByteStream = getPacketWithEncapsulation(msg_byteArray);
            socketOutputStream.write(packetByteStream);
            // Flushing pushes the buffered bytes out now instead of leaving them held in the
            // wrapper.
            socketOutputStream.flush();

            // Counts one frame and the full encapsulated length, start and end sequences included.
            TrafficStats.AddTxFrameCount(1);
            TrafficStats.AddTxByteCount(packetByteStream.length);
        } catch (Exception e) {
            Timber.e("Error when sending byte stream to BT device." + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns false at the first byte that is not 0xFF; an empty array counts as blank.
     */
    public static boolean IsByteBufferBlank(byte[] byteArray) {
        boolean isBlank = true;

        for (int i = 0; i < byteArray.length; i++) {
            if (byteArray[i] != (byte) 0xFF) {
                isBlank = false;
                return isBlank;
            }
        }

        return isBlank;
    }

    /**
     * Any value other than Little_Endian, null included, gives big-endian; for example 1.0f is 3F
     * 80 00 00 big-endian and 00 00 80 3F little-endian.
     */
    public static byte[] float_To_ByteArray(float value2Send, EnSerialByteOrder endianness) {
        byte[] byteArray;
        if (endianness == EnSerialByteOrder.Little_Endian) {
            byteArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value2Send).array();
        } else {
            byteArray = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putFloat(value2Send).array();
        }
        return byteArray;
    }

    /**
     * Java int is signed, so an unsigned value above 0x7FFFFFFF is passed with the same bit
     * pattern, such as 0xFFFFFFFF as -1, and yields FF FF FF FF.
     */
    public static byte[] UINT32_To_ByteArray(int value2Send, EnSerialByteOrder endianness) {
        byte[] byteArray;
        if (endianness == EnSerialByteOrder.Little_Endian) {
            byteArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value2Send).array();
        } else {
            byteArray = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(value2Send).array();
        }
        return byteArray;
    }

    /**
     * Reads four bytes from startingIndex; wrap throws IndexOutOfBoundsException when fewer than
     * four remain, and as in the writers anything but Little_Endian reads big-endian.
     */
    public static float bytes_To_Float(byte[] byteArray, int startingIndex, EnSerialByteOrder endianness) {
        if (endianness == EnSerialByteOrder.Little_Endian) {
            return ByteBuffer.wrap(byteArray, startingIndex, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        } else {
            return ByteBuffer.wrap(byteArray, startingIndex, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        }
    }
}
