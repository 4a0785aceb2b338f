package com.galnenex.veslink;

import android.util.Log;

import java.io.FileOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class Ftp {

    private static final String HOST = "ftp.firmware.example";
    private static final int PORT = 21;
    private static final String USERNAME = "FTP_USERNAME";
    private static final String PASSWORD = "FTP_PASSWORD";

    private static final String PATH_VESLINK = "/vesta_ftp/veslink/fw";

    private static final String logTAG = "FTP_OPERATIONS";

    private FTPClient mFTPClient = null;


    public boolean Connect()
    {
        try {
            // Set default values:
            boolean isLoginSuccess = false;

            // Connect to host:
            mFTPClient = new FTPClient();
            mFTPClient.connect(System.getProperty("veslink.ftp.host", HOST),
                    Integer.getInteger("veslink.ftp.port", PORT));

            // Login using username & password
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode()))
            {
                /* Login to FTP server. Returns true if login is a success */
                isLoginSuccess =  mFTPClient.login(USERNAME, PASSWORD);
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
            }
            // Return connection status:
            return isLoginSuccess;

        } catch(Exception ex)
        {
            // Log error:
            Log.d(logTAG, "Error: connection failed");
            return false;
        }
    }

    public boolean Disconnect()
    {
        try
        {
            // Disconnect connection & return defined connection status:
            if (mFTPClient != null)
            {
                /* Logout from the FTP Server and disconnect from the server */
                try { mFTPClient.logout(); }
                finally { mFTPClient.disconnect(); }
            }
            return true;
        } catch(Exception ex)
        {
            // Log error:
            Log.d(logTAG, "Error: disconnect failed");
            return false;
        }
    }
    public String GetCurrentWorkingDirectory()
    {
        try
        {
            // Return current working directory
            return mFTPClient.printWorkingDirectory();
        } catch(Exception ex)
        {
            // Log error:
            Log.d(logTAG, "Error: couldnt get working dir");
            return null;
        }
    }

    public boolean ChangeDirectory(String inputWorkingDirectory)
    {
        try
        {
            // Change current directory & return defined operation status:
            return mFTPClient.changeWorkingDirectory(inputWorkingDirectory);
        } catch(Exception ex)
        {
            // Log error:
            Log.d(logTAG, "Error: couldnt changed working dir");
            return false;
        }
    }

    public String[] GetFilesList()
    {
        String[] returnResult = null;
        try
        {
            // Retrieve list of files from the firmware directory:
            FTPFile[] result = mFTPClient.listFiles(PATH_VESLINK);
            // Reserve space for list:
            returnResult = new String[result.length];
            // Populate retrieved list as string array:
            for (int iLoop = 0; iLoop < result.length; iLoop++)
                 if (result[iLoop].isFile()) returnResult[iLoop] = "File::" + result[iLoop].getName();
                 else returnResult[iLoop] = "Directory::" + result[iLoop].getName();

            // Return result:
            return returnResult;

        } catch(Exception ex)
        {
            // Log error:
            Log.d(logTAG, "Error: couldnt get files in directory");
            return returnResult;
        }
    }

    public boolean Download(String downloadFile, String downloadLocation)
    {
        // Create an OutputStream for the file:
        try (FileOutputStream fos = new FileOutputStream(downloadLocation + "/" + downloadFile))
        {
            // Set download status using FTP client's retrieveFile:
            boolean isDownloadSuccess = mFTPClient.retrieveFile(PATH_VESLINK + "/" + downloadFile, fos);

            // Return defined success status:
            return isDownloadSuccess;

        } catch(Exception ex)
        {
            // Log error:
            Log.d(logTAG, "Error: download failed");
            return false;
        }
    }

}
