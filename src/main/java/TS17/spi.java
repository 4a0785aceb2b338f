/*
 * Controls SPI flash erase and program (partial and full) on a TS17 device through the shared
 * TS17_2 connection, expecting a reply line containing "#OK". The parameter call mixes text and
 * binary: a text header, then five fields packed as four-byte integers, a one-byte checksum, and a
 * CRLF terminator. Any exception is logged and yields false.
 */
package TS17;

import android.util.Log;

public class spi {
    private static TS17_2 tsDevice;

    public spi() {
        tsDevice = TS17_2.getInstance();
    }

    public boolean SPI_Erase() {
        try {
            String SendCmd = "TS17 1 SPI_ERS\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("spi", "SPI_Erase");
        }
        return false;
    }

    public boolean SPI_full_Erase() {
        try{
            String SendCmd = "TS17 1 SPI_ERS_FULL\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("spi", "SPI_full_Erase");
        }
        return false;
    }

    public boolean SPI_full_Program() {
        try {
            String SendCmd = "TS17 1 SPI_PRG_FULL\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("spi", "SPI_full_Program");
        }
        return false;
    }

    public boolean SPI_Program() {
        try {
            String SendCmd = "TS17 1 SPI_PRG\r\n";
            tsDevice.SendData(SendCmd);
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch (Exception e){
            Log.v("spi", "SPI_Program");
        }
        return false;
    }

    public boolean SPI_SendInfo(xmlMcuModel.stSPIsize SpiInfo) {
        String SendCmd = "";
        // one-byte sum over all parameter bytes, sent after them
        byte[] checksum = new byte[1];
        checksum[0] = 0x00;

        // Each field is cast to int and split low byte first; e.g. PageSize 256 becomes 00 01 00
        // 00 and adds 1 to the checksum.
        byte[] ChipID = intToByteArray((int) SpiInfo.ChipID);
        for (int intloop = 0; intloop < ChipID.length; intloop++) {
            // Byte addition wraps modulo 256, so the checksum is the low byte of the sum; e.g.
            // bytes 0xF0 and 0x20 sum to 0x110 and leave 0x10.
            checksum[0] += ChipID[intloop];
        }
        byte[] PageSize = intToByteArray((int) SpiInfo.PageSize);
        for (int intloop = 0; intloop < PageSize.length; intloop++) {
            checksum[0] += PageSize[intloop];
        }
        byte[] PageNoinSector = intToByteArray((int) SpiInfo.PageNoinSector);
        for (int intloop = 0; intloop < PageNoinSector.length; intloop++) {
            checksum[0] += PageNoinSector[intloop];
        }
        byte[] SectorNoinBlock = intToByteArray((int) SpiInfo.SectorNoinBlock);
        for (int intloop = 0; intloop < SectorNoinBlock.length; intloop++) {
            checksum[0] += SectorNoinBlock[intloop];
        }
        byte[] BlockNumber = intToByteArray((int) SpiInfo.BlockNumber);
        for (int intloop = 0; intloop < BlockNumber.length; intloop++) {
            checksum[0] += BlockNumber[intloop];
        }

        // No CRLF here: the binary fields must follow on the same line. They total 20 bytes (five
        // four-byte fields), plus one checksum byte.
        SendCmd += "TS17 1 SPI_INT 20 ";

        try {
            tsDevice.SendData(SendCmd);
            // The send order must match the order the checksum was summed in: ChipID, PageSize,
            // PageNoinSector, SectorNoinBlock, BlockNumber, then checksum.
            tsDevice.SendByte(ChipID);
            tsDevice.SendByte(PageSize);
            tsDevice.SendByte(PageNoinSector);
            tsDevice.SendByte(SectorNoinBlock);
            tsDevice.SendByte(BlockNumber);
            tsDevice.SendByte(checksum);
            tsDevice.SendData("\r\n");
            String temMsg = tsDevice.ReceiveLine();
            if (temMsg.contains("#OK")) {
                return true;
            }
        }catch(Exception e){
            Log.v("spi", "SPI_SendInfo");
        }
        return false;
    }

    /**
     * Little-endian: index 0 holds the lowest byte, e.g. 0x12345678 gives 78 56 34 12. The
     * unsigned shift keeps sign bits out of the upper bytes.
     */
    private static final byte[] intToByteArray(int value) {
        return new byte[] {
                (byte)value,
                (byte)(value >>> 8),
                (byte)(value >>> 16),
                (byte)(value >>> 24)};
    }
}
