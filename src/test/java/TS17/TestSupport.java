package TS17;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Helpers shared by the tests: Intel HEX records, and the device as in-memory streams. */
public class TestSupport {

    /** One Intel HEX record with its checksum, without a line end. */
    public static String record(int type, int address, int... data) {
        int sum = data.length + (address >> 8) + address + type;
        StringBuilder sb = new StringBuilder(String.format(":%02X%04X%02X", data.length, address & 0xFFFF, type));
        for (int b : data) {
            sb.append(String.format("%02X", b & 0xFF));
            sum += b;
        }
        return sb.append(String.format("%02X", -sum & 0xFF)).toString();
    }

    /** Connects TS17_2 to a device that answers the given lines; returns what the library sends. */
    public static ByteArrayOutputStream connect(String... replies) {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        TS17_2.getInstance().Connect(new ByteArrayInputStream((String.join("\r\n", replies) + "\r\n").getBytes()), sent);
        return sent;
    }
}
