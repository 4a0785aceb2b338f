/*
 * Drives R78K flash operations on a TS17 device by sending one CRLF-terminated text command per
 * call through the shared TS17_2 connection and reading one reply line. Each method returns true
 * only when that reply contains "#OK"; any exception is logged and turns into false.
 */
package TS17;

import android.util.Log;

public class r78k {

    /**
     * Static, so all instances share it, and every constructor call reassigns it from
     * TS17_2.getInstance().
     */
    private static TS17_2 tsDevice;

    public r78k() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean R78K_Erase() {
        try {
            String SendCmd = "TS17 1 R78K_ERASE\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("R78K", "R78K_ERASE");
        }
        return false;
    }

    public boolean R78K_Program() {
        try {
            String SendCmd = "TS17 1 R78K_PROGRAM\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("R78K", "R78K_PROGRAM");
        }
        return false;
    }

    public boolean R78K_SendInfo(xmlMcuModel.stR78K_MCU pR78KSize) {
        String SendCmd, FlashInfo;
        // Each address is cast to int and printed as eight uppercase hex digits, e.g. 0x8000 gives
        // "00008000"; this runs outside the try, so a null argument throws to the caller.
        FlashInfo = String.format("%08X", (int) pR78KSize.flash_start_address)
                + " " + String.format("%08X", (int) pR78KSize.flash_end_address);
        SendCmd = "TS17 1 R78K_FLASH_OPT "+ FlashInfo;
        SendCmd += "\r\n";
        try {
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("R78K", "R78K_FLASH_OPT");
        }
        return false;
    }


}
