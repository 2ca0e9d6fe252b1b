/*
 * Keeps process-wide counts of bytes and frames received and sent, which TXPacketUtil.txPacket
 * raises after each successful write; every read and add is synchronized on the class, so
 * increments from several threads are not lost.
 */
package rush.gaugeart.Model;

public class TrafficStats {

    /**
     * The counts are int, so past 2,147,483,647 they wrap to negative values.
     */
    static volatile int RX_Bytes = 0;
    static volatile int TX_Bytes = 0;
    static volatile int RX_Frames = 0;
    static volatile int TX_Frames = 0;

    public synchronized static int GetRxByteCount(){
        return RX_Bytes;
    }

    public synchronized static int GetTxByteCount(){
        return TX_Bytes;
    }

    public synchronized static int GetRxFrameCount(){
        return RX_Frames;
    }

    public synchronized static int GetTxFrameCount(){
        return TX_Frames;
    }

    public synchronized static void AddRxFrameCount(int i) {
        RX_Frames += i;
    }

    public synchronized static void AddTxFrameCount(int i) {
        TX_Frames += i;
    }

    public synchronized static void AddRxByteCount(int i) {
        RX_Bytes += i;
    }

    public synchronized static void AddTxByteCount(int i) {
        TX_Bytes +=i;
    }
}
