/*
 * Checks the firmware server for a newer Veslink file and downloads it, then resets and pings the
 * TS device and feeds the file to the STM32 program-file reader. CheckFWUpdate reads the installed
 * version from the device report, connects through the shared Ftp instance and compares version
 * digits of every listed entry. The connection it opens stays open for DownloadHex, so it must run
 * first, and CancelUpdate closes it. A static listener lets other code raise and receive a "file
 * downloaded" event.
 */
package com.galnenex.veslink;

import TS17.ProgramFileReader;
import TS17.TS17_2;
import TS17.xmlMcuModel;

import java.io.File;

public class Updater {

    private static TS17_2 tsDevice;

    /***
     * Constructor which obtains the TS17_2 device instance.
     * It will be required for all further communication with TS device.
     */
    public Updater() {
        // The field is static, so each new Updater overwrites the instance that all Updater
        // objects share.
        tsDevice = TS17_2.getInstance();
    }

    /**
     * Result of CheckFWUpdate; only Updater sets its fields, and a default instance means no
     * update with a null message.
     */
    public class Update{
        private boolean available;
        private String message;

        public boolean isAvailable() {
            return available;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * One Ftp per Updater; its client connection lives between CheckFWUpdate, DownloadHex and
     * CancelUpdate.
     */
    Ftp ftp = new Ftp();

    /**
     * Each failure branch sets available to false with its own message; an exception leaves the
     * default result, with a null message.
     */
    public Update CheckFWUpdate() {
        Update result = new Update();
        try {

            String veslinkVersion = GetVeslinkVersion();

            if (!veslinkVersion.isEmpty())
            {
                // The connection stays open on success so DownloadHex can reuse it.
                boolean isConnect = ftp.Connect();

                if (isConnect)
                {
                    String[] files = ftp.GetFilesList();
                    if (files != null && files.length>0)
                    {
                        String latest = GetLatestOnFtp(files, veslinkVersion);

                        if(latest.isEmpty())
                        {
                            result.available = false;
                            result.message = "Veslink en g\u00fcncel s\u00fcr\u00fcmde";
                        }
                        else
                        {
                            result.available = true;
                            // The message is the full list entry, including its "File::" or
                            // "Directory::" prefix from GetFilesList.
                            result.message =  latest;
                        }
                    } else {
                        result.available = false;
                        result.message = "G\u00fcncel Veslink yaz\u0131l\u0131m\u0131 bulunamad\u0131";
                    }
                } else {
                    result.available = false;
                    result.message = "Sunucuya ba\u011flant\u0131 ba\u015far\u0131s\u0131z oldu";
                }
            } else {
                result.available = false;
                result.message = "Y\u00fckl\u00fc olan Veslink versiyonuna ula\u015f\u0131lamad\u0131";
            }

        } catch (Exception ex) {
        }
        return result;

    }

    private String GetVeslinkVersion() {
        String sw = "";
        try
        {
            String report = TS17_2.getInstance().GetReport();
            if (report != null && !report.isEmpty())
            {
                // Report entries are separated by "**".
                String[] lines = report.split("\\*\\*");

                for (String line : lines)
                {
                    if(line.contains("SW -> "))
                    {
                        // The substring starts right after "SW -> ", so a line "SW -> V1.2.1"
                        // yields "V1.2.1" plus anything after it on that line.
                        sw = line.substring(line.indexOf("SW -> V") + "SW -> ".length());
                        return sw;
                    }
                }
            }
        }
        catch (Exception ex){ex.toString();}
        return "";
    }

    /**
     * Returns the entry with the highest numeric version above the installed one, or an empty
     * string; any parse exception also yields an empty string.
     */
    private String GetLatestOnFtp(String[] files, String version){
        try
        {
            String[] raw_files = new String[files.length];
            int maxNumberLength = 0;
            for(int i=0; i<files.length; i++)
            {
                // Every non-digit is dropped, so "File::fw_1.10.0.hex" becomes "1100".
                raw_files[i] = files[i].replaceAll("[^0-9]", "");
                if(raw_files[i].length()>maxNumberLength) maxNumberLength = raw_files[i].length();
            }
            long[] numericversions = new long[files.length];
            for(int i=0; i<numericversions.length; i++)
            {
                // Pad with trailing zeros up to the longest number
                for(int l=raw_files[i].length(); l<maxNumberLength;l++)
                {
                    // Trailing zeros align differing lengths: with "121" and "1100", max length 4
                    // turns "121" into "1210".
                    raw_files[i]+="0";
                }
                numericversions[i] = Long.parseLong(raw_files[i]);
            }

            version = version.replaceAll("[^0-9]", "");
            for(int l=version.length(); l<maxNumberLength;l++)
            {
                // The installed version is padded the same way, so "V1.2.1" becomes "1210";
                // against "1100" no newer file is found.
                version+="0";
            }

            long numericversion = Long.parseLong(version);
            String latest = "";

            for(int j=0; j<numericversions.length; j++)
            {
                // Raising the threshold to each newer value keeps the highest one; an equal later
                // value does not replace an earlier one.
                if (numericversions[j] > numericversion) {
                    latest = files[j];
                    numericversion = numericversions[j];
                }
            }
            return latest;
        }
        catch (Exception ex) { return ""; }
    }

    /**
     * Depends on the connection opened by CheckFWUpdate; returns the joined local path on success,
     * or an empty string.
     */
    public String DownloadHex(String filename, String location){
        String resultLocation = "";
        try {
            boolean isDownloadSuccess = ftp.Download(filename, location);
            if(isDownloadSuccess) resultLocation = location+"/"+filename;
        }
        catch (Exception ex) { }
        return resultLocation;
    }


    /**
     * The update argument is not read here; the device must reset and then answer a ping before
     * the file is passed to readFile.
     */
    public boolean UpdateVeslink(Update update, String fileloc){
        try {
            boolean resetSuccess =  TS17_2.getInstance().Reset();
            if(resetSuccess)
            {
                boolean pingSuccess = TS17_2.getInstance().Ping();
                if(pingSuccess)
                {
                    //Send FW
                    File file = new File(fileloc);
                    return readFile(file);
                }
            }
        }
        catch (Exception ex) { ex.toString(); }
        return false;
    }


    public boolean readFile(File file)
    {
        try
        {
            // Get ProgramFileReader class instance:
            ProgramFileReader fileReaderHelper = ProgramFileReader.getInstance();

            // Open file as STM32 program file & start reading operation:
            fileReaderHelper.setProgramFile(file, "stm32f0xx", xmlMcuModel.enMCUconcept.STM32);
            // The returned value comes from file.canRead() after the reader finishes; an exception
            // from the reader gives false.
            fileReaderHelper.readUpdateFile();
            return file.canRead();

        } catch(Exception ex)
        {
            ex.toString();
        }
        return false;
    }

    /**
     * Logs out and disconnects the client opened by CheckFWUpdate; a failure is ignored.
     */
    public void CancelUpdate() {
        try {
            ftp.Disconnect();
        }
        catch (Exception ex) {  }
    }

    /**
     * Internal listener variable for "file downloaded" event
     */
    private static UpdateFileDownloadedListener updateFileDownloadedListener;
    /**
     * Public method to set listener for "file downloaded" event
     * @param listener: Listener for the event
     */
    public static void setUpdateFileDownloadedListener(UpdateFileDownloadedListener listener)
    {
        updateFileDownloadedListener = listener;
    }
    /**
     * Public method to raise event if any registered
     */
    public static void updateDownloaded(boolean status, String fileAddr)
    {
        // Copying the static field to a local first means a listener cleared between the check and
        // the call cannot cause a null dereference.
        UpdateFileDownloadedListener listener = updateFileDownloadedListener;
        if (listener != null)
        {
            listener.updateDownloaded(status, fileAddr);
        }
    }

    /**
     * Public interface to be used in case of any application specific events
     * For "file downloaded" event
     */
    public interface UpdateFileDownloadedListener
    {
        void updateDownloaded(boolean successfull, String fileAddr);
    }

}
