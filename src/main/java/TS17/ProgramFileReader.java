/*
 * Loads a firmware image for a chosen microcontroller family into an in-memory flash buffer and
 * reports the outcome through listeners. setProgramFile must run first: it looks up the model's
 * memory layout in the xmlMcuModel singleton, sizes and prefills the CodeFlash and DataFlash
 * arrays, and for CYP writes a shortened copy of the hex file. readProgramFile or readUpdateFile
 * then fill CodeFlash from a .bin file (raw, from index 0) or a .hex file (two parse passes) and
 * call the matching listener with true or false. sendProgramInfo passes the looked-up model record
 * to the per-family object that matches the concept.
 */
package TS17;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.pellenex.intelhex.IntelHexDataListener;
import cz.pellenex.intelhex.IntelHexParser;
import cz.pellenex.intelhex.RangeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ProgramFileReader {

    /**
     * Shared instance created lazily by getInstance(Context); the public constructor can still
     * make separate instances that do not share it.
     */
    private static ProgramFileReader instance = null;
    private File programFile = null;
    /**
     * Shortened copy of a CYP hex file made by setProgramFile; readProgramFile reads this copy
     * instead of the selected file.
     */
    private File temp = null;
    /**
     * The unmodified CYP file as selected. It is set only in the CYP branch and is later given to
     * cyp in sendProgramInfo.
     */
    private File originalFile = null;
    /**
     * One buffer object for the life of this reader; setProgramFile replaces its arrays, and
     * getBuffer hands out this same reference.
     */
    private stBuffer dataBuffer = new stBuffer();
    spi spi = new spi();
    stm8 stm8 = new stm8();
    rl78 rl78 = new rl78();
    lpc lpc = new lpc();
    r78k r78k = new r78k();
    stm32 stm32 = new stm32();
    rx63 rx63 = new rx63();
    cyp cyp = new cyp();
    rx23 rx23 =  new rx23();
    Context context;
    ProgramFileReadListener mListener;
    UpdateFileReadListener updateFileReadListener;

    String MCUmodel;
    xmlMcuModel mcuModelxml;
    xmlMcuModel.enMCUconcept MCUconcept;
    /**
     * Counts CompareByteArray calls during one copy and is reset to 0 when copyFileUsingStream
     * finishes.
     */
    int lineCount = 0;
    boolean cypNext = false;

    public ProgramFileReader(Context context){
        this.context = context;
    }
    public void setCustomEventListener(ProgramFileReadListener mlistener) {
        this.mListener = mlistener;
    }
    public void setUpdateFileReadListener(UpdateFileReadListener listener) {
        this.updateFileReadListener = listener;
    }

    public interface ProgramFileReadListener {
        void setProgramFileReadCompletedListener(File programFile, boolean result);
    }
    public interface UpdateFileReadListener {
        void setUpdateFileReadCompletedListener(File programFile, boolean result);
    }
    public stBuffer getBuffer(){
        return dataBuffer;
    }
    /**
     * Only the first call's Context is stored; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized ProgramFileReader getInstance(Context context)
    {
        if (instance == null) {
            instance = new ProgramFileReader(context);
        }
        return instance;
    }
    /**
     * Returns null until the Context overload has created the instance.
     */
    public static synchronized ProgramFileReader getInstance(){
        return instance;
    }
    /**
     * Reads records from mcuModelxml, so setProgramFile must have run first or this throws on the
     * null field. A concept that matches no branch does nothing.
     */
    public void sendProgramInfo(xmlMcuModel.enMCUconcept activeMcu){

        if(activeMcu == xmlMcuModel.enMCUconcept.RL78){
            stm8.STM8_SendInfo(mcuModelxml.Stm8mcu);
        }
        else if(activeMcu == xmlMcuModel.enMCUconcept.STM8){

             stm8.STM8_SendInfo(mcuModelxml.Stm8mcu);

        }
        else if(activeMcu == xmlMcuModel.enMCUconcept.SPI){

            spi.SPI_SendInfo(mcuModelxml.SPIsize);
        }
        else if(activeMcu == xmlMcuModel.enMCUconcept.LPC){
            lpc.LPC_SendInfo(mcuModelxml.Lpc);
        }
        else if(activeMcu == xmlMcuModel.enMCUconcept.R78K){

            r78k.R78K_SendInfo(mcuModelxml.R78k);
        }
        else if(activeMcu == xmlMcuModel.enMCUconcept.RX63){

            rx63.RX63_SendInfo(mcuModelxml.Rx63);
        }
        else if(activeMcu == xmlMcuModel.enMCUconcept.STM32){

            stm32.STM32_SendInfo(mcuModelxml.Stm32);
        }
        else if(activeMcu == xmlMcuModel.enMCUconcept.CYP){
            // The CYP object gets the original file, not the shortened copy that readProgramFile
            // loaded.
            cyp.prgFile = originalFile;
            cyp.CYP_SendInfo(mcuModelxml.CYP);
        }else if(activeMcu == xmlMcuModel.enMCUconcept.RX23){

            rx23.RX23_SendInfo(mcuModelxml.Rx23);
        }
    }
    /**
     * Each branch fills the family-specific record in mcuModelxml, then allocates buffers sized
     * from it. For a concept that matches no branch, the arrays from the previous call (or null)
     * stay in place. Sizes are cast to int, so spans beyond Integer.MAX_VALUE do not fit.
     */
    public void setProgramFile(File programFile,String MCUmodel,xmlMcuModel.enMCUconcept mcUconcept) throws Exception{
        this.programFile = programFile;
        this.MCUmodel = MCUmodel;
        this.MCUconcept = mcUconcept;
        mcuModelxml = xmlMcuModel.getInstance();
        if(mcUconcept == xmlMcuModel.enMCUconcept.RL78){
            mcuModelxml.GetRL78info(MCUmodel);
            dataBuffer.CodeFlashStartAddress = mcuModelxml.Rl78mcu.CodeFlashStartAdress;
            dataBuffer.DataFlashStartAddress = mcuModelxml.Rl78mcu.DataFlashStartAdress;
            // The end address is inclusive, hence +1; for example, start 0x0000 and end 0xFFFF
            // give 65536 bytes.
            long TotalFlash = mcuModelxml.Rl78mcu.CodeFlashEndAdress - mcuModelxml.Rl78mcu.CodeFlashStartAdress + 1 ;
            long TotalFlashData = mcuModelxml.Rl78mcu.DataFlashEndAdress - mcuModelxml.Rl78mcu.DataFlashStartAdress + 1 ;
            dataBuffer.CodeFlash = new byte[(int)TotalFlash];
            // Unwritten bytes stay 0xFF, the value of erased flash, so gaps between hex records
            // read as erased.
            Arrays.fill(dataBuffer.CodeFlash, (byte)0xFF);
            dataBuffer.DataFlash = new byte[(int)TotalFlashData];
            Arrays.fill(dataBuffer.DataFlash, (byte)0xFF);

        }else if(mcUconcept == xmlMcuModel.enMCUconcept.STM8){
            mcuModelxml.GetSTM8info(MCUmodel);
            dataBuffer.CodeFlashStartAddress = mcuModelxml.Stm8.app_addr;
            dataBuffer.DataFlashStartAddress = mcuModelxml.Stm8mcu.ee_addr;
            // The code buffer is sized from the app pages and the data buffer from the ee pages,
            // and both are zero-filled rather than 0xFF.
            int totalCodeFlashSize = (int) (mcuModelxml.Stm8mcu.app_page_num * mcuModelxml.Stm8mcu.app_page_size);
            int totalDataFlashSize = (int) (mcuModelxml.Stm8mcu.ee_page_num * mcuModelxml.Stm8mcu.ee_page_size);
            dataBuffer.CodeFlash = new byte[totalCodeFlashSize];
            Arrays.fill(dataBuffer.CodeFlash, (byte)0x0);
            dataBuffer.DataFlash = new byte[totalDataFlashSize];
            Arrays.fill(dataBuffer.DataFlash, (byte)0x0);

        }else if(mcUconcept == xmlMcuModel.enMCUconcept.SPI){
            mcuModelxml.GetSpiInfo(MCUmodel);
            dataBuffer.CodeFlashStartAddress = 0x0;
            // Total size is the product of the four geometry values; the code buffer always starts
            // at address 0, and no DataFlash is allocated.
            int TotalFlash = (int) (mcuModelxml.SPIsize.PageSize * mcuModelxml.SPIsize.PageNoinSector * mcuModelxml.SPIsize.SectorNoinBlock * mcuModelxml.SPIsize.BlockNumber);
            dataBuffer.CodeFlash = new byte[TotalFlash];
            Arrays.fill(dataBuffer.CodeFlash, (byte)0xFF);
        }else if(mcUconcept == xmlMcuModel.enMCUconcept.LPC){
            mcuModelxml.GetLPCinfo(MCUmodel);
            dataBuffer.CodeFlashStartAddress = mcuModelxml.Lpc.app_adr ;
            int TotalFlash = (int) (mcuModelxml.Lpc.app_page_num * mcuModelxml.Lpc.app_page_size);
            dataBuffer.CodeFlash = new byte[TotalFlash];
            Arrays.fill(dataBuffer.CodeFlash, (byte)0xFF);

        }
        else if(mcUconcept == xmlMcuModel.enMCUconcept.R78K){

            mcuModelxml.GetR78Kinfo(MCUmodel);
            dataBuffer.CodeFlashStartAddress = mcuModelxml.R78k.flash_start_address;
            int TotalFlash = (int) (mcuModelxml.R78k.flash_end_address-mcuModelxml.R78k.flash_start_address +1);

            dataBuffer.CodeFlash = new byte[TotalFlash];
            Arrays.fill(dataBuffer.CodeFlash, (byte)0xFF);
        }
        else if(mcUconcept == xmlMcuModel.enMCUconcept.RX63){

            mcuModelxml.GetRX63info(MCUmodel);
            dataBuffer.CodeFlashStartAddress = mcuModelxml.Rx63.code_address;
            dataBuffer.DataFlashStartAddress = mcuModelxml.Rx63.data_address;

            // RX63 uses a fixed 0x100000-byte (1 MiB) code buffer instead of a size from the model
            // record.
            dataBuffer.CodeFlash = new byte[0x100000];
            Arrays.fill(dataBuffer.CodeFlash, (byte)0xFF);
        }else if(mcUconcept == xmlMcuModel.enMCUconcept.STM32){

            mcuModelxml.GetSTM32info(MCUmodel);
            dataBuffer.CodeFlashStartAddress  = mcuModelxml.Stm32.app_adr ;
            int TotalFlash = (int) (mcuModelxml.Stm32.app_page_size * mcuModelxml.Stm32.app_page_num);
            dataBuffer.CodeFlash = new byte[TotalFlash];
            Arrays.fill(dataBuffer.CodeFlash, (byte)0xFF);

        }else if(mcUconcept == xmlMcuModel.enMCUconcept.CYP){
            mcuModelxml.GetCYPinfo(MCUmodel);
            dataBuffer.CodeFlashStartAddress = mcuModelxml.CYP.flash_start_address;
            dataBuffer.DataFlashStartAddress = mcuModelxml.CYP.Data_start_address;
            int TotalFlash =  (int) (mcuModelxml.CYP.flash_end_address-mcuModelxml.CYP.flash_start_address+1);
            int TotalDataFlash = (int) (mcuModelxml.CYP.Data_end_address-mcuModelxml.CYP.Data_start_address+1);

            dataBuffer.CodeFlash = new byte[TotalFlash];
            Arrays.fill(dataBuffer.CodeFlash, (byte)0xFF);

            dataBuffer.DataFlash = new byte[TotalDataFlash];
            Arrays.fill(dataBuffer.DataFlash, (byte)0xFF);

            originalFile = programFile;
            String fileName = programFile.getName();
            // Only the text before the first dot is kept; for example, "app.v2.hex" becomes
            // "appn.hex" in the same folder.
            String[] newFileName = fileName.split("\\.");
            temp = new File(programFile.getParent()+"/"+newFileName[0] + "n" + ".hex" );
            // The copy stops at the marker record, so the buffer later receives only the data
            // before it.
            copyFileUsingStream(programFile,temp);
            this.programFile = temp;


        }else if(mcUconcept == xmlMcuModel.enMCUconcept.RX23){
            mcuModelxml.GetRX23info(MCUmodel);
            dataBuffer.CodeFlashStartAddress = mcuModelxml.Rx23.code_start_address;
            // RX23 has no data flash buffer, so the data start is fixed at 0.
            dataBuffer.DataFlashStartAddress = 0x0;

            int TotalFlash = (int) (mcuModelxml.Rx23.code_end_address - mcuModelxml.Rx23.code_start_address + 1);

            dataBuffer.CodeFlash = new byte[TotalFlash];
            Arrays.fill(dataBuffer.CodeFlash, (byte)0xFF);
        }

    }

    /**
     * Returns null unless a CYP file was set.
     */
    public File getTempFile(){
        return temp;
    }

    // Copies the hex file, ending it with an EOF record at the first matching record line.
    private void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            // Reads fixed 141-byte chunks rather than text lines, so the marker is detected only
            // when it falls at the start of a chunk.
            byte[] buffer = new byte[141];
            int length;
            while ((length = is.read(buffer)) > 0) {
                if (CompareByteArray(buffer)) {
                    // Writes an end-of-file record in place of the chunk that starts with the
                    // marker, then stops copying.
                    os.write(":00000001FF".getBytes());
                    break;
                }
                os.write(buffer, 0, length);
            }
        }
        catch (Exception e){

        }finally {
            if (is != null) is.close();
            if (os != null) os.close();
            // Runs even after a failure, so each copy starts its count from zero.
            lineCount =0;
        }
    }
    /**
     * Compares only the first 15 bytes of the array with the marker record text.
     * Arrays.copyOfRange pads with zeros when the array is shorter, so a short array cannot match.
     */
    public boolean CompareByteArray(byte[] array) {
        lineCount++;
        byte[] marker = ":0200000490303A".getBytes();

        byte[] chunkStart = Arrays.copyOfRange(array,0,marker.length);
        int matchCount = 0;
        for (int i = 0; i < marker.length; i++) {
            if (chunkStart[i] == marker[i])
                matchCount++;
            else
                matchCount = 0;
            // matchCount counts consecutive matching bytes and resets on a mismatch, so reaching 15
            // means every byte of the 15-character pattern matched in place.
            if (matchCount == marker.length)
                return true;
        }
        return false;
    }

    /**
     * Plain 1 KB chunked copy. Errors propagate to the caller, and both streams are closed in
     * finally.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) is.close();
            if (os != null) os.close();
        }
    }
    /**
     * Uses contains, not an extension check, so a name such as "fw.binary" also passes.
     */
    public boolean checkFileIsValid(File f){
        if(f.getName().contains(".bin")) {
            return true;
        }
        else if(f.getName().contains(".hex")){
            return true;
        }
        return  false;
    }
    /**
     * ".bin" is tested before ".hex", so a name containing both is read as binary. A name with
     * neither does nothing and calls no listener.
     */
    public void readProgramFile() {
        //load program file to buffer.
        if(MCUconcept == xmlMcuModel.enMCUconcept.CYP){
            programFile = temp;
        }
        if(programFile.getName().contains(".bin")) {
            try {
                // get() blocks the caller until doInBackground returns; failures there are
                // reported as a false result, not thrown here.
                new binaryProgramReader().execute("").get();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if(programFile.getName().contains(".hex")){
            hexProgramReader();
        }

    }

    /**
     * The first pass uses RangeDetector only to learn the lowest address in the file, which then
     * becomes CodeFlashStartAddress and replaces the value from setProgramFile. The second pass
     * copies each record into CodeFlash at its offset from that address: with a minimum of 0x8000,
     * four bytes at 0x8010 land at indices 0x10 to 0x13.
     */
    private void hexProgramReader(){
        try (InputStream inputStream = new FileInputStream(programFile)) {
            final IntelHexParser parser = new IntelHexParser(inputStream);
            parser.setDataListener(new RangeDetector());
            parser.parse();

            dataBuffer.CodeFlashStartAddress = parser.getMinAddress();
        }
        catch (Exception e){
            if(mListener!=null)
                mListener.setProgramFileReadCompletedListener(programFile,false);
            // Stops before the second pass so the listener is not called twice.
            return;
        }
        try (InputStream is = new FileInputStream(programFile)) {
            final IntelHexParser parser = new IntelHexParser(is);
            parser.setDataListener(new IntelHexDataListener() {

                @Override
                public void data(long address, byte[] data) {
                    try{
                        for(int i=0;i<data.length;i++){
                            // Every concept indexes from the parsed minimum address. A byte
                            // past the buffer throws, which stops the parse and reports false.
                            int currentAddrIndex = (int) (address -dataBuffer.CodeFlashStartAddress + i);
                            dataBuffer.CodeFlash[currentAddrIndex] = data[i];
                        }
                    }
                    catch(Exception e){
                        // Wraps the error so it leaves the parser and reaches the outer catch,
                        // which reports false.
                        throw new RuntimeException(e);
                    }

                }

                @Override
                public void eof() {
                    // Success is reported only when the parser reaches the end-of-file record.
                    if(mListener!=null)
                        mListener.setProgramFileReadCompletedListener(programFile,true);
                }

            });
            parser.parse();

        }
        catch (Exception e){
            if(mListener!=null)
                mListener.setProgramFileReadCompletedListener(programFile,false);
        }
    }
    /**
     * Reads the whole file into CodeFlash from index 0, ignoring addresses. A file longer than the
     * buffer makes read throw, and the result is "false".
     */
    private class binaryProgramReader extends AsyncTask<String, Void, String>
    {
        private InputStream is;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... data) {

            String result = null;
            int length =0;
            try {
                length = (int)programFile.length();
                int total = 0;
                is = new FileInputStream (programFile);
                while (total < length) {
                    int count = is.read(dataBuffer.CodeFlash, total, length - total);
                    // -1 before length bytes are read means the file ended early, so the read is
                    // reported as failed.
                    if (count == -1) {
                        result = "false";
                        return result;
                    }
                    total += count;

                }
                result ="true";

            }
            catch(Exception e){
                result ="false";

            }
            finally {
                try { if (is != null) is.close(); } catch (IOException e) { }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String response) {
            // Runs after doInBackground and turns its string result into the listener's boolean.
            if(mListener!=null) {
                if("true".equals(response))
                    mListener.setProgramFileReadCompletedListener(programFile, true);
                else
                    mListener.setProgramFileReadCompletedListener(programFile,false);
            }
        }
    }
    /**
     * Only .hex files are handled; any other name returns without calling the update listener.
     */
    public void readUpdateFile() {
        //load update file to buffer.

        if(programFile.getName().contains(".hex")){
            hexUpdateReader();
        }

    }
    /**
     * Same two-pass load as hexProgramReader, but it logs errors under the "UPDATER" tag and
     * reports to the update listener instead.
     */
    private void hexUpdateReader(){
        try (InputStream inputStream = new FileInputStream(programFile)) {
            final IntelHexParser parser = new IntelHexParser(inputStream);
            parser.setDataListener(new RangeDetector());
            parser.parse();

            dataBuffer.CodeFlashStartAddress = parser.getMinAddress();
        }
        catch (Exception e){
            Log.d("UPDATER", "hexupdateread: " + e.getMessage());
            if(updateFileReadListener!=null)
                updateFileReadListener.setUpdateFileReadCompletedListener(programFile,false);
            return;
        }
        try (InputStream is = new FileInputStream(programFile)) {
            final IntelHexParser parser = new IntelHexParser(is);
            parser.setDataListener(new IntelHexDataListener() {
                @Override
                public void data(long address, byte[] data) {
                    try{
                        for(int i=0;i<data.length;i++){
                            int currentAddrIndex = (int) (address - dataBuffer.CodeFlashStartAddress + i);
                            dataBuffer.CodeFlash[currentAddrIndex] = data[i];

                        }
                    }
                    catch(Exception e){
                        throw new RuntimeException(e);
                    }

                }

                @Override
                public void eof() {
                    if(updateFileReadListener!=null)
                        updateFileReadListener.setUpdateFileReadCompletedListener(programFile,true);
                }

            });
            parser.parse();

        }
        catch (Exception e){
            Log.d("UPDATER", "hexupdateread: " + e.getMessage());
            if(updateFileReadListener!=null)
                updateFileReadListener.setUpdateFileReadCompletedListener(programFile,false);
        }
    }
    /**
     * Scans from the end for the last byte that is not 0xFF. For {0x01, 0x02, 0xFF} it returns 1.
     * An empty or all-0xFF array returns 0, the same as data that ends at index 0.
     */
    int getLastIndexofData(byte[] data){
        for(int i= data.length-1 ;i>=0;i--){
            if(data[i]!=(byte)0xff)
                return i;
        }
        return 0;
    }

    /**
     * Inner (non-static) class, so each instance belongs to one reader. The start addresses map
     * index 0 of each array to a device address.
     */
    public class stBuffer{
        public long CodeFlashStartAddress;
        public long DataFlashStartAddress;


        public byte[] CodeFlash;
        public byte[] DataFlash;

    }
}
