package TS17;

import android.util.Log;

/**
 * Drives LPC flash operations on the shared TS17_2 device. Each call sends one CRLF-terminated
 * command and reads one reply line.
 */
public class lpc {

    private static TS17_2 tsDevice;

    public lpc() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean LPC_SendInfo(xmlMcuModel.stLPC_MCU lpcInfo) {
        // Eight space-separated decimal fields, read by the device by position.
        String SendCmd = "TS17 1 LPC_INFO ";
        SendCmd += lpcInfo.chip_id + " ";
        SendCmd += lpcInfo.sram_size + " ";
        SendCmd += lpcInfo.app_page_size + " ";
        SendCmd += lpcInfo.app_page_num + " ";
        SendCmd += lpcInfo.app_adr + " ";
        SendCmd += lpcInfo.param0 + " ";
        SendCmd += lpcInfo.param1 + " ";
        SendCmd += lpcInfo.param2;
        SendCmd += "\r\n";
        try {
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        } catch (Exception e) {
            Log.v("LPC", "LPC_SendInfo");
        }
        return false;
    }
}
