/*
 * Sends STM32 erase, program, verify and flash-option commands as CRLF-terminated text lines to a
 * TS17 device over the shared TS17_2 connection. Success requires a reply line containing "#OK";
 * exceptions are logged and returned as false. The flash-option call maps the chip family name to
 * a numeric code before sending it.
 */
package TS17;

import android.util.Log;

public class stm32 {

    private static TS17_2 tsDevice;

    public stm32() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean STM32_Erase() {
        try {
            String SendCmd = "TS17 1 STM32_ERASE\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch(Exception e){
            Log.v("STM32", "STM32_ERASE");
        }
        return false;
    }

    public boolean STM32_Program() {
        try {
            String SendCmd = "TS17 1 STM32_PROGRAM\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("STM32", "STM32_PROGRAM");
        }
        return false;
    }

    public boolean STM32_Verify() {
        try {
            String SendCmd = "TS17 1 STM32_VERIFY\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("STM32", "STM32_VERIFY");
        }
        return false;
    }

    public boolean STM32_SendInfo(xmlMcuModel.stSTM32_MCU stm32info) {
        String SendCmd, Info="";
        // Exact, case-sensitive matches only; a null chipName throws here, outside the try, so the
        // exception reaches the caller.
        if(stm32info.chipName.equals("stm32f1xx"))
        {
            Info = "241";
        }
        else if(stm32info.chipName.equals("stm32f2xx"))
        {
            Info = "242";
        }
        else
        {
            // Any other name, including "STM32F1XX" in capitals, sends "0".
            Info = "0";
        }
        SendCmd = "TS17 1 STM32_FLASH_OPT ";
        SendCmd += Info;
        SendCmd += "\r\n";

        try {
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("STM32", "STM32_FLASH_OPT");
        }
        return false;
    }

}
