package TS17;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The link to the TS17 device, one shared instance. The app opens its link to the device and
 * hands its streams to Connect; every command is one CRLF-terminated text line answered by one
 * reply line.
 */
public class TS17_2 {

    private static TS17_2 instance = null;
    private InputStream inputStream;
    private OutputStream outputStream;

    public static synchronized TS17_2 getInstance() {
        if (instance == null) {
            instance = new TS17_2();
        }
        return instance;
    }

    public void Connect(InputStream in, OutputStream out) {
        this.inputStream = in;
        this.outputStream = out;
    }

    public void SendData(String data) throws IOException {
        SendByte(data.getBytes());
    }

    public void SendByte(byte[] data) throws IOException {
        outputStream.write(data);
        outputStream.flush();
    }

    /**
     * Reads one reply line and returns it without CR/LF.
     */
    public String ReceiveLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = inputStream.read()) != '\n') {
            if (b == -1) {
                throw new IOException("TS17 link closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString();
    }

    public boolean Reset() {
        return command("TS17 1 RESET\r\n").contains("#OK");
    }

    public boolean Ping() {
        return command("TS17 1 PING\r\n").contains("#OK");
    }

    /**
     * Returns the device's report line, whose fields are separated by "**", or "" on failure.
     */
    public String GetReport() {
        return command("TS17 1 REPORT\r\n");
    }

    private String command(String SendCmd) {
        try {
            SendData(SendCmd);
            return ReceiveLine();
        } catch (Exception e) {
            Log.v("TS17", SendCmd.trim());
        }
        return "";
    }
}
