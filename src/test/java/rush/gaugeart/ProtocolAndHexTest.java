/*
 * Covers the Intel HEX reader and the gauge framing protocol. The parse helper feeds a HEX string
 * to Parser with a BinWriter as its data listener, which fills a region-sized image where
 * unwritten bytes read 0xFF and writes a trimmed copy to a stream. Frame tests build messages with
 * TXPacketUtil, feed bytes one at a time to a ParsingState, and match the frames by ID and
 * checksum with RXPacketUtil, the last one over a loopback socket.
 */
package rush.gaugeart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.pellenex.intelhex.IntelHexException;
import cz.pellenex.intelhex.Parser;
import cz.pellenex.intelhex.Region;
import cz.pellenex.intelhex.listeners.BinWriter;
import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.DetectorState;
import rush.gaugeart.Model.EnMsgIDs_BLResps;
import rush.gaugeart.Model.ParsingState;
import rush.gaugeart.Model.RXPacketUtil;
import rush.gaugeart.Model.TXPacketUtil;

public class ProtocolAndHexTest extends AppHarness {

    private static byte[] parse(String hex, Region region, ByteArrayOutputStream out) throws Exception {
        // The true flag trims the stream output after the last data byte; getBytesToWrite still
        // returns the whole region.
        BinWriter writer = new BinWriter(region, out, true);
        Parser parser = new Parser(new ByteArrayInputStream(hex.getBytes(StandardCharsets.US_ASCII)));
        parser.setDataListener(writer);
        parser.parse();
        return writer.getBytesToWrite();
    }

    @Test
    public void hexParserPlacesDataByAddressRecords() throws Exception {
        String hex = ":020000021000EC\n"          // segment base 0x10000
                + ":020004000102F7\n"           // data at 0x10004
                + ":0400000500000000F7\n"       // start linear address, accepted
                + ":020000040000FA\n"           // linear base 0
                + ":03000200AABBCCCA\n"         // data at 0x0002
                + ":00000001FF\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bin = parse(hex, new Region(0, 0x10008), out);
        // Indices 0, 1 and 5 are never written and keep 0xFF.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xFF},
                Arrays.copyOf(bin, 6));
        assertArrayEquals(new byte[]{1, 2}, Arrays.copyOfRange(bin, 0x10004, 0x10006));
        // minimize: the file ends at the last data byte
        assertArrayEquals(Arrays.copyOf(bin, 0x10006), out.toByteArray());
    }

    @Test
    public void hexBlockStartingBeforeRegionKeepsItsTail() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The region starts at 2 and is 4 long, so a block covering 0..3 keeps only its bytes at 2
        // and 3, placed at image index 0 and 1.
        byte[] bin = parse(":04000000A1A2A3A472\n:00000001FF\n", new Region(2, 4), out);
        assertArrayEquals(new byte[]{(byte) 0xA3, (byte) 0xA4, (byte) 0xFF, (byte) 0xFF}, bin);
        assertArrayEquals(new byte[]{(byte) 0xA3, (byte) 0xA4}, out.toByteArray());
    }

    @Test
    public void hexParserRejectsMalformedRecords() throws Exception {
        String[] bad = {":03000200AABBCCCB\n:00000001FF\n",   // wrong checksum
                ":04000200AABBCCCA\n:00000001FF\n",          // byte count longer than the data
                "03000200AABBCCCA\n:00000001FF\n",           // no colon
                ":03000200AABBCCCA\n"};                      // no end-of-file record
        // Each string must throw IntelHexException; the AssertionError from fail is not caught, so
        // an accepted string fails the test.
        for (String hex : bad) {
            try {
                parse(hex, new Region(0, 16), new ByteArrayOutputStream());
                fail("accepted " + hex);
            } catch (IntelHexException expected) {
            }
        }
    }

    @Test
    public void firmwareAssetBecomesBinImage() throws Exception {
        // The image is sized to the firmware region; the expected index 0x10000 - 0x9000 takes the
        // region to begin at address 0x9000.
        byte[] bin = new byte[(int) CurrentConfig.GetRegionForBinPreparation().getLength()];
        assertTrue(CurrentConfig.ParseFlashHexRecords(context, bin));
        assertEquals(0x10, bin[0]);
        assertEquals(0x2F, bin[0x1F]);
        assertEquals((byte) 0xFF, bin[0x20]);
        assertEquals((byte) 0xA5, bin[0x10000 - 0x9000]);
        // ParseFlashHexRecords must also have written the same image to this file.
        byte[] file = Files.readAllBytes(new File(context.getFilesDir(), "GaugeART52mm/AppBinWrite.BIN").toPath());
        assertArrayEquals(bin, file);
    }

    private static List<byte[]> detect(byte[] stream) {
        // One ParsingState spans the whole stream, so a frame is reported on the byte that
        // completes it.
        ParsingState state = new ParsingState();
        List<byte[]> frames = new ArrayList<>();
        for (byte b : stream) {
            DetectorState ds = state.Frame_Detector(b);
            if (ds.bDetectState)
                frames.add(ds.retbytes);
        }
        return frames;
    }

    @Test
    public void commandAndReplyFramesAreFoundAndCheckedOnTheirChecksum() {
        byte[] command = TXPacketUtil.getBytes_ERASE_USERAPP_CRC((short) 0xABCD);
        // Message layout: ID 15, CRC high byte then low byte, then the low byte of the sum of
        // those three.
        assertArrayEquals(new byte[]{15, (byte) 0xAB, (byte) 0xCD, (byte) (15 + 0xAB + 0xCD)}, command);
        List<byte[]> sent = detect(TXPacketUtil.getPacketWithEncapsulation(command));
        assertEquals(1, sent.size());
        assertArrayEquals(command, sent.get(0));

        // Stray bytes, including the marker characters, come before the frame; the reply must
        // still be found.
        byte[] noise = {0x55, '#', '*'};
        byte[] good = TXPacketUtil.getPacketWithEncapsulation(new byte[]{15, 1, 16});
        byte[] stream = new byte[noise.length + good.length];
        System.arraycopy(noise, 0, stream, 0, noise.length);
        System.arraycopy(good, 0, stream, noise.length, good.length);
        List<byte[]> replies = detect(stream);
        assertTrue(RXPacketUtil.SearchForMsgType(EnMsgIDs_BLResps.MsgID_EraseUserAppCRC, replies).BResult);
        assertFalse(RXPacketUtil.SearchForMsgType(EnMsgIDs_BLResps.MsgID_ProgramByteArray, replies).BResult);

        // A bad checksum (15 + 1 is not 17) still yields one detected frame, but SearchForMsgType
        // rejects it.
        List<byte[]> wrong = detect(TXPacketUtil.getPacketWithEncapsulation(new byte[]{15, 1, 17}));
        assertEquals(1, wrong.size());
        assertFalse(RXPacketUtil.SearchForMsgType(EnMsgIDs_BLResps.MsgID_EraseUserAppCRC, wrong).BResult);
    }

    @Test
    public void replyBehindMoreThanOneReadIsFound() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket app = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket device = server.accept()) {
            ByteArrayOutputStream burst = new ByteArrayOutputStream();
            // One hundred other replies with ID 4 come before the awaited one: 101 frames of 11
            // bytes, 1111 bytes in all.
            for (int i = 0; i < 100; i++)
                burst.write(TXPacketUtil.getPacketWithEncapsulation(new byte[]{4, 1, 5}));
            burst.write(TXPacketUtil.getPacketWithEncapsulation(new byte[]{15, 1, 16}));
            device.getOutputStream().write(burst.toByteArray());
            // Waits up to 2 s for every byte to arrive, so the 500 ms timeout below covers only
            // reading and matching.
            long end = System.currentTimeMillis() + 2000;
            while (app.getInputStream().available() < burst.size() && System.currentTimeMillis() < end)
                Thread.sleep(10);

            List<byte[]> received = new ArrayList<>();
            assertTrue(RXPacketUtil.AwaitMsgResponse(app, EnMsgIDs_BLResps.MsgID_EraseUserAppCRC, 500, received).BResult);
            // Every detected frame, matching or not, is added to received.
            assertEquals(101, received.size());
        }
    }
}
