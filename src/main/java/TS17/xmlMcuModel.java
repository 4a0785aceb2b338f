/*
 * Loads programming parameters for several microcontroller and SPI flash families into one shared
 * holder object per family. Most values come from XML files in the app's assets; the STM32 and
 * Cypress readers set fixed values instead. A single lazily created instance keeps the holders.
 * Each XML reader parses its family's file and walks every "series" element. Inside each series it
 * finds child elements whose tag contains "chip" and whose name attribute contains the requested
 * name, and decodes their values into the matching holder in place. GetMCUNames builds chip name
 * lists from the same files, callers read results through the getters after a reader returns, and
 * any field a reader doesn't find keeps the value from an earlier call.
 */
package TS17;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Owns one instance of each parameter class below and the readers that fill them; the same holder
 * objects live as long as the singleton does.
 */
public class xmlMcuModel {

    /**
     * Set on the first getInstance(Context) call and never cleared; getInstance() returns null
     * until that call has happened.
     */
    private static xmlMcuModel instance = null;
    /**
     * Source of the asset manager that GetMCUNames and every XML reader open their file from.
     */
    Context context;
    /**
     * Asset file names, one per family; GetMCUNames opens each of these, and each GetXXXinfo
     * except GetCYPinfo opens its own family's file.
     */
    private String stm8 = "stm8.xml";
    private String rl78 = "rl78.xml";
    private String spi = "spi.xml";
    private String lpc = "lpc.xml";
    private String rx63 = "rx63.xml";
    private String r78k = "r78k.xml";
    private String cyp = "cypress_psoc4.xml";
    private String rx23 = "rx23.xml";
    /**
     * Each reader stores the stream it opened here, closes it right after parsing, and leaves the
     * closed stream in the field.
     */
    private InputStream xmlFile = null;


    /**
     * Allocates one holder of each kind; readers write into these objects rather than replacing
     * them, so a reference obtained from a getter reflects every later read.
     */
    public xmlMcuModel(Context ctx) {
        this.context = ctx;
        Stm8 = new stSTM8();
        Stm8mcu = new stSTM8_MCU();
        SPIcmd = new stSPIcmd();
        SPIsize = new stSPIsize();
        Rl78 = new stRL78();
        Rl78mcu = new stRL78_MCU();
        Lpc = new stLPC_MCU();
        Rx63 = new stRX63_MCU();
        Stm32 = new stSTM32_MCU();
        R78k = new stR78K_MCU();
        CYP = new stCYP_MCU();
        Rx23 = new stRX23_MCU();
    }

    /**
     * Returns the existing instance without creating one, so it yields null if
     * getInstance(Context) has not been called yet.
     */
    public static synchronized xmlMcuModel getInstance() {
        return instance;
    }

    /**
     * Creates the singleton lazily; the context given on the first call is kept and contexts
     * passed on later calls are ignored. Synchronized so two simultaneous first calls cannot both
     * create an instance.
     */
    public static synchronized xmlMcuModel getInstance(Context ctx) {
        if (instance == null) {
            instance = new xmlMcuModel(ctx);
        }
        return instance;
    }

    /**
     * Family selector for GetMCUNames; every value except STM32 picks one asset file, while STM32
     * returns a built-in list.
     */
    public enum enMCUconcept {
        RL78,
        STM8,
        SPI,
        LPC,
        RX63,
        STM32,
        R78K,
        CYP,
        RX23
    }

    /**
     * Series-wide STM8 values taken from a "cInfo" element, except app_addr, which a matching chip
     * element can replace.
     */
    public class stSTM8 {
        public long chip_id;
        public String program_mode;
        public long sram_size;          //*size of sram*/
        public long app_page_size;            //*stm application page size*/
        public long app_page_num;//*number of page*/
        public long app_default;                //*default stm value*/
        public long app_addr;                    //* start address of flash*/
        public long app_seg;                //* app segment*/
        public long ee_page_size;                //*EE page size */
        public long ee_page_num;                //*EE number of page */
        public long ee_default;            //*default EE value*/
        public long ee_seg;                    //*EE segment*/
    }

    /**
     * Per-chip STM8 values that GetSTM8info reads from the chip element whose name matches the
     * request.
     */
    public class stSTM8_MCU {
        public long sram_size;          //*size of sram*/
        public String program_mode;
        public long app_page_size;            //*stm application page size*/
        public long app_page_num;//*number of page*/
        public long ee_addr;                    //* start address of EE*/
        public long ee_page_size;                //*EE page size */
        public long ee_page_num;                //*EE number of page */
        public long param0;
        public long param1;
        public long param2;
        public long param3;
        public long param4;
        public long param5;
        public long param6;
        public long param7;
        public long param8;
        public int data_flash_operation;
    }

    public class stRL78 {
        public long chip_id;
    }

    /**
     * Filled by GetRL78info from tags spelled "...Adress" and "...BlockNumber"; a tag spelled any
     * other way leaves its field untouched.
     */
    public class stRL78_MCU {
        public long CodeFlashStartAdress;
        public long CodeFlashEndAdress;
        public long CodeFlashBlockNumber;
        public long DataFlashStartAdress;
        public long DataFlashEndAdress;
        public long DataFlashBlockNumber;
    }

    /**
     * SPI flash command codes read from the matching chip's "commands" element; the Read field is
     * filled from a tag named "ReadPage".
     */
    public class stSPIcmd {
        public long WritePage;
        public long WriteSR;
        public long WriteEnable;
        public long Read;
        public long ReadSR;
        public long SectorErase;
        public long BulkErase;
        public long ReadID;
        public long WriteIPflag;
        public long DummyByte;
    }

    /**
     * Geometry values read from the matching SPI chip's "size" element, including a ChipID
     * separate from the ReadID command code.
     */
    public class stSPIsize {
        public long ChipID;
        public long PageSize;
        public long PageNoinSector;
        public long SectorNoinBlock;
        public long BlockNumber;
    }

    /**
     * Per-chip LPC values read by GetLPCinfo from the matching chip element.
     */
    public class stLPC_MCU {
        public long chip_id;
        public long sram_size;          //*size of sram*/
        public long app_page_size;            //*stm application page size*/
        public long app_page_num;//*number of page*/
        public long app_adr;                //* address of code*/
        public long param0;
        public long param1;
        public long param2;
    }

    /**
     * Filled by GetRX63info; data_flash_status starts at 0 and no method in this class changes it.
     */
    public class stRX63_MCU {
        public long dev_code;
        public long dev_conf;
        public long code_address;
        public long data_address;
        public int data_flash_status = 0;
    }

    /**
     * Set from constants by GetSTM32info, not from any XML file.
     */
    public class stSTM32_MCU {
        public long chip_id;
        public long app_adr;                //* address of code*/
        public long app_page_size;            //*stm application page size*/
        public long app_page_num;//*number of page*/
        public String chipName;
    }

    /**
     * Filled by GetR78Kinfo from the CodeFlash start and end tags of the matching chip.
     */
    public class stR78K_MCU {
        public long flash_start_address;
        public long flash_end_address;
    }

    /**
     * Set from constants by GetCYPinfo; the cypress asset file is only used by GetMCUNames for the
     * name list.
     */
    public class stCYP_MCU {
        public String chipName;
        public long silicon_id;
        public long device_id;
        public long flash_start_address;
        public long flash_end_address;
        public long Data_start_address;
        public long Data_end_address;
        public long sram_size;
    }

    /**
     * Filled by GetRX23info; dev_code is decoded as int and the other three values as long.
     */
    public class stRX23_MCU {
        public long dev_code;
        public long dev_conf;
        public long code_start_address;
        public long code_end_address;
    }


    /**
     * Holders created in the constructor and never reassigned in this class; each reader
     * overwrites only the fields whose tags it finds and resets nothing.
     */
    stSTM8 Stm8;
    stSTM8_MCU Stm8mcu;
    stSPIcmd SPIcmd;
    stSPIsize SPIsize;
    stRL78 Rl78;
    stRL78_MCU Rl78mcu;
    stLPC_MCU Lpc;
    stRX63_MCU Rx63;
    stSTM32_MCU Stm32;
    stR78K_MCU R78k;
    stCYP_MCU CYP;
    stRX23_MCU Rx23;

    /**
     * Each getter hands out the live shared holder, so its fields are meaningful only after the
     * matching reader has run, and values left from an earlier chip remain until overwritten.
     */
    public stSTM8 GetStm8() {
        return this.Stm8;
    }

    public stSTM8_MCU GetStm8mcu() {
        return this.Stm8mcu;
    }

    public stRL78 GetRl78() {
        return this.Rl78;
    }

    public stRL78_MCU GetRl78mcu() {
        return this.Rl78mcu;
    }

    public stSPIcmd GetSPIcmd() {
        return this.SPIcmd;
    }

    public stSPIsize GetSPIsize() {
        return this.SPIsize;
    }

    public stLPC_MCU GetLPC() {
        return this.Lpc;
    }

    public stRX63_MCU GetRx63() {
        return this.Rx63;
    }

    public stSTM32_MCU GetStm32() {
        return this.Stm32;
    }

    public stR78K_MCU GetR78k() {
        return this.R78k;
    }

    public stCYP_MCU GetCYP() {
        return this.CYP;
    }

    public stRX23_MCU GetRx23() {
        return this.Rx23;
    }

    /**
     * Returns chip names for a family. STM32 gets a fixed two-entry list; every other value opens
     * its asset file and collects the name attribute of each element child whose tag contains
     * "chip". Any exception is logged and swallowed, so the result is whatever allNames held then:
     * null if opening or parsing failed, or a partly built list.
     */
    public List<String> GetMCUNames(enMCUconcept target) {
        // Stays null when the file has no "series" element, so callers can receive null even
        // without an exception.
        List<String> allNames = null;
        try {

            if (target == enMCUconcept.RL78) {
                xmlFile = context.getAssets().open(rl78);
            } else if (target == enMCUconcept.STM8) {
                xmlFile = context.getAssets().open(stm8);
            } else if (target == enMCUconcept.SPI) {
                xmlFile = context.getAssets().open(spi);
            } else if (target == enMCUconcept.LPC) {
                xmlFile = context.getAssets().open(lpc);
            } else if (target == enMCUconcept.RX63) {
                xmlFile = context.getAssets().open(rx63);
            } else if (target == enMCUconcept.STM32) {
                // Returned before any file is opened; stm32f0xx, which GetSTM32info also accepts,
                // is not offered here.
                allNames = new ArrayList<String>();
                allNames.add("stm32f1xx");
                allNames.add("stm32f2xx");
                return allNames;
            } else if (target == enMCUconcept.R78K) {
                xmlFile = context.getAssets().open(r78k);
            } else if (target == enMCUconcept.CYP) {
                xmlFile = context.getAssets().open(cyp);
            } else if (target == enMCUconcept.RX23) {
                xmlFile = context.getAssets().open(rx23);
            }


            // Parsing consumes the whole stream into the DOM, so closing the stream right after
            // parse does not affect the document used below.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlFile);
            xmlFile.close();

            // Merges adjacent text nodes throughout the tree before it is walked.
            doc.getDocumentElement().normalize();
            // getElementsByTagName searches all descendants in document order, so a nested
            // "series" would also be visited.
            NodeList seriesList = doc.getElementsByTagName("series");


            for (int ii = 0; ii < seriesList.getLength(); ii++) {

                NodeList chipsList = seriesList.item(ii).getChildNodes();
                // A fresh list is made for every series, so only the last series' names survive;
                // with two series of three chips each, the result holds just the second series'
                // names.
                allNames = new ArrayList<String>();
                //extract names from each series
                for (int tt = 0; tt < chipsList.getLength(); ++tt) {

                    // Skips whitespace text and comment children before the cast to Element, which
                    // would otherwise fail on them.
                    if (chipsList.item(tt).getNodeType() == Node.ELEMENT_NODE) {

                        // The test is a substring match, so a tag such as "chips" or "chip_x"
                        // would be counted as a chip too.
                        if (chipsList.item(tt).getNodeName().contains("chip")) {
                            Element Element = (Element) chipsList.item(tt);
                            String mcuName = Element.getAttribute("name");
                            // After the loop the first name is dropped: chips a, b, c give [b, c].
                            // A series with no chip makes remove(0) throw
                            // IndexOutOfBoundsException, which the catch logs, leaving the empty
                            // list as the result.
                            allNames.add(mcuName);
                        }
                    }
                }
                // the first chip entry of the series is not listed
                allNames.remove(0);
            }
        } catch (Exception e) {
            // Logs under a fixed tag and falls through, returning whatever allNames holds at this
            // point.
            Log.d("ECXEPTION", e.getMessage().toString());
        }
        return allNames;
    }

    /**
     * Copies the array into a new mutable ArrayList; if copying throws, for example on a null
     * array, the exception is swallowed and an empty list is returned.
     */
    private List<String> arrayToList(String[] array) {
        List<String> listval = new ArrayList<String>();
        try {
            listval.addAll(Arrays.asList(array));
        } catch (Exception ex) {
        }
        return listval;
    }

    /** Reads the parameters of the given MCU from its XML file.
     *
     * @param MCU_name
     */
    public void GetSTM8info(String MCU_name) throws Exception {

        // Failures from opening the asset, parsing, or Integer.decode propagate to the caller, and
        // any fields set before the failure keep their new values.
        xmlFile = context.getAssets().open(stm8);

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);
        xmlFile.close();

        doc.getDocumentElement().normalize();
        NodeList seriesList = doc.getElementsByTagName("series");


        // Every series is walked and every cInfo writes Stm8, so with several series Stm8 ends up
        // holding the values of the last cInfo in document order.
        for (int ii = 0; ii < seriesList.getLength(); ii++) {

            NodeList cInfoList = seriesList.item(ii).getChildNodes();
            for (int tt = 0; tt < cInfoList.getLength(); ++tt) {

                // cInfo children fill the series-wide holder Stm8; chip children, tested
                // separately below, fill the per-chip holder Stm8mcu.
                if (cInfoList.item(tt).getNodeName().contains("cInfo")) {
                    NodeList valueList = cInfoList.item(tt).getChildNodes();
                    for (int kk = 0; kk < valueList.getLength(); ++kk) {

                        // Tests run in this order and the first substring hit wins, so a tag named
                        // for example "app_addr_ext" would still be read into app_addr.
                        if (valueList.item(kk).getNodeName().contains("chip_id")) {
                            // Integer.decode accepts decimal, "0x" or "#" hex and leading-zero
                            // octal, so "0x4000" gives 16384 and "010" gives 8. It throws
                            // NumberFormatException on surrounding whitespace or values above the
                            // int range; the int result is then widened to long.
                            Stm8.chip_id = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("program_mode")) {
                            Stm8.program_mode = valueList.item(kk).getTextContent();
                        } else if (valueList.item(kk).getNodeName().contains("sram_size")) {
                            Stm8.sram_size = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("app_page_size")) {
                            Stm8.app_page_size = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("app_page_num")) {
                            Stm8.app_page_num = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("app_default")) {
                            Stm8.app_default = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("app_addr")) {
                            Stm8.app_addr = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("app_seg")) {
                            Stm8.app_seg = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("ee_page_size")) {
                            Stm8.ee_page_size = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("ee_page_num")) {
                            Stm8.ee_page_num = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("ee_default")) {
                            Stm8.ee_default = Integer.decode(valueList.item(kk).getTextContent());
                        } else if (valueList.item(kk).getNodeName().contains("ee_seg")) {
                            Stm8.ee_seg = Integer.decode(valueList.item(kk).getTextContent());
                        }
                    }
                }
                // Text nodes are named "#text" and never contain "chip", so the name test already
                // filters most non-elements before the type test.
                if (cInfoList.item(tt).getNodeName().contains("chip")) {
                    if (cInfoList.item(tt).getNodeType() == Node.ELEMENT_NODE) {

                        Element Element = (Element) cInfoList.item(tt);
                        // getAttribute returns an empty string, not null, when the element has no
                        // name attribute.
                        String mcuName = Element.getAttribute("name");

                        // The requested chip's app_addr, if it has one, replaces the one from cInfo.
                        if (mcuName.contains(MCU_name)) {
                            // This overwrite happens when the chip is reached, so a cInfo app_addr
                            // that comes later in document order, in the same or a later series,
                            // replaces it again.
                            NodeList valueList = cInfoList.item(tt).getChildNodes();
                            for (int kk = 0; kk < valueList.getLength(); ++kk) {
                                if (valueList.item(kk).getNodeName().contains("app_addr")) {
                                    Stm8.app_addr = Integer.decode(valueList.item(kk).getTextContent());
                                }
                            }
                        }

                        // The match is a substring test: a request for "stm8s" matches a chip
                        // named "stm8s105". When several chips match, each writes its fields in
                        // turn and the last one in document order wins.
                        if (mcuName.contains(MCU_name)) {
                            NodeList valueList = cInfoList.item(tt).getChildNodes();
                            for (int kk = 0; kk < valueList.getLength(); ++kk) {
                                // This chain has no app_addr branch because the loop above already
                                // handled that tag for the same chip.
                                if (valueList.item(kk).getNodeName().contains("sram_size")) {
                                    Stm8mcu.sram_size = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("program_mode")) {
                                    Stm8mcu.program_mode = valueList.item(kk).getTextContent();
                                } else if (valueList.item(kk).getNodeName().contains("app_page_size")) {
                                    Stm8mcu.app_page_size = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("app_page_num")) {
                                    Stm8mcu.app_page_num = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("ee_addr")) {
                                    Stm8mcu.ee_addr = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("ee_page_size")) {
                                    Stm8mcu.ee_page_size = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("ee_page_num")) {
                                    Stm8mcu.ee_page_num = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param0")) {
                                    Stm8mcu.param0 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param1")) {
                                    Stm8mcu.param1 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param2")) {
                                    Stm8mcu.param2 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param3")) {
                                    Stm8mcu.param3 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param4")) {
                                    Stm8mcu.param4 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param5")) {
                                    Stm8mcu.param5 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param6")) {
                                    Stm8mcu.param6 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param7")) {
                                    Stm8mcu.param7 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param8")) {
                                    Stm8mcu.param8 = Integer.decode(valueList.item(kk).getTextContent());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the parameters of the given MCU from its XML file.
     *
     * @param MCU_name
     */
    public void GetRL78info(String MCU_name) throws Exception {

        // Only chip elements are examined; unlike the STM8 reader there is no series-wide block.
        // Exceptions propagate to the caller.
        xmlFile = context.getAssets().open(rl78);


        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);
        xmlFile.close();

        doc.getDocumentElement().normalize();
        NodeList seriesList = doc.getElementsByTagName("series");


        for (int ii = 0; ii < seriesList.getLength(); ii++) {

            NodeList cInfoList = seriesList.item(ii).getChildNodes();
            for (int tt = 0; tt < cInfoList.getLength(); ++tt) {

                if (cInfoList.item(tt).getNodeName().contains("chip")) {
                    if (cInfoList.item(tt).getNodeType() == Node.ELEMENT_NODE) {

                        Element Element = (Element) cInfoList.item(tt);
                        String mcuName = Element.getAttribute("name");

                        // A request that matches no chip leaves Rl78mcu holding the previous
                        // chip's values, since nothing is reset first.
                        if (mcuName.contains(MCU_name)) {
                            NodeList valueList = cInfoList.item(tt).getChildNodes();
                            for (int kk = 0; kk < valueList.getLength(); ++kk) {
                                // Integer.decode caps values at 0x7FFFFFFF; a larger address in
                                // the file throws NumberFormatException out of this method after
                                // earlier fields were already written.
                                if (valueList.item(kk).getNodeName().contains("CodeFlashStartAdress")) {
                                    Rl78mcu.CodeFlashStartAdress = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("CodeFlashEndAdress")) {
                                    Rl78mcu.CodeFlashEndAdress = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("CodeFlashBlockNumber")) {
                                    Rl78mcu.CodeFlashBlockNumber = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("DataFlashStartAdress")) {
                                    Rl78mcu.DataFlashStartAdress = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("DataFlashEndAdress")) {
                                    Rl78mcu.DataFlashEndAdress = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("DataFlashBlockNumber")) {
                                    Rl78mcu.DataFlashBlockNumber = Integer.decode(valueList.item(kk).getTextContent());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the parameters of the given MCU from its XML file.
     *
     * @param MCU_name
     */
    public void GetLPCinfo(String MCU_name) throws Exception {

        // Same walk as GetRL78info, filling the LPC holder from the lpc asset; exceptions
        // propagate.
        xmlFile = context.getAssets().open(lpc);


        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);
        xmlFile.close();

        doc.getDocumentElement().normalize();
        NodeList seriesList = doc.getElementsByTagName("series");


        for (int ii = 0; ii < seriesList.getLength(); ii++) {

            NodeList cInfoList = seriesList.item(ii).getChildNodes();
            for (int tt = 0; tt < cInfoList.getLength(); ++tt) {

                if (cInfoList.item(tt).getNodeName().contains("chip")) {
                    if (cInfoList.item(tt).getNodeType() == Node.ELEMENT_NODE) {

                        Element Element = (Element) cInfoList.item(tt);
                        String mcuName = Element.getAttribute("name");

                        // A short name can match several chips; each writes its values in document
                        // order, so the last match decides what Lpc holds.
                        if (mcuName.contains(MCU_name)) {
                            NodeList valueList = cInfoList.item(tt).getChildNodes();
                            for (int kk = 0; kk < valueList.getLength(); ++kk) {
                                if (valueList.item(kk).getNodeName().contains("chip_id")) {
                                    Lpc.chip_id = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("app_adr")) {
                                    Lpc.app_adr = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("sram_size")) {
                                    Lpc.sram_size = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("app_page_num")) {
                                    Lpc.app_page_num = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("app_page_size")) {
                                    Lpc.app_page_size = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param0")) {
                                    Lpc.param0 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param1")) {
                                    Lpc.param1 = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("param2")) {
                                    Lpc.param2 = Integer.decode(valueList.item(kk).getTextContent());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the commands and sizes of the given SPI chip from its XML file.
     *
     * @param MCU_name
     */
    public void GetSpiInfo(String MCU_name) throws Exception {

        // Same chip walk as the other readers, but the matching chip's "commands" and "size"
        // children are searched one level deeper; exceptions propagate.
        xmlFile = context.getAssets().open(spi);

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);
        xmlFile.close();

        doc.getDocumentElement().normalize();
        NodeList seriesList = doc.getElementsByTagName("series");

        for (int ii = 0; ii < seriesList.getLength(); ii++) {

            NodeList cInfoList = seriesList.item(ii).getChildNodes();
            for (int tt = 0; tt < cInfoList.getLength(); ++tt) {

                if (cInfoList.item(tt).getNodeName().contains("chip")) {
                    if (cInfoList.item(tt).getNodeType() == Node.ELEMENT_NODE) {

                        Element Element = (Element) cInfoList.item(tt);
                        String mcuName = Element.getAttribute("name");

                        if (mcuName.contains(MCU_name)) {
                            NodeList valueList = cInfoList.item(tt).getChildNodes();
                            for (int kk = 0; kk < valueList.getLength(); ++kk) {
                                // "commands" is tested before "size", so a child whose tag
                                // contained both words would be read as the command block.
                                if (valueList.item(kk).getNodeName().contains("commands")) {
                                    NodeList valueCommands = valueList.item(kk).getChildNodes();
                                    for (int jj = 0; jj < valueCommands.getLength(); ++jj) {
                                        // None of these command tag names contains another, so
                                        // each tag reaches only its own field whatever the order
                                        // of the tests.
                                        if (valueCommands.item(jj).getNodeName().contains("WritePage")) {
                                            SPIcmd.WritePage = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("WriteSR")) {
                                            SPIcmd.WriteSR = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("WriteEnable")) {
                                            SPIcmd.WriteEnable = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("ReadPage")) {
                                            SPIcmd.Read = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("ReadSR")) {
                                            SPIcmd.ReadSR = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("SectorErase")) {
                                            SPIcmd.SectorErase = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("BulkErase")) {
                                            SPIcmd.BulkErase = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("ReadID")) {
                                            SPIcmd.ReadID = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("WriteIPflag")) {
                                            SPIcmd.WriteIPflag = Integer.decode(valueCommands.item(jj).getTextContent());
                                        } else if (valueCommands.item(jj).getNodeName().contains("DummyByte")) {
                                            SPIcmd.DummyByte = Integer.decode(valueCommands.item(jj).getTextContent());
                                        }
                                    }
                                } else if (valueList.item(kk).getNodeName().contains("size")) {
                                    NodeList Sizematrix = valueList.item(kk).getChildNodes();
                                    for (int dd = 0; dd < Sizematrix.getLength(); ++dd) {
                                        if (Sizematrix.item(dd).getNodeName().contains("ChipID")) {
                                            SPIsize.ChipID = Integer.decode(Sizematrix.item(dd).getTextContent());
                                        } else if (Sizematrix.item(dd).getNodeName().contains("PageSize")) {
                                            SPIsize.PageSize = Integer.decode(Sizematrix.item(dd).getTextContent());
                                        } else if (Sizematrix.item(dd).getNodeName().contains("PageNoinSector")) {
                                            SPIsize.PageNoinSector = Integer.decode(Sizematrix.item(dd).getTextContent());
                                        } else if (Sizematrix.item(dd).getNodeName().contains("SectorNoinBlock")) {
                                            SPIsize.SectorNoinBlock = Integer.decode(Sizematrix.item(dd).getTextContent());
                                        } else if (Sizematrix.item(dd).getNodeName().contains("BlockNumber")) {
                                            SPIsize.BlockNumber = Integer.decode(Sizematrix.item(dd).getTextContent());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the parameters of the given MCU from its XML file.
     *
     * @param MCU_name
     */
    public void GetRX63info(String MCU_name) throws Exception {

        // Same walk as the other readers, filling Rx63 from the rx63 asset; exceptions propagate
        // and unmatched fields keep earlier values.
        xmlFile = context.getAssets().open(rx63);

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);
        xmlFile.close();

        doc.getDocumentElement().normalize();
        NodeList seriesList = doc.getElementsByTagName("series");


        for (int ii = 0; ii < seriesList.getLength(); ii++) {

            NodeList cInfoList = seriesList.item(ii).getChildNodes();
            for (int tt = 0; tt < cInfoList.getLength(); ++tt) {

                if (cInfoList.item(tt).getNodeName().contains("chip")) {
                    if (cInfoList.item(tt).getNodeType() == Node.ELEMENT_NODE) {

                        Element Element = (Element) cInfoList.item(tt);
                        String mcuName = Element.getAttribute("name");

                        if (mcuName.contains(MCU_name)) {
                            NodeList valueList = cInfoList.item(tt).getChildNodes();
                            for (int kk = 0; kk < valueList.getLength(); ++kk) {
                                // dev_code goes through Integer.decode, the other three through
                                // Long.decode, which takes larger values: "0xFFF00000" decodes as
                                // long but makes Integer.decode throw.
                                if (valueList.item(kk).getNodeName().contains("dev_code")) {
                                    Rx63.dev_code = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("dev_conf")) {
                                    Rx63.dev_conf = Long.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("code_address")) {
                                    Rx63.code_address = Long.decode(valueList.item(kk).getTextContent());

                                } else if (valueList.item(kk).getNodeName().contains("data_address")) {
                                    Rx63.data_address = Long.decode(valueList.item(kk).getTextContent());
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets the parameters of the given STM32 family.
     *
     * @param MCU_name
     */
    public void GetSTM32info(String MCU_name) throws Exception {

        // Exact, case-sensitive match with no file access; any other name leaves Stm32 unchanged,
        // and a null name throws NullPointerException from equals.
        if (MCU_name.equals("stm32f0xx")) {
            Stm32.app_adr = 0x08000000;
            Stm32.app_page_size = 1024;
            // app_page_num times app_page_size is 1024 × 1024 = 1048576, the same for all three
            // names.
            Stm32.app_page_num = 1024;
            Stm32.chip_id = 0x00000418;
            Stm32.chipName = "stm32f0xx";
        } else if (MCU_name.equals("stm32f1xx")) {
            // Identical values to the stm32f0xx branch except chipName.
            Stm32.app_adr = 0x08000000;
            Stm32.app_page_size = 1024;
            Stm32.app_page_num = 1024;
            Stm32.chip_id = 0x00000418;
            Stm32.chipName = "stm32f1xx";
        } else if (MCU_name.equals("stm32f2xx")) {
            Stm32.app_adr = 0x08000000;
            Stm32.app_page_size = 1024;
            Stm32.app_page_num = 1024;
            // stm32f2xx differs from stm32f1xx only in chip_id and chipName.
            Stm32.chip_id = 0x00000411;
            Stm32.chipName = "stm32f2xx";
        }

    }

    public void GetR78Kinfo(String MCU_name) throws Exception {

        // Exceptions propagate; only the two CodeFlash tags are read here, so any data flash tags
        // in the matching chip are ignored.
        xmlFile = context.getAssets().open(r78k);


        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);
        xmlFile.close();

        doc.getDocumentElement().normalize();
        NodeList seriesList = doc.getElementsByTagName("series");


        for (int ii = 0; ii < seriesList.getLength(); ii++) {

            NodeList cInfoList = seriesList.item(ii).getChildNodes();
            for (int tt = 0; tt < cInfoList.getLength(); ++tt) {

                if (cInfoList.item(tt).getNodeName().contains("chip")) {
                    if (cInfoList.item(tt).getNodeType() == Node.ELEMENT_NODE) {

                        Element Element = (Element) cInfoList.item(tt);
                        String mcuName = Element.getAttribute("name");

                        if (mcuName.contains(MCU_name)) {
                            NodeList valueList = cInfoList.item(tt).getChildNodes();
                            for (int kk = 0; kk < valueList.getLength(); ++kk) {
                                // The CodeFlash tags feed the flash_* fields; a matching chip
                                // without them keeps earlier values, and Integer.decode limits
                                // both to the int range.
                                if (valueList.item(kk).getNodeName().contains("CodeFlashStartAdress")) {
                                    R78k.flash_start_address = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("CodeFlashEndAdress")) {
                                    R78k.flash_end_address = Integer.decode(valueList.item(kk).getTextContent());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void GetCYPinfo(String MCU_name) throws Exception {

        // Tests whether the requested name contains the part number, the reverse of the XML
        // readers' test, so a longer name starting with "cy8c4025azi" matches this branch.
        // Unmatched names leave CYP unchanged, and a null name throws NullPointerException.
        if (MCU_name.contains("cy8c4025azi")) {
            CYP.silicon_id = 0xbc11477;
            CYP.device_id = 0x190f11a9;
            CYP.flash_start_address = 0;
            // End minus start plus one gives 32768 for this range.
            CYP.flash_end_address = 32767;
            CYP.Data_start_address = 0;
            CYP.Data_end_address = 256;
            CYP.sram_size = 4096;
            CYP.chipName = "cy8c4025azi";

        } else if (MCU_name.contains("cy8c4125pvi")) {
            // Both parts share the flash, data and SRAM values; only silicon_id, device_id and
            // chipName differ.
            CYP.silicon_id = 0xbb11477;
            CYP.device_id = 0x04121193;
            CYP.flash_start_address = 0;
            CYP.flash_end_address = 32767;
            CYP.Data_start_address = 0;
            CYP.Data_end_address = 256;
            CYP.sram_size = 4096;
            CYP.chipName = "cy8c4125pvi";

        }
    }

    /**
     * Reads the parameters of the given MCU from its XML file.
     *
     * @param MCU_name
     */
    public void GetRX23info(String MCU_name) throws Exception {

        // Same walk as GetRX63info against the rx23 asset, filling Rx23; exceptions propagate to
        // the caller.
        xmlFile = context.getAssets().open(rx23);



        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(xmlFile);
        xmlFile.close();

        doc.getDocumentElement().normalize();
        NodeList seriesList = doc.getElementsByTagName("series");


        for (int ii = 0; ii < seriesList.getLength(); ii++) {

            NodeList cInfoList = seriesList.item(ii).getChildNodes();
            for (int tt = 0; tt < cInfoList.getLength(); ++tt) {

                if (cInfoList.item(tt).getNodeName().contains("chip")) {
                    if (cInfoList.item(tt).getNodeType() == Node.ELEMENT_NODE) {

                        Element Element = (Element) cInfoList.item(tt);
                        String mcuName = Element.getAttribute("name");

                        if (mcuName.contains(MCU_name)) {
                            NodeList valueList = cInfoList.item(tt).getChildNodes();
                            for (int kk = 0; kk < valueList.getLength(); ++kk) {
                                // Only dev_code goes through Integer.decode and is limited to the
                                // int range; the other three use Long.decode.
                                if (valueList.item(kk).getNodeName().contains("dev_code")) {
                                    Rx23.dev_code = Integer.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("dev_conf")) {
                                    Rx23.dev_conf = Long.decode(valueList.item(kk).getTextContent());
                                } else if (valueList.item(kk).getNodeName().contains("code_start_address")) {
                                    Rx23.code_start_address = Long.decode(valueList.item(kk).getTextContent());

                                } else if (valueList.item(kk).getNodeName().contains("code_end_address")) {
                                    Rx23.code_end_address = Long.decode(valueList.item(kk).getTextContent());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
