/*
 * Sends STM8 erase, program, automatic-program, verify and info commands to a TS17 device as
 * CRLF-terminated text lines over the shared TS17_2 connection. Each call returns true only when
 * the one reply line contains "#OK"; an exception, including one from a null reply, is logged
 * under tag "STM8" and gives false. The info call builds a space-separated list of memory and
 * parameter values.
 */
package TS17;

import android.util.Log;

public class stm8 {

    private static TS17_2 tsDevice;

    public stm8() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean STM8_Erase() {
        try {
            String SendCmd = "TS17 1 STM8_ERASE\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("STM8", "STM8_Erase");
        }
        return false;
    }

    public boolean STM8_Program() {
        try {
            String SendCmd = "TS17 1 STM8_PROGRAM\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("STM8", "STM8_Program");
        }
        return false;
    }

    /**
     * Sends STM8_AUTO_PRG, a separate device command from STM8_PROGRAM, and handles its reply the
     * same way.
     */
    public boolean STM8_Auto_Program() {
        try {
            String SendCmd = "TS17 1 STM8_AUTO_PRG\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("STM8", "STM8_Auto_Program");
        }
        return false;
    }

    public boolean STM8_Verify() {
        try {
            String SendCmd = "TS17 1 STM8_VERIFY\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("STM8", "STM8_Verify");
        }
        return false;
    }

    public boolean STM8_SendInfo(xmlMcuModel.stSTM8_MCU stm8info) {

        // Fifteen values go in fixed order, separated by single spaces: SRAM size, application
        // page size and count, EEPROM address, page size and count, then param0 to param8.
        String SendCmd = "TS17 1 STM8_INFO ";
        // Concatenation uses each field's string form, so a numeric field appears in decimal; e.g.
        // sram_size 1024 adds "1024 ".
        SendCmd += stm8info.sram_size + " ";
        SendCmd += stm8info.app_page_size + " ";
        SendCmd += stm8info.app_page_num + " ";
        SendCmd += stm8info.ee_addr + " ";
        SendCmd += stm8info.ee_page_size + " ";
        SendCmd += stm8info.ee_page_num + " ";
        SendCmd += stm8info.param0 + " ";
        SendCmd += stm8info.param1 + " ";
        SendCmd += stm8info.param2 + " ";
        SendCmd += stm8info.param3 + " ";
        SendCmd += stm8info.param4 + " ";
        SendCmd += stm8info.param5 + " ";
        SendCmd += stm8info.param6 + " ";
        SendCmd += stm8info.param7 + " ";
        // The last value has no trailing space, so the line ends directly in CRLF.
        SendCmd += stm8info.param8;
        SendCmd += "\r\n";

        try{
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if(temMsg.contains("#OK"))
            {
                return true;
            }
        }catch (Exception e){
            Log.v("STM8", "STM8_SendInfo");
        }
        return false;
    }

}
