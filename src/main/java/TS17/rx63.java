/*
 * Issues RX63 erase, program, verify and flash-option commands to a TS17 device as CRLF-terminated
 * text lines over the shared TS17_2 connection, accepting any reply line containing "#OK". The
 * flash-option call also writes the sent command and the received reply to a file on external
 * storage. Any exception is logged and reported as false.
 */
package TS17;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class rx63 {

    private static TS17_2 tsDevice;

    public rx63() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean RX63_Erase() {
        try {
            String SendCmd = "TS17 1 RX63_ERASE\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("RX63", "RX63_ERASE");
        }
        return false;
    }

    public boolean RX63_Program() {
        try {
            String SendCmd = "TS17 1 RX63_PROGRAM\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("RX63", "RX63_PROGRAM");
        }
        return false;
    }

    public boolean RX63_Verify() {
        try {
            String SendCmd = "TS17 1 RX63_VERIFY\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("RX63", "RX63_VERIFY");
        }
        return false;
    }

    public boolean RX63_SendInfo(xmlMcuModel.stRX63_MCU prx63Info) {
        String SendCmd, Info;
        Info = String.format("%08X", prx63Info.dev_code) + " " + String.format("%016X", prx63Info.dev_conf) + " " +
                Integer.toHexString(prx63Info.data_flash_status);
        SendCmd = "TS17 1 RX63_FLASH_OPT " + Info;
        SendCmd += "\r\n";
        PrintWriter TestWrite = null;
        try {
            // Truncates the file on every call; if opening fails, only a stack trace is printed
            // and sending goes on without the copy.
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
                // Closed before the "#OK" check so the reply is recorded whether or not it reports
                // success.
                TestWrite.close();
            }
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            if (TestWrite != null) TestWrite.close();
            Log.v("RX63", "RX63_FLASH_OPT");
        }
        return false;
    }

}
