/*
 * Checks the exact text that the chip helpers and TS17_2 write, and the true or false they return
 * for each reply. TestSupport.connect points the shared TS17_2 at scripted reply lines and
 * captures everything sent. Each connect replaces both streams, so the replies are used up one per
 * command in call order. Comparing the captured bytes checks the field order, the number formats
 * and the CRLF ending of each command.
 */
package TS17;

import static TS17.TestSupport.connect;
import static TS17.TestSupport.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built with a null argument; it is used to create the inner-class info structures and, in the
     * CYP test, to look up chip info.
     */
    private final xmlMcuModel model = new xmlMcuModel(null);

    @Test
    public void chipCommandIsTrueOnlyOnOk() {
        // The first erase gets #OK and the second #ERR.
        ByteArrayOutputStream sent = connect("#OK", "#ERR");
        stm8 chip = new stm8();
        assertTrue(chip.STM8_Erase());
        assertFalse(chip.STM8_Erase());
        assertFalse(chip.STM8_Erase()); // the link gives no more replies
        // All three commands are written, even though the read for the third one finds the reply
        // stream empty.
        assertEquals("TS17 1 STM8_ERASE\r\n".repeat(3), sent.toString());
    }

    @Test
    public void spiProgramAndFullProgramSendTheirOwnCommands() {
        ByteArrayOutputStream sent = connect("#OK", "#OK");
        assertTrue(new spi().SPI_Program());
        assertTrue(new spi().SPI_full_Program());
        assertEquals("TS17 1 SPI_PRG\r\nTS17 1 SPI_PRG_FULL\r\n", sent.toString());
    }

    @Test
    public void deviceReportResetAndPing() {
        // The report reply is returned unchanged; its fields are separated by "**".
        ByteArrayOutputStream sent = connect("HW -> V1.0**SW -> V1.2.1", "#OK", "#ERR");
        TS17_2 device = TS17_2.getInstance();
        assertEquals("HW -> V1.0**SW -> V1.2.1", device.GetReport());
        assertTrue(device.Reset());
        assertFalse(device.Ping());
        assertEquals("TS17 1 REPORT\r\nTS17 1 RESET\r\nTS17 1 PING\r\n", sent.toString());
    }

    @Test
    public void stm8InfoSendsFieldsInOrder() {
        xmlMcuModel.stSTM8_MCU info = model.new stSTM8_MCU();
        info.sram_size = 1;
        info.app_page_size = 2;
        info.app_page_num = 3;
        info.ee_addr = 4;
        info.ee_page_size = 5;
        info.ee_page_num = 6;
        info.param0 = 10;
        info.param8 = 18;
        ByteArrayOutputStream sent = connect("#OK");
        assertTrue(new stm8().STM8_SendInfo(info));
        // Fields param1 to param7 are never set, so each one is sent as 0.
        assertEquals("TS17 1 STM8_INFO 1 2 3 4 5 6 10 0 0 0 0 0 0 0 18\r\n", sent.toString());
    }

    @Test
    public void spiInfoSendsLittleEndianFieldsAndChecksum() {
        xmlMcuModel.stSPIsize size = model.new stSPIsize();
        size.ChipID = 0xEF4014;
        size.PageSize = 256;
        size.PageNoinSector = 16;
        size.SectorNoinBlock = 16;
        size.BlockNumber = 0xFF;
        ByteArrayOutputStream sent = connect("#OK");
        assertTrue(new spi().SPI_SendInfo(size));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes("TS17 1 SPI_INT 20 ".getBytes());
        // "20" is the byte count of the five little-endian 4-byte fields that follow, and 0x63 is
        // the low byte of their byte sum: 0x14+0x40+0xEF+0x01+0x10+0x10+0xFF = 0x263.
        expected.writeBytes(new byte[] {0x14, 0x40, (byte) 0xEF, 0, 0, 1, 0, 0, 16, 0, 0, 0, 16, 0, 0, 0,
                (byte) 0xFF, 0, 0, 0, 0x63, '\r', '\n'});
        assertArrayEquals(expected.toByteArray(), sent.toByteArray());
    }

    @Test
    public void renesasInfoUsesHexFormats() {
        xmlMcuModel.stR78K_MCU r78kInfo = model.new stR78K_MCU();
        r78kInfo.flash_end_address = 0xFFFF;
        xmlMcuModel.stRX23_MCU rx23Info = model.new stRX23_MCU();
        rx23Info.dev_code = 0x5A;
        rx23Info.dev_conf = 0x1;
        xmlMcuModel.stRX63_MCU rx63Info = model.new stRX63_MCU();
        rx63Info.dev_code = 0x35;
        rx63Info.dev_conf = 0xFFE00000L;
        rx63Info.data_flash_status = 10;
        ByteArrayOutputStream sent = connect("#OK", "#OK", "#NG");
        assertTrue(new r78k().R78K_SendInfo(r78kInfo));
        assertTrue(new rx23().RX23_SendInfo(rx23Info));
        // #NG does not contain #OK, so this call returns false.
        assertFalse(new rx63().RX63_SendInfo(rx63Info));
        // The R78K start address is unset and prints as 00000000; dev_conf uses 16 hex digits; and
        // a data_flash_status of 10 is sent as lowercase "a".
        assertEquals("TS17 1 R78K_FLASH_OPT 00000000 0000FFFF\r\n"
                + "TS17 1 RX23_FLASH_OPT 0000005A 0000000000000001\r\n"
                + "TS17 1 RX63_FLASH_OPT 00000035 00000000FFE00000 a\r\n", sent.toString());
    }

    @Test
    public void cypInfoTakesChecksumFromProgramFile() throws Exception {
        File hex = folder.newFile("app.hex");
        // Data 01 02 goes to address 0. The type 04 record then sets the parser's upper address to
        // 0x90300000, so AB CD lands where getChecksum reads it, high byte first, giving 0xABCD.
        Files.writeString(hex.toPath(), record(0, 0, 1, 2) + "\r\n:0200000490303A\r\n"
                + record(0, 0, 0xAB, 0xCD) + "\r\n" + record(1, 0) + "\r\n");
        model.GetCYPinfo("cy8c4125pvi");
        cyp chip = new cyp();
        chip.prgFile = hex;
        ByteArrayOutputStream sent = connect("#OK");
        assertTrue(chip.CYP_SendInfo(model.CYP));
        // The first three fields come from the model's CYP info for cy8c4125pvi; only the last one
        // comes from the file.
        assertEquals("TS17 1 CYP_INFO 0BB11477 00000000 00007FFF ABCD\r\n", sent.toString());
    }
}
