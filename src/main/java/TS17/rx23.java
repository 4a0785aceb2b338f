/*
 * Issues RX23 erase, program, verify and flash-option commands to a TS17 device as CRLF-terminated
 * text lines over the shared TS17_2 connection, treating a reply line containing "#OK" as success.
 * The flash-option call also copies the command it sends and the reply it gets into a text file on
 * external storage. Exceptions are logged and reported as false.
 */
package TS17;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class rx23 {

    private static TS17_2 tsDevice;

    public rx23() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean RX23_Erase() {
        try {
            String SendCmd = "TS17 1 RX23_ERASE\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("RX23", "RX23_ERASE");
        }
        return false;
    }

    public boolean RX23_Program() {
        try {
            String SendCmd = "TS17 1 RX23_PROGRAM\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("RX23", "RX23_PROGRAM");
        }
        return false;
    }

    public boolean RX23_Verify() {
        try {
            String SendCmd = "TS17 1 RX23_VERIFY\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("RX23", "RX23_VERIFY");
        }
        return false;
    }

    public boolean RX23_SendInfo(xmlMcuModel.stRX23_MCU prx23Info) {
        String SendCmd, Info;
        // dev_code is padded to 8 uppercase hex digits and dev_conf to 16, e.g. dev_code 0x1A
        // gives "0000001A".
        Info = String.format("%08X", prx23Info.dev_code) + " " + String.format("%016X", prx23Info.dev_conf);
        SendCmd = "TS17 1 RX23_FLASH_OPT " + Info;
        SendCmd += "\r\n";
        PrintWriter TestWrite = null;
        try {
            // Opening this path truncates the file, so it holds only the most recent exchange; if
            // it cannot be opened, the command is still sent, just without the copy.
            TestWrite = new PrintWriter("/sdcard/Download/prg.txt");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (TestWrite != null) {
            TestWrite.print(SendCmd);
        }

        try {
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (TestWrite != null) {
                TestWrite.print(temMsg);
                // The writer is closed here, before the success check, so the reply is written on
                // both outcomes; the catch closes it when send or receive throws.
                TestWrite.close();
            }
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            if (TestWrite != null) TestWrite.close();
            Log.v("RX23", "RX23_FLASH_OPT");
        }
        return false;
    }

}
