package TS17;

import static TS17.TestSupport.connect;
import static TS17.TestSupport.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramFileReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ProgramFileReader reader;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        xmlMcuModel.getInstance(context);
        reader = ProgramFileReader.getInstance(context);
        reader.setCustomEventListener((file, result) -> results.add(result));
    }

    private File file(String name, String content) throws Exception {
        File f = new File(folder.getRoot(), name);
        Files.writeString(f.toPath(), content);
        return f;
    }

    private byte[] codeFlash(int from, int length) {
        return Arrays.copyOfRange(reader.getBuffer().CodeFlash, from, from + length);
    }

    @Test
    public void stm8HexLandsFromItsStartAddress() throws Exception {
        reader.setProgramFile(file("stm8.hex", record(0, 0x8000, 1, 2) + "\r\n"
                + record(0, 0x8010, 3) + "\r\n" + record(1, 0) + "\r\n"), "STM8S003F3", xmlMcuModel.enMCUconcept.STM8);
        reader.readProgramFile();
        assertEquals(Arrays.asList(true), results);
        assertEquals(8192, reader.getBuffer().CodeFlash.length);
        assertArrayEquals(new byte[] {1, 2, 0}, codeFlash(0, 3));
        assertEquals(3, reader.getBuffer().CodeFlash[0x10]);
    }

    @Test
    public void rl78HexLandsFromItsStartAddress() throws Exception {
        reader.setProgramFile(file("rl78.hex", record(0, 0x0100, 7, 8) + "\n"
                + record(0, 0x0200, 9) + "\n" + record(1, 0)), "R5F100LE", xmlMcuModel.enMCUconcept.RL78);
        reader.readProgramFile();
        assertEquals(Arrays.asList(true), results);
        assertArrayEquals(new byte[] {7, 8, -1}, codeFlash(0, 3));
        assertEquals(9, reader.getBuffer().CodeFlash[0x100]);
    }

    @Test
    public void malformedHexIsReportedFalse() throws Exception {
        reader.setProgramFile(file("bad.hex", record(0, 0, 1).replace(':', ';') + "\n" + record(1, 0)),
                "LPC1114", xmlMcuModel.enMCUconcept.LPC);
        reader.readProgramFile();
        assertEquals(Arrays.asList(false), results);
    }

    @Test
    public void hexPastTheChipsFlashIsReportedFalse() throws Exception {
        reader.setProgramFile(file("big.hex", record(0, 0x8000, 1) + "\n" + record(0, 0xA000, 2) + "\n" + record(1, 0)),
                "STM8S003F3", xmlMcuModel.enMCUconcept.STM8);
        reader.readProgramFile();
        assertEquals(Arrays.asList(false), results);
    }

    @Test
    public void binLandsFromIndexZeroThroughAsyncTask() throws Exception {
        reader.setProgramFile(file("app.bin", "\u0001\u0002\u0003"), "W25Q80", xmlMcuModel.enMCUconcept.SPI);
        reader.readProgramFile();
        assertArrayEquals(new byte[] {1, 2, 3, -1}, codeFlash(0, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), results);
    }

    @Test
    public void cypParsesTruncatedCopyAndSendsChecksumOfOriginal() throws Exception {
        StringBuilder hex = new StringBuilder();
        int[] data = new int[64];
        for (int line = 0; line < 2; line++) {
            Arrays.fill(data, line + 1);
            hex.append(record(0, line * 64, data)).append("\r\n");
        }
        String records = hex.toString();
        hex.append(":0200000490303A\r\n").append(record(0, 0, 0x12, 0x34)).append("\r\n").append(record(1, 0)).append("\r\n");
        reader.setProgramFile(file("app.v2.hex", hex.toString()), "cy8c4025azi", xmlMcuModel.enMCUconcept.CYP);

        File copy = reader.getTempFile();
        assertEquals(new File(folder.getRoot(), "appn.hex"), copy);
        assertEquals(282, records.length());
        assertEquals(records + ":00000001FF", Files.readString(copy.toPath()));
        reader.readProgramFile();
        assertEquals(Arrays.asList(true), results);
        assertArrayEquals(new byte[] {1, 2, -1}, new byte[] {reader.getBuffer().CodeFlash[0],
                reader.getBuffer().CodeFlash[64], reader.getBuffer().CodeFlash[128]});

        ByteArrayOutputStream sent = connect("#OK");
        reader.sendProgramInfo(xmlMcuModel.enMCUconcept.CYP);
        assertEquals("TS17 1 CYP_INFO 0BC11477 00000000 00007FFF 1234\r\n", sent.toString());
    }

    @Test
    public void sendProgramInfoSendsTheFamilysInfo() throws Exception {
        reader.setProgramFile(file("lpc.hex", record(1, 0)), "LPC1114", xmlMcuModel.enMCUconcept.LPC);
        ByteArrayOutputStream sent = connect("#OK");
        reader.sendProgramInfo(xmlMcuModel.enMCUconcept.LPC);
        assertEquals("TS17 1 LPC_INFO 624955435 8192 4096 8 0 0 1 2\r\n", sent.toString());
    }

    @Test
    public void onlyHexAndBinFilesAreValid() {
        assertTrue(reader.checkFileIsValid(new File("a.hex")));
        assertTrue(reader.checkFileIsValid(new File("a.bin")));
        assertFalse(reader.checkFileIsValid(new File("a.txt")));
    }
}
