/*
 * Runs a host's programming sequence against a TS17 on a local TCP socket, under Robolectric so
 * that an Android Context and main Looper exist. The TS17_2 singleton is connected first; then
 * ProgramFileReader loads the file for the chosen family and chip, its info is sent, and the
 * family's erase, program and verify results are printed. When a host is given, Updater also
 * checks for firmware, downloads it and passes it to UpdateVeslink.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import TS17.ProgramFileReader;
import TS17.TS17_2;
import TS17.r78k;
import TS17.rl78;
import TS17.rx23;
import TS17.rx63;
import TS17.spi;
import TS17.stm32;
import TS17.stm8;
import TS17.xmlMcuModel;
import TS17.xmlMcuModel.enMCUconcept;

import android.content.Context;
import android.os.Looper;

import com.galnenex.veslink.Updater;

import java.io.File;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does an app's part, under Robolectric as the host: mvn test -Dtest=VeslinkExample with
 * -Dts17.port, -Dfamily, -Dchip, -Dfile, and for the update -Dveslink.ftp.host, -Dveslink.ftp.port
 * and -Dfolder.
 */
@RunWith(RobolectricTestRunner.class)
public class VeslinkExample {

    @Test
    public void run() throws Exception {
        // The port falls back to 7017 when -Dts17.port is missing or not an integer.
        Socket socket = new Socket("127.0.0.1", Integer.getInteger("ts17.port", 7017));
        TS17_2.getInstance().Connect(socket.getInputStream(), socket.getOutputStream());
        Context context = RuntimeEnvironment.getApplication();
        xmlMcuModel model = xmlMcuModel.getInstance(context);
        ProgramFileReader reader = ProgramFileReader.getInstance(context);

        // A family name outside enMCUconcept throws IllegalArgumentException.
        enMCUconcept family = enMCUconcept.valueOf(System.getProperty("family", "STM8"));
        System.out.println("chips: " + model.GetMCUNames(family));
        reader.setCustomEventListener((file, result) -> System.out.println("read " + file + ": " + result));
        // Without -Dfile, new File(null) throws NullPointerException.
        reader.setProgramFile(new File(System.getProperty("file")), System.getProperty("chip"), family);
        reader.readProgramFile();
        // In Robolectric's paused looper mode, tasks posted to the main looper wait until it is
        // idled, so this runs what readProgramFile queued there before the info is sent.
        shadowOf(Looper.getMainLooper()).idle();
        reader.sendProgramInfo(family);
        switch (family) {
            case STM8: print(new stm8().STM8_Erase(), new stm8().STM8_Program(), new stm8().STM8_Verify()); break;
            case RL78: print(new rl78().RL78_Erase(), new rl78().RL78_Program(), new rl78().RL78_Verify()); break;
            // SPI and R78K pass two results, so no verify line prints for them.
            case SPI: print(new spi().SPI_Erase(), new spi().SPI_Program()); break;
            case STM32: print(new stm32().STM32_Erase(), new stm32().STM32_Program(), new stm32().STM32_Verify()); break;
            case R78K: print(new r78k().R78K_Erase(), new r78k().R78K_Program()); break;
            case RX63: print(new rx63().RX63_Erase(), new rx63().RX63_Program(), new rx63().RX63_Verify()); break;
            case RX23: print(new rx23().RX23_Erase(), new rx23().RX23_Program(), new rx23().RX23_Verify()); break;
            default: System.out.println(family + " has no erase, program or verify commands");
        }

        if (System.getProperty("veslink.ftp.host") == null) {
            return;
        }
        Updater updater = new Updater();
        Updater.Update update = updater.CheckFWUpdate();
        System.out.println("update available: " + update.isAvailable() + ", " + update.getMessage());
        if (update.isAvailable()) {
            // Every File:: in the message is removed, and the rest is used as the name to fetch
            // into the -Dfolder directory.
            String path = updater.DownloadHex(update.getMessage().replace("File::", ""), System.getProperty("folder"));
            System.out.println("downloaded: " + path);
            reader.setUpdateFileReadListener((file, result) -> System.out.println("update read " + file + ": " + result));
            System.out.println("update: " + updater.UpdateVeslink(update, path));
        }
        updater.CancelUpdate();
    }

    /**
     * Results are named by position, so they must come in erase, program, verify order; a fourth
     * result would overrun names.
     */
    private static void print(boolean... results) {
        String[] names = {"erase", "program", "verify"};
        for (int i = 0; i < results.length; i++) {
            System.out.println(names[i] + ": " + results[i]);
        }
    }
}
