/*
 * Receives framed responses on a TCP socket. AwaitMsgResponse reads whatever bytes are available
 * and passes them one at a time through a fresh ParsingState. It appends each completed frame to
 * the caller's log list, and after every pass it scans the whole list for the first frame of the
 * expected ID that validates. The returned ResultIndex holds an index into that same list. The
 * app-response and bootloader-response overloads work alike, apart from the pause between passes.
 * CheckMessage validates a single frame, and CheckIsPositiveResponse tests its status byte.
 */
package rush.gaugeart.Model;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Formatter;
import java.util.List;

import timber.log.Timber;

public class RXPacketUtil {
    private static final String TAG = RXPacketUtil.class.getName();

    //<editor-fold desc="AwaitMsgResponse">

    public static ResultIndex SearchForMsgType(EnMsgIDs_AppResps ExpectedID, List<byte[]> rx_data_list) {
        // Returns the first index, in list order, whose frame validates for ExpectedID. An
        // exception on one entry is logged and scanning goes on, and a null or empty list gives
        // BResult false with Index -1.
        ResultIndex ExpectedMessage = new ResultIndex();
        ExpectedMessage.BResult = false;

        if (rx_data_list != null) {
            for (int i = 0; i < rx_data_list.size(); i++) {
                try {
                    if (EnMsgIDs_AppResps.isFrameValid(ExpectedID, rx_data_list.get(i))) {
                        ExpectedMessage.BResult = true;
                        ExpectedMessage.Index = i;
                        break;
                    }
                } catch (Exception ex) {
                    Timber.e("SearchForMsgType: " + ex.toString());
                }
            }
        }
        return ExpectedMessage;
    }

    public static ResultIndex SearchForMsgType(EnMsgIDs_BLResps ExpectedID, List<byte[]> rx_data_list) {
        ResultIndex ExpectedMessage = new ResultIndex();
        ExpectedMessage.BResult = false;

        if (rx_data_list != null) {
            for (int i = 0; i < rx_data_list.size(); i++) {
                try {
                    if (EnMsgIDs_BLResps.isFrameValid(ExpectedID, rx_data_list.get(i))) {
                        ExpectedMessage.BResult = true;
                        ExpectedMessage.Index = i;
                        break;
                    }
                } catch (Exception ex) {
                    Timber.e("SearchForMsgType: " + ex.toString());
                }
            }
        }
        return ExpectedMessage;
    }

    public static ResultIndex AwaitMsgResponse(Socket tcpsock, EnMsgIDs_AppResps ExpectedID, int Timeout_ms, List<byte[]> RxtLog) throws InterruptedException, IOException
    {
        // Each call starts with a new parser, so a partial frame from an earlier call is not
        // continued.
        ParsingState Ps = new ParsingState();
        ResultIndex ExpectedMessage = new ResultIndex();

        long timenow = System.currentTimeMillis();

        byte[] rx_buffer = new byte[1000];
        int bytesRead = 0;

        BufferedInputStream bis = new BufferedInputStream(tcpsock.getInputStream());

        // The timeout counts from entry. If it runs out, the last search result is returned, with
        // BResult false.
        while ((System.currentTimeMillis() - timenow) < Timeout_ms) {

            // Reading only when bytes are waiting keeps the loop from blocking, so the timeout is
            // still checked. The buffered stream counts the bytes it already holds as waiting.
            if (bis.available() > 0) {
                bytesRead = bis.read(rx_buffer);
                for (int i = 0; i < bytesRead; i++) {
                    DetectorState ds = Ps.Frame_Detector(rx_buffer[i]);
                    if (ds.bDetectState == true) {
                        PrintRxFrameInLog(ds.retbytes);
                        RxtLog.add(ds.retbytes);
                    }
                }
            }

            // The whole log is scanned, including frames added before this call, so a matching
            // frame already in RxtLog returns at once.
            ExpectedMessage = SearchForMsgType(ExpectedID, RxtLog);

            if (ExpectedMessage.BResult)
                break;

            // A 10 ms pause between passes limits how often the loop polls.
            Thread.sleep(10);
        }

        return ExpectedMessage;
    }

    public static ResultIndex AwaitMsgResponse(Socket tcpsock, EnMsgIDs_BLResps ExpectedID, int Timeout_ms, List<byte[]> RxtLog) throws InterruptedException, IOException
    {
        ParsingState Ps = new ParsingState();
        ResultIndex ExpectedMessage = new ResultIndex();

        long timenow = System.currentTimeMillis();

        byte[] rx_buffer = new byte[1000];
        int bytesRead = 0;

        BufferedInputStream bis = new BufferedInputStream(tcpsock.getInputStream());

        while ((System.currentTimeMillis() - timenow) < Timeout_ms) {

            // This overload has no pause, so it polls continuously until a match is found or the
            // timeout ends.
            if (bis.available() > 0) {

                bytesRead = bis.read(rx_buffer);

                for (int i = 0; i < bytesRead; i++) {

                    DetectorState ds = Ps.Frame_Detector(rx_buffer[i]);

                    if (ds.bDetectState == true) {
                        PrintRxFrameInLog(ds.retbytes);
                        RxtLog.add(ds.retbytes);
                    }
                }
            }

            ExpectedMessage = SearchForMsgType(ExpectedID, RxtLog);

            if (ExpectedMessage.BResult)
                break;
        }

        return ExpectedMessage;
    }

    //</editor-fold>

    //<editor-fold desc="Additional Helper Methods">
    public static void PrintRxFrameInLog(byte[] b_buf) {
        // Each byte is shown as two hex digits, so the bytes 0x09 and -1 print as "0x09,0xff,".
        Formatter formatter = new Formatter();
        for (byte byt : b_buf)
            formatter.format("0x%02x,", byt);

        String hex_bytes = formatter.toString();

        String s = "Received raw bytes excluding start and end markers, Length: " + b_buf.length + ". Bytes: " + hex_bytes;
        Log.d(TAG, s);
    }

    /**
     * False when the search found nothing; otherwise the byte after the message ID must equal
     * 0x01. RXbuffer must hold at least 2 bytes.
     */
    public static boolean CheckIsPositiveResponse(ResultIndex Result, byte[] RXbuffer) {
        if (!Result.BResult)
            return false;
        if (Result.BResult && RXbuffer[1] != 0x01)
            return false;

        return true;
    }
    //</editor-fold>

    //<editor-fold desc="CheckMessage">

    public static byte[] CheckMessage(byte[] B_frame, EnMsgIDs_AppResps ExpectedID) {
        byte[] retbytes = null;

        try {
            Formatter formatter = new Formatter();
            for (byte byt : B_frame)
                formatter.format("0x%02x,", byt);

            // The type comes from the frame's own first byte, not from ExpectedID. So any known ID
            // that validates is returned, while an unknown ID, an invalid frame or an exception
            // such as a null or empty frame yields null.
            EnMsgIDs_AppResps msgID = EnMsgIDs_AppResps.fromInteger(B_frame[0]);
            if (msgID == null)
                return null;

            String hex_bytes = formatter.toString();

            String s = "Received raw bytes excluding start and end markers, Length: " + B_frame.length + ". Bytes: " + hex_bytes;

            if (EnMsgIDs_AppResps.isFrameValid(msgID, B_frame)) {
                Timber.d(s);
                retbytes = B_frame;
            }

        } catch (Exception ex) {
            Timber.e("BT message parsing error, " + ex.toString());
        }

        return retbytes;
    }

    public static byte[] CheckMessage(byte[] B_frame, EnMsgIDs_BLResps ExpectedID) {
        byte[] retbytes = null;
        try {
            Formatter formatter = new Formatter();
            for (byte byt : B_frame)
                formatter.format("0x%02x,", byt);

            // As in the app overload, the ID is read from the frame, so any valid bootloader
            // response passes.
            EnMsgIDs_BLResps msgID = EnMsgIDs_BLResps.fromInteger(B_frame[0]);
            if (msgID == null)
                return null;

            String hex_bytes = formatter.toString();

            String s = "Received raw bytes forming a valid frame excluding start and end markers, Length: " + B_frame.length + ". Bytes: " + hex_bytes;

            if(EnMsgIDs_BLResps.isFrameValid(msgID, B_frame))
            {
               Timber.d(s);
                retbytes = B_frame;
            }

        } catch (Exception ex) {
            Timber.e("BT message parsing error, " + ex.toString());
        }
        return retbytes;
    }
    //</editor-fold>
}
