/*
 * Checks that the xmlMcuModel obtained with the Robolectric application lists the expected chip
 * names for each family. It also checks that each Get...info reader fills the structures that its
 * getters return. Each test calls a reader before it reads the matching getters.
 */
package TS17;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlMcuModelTest {

    /**
     * The Robolectric application is passed as the Context that getInstance needs.
     */
    private final xmlMcuModel model = xmlMcuModel.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void namesListEachFamilysChipsWithoutSeriesEntry() {
        // Each row holds a family followed by exactly the two chip names expected, in order.
        Object[][] families = {
                {xmlMcuModel.enMCUconcept.RL78, "R5F100LE", "R5F100LG"},
                {xmlMcuModel.enMCUconcept.STM8, "STM8S003F3", "STM8S105K6"},
                {xmlMcuModel.enMCUconcept.SPI, "W25Q80", "W25Q16"},
                {xmlMcuModel.enMCUconcept.LPC, "LPC1114", "LPC1113"},
                {xmlMcuModel.enMCUconcept.RX63, "R5F563NB", "R5F563NE"},
                {xmlMcuModel.enMCUconcept.STM32, "stm32f1xx", "stm32f2xx"},
                {xmlMcuModel.enMCUconcept.R78K, "uPD78F0513", "uPD78F0514"},
                {xmlMcuModel.enMCUconcept.CYP, "cy8c4025azi", "cy8c4125pvi"},
                {xmlMcuModel.enMCUconcept.RX23, "R5F52318", "R5F52317"}};
        for (Object[] family : families) {
            // The whole list must equal the pair, so any extra entry, such as a series entry,
            // fails the test.
            assertEquals(Arrays.asList(family[1], family[2]),
                    model.GetMCUNames((xmlMcuModel.enMCUconcept) family[0]));
        }
    }

    @Test
    public void stm8ReaderTakesSeriesInfoAndChip() throws Exception {
        // One call fills both the series-level structure (GetStm8) and the chip-level one
        // (GetStm8mcu).
        model.GetSTM8info("STM8S105K6");
        assertEquals("SWIM", model.GetStm8().program_mode);
        assertEquals(64, model.GetStm8().ee_page_size);
        assertEquals(0x8000, model.GetStm8().app_addr);
        assertEquals(2048, model.GetStm8mcu().sram_size);
        assertEquals(256, model.GetStm8mcu().app_page_num);
        assertEquals(0x4000, model.GetStm8mcu().ee_addr);
        assertEquals(8, model.GetStm8mcu().param8);
    }

    @Test
    public void spiReaderTakesCommandsAndSize() throws Exception {
        // The SPI reader fills two structures: the command bytes and the chip's size layout.
        model.GetSpiInfo("W25Q16");
        assertEquals(0x03, model.GetSPIcmd().Read);
        assertEquals(0xC7, model.GetSPIcmd().BulkErase);
        assertEquals(0xFF, model.GetSPIcmd().DummyByte);
        assertEquals(0xEF4015, model.GetSPIsize().ChipID);
        assertEquals(16, model.GetSPIsize().PageNoinSector);
        assertEquals(32, model.GetSPIsize().BlockNumber);
    }

    @Test
    public void flatReadersTakeNamedChip() throws Exception {
        model.GetRL78info("R5F100LG");
        assertEquals(0x1FFFF, model.GetRl78mcu().CodeFlashEndAdress);
        assertEquals(0xF2FFF, model.GetRl78mcu().DataFlashEndAdress);
        assertEquals(8, model.GetRl78mcu().DataFlashBlockNumber);
        model.GetLPCinfo("LPC1113");
        assertEquals(6, model.GetLPC().app_page_num);
        assertEquals(2, model.GetLPC().param2);
        model.GetRX63info("R5F563NE");
        // The L suffix is needed because 0xFFE00000 is above the int range.
        assertEquals(0xFFE00000L, model.GetRx63().code_address);
        assertEquals(0x2, model.GetRx63().dev_conf);
        model.GetR78Kinfo("uPD78F0514");
        assertEquals(0xBFFF, model.GetR78k().flash_end_address);
        model.GetRX23info("R5F52317");
        assertEquals(0xFFFA0000L, model.GetRx23().code_start_address);
        assertEquals(0xFFFFFFFFL, model.GetRx23().code_end_address);
    }
}
