/*
 * Checks Intel HEX decoding end to end: lines built with TestSupport.record go through an
 * IntelHexParser to the data listener set before parse(). The results are checked as a binary
 * image, a lowest address and MemoryRegions lists, and malformed lines must throw IOException.
 */
package cz.pellenex.intelhex;

import static TS17.TestSupport.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class IntelHexParserTest {

    private static IntelHexParser parser(String hex) {
        return new IntelHexParser(new ByteArrayInputStream(hex.getBytes()));
    }

    @Test
    public void hexBecomesBinaryImageWithGapLeftErased() throws Exception {
        // Type 4 puts the data at 0x0000 at 0x08000000 and the data at 0x0008 at 0x08000008; the
        // type 5 start-address record must not shift them, and a bare line feed must be accepted.
        String hex = record(4, 0, 0x08, 0x00) + "\r\n"
                + record(0, 0x0000, 1, 2, 3, 4) + "\r\n"
                + record(5, 0, 0x08, 0x00, 0x00, 0x00) + "\n"
                + record(0, 0x0008, 5, 6) + "\r\n"
                + record(1, 0);
        // The record after end-of-file lies past the 12-byte region and must leave no byte and no
        // third region.
        IntelHexParser parser = parser(hex + "\r\n" + record(0, 0x0020, 9));
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        BinWriter writer = new BinWriter(new Region(0x08000000L, 12), image);
        parser.setDataListener(writer);
        parser.parse();

        // Unwritten offsets 4–7 and 10–11 read -1, the erased 0xFF.
        byte[] expected = {1, 2, 3, 4, -1, -1, -1, -1, 5, 6, -1, -1};
        assertArrayEquals(expected, image.toByteArray());
        assertEquals(0x08000000L, parser.getMinAddress());
        MemoryRegions regions = writer.getMemoryRegions();
        assertEquals(2, regions.size());
        assertEquals(0x08000003L, regions.get(0).getAddressEnd());
        assertEquals(0x08000008L, regions.get(1).getAddressStart());
        assertEquals(2, regions.get(1).getLength());
    }

    @Test
    public void segmentAddressRecordSetsUpperAddress() throws Exception {
        RangeDetector detector = new RangeDetector();
        // Segment base 0x1000 times 16 is 0x10000, and offset 4 added gives 0x10004.
        IntelHexParser parser = parser(record(2, 0, 0x10, 0x00) + "\n" + record(0, 0x0004, 7) + "\n" + record(1, 0));
        parser.setDataListener(detector);
        parser.parse();
        assertEquals(0x10004L, parser.getMinAddress());
        assertEquals(0x10004L, detector.getMemoryRegions().get(0).getAddressStart());
    }

    @Test
    public void malformedRecordsThrow() {
        String good = record(0, 0x0010, 0xAA, 0xBB);
        // Each bad line comes before a valid end-of-file record, so the IOException must come from
        // the bad line; the last case drops the BB byte while the count still says two.
        String[] bad = {
                good.substring(0, good.length() - 2) + "00",   // wrong checksum
                good.substring(1) + "0",                        // no ':'
                good.replace("AA", "AG"),                       // bad hex digit
                good.substring(0, good.length() - 4) + good.substring(good.length() - 2)}; // wrong length
        for (String line : bad) {
            try {
                parser(line + "\r\n" + record(1, 0)).parse();
                fail(line);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void regionsCompactAndGiveFullRange() {
        MemoryRegions regions = new MemoryRegions();
        regions.add(0x20, 0x10);
        regions.add(0x00, 0x10);
        regions.add(0x10, 0x10);
        // Touching blocks still leave two regions after add; compact merges them into 0x00–0x2F,
        // and the full range later spans the gap before 0x40.
        assertEquals(2, regions.size());
        regions.compact();
        assertEquals(1, regions.size());
        assertEquals(0x30, regions.get(0).getLength());
        regions.add(0x40, 0x10);
        Region full = regions.getFullRangeRegion();
        assertEquals(0x00, full.getAddressStart());
        assertEquals(0x4F, full.getAddressEnd());
    }
}
