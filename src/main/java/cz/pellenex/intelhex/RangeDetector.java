package cz.pellenex.intelhex;

/**
 * IntelHexDataListener that only records which memory regions the file covers.
 */
public class RangeDetector implements IntelHexDataListener {

    private final MemoryRegions regions = new MemoryRegions();

    @Override
    public void data(long address, byte[] data) {
        regions.add(address, data.length);
    }

    @Override
    public void eof() {
        regions.compact();
    }

    public MemoryRegions getMemoryRegions() {
        return regions;
    }
}
