package cz.pellenex.intelhex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IntelHexDataListener implementation for conversion of hex input stream to
 * binary image and writing result into output stream.
 */
public class BinWriter implements IntelHexDataListener {

    private final Region outputRegion;
    private final byte[] buffer;
    private final OutputStream destination;
    private final MemoryRegions regions;

    /**
     * Creates new image output stream with defined output region and
     * destination.
     *
     * @param outputRegion Output region
     * @param destination Destination stream for binary
     */
    public BinWriter(Region outputRegion, OutputStream destination) {
        this.outputRegion = outputRegion;
        this.destination = destination;
        buffer = new byte[(int) outputRegion.getLength()];
        Arrays.fill(buffer, (byte) 0xFF);
        regions = new MemoryRegions();
    }

    @Override
    public void data(long address, byte[] data) {
        regions.add(address, data.length);
        if (address >= outputRegion.getAddressStart()
                && address <= outputRegion.getAddressEnd()) {
            int copyLen = data.length;
            if ((address + data.length - 1) > outputRegion.getAddressEnd()) {
                copyLen = (int) (outputRegion.getAddressEnd() - address + 1);
            }
            System.arraycopy(data, 0, buffer, (int) (address - outputRegion.getAddressStart()), copyLen);
        }
    }

    @Override
    public void eof() {
        try {
            destination.write(buffer);
        } catch (IOException ex) {
            Logger.getLogger(BinWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Method for obtaining regions info.
     *
     * @return Regions info
     */
    public MemoryRegions getMemoryRegions() {
        return regions;
    }

}
