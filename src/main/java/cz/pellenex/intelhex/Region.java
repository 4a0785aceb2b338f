package cz.pellenex.intelhex;

/**
 * Continuous memory region: its start address and its length in bytes.
 */
public class Region implements Comparable<Region> {

    private final long addressStart;
    private long length;

    public Region(long addressStart, long length) {
        this.addressStart = addressStart;
        this.length = length;
    }

    public long getAddressStart() {
        return addressStart;
    }

    public long getLength() {
        return length;
    }

    /**
     * @return The last address of the region, inclusive
     */
    public long getAddressEnd() {
        return addressStart + length - 1;
    }

    public void incLength(long value) {
        length += value;
    }

    @Override
    public int compareTo(Region o) {
        return Long.compare(addressStart, o.addressStart);
    }

    @Override
    public String toString() {
        return String.format("0x%08X:0x%08X (%dB)", addressStart, getAddressEnd(), length);
    }
}
