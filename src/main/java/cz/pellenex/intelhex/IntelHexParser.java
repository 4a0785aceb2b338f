/*
 * Turns Intel HEX text into addressed data for a listener: parse() reads the stream line by line,
 * readRecord converts each nonblank line to bytes and checks its length and checksum, and
 * parseRecord interprets the record by type. Type 02 and 04 records set upperAddress, which stays
 * in force for every later data record until another such record replaces it. Data records are
 * sent to the listener at upperAddress plus their 16-bit offset, and minAddress keeps the lowest
 * of these. The listener must be set before parse() runs, or the data is dropped, and parse()
 * never closes the stream.
 */
package cz.pellenex.intelhex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parser of Intel HEX files. Data records go to the data listener with their full address; the
 * end-of-file record calls eof() and ends parsing.
 */
public class IntelHexParser {

    private final BufferedReader reader;
    private IntelHexDataListener dataListener = null;
    /**
     * Starts at 0, so a file with no type 02 or 04 record uses its 16-bit offsets as full
     * addresses.
     */
    private long upperAddress = 0;
    /**
     * Stays at Long.MAX_VALUE if no data record has been parsed.
     */
    private long minAddress = Long.MAX_VALUE;

    public IntelHexParser(InputStream is) {
        reader = new BufferedReader(new InputStreamReader(is));
    }

    public void setDataListener(IntelHexDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * @return The lowest address of any data record parsed so far
     */
    public long getMinAddress() {
        return minAddress;
    }

    /**
     * Reads records until the end-of-file record or the end of the stream.
     *
     * @throws IOException on a read error or a malformed record
     */
    public void parse() throws IOException {
        String line;
        // Counts every physical line, blank ones included, so error messages name the line in the
        // file.
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Once the end-of-file record is read, the lines after it are never read or checked.
            if (!parseRecord(readRecord(line, lineNumber))) {
                break;
            }
        }
    }

    private static byte[] readRecord(String line, int lineNumber) throws IOException {
        // Eleven characters is the colon plus five bytes (length, two address bytes, type,
        // checksum), and a valid line has an odd length because the hex digits come in pairs.
        if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0) {
            throw new IOException("Malformed record at line " + lineNumber);
        }
        byte[] record = new byte[(line.length() - 1) / 2];
        int sum = 0;
        for (int i = 0; i < record.length; i++) {
            int high = Character.digit(line.charAt(1 + 2 * i), 16);
            int low = Character.digit(line.charAt(2 + 2 * i), 16);
            if (high < 0 || low < 0) {
                throw new IOException("Invalid hex digit at line " + lineNumber);
            }
            record[i] = (byte) (high << 4 | low);
            // Signed bytes are summed, but only the low 8 bits are checked, so the sign makes no
            // difference.
            sum += record[i];
        }
        // A record is its data length plus 5 bytes, so ":00000001FF" gives 5 bytes and a length
        // byte of 0.
        if ((record[0] & 0xFF) != record.length - 5) {
            throw new IOException("Wrong record length at line " + lineNumber);
        }
        // All bytes must sum to 0 modulo 256; for ":00000001FF", 0x01 + 0xFF = 0x100 has a low
        // byte of 0.
        if ((sum & 0xFF) != 0) {
            throw new IOException("Wrong checksum at line " + lineNumber);
        }
        return record;
    }

    /**
     * @return false once the end-of-file record has been read
     */
    private boolean parseRecord(byte[] record) throws IOException {
        int length = record[0] & 0xFF;
        int offset = (record[1] & 0xFF) << 8 | (record[2] & 0xFF);
        byte[] data = new byte[length];
        // Data starts after the length, the two address bytes and the type, and the trailing
        // checksum byte is left out.
        System.arraycopy(record, 4, data, 0, length);
        switch (record[3]) {
            case 0x00:
                // After a type 04 record with data 08 00, upperAddress is 0x08000000, so offset
                // 0x0010 lands at 0x08000010.
                long address = upperAddress + offset;
                minAddress = Math.min(minAddress, address);
                if (dataListener != null) {
                    dataListener.data(address, data);
                }
                return true;
            case 0x01:
                if (dataListener != null) {
                    dataListener.eof();
                }
                return false;
            case 0x02:
                // A segment value is shifted left by 4, so 0x1000 gives 0x10000.
                upperAddress = (long) ((data[0] & 0xFF) << 8 | (data[1] & 0xFF)) << 4;
                return true;
            case 0x04:
                upperAddress = (long) ((data[0] & 0xFF) << 8 | (data[1] & 0xFF)) << 16;
                return true;
            // Start-address records do not change the parse and are skipped.
            case 0x03:
            case 0x05:
                return true;
            default:
                // The type byte is signed, so type 0x80 and above print as negative numbers.
                throw new IOException("Unsupported record type " + record[3]);
        }
    }
}
