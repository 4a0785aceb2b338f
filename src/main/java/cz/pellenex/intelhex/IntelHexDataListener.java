package cz.pellenex.intelhex;

/**
 * Receives the content of an Intel HEX file from IntelHexParser.
 */
public interface IntelHexDataListener {

    /**
     * Called for every data record.
     *
     * @param address Full address of the first byte
     * @param data Bytes of the record
     */
    void data(long address, byte[] data);

    /**
     * Called once the end-of-file record has been read.
     */
    void eof();
}
