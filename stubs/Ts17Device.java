/*
 * Plain stand-in for the TS17 device programmer, not a rebuild of it: it listens on 127.0.0.1,
 * prints every command that it receives, answers "#OK" to the commands that the library sends,
 * "HW -> V1.0**SW -> V<sw-version>" to REPORT, and "#ERR" to anything else. SPI_INT's binary
 * payload is printed as hex and answered "#OK" only when its one-byte sum checksum matches.
 *
 * Run: java stubs/Ts17Device.java <port> <sw-version>
 */

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ts17Device {

    private static final Set<String> COMMANDS = Set.of("RESET", "PING",
            "STM8_ERASE", "STM8_PROGRAM", "STM8_AUTO_PRG", "STM8_VERIFY", "STM8_INFO",
            "RL78_ERASE", "RL78_PROGRAM", "RL78_VERIFY", "RL78_BLANK_CHECK",
            "SPI_ERS", "SPI_ERS_FULL", "SPI_PRG", "SPI_PRG_FULL",
            "STM32_ERASE", "STM32_PROGRAM", "STM32_VERIFY", "STM32_FLASH_OPT",
            "R78K_ERASE", "R78K_PROGRAM", "R78K_FLASH_OPT",
            "RX63_ERASE", "RX63_PROGRAM", "RX63_VERIFY", "RX63_FLASH_OPT",
            "RX23_ERASE", "RX23_PROGRAM", "RX23_VERIFY", "RX23_FLASH_OPT",
            "LPC_INFO", "CYP_INFO");
    private static final Pattern SPI_INT = Pattern.compile("TS17 1 SPI_INT (\\d+) ");

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String report = "HW -> V1.0**SW -> V" + args[1];
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("TS17 stand-in listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(socket.getInputStream(), socket.getOutputStream(), report);
                } catch (Exception e) {
                    System.out.println("link closed: " + e);
                }
            }
        }
    }

    private static void serve(InputStream in, OutputStream out, String report) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            line.write(b);
            String text = line.toString("ISO-8859-1");
            Matcher spi = SPI_INT.matcher(text);
            String reply = null;
            if (spi.matches()) {
                byte[] payload = in.readNBytes(Integer.parseInt(spi.group(1)) + 3);
                StringBuilder hex = new StringBuilder();
                byte sum = 0;
                for (int i = 0; i < payload.length - 3; i++) {
                    hex.append(String.format("%02X ", payload[i]));
                    sum += payload[i];
                }
                byte checksum = payload[payload.length - 3];
                System.out.println("<- " + text + hex + "checksum " + String.format("%02X", checksum));
                reply = sum == checksum ? "#OK" : "#ERR";
            } else if (b == '\n') {
                String command = text.trim();
                System.out.println("<- " + command);
                String[] fields = command.split(" ");
                if (command.equals("TS17 1 REPORT")) {
                    reply = report;
                } else if (fields.length > 2 && fields[0].equals("TS17") && COMMANDS.contains(fields[2])) {
                    reply = "#OK";
                } else {
                    reply = "#ERR";
                }
            }
            if (reply != null) {
                System.out.println("-> " + reply);
                out.write((reply + "\r\n").getBytes("ISO-8859-1"));
                out.flush();
                line.reset();
            }
        }
    }
}
