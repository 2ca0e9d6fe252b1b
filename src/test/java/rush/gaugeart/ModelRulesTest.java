/*
 * Checks model rules against fixed numbers: the CRC-16 routines, the EEPROM record of a gauge
 * screen, screen removal and which screen to show next, the byte layout of a calculation and of a
 * whole calc page, and loading saved JSON with a different calc count. CurrentConfig holds static
 * state, so each test that uses it calls Initialize first.
 */
package rush.gaugeart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import rush.gaugeart.Model.CRC16;
import rush.gaugeart.Model.Calculation;
import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.EnGaugeSpeeds;
import rush.gaugeart.Model.GaugeSelections;

public class ModelRulesTest extends AppHarness {

    @Test
    public void crc16MatchesCcittFalseAndStuffing() {
        // 0x29B1 is the well-known CRC-16/CCITT-FALSE check value of "123456789"; the table-driven
        // and the bitwise routine must both give it.
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        CRC16 crc = new CRC16();
        assertEquals((short) 0x29B1, crc.Get_CRC16_ByLookup(check));
        assertEquals((short) 0x29B1, crc.Get_CRC16(check));
        // MakeCRCStuffArray of the original bytes must equal the lookup CRC of a copy whose bytes
        // at index 3 and 7 are zero.
        byte[] stuffed = check.clone();
        stuffed[3] = 0;
        stuffed[7] = 0;
        assertEquals(crc.Get_CRC16_ByLookup(stuffed), crc.MakeCRCStuffArray(check));
    }

    @Test
    public void gaugeRecordHoldsCountCalcsAndSpeeds() {
        GaugeSelections screen = new GaugeSelections();
        screen.setGaugeCount(2);
        screen.setSelectedCalc(0, 3);
        screen.setSelectedCalc(1, 1);
        screen.setSpeed(1, EnGaugeSpeeds.MEDIUM);
        assertTrue(screen.IsInitialized());
        // Expected record: count 2, then four calc slots (3, 1, unset -1, -1), then four speed
        // slots (gauge 0 left at 0, MEDIUM as 1, unused -1).
        assertArrayEquals(new byte[]{2, 3, 1, -1, -1, 0, 1, -1, -1}, screen.GetByteArrayEEPROM());
        // Gauges 2 and 3 then have no calc chosen, so the screen must no longer count as
        // initialised.
        screen.setGaugeCount(4);
        assertEquals(false, screen.IsInitialized());
    }

    @Test
    public void removeScreenShiftsLaterScreensAndPicksNextToShow() throws Exception {
        // Initialize leaves one screen; three AddScreen calls make four, each marked by calc index
        // i on gauge 0.
        CurrentConfig.Initialize("Demo ECU A", context);
        for (int i = 1; i < 4; i++)
            CurrentConfig.AddScreen();
        for (int i = 0; i < 4; i++)
            CurrentConfig.GetSelectionObj(i).setSelectedCalc(0, i);

        // RemoveScreen returns the screen to show next and shifts later screens down; the freed
        // last slot reads -1.
        assertEquals(1, CurrentConfig.RemoveScreen(1));
        assertEquals(3, CurrentConfig.GetScreenCount());
        assertEquals(2, CurrentConfig.GetSelectionObj(1).getSelectedCalcIndex(0));
        assertEquals(3, CurrentConfig.GetSelectionObj(2).getSelectedCalcIndex(0));
        assertEquals(-1, CurrentConfig.GetSelectionObj(3).getSelectedCalcIndex(0));

        // Removing the last of three returns the one before it; removing screen 0 of two returns
        // 0.
        assertEquals(1, CurrentConfig.RemoveScreen(2));
        assertEquals(0, CurrentConfig.RemoveScreen(0));
        assertEquals(1, CurrentConfig.GetScreenCount());
        // The only remaining screen is not removed: the count stays 1 and its selection is cleared
        // to -1.
        assertEquals(0, CurrentConfig.RemoveScreen(0));
        assertEquals(1, CurrentConfig.GetScreenCount());
        assertEquals(-1, CurrentConfig.GetSelectionObj(0).getSelectedCalcIndex(0));
    }

    @Test
    public void calculationSerialisesForTheGauge() throws Exception {
        Calculation calc = new Gson().fromJson("{\"RECORD_ID\": 2, \"CALC_TYPE\": \"Boost\", \"UNIT_STRING\": \"kPa\","
                + " \"CALC_NUMBER\": 3, \"CAN_ID\": \"5F3\", \"DATA_BYTE\": 4, \"BIT_LENGTH\": 16, \"DECIMAL_PREC\": 1}", Calculation.class);
        // Asserted layout: ID at 0, zero-padded type from 1, unit from 14, then from 22 the calc
        // number, two zero bytes, CAN ID "5F3" as 0x05 0xF3, data byte, bit length and precision.
        byte[] record = calc.serializeForMCU();
        assertEquals(Calculation.SIZ_SERIALIZE, record.length);
        assertEquals(2, record[0]);
        assertEquals("Boost", new String(record, 1, 5, StandardCharsets.US_ASCII));
        assertEquals(0, record[6]);
        assertEquals("kPa", new String(record, 14, 3, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[]{3, 0, 0, 0x05, (byte) 0xF3, 4, 16, 1}, Arrays.copyOfRange(record, 22, 30));

        calc.setbIsAltEnabled(true);
        calc.setALT_CALCTYPE("Turbo");
        calc.setALT_UNIT_STRING("bar");
        assertEquals("Turbo", new String(calc.serializeForMCU(), 1, 5, StandardCharsets.US_ASCII));
        assertEquals("bar", new String(calc.serializeForMCU(), 14, 3, StandardCharsets.US_ASCII));

        CurrentConfig.Initialize("Demo ECU A", context);
        byte[] page = CurrentConfig.GetCalcSerializedArray();
        // One count byte, then 48 bytes per calc: its 30-byte record followed by its bar-graph
        // settings.
        assertEquals(1 + 3 * 48, page.length);
        assertEquals(3, page[0]);
        assertArrayEquals(CurrentConfig.GetListCalcs()[1].serializeForMCU(), Arrays.copyOfRange(page, 1 + 48, 1 + 48 + 30));
        assertArrayEquals(CurrentConfig.GetBarGraphSettings_Copy(1).serializeForMCU(), Arrays.copyOfRange(page, 1 + 48 + 30, 1 + 96));
    }

    @Test
    public void loadedConfigurationWithOtherCalcCountKeepsItsScreens() throws Exception {
        CurrentConfig.Initialize("Demo ECU A", context);
        CurrentConfig.AddScreen();
        CurrentConfig.GetSelectionObj(1).setSelectedCalc(0, 1);
        // Dropping the third calc and graph entry makes the saved JSON hold one calc fewer than it
        // was saved with.
        JsonObject saved = JsonParser.parseString(CurrentConfig.ToJSONString()).getAsJsonObject();
        saved.getAsJsonArray("cs").remove(2);
        saved.getAsJsonArray("graphSettings").remove(2);

        CurrentConfig.Initialize("Demo ECU B", context);
        CurrentConfig.LoadFromJSONString(saved.toString(), context);
        assertEquals(2, CurrentConfig.GetScreenCount());
        assertEquals(1, CurrentConfig.GetSelectionObj(1).getSelectedCalcIndex(0));
    }
}
