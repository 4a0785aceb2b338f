/*
 * Sends the RL78 erase, program, verify and blank-check commands to a TS17 device, each as one
 * CRLF-terminated text line over the TS17_2 connection fetched at construction. A call returns
 * true only if the single reply line contains "#OK"; any thrown exception, including one from a
 * null reply, is logged under tag "rl78" and yields false.
 */
package TS17;

import android.util.Log;

public class rl78 {

    /**
     * Static field shared by all instances and reset by every constructor.
     */
    private static TS17_2 tsDevice;

    public rl78() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean RL78_Erase() {
        try {
            String SendCmd = "TS17 1 RL78_ERASE\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch(Exception e){
            Log.v("rl78", "RL78_Erase");
        }
        return false;
    }

    public boolean RL78_Program() {
        try {
            String SendCmd = "TS17 1 RL78_PROGRAM\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch(Exception e){
            Log.v("rl78", "RL78_Program");
        }
        return false;
    }

    public boolean RL78_Verify() {
        try {
            String SendCmd = "TS17 1 RL78_VERIFY\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            // contains rather than equals, so extra text around "#OK" in the reply still counts as
            // success.
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("rl78", "RL78_Verify");
        }
        return false;
    }

    /**
     * Only pass or fail comes back; nothing else from the reply line reaches the caller.
     */
    public boolean RL78_BlankCheck() {
        try {
            String SendCmd = "TS17 1 RL78_BLANK_CHECK\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("rl78", "RL78_BlankCheck");
        }
        return false;
    }
}
