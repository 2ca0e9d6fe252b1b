/*
 * Extracts frames from a byte stream one byte at a time; a frame's payload sits between a "**##"
 * start marker and a "##**" end marker. Two 4-byte rings keep the most recent bytes for matching
 * each marker, and FrameBuffer with ByteCount collects the payload while FrameStart is set. All of
 * this state carries over between calls, so one instance must be fed one stream in order.
 * Frame_Detector returns a DetectorState that holds the payload when an end marker closes an open
 * frame.
 */
package rush.gaugeart.Model;

public class ParsingState {
    public final static byte[] TC_Start_Seq = {'*', '*', '#', '#'};
    public final static byte[] TC_End_Seq = {'#', '#', '*', '*'};

    public final static int TC_START_SEQ_LEN = 4;
    public final static int TC_END_SEQ_LEN = 4;

    public final int MAX_FRAMELEN = 200;
    public byte[] FrameBuffer = new byte[MAX_FRAMELEN];
    public Boolean FrameStart = false;
    public int ByteCount = 0;
    public byte[] Lastbytes = new byte[TC_START_SEQ_LEN];
    public int Lastindex = 0;

    public byte[] LastbytesEnd = new byte[TC_END_SEQ_LEN];
    public int LastindexEnd = 0;

    Boolean Check_TCStartSeq() {
        int matchcount = 0;

        // After a write, Lastindex points at the oldest byte, so reading onward modulo 4 compares
        // the last four bytes in the order they arrived.
        for (int istart = Lastindex, j = 0; istart < Lastindex + TC_START_SEQ_LEN; istart++, j++)
            if (Lastbytes[(istart % TC_START_SEQ_LEN)] == TC_Start_Seq[j])
                matchcount++;

        if (matchcount == TC_START_SEQ_LEN)
            return true;
        else
            return false;
    }

    Boolean Check_TCEndSeq() {
        int matchcount = 0;

        for (int istart = LastindexEnd, j = 0; istart < LastindexEnd + TC_END_SEQ_LEN; istart++, j++)
            if (LastbytesEnd[(istart % TC_END_SEQ_LEN)] == TC_End_Seq[j])
                matchcount++;

        if (matchcount == TC_END_SEQ_LEN)
            return true;
        else
            return false;
    }

    public DetectorState Frame_Detector(byte bytenow) {
        DetectorState ret = new DetectorState();

        // The same byte goes into both rings, and each index wraps at 4 to overwrite the oldest
        // entry.
        Lastbytes[(Lastindex++)] = bytenow;
        Lastindex = Lastindex % TC_START_SEQ_LEN;

        LastbytesEnd[(LastindexEnd++)] = bytenow;
        LastindexEnd = LastindexEnd % TC_END_SEQ_LEN;

        if (Check_TCStartSeq() == true) {
            // The ring is cleared so that the marker's last bytes cannot match again on the next
            // byte. The marker itself never enters FrameBuffer, because the method returns before
            // the buffering step.
            for (int i = 0; i < TC_START_SEQ_LEN; i++)
                Lastbytes[i] = 0;
            ByteCount = 0;
            FrameStart = true;

            ret.bDetectState = false;
            return ret;
        } else if (Check_TCEndSeq() == true) {
            for (int i = 0; i < TC_END_SEQ_LEN; i++)
                LastbytesEnd[i] = 0;

            //Frame end found, Given we have some frame data, lets return!
            if (ByteCount > 2 && FrameStart == true) {
                // The buffer also holds the first end-marker bytes, which are cut off here
                ret.retbytes = new byte[ByteCount - TC_END_SEQ_LEN + 1];
                // While the frame is open, the first three end-marker bytes were buffered, so
                // ByteCount - 3 bytes are kept. A 5-byte payload gives ByteCount 8 and a 5-byte
                // result, and ByteCount 3 gives an empty array.
                for (int i = 0; i < ret.retbytes.length; i++)
                    ret.retbytes[i] = FrameBuffer[i];
                ret.bDetectState = true;

                // FrameStart and ByteCount are left as they are here; only the next start marker
                // resets them for a new frame.
                return ret;
            } else {
                // An end marker with no open frame, or with too few bytes, discards whatever was
                // collected.
                ByteCount = 0;
                FrameStart = false;
            }
        }

        // At most MAX_FRAMELEN - 1 = 199 bytes are stored. Later bytes are dropped, but an end
        // marker still closes the frame.
        if (FrameStart == true && ByteCount < MAX_FRAMELEN - 1) {
            FrameBuffer[ByteCount] = bytenow;
            ByteCount++;
        }

        ret.bDetectState = false;
        return ret;
    }
}
