/*
 * Runs the updater against a fake FTP server and a scripted TS17_2 link. The server listens on a
 * free local port, and the test points the updater at it through system properties. An update
 * check reads the device report and compares its version with the firmware file names on the
 * server. The tests cover finding the newest file, already being up to date, an unreachable
 * server, a report with no version, downloading, and the reset/ping/load steps of UpdateVeslink,
 * in that order.
 */
package com.galnenex.veslink;

import static TS17.TestSupport.connect;
import static TS17.TestSupport.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import TS17.ProgramFileReader;
import TS17.xmlMcuModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    private static final String FW = "/vesta_ftp/veslink/fw/";
    private static final String REPORT = "HW -> V1.0**SW -> V1.2.1";
    /**
     * A type 04 record, then data 1, 2, 3 at offset 0, then the end record; the update test
     * expects these three bytes at the start of CodeFlash.
     */
    private static final String HEX = record(4, 0, 0x08, 0x00) + "\r\n" + record(0, 0, 1, 2, 3) + "\r\n" + record(1, 0) + "\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final FakeFtpServer server = new FakeFtpServer();
    private final UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();

    @Before
    public void startServer() {
        fileSystem.add(new DirectoryEntry(FW));
        fileSystem.add(new FileEntry(FW + "veslink_v1.2.0.hex", HEX));
        // The device reports SW V1.2.1, so of these two files only v1.3.0 is newer.
        fileSystem.add(new FileEntry(FW + "veslink_v1.3.0.hex", HEX));
        server.setFileSystem(fileSystem);
        server.addUserAccount(new UserAccount("FTP_USERNAME", "FTP_PASSWORD", "/"));
        // Port 0 lets the server choose a free port, which is read back after start().
        server.setServerControlPort(0);
        server.start();
        System.setProperty("veslink.ftp.host", "127.0.0.1");
        System.setProperty("veslink.ftp.port", String.valueOf(server.getServerControlPort()));
    }

    @After
    public void stopServer() {
        server.stop();
        // The properties are cleared so that they do not carry over into other tests.
        System.clearProperty("veslink.ftp.host");
        System.clearProperty("veslink.ftp.port");
    }

    @Test
    public void checkFindsNewestFirmware() {
        // With v1.2.0, v1.3.0 and v1.5.0 on the server, the highest version is picked, and its
        // name comes after the "File::" prefix.
        fileSystem.add(new FileEntry(FW + "veslink_v1.5.0.hex", HEX));
        connect(REPORT);
        Updater.Update update = new Updater().CheckFWUpdate();
        assertTrue(update.isAvailable());
        assertEquals("File::veslink_v1.5.0.hex", update.getMessage());
    }

    @Test
    public void checkReportsWhyNoUpdate() throws Exception {
        // This leaves v1.2.0 and v1.2.1, and neither one is newer than the installed v1.2.1.
        fileSystem.delete(FW + "veslink_v1.3.0.hex");
        fileSystem.add(new FileEntry(FW + "veslink_v1.2.1.hex", HEX));
        connect(REPORT);
        Updater updater = new Updater();
        Updater.Update update = updater.CheckFWUpdate();
        assertFalse(update.isAvailable());
        assertEquals("Veslink en g\u00fcncel s\u00fcr\u00fcmde", update.getMessage());
        // The socket takes a free port and is closed at once, so no server is listening there and
        // the next check cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("veslink.ftp.port", String.valueOf(socket.getLocalPort()));
        }
        // The earlier report reply has been used up, so the link is given a fresh one.
        connect(REPORT);
        assertEquals("Sunucuya ba\u011flant\u0131 ba\u015far\u0131s\u0131z oldu", updater.CheckFWUpdate().getMessage());
    }

    @Test
    public void checkNeedsInstalledVersion() {
        // The report has no SW field, so the installed version cannot be found.
        connect("HW -> V1.0");
        assertEquals("Y\u00fckl\u00fc olan Veslink versiyonuna ula\u015f\u0131lamad\u0131",
                new Updater().CheckFWUpdate().getMessage());
    }

    @Test
    public void downloadSavesNamedFile() throws Exception {
        connect(REPORT);
        Updater updater = new Updater();
        // Removing the prefix leaves the newest file name, veslink_v1.3.0.hex.
        String name = updater.CheckFWUpdate().getMessage().replace("File::", "");
        String folderPath = folder.getRoot().getPath();
        assertEquals(folderPath + "/" + name, updater.DownloadHex(name, folderPath));
        assertEquals(HEX, Files.readString(new File(folderPath, name).toPath()));
        // A file that is not on the server gives an empty path.
        assertEquals("", updater.DownloadHex("missing.hex", folderPath));
        updater.CancelUpdate();
    }

    @Test
    public void updateResetsPingsAndLoadsHex() throws Exception {
        xmlMcuModel.getInstance(RuntimeEnvironment.getApplication());
        ProgramFileReader reader = ProgramFileReader.getInstance(RuntimeEnvironment.getApplication());
        List<Boolean> results = new ArrayList<>();
        reader.setUpdateFileReadListener((file, result) -> results.add(result));
        File hex = folder.newFile("veslink_v1.3.0.hex");
        Files.writeString(hex.toPath(), HEX);

        // The replies are used in order. The first update gets RESET and PING #OK. The second also
        // gets #OK twice and then fails on the missing file. The third gets #ERR on RESET and
        // stops before sending PING.
        ByteArrayOutputStream sent = connect("#OK", "#OK", "#OK", "#OK", "#ERR");
        Updater updater = new Updater();
        assertTrue(updater.UpdateVeslink(null, hex.getPath()));
        assertEquals(Arrays.asList(true), results);
        // Index 3 was not written by the file and reads as -1 (0xFF).
        assertArrayEquals(new byte[] {1, 2, 3, -1}, Arrays.copyOf(reader.getBuffer().CodeFlash, 4));
        assertFalse(updater.UpdateVeslink(null, new File(folder.getRoot(), "missing.hex").getPath()));
        // The missing file still reaches the read step, and the listener is told false.
        assertEquals(Arrays.asList(true, false), results);
        assertFalse(updater.UpdateVeslink(null, hex.getPath()));
        assertEquals("TS17 1 RESET\r\nTS17 1 PING\r\n".repeat(2) + "TS17 1 RESET\r\n", sent.toString());
    }

    @Test
    public void downloadedEventReachesListener() {
        List<String> events = new ArrayList<>();
        // The listener is static, so the static updateDownloaded reaches it without an Updater
        // instance.
        Updater.setUpdateFileDownloadedListener((ok, file) -> events.add(ok + " " + file));
        Updater.updateDownloaded(true, "fw.hex");
        assertEquals(Arrays.asList("true fw.hex"), events);
    }
}
