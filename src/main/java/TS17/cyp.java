package TS17;

import android.util.Log;

import cz.pellenex.intelhex.IntelHexDataListener;
import cz.pellenex.intelhex.IntelHexParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Drives Cypress PSoC 4 flash operations on the shared TS17_2 device. Each call sends one
 * CRLF-terminated command and reads one reply line.
 */
public class cyp {

    private static TS17_2 tsDevice;
    /** The original program file, which still holds the checksum record. */
    public File prgFile;

    public cyp() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean CYP_SendInfo(xmlMcuModel.stCYP_MCU cypInfo) {
        try {
            String SendCmd = "TS17 1 CYP_INFO " + String.format("%08X", cypInfo.silicon_id)
                    + " " + String.format("%08X", cypInfo.flash_start_address)
                    + " " + String.format("%08X", cypInfo.flash_end_address)
                    + " " + String.format("%04X", getChecksum()) + "\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("CYP", "CYP_SendInfo");
        }
        return false;
    }

    /**
     * The two bytes that the program file holds at 0x90300000, the checksum record that the
     * truncated copy leaves out.
     */
    private int getChecksum() throws Exception {
        final int[] checksum = new int[1];
        InputStream is = new FileInputStream(prgFile);
        try {
            IntelHexParser parser = new IntelHexParser(is);
            parser.setDataListener(new IntelHexDataListener() {
                @Override
                public void data(long address, byte[] data) {
                    for (int i = 0; i < data.length; i++) {
                        if (address + i == 0x90300000L) {
                            checksum[0] |= (data[i] & 0xFF) << 8;
                        } else if (address + i == 0x90300001L) {
                            checksum[0] |= data[i] & 0xFF;
                        }
                    }
                }

                @Override
                public void eof() {
                }
            });
            parser.parse();
        } finally {
            is.close();
        }
        return checksum[0];
    }
}
