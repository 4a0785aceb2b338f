/*
 * Tracks which address ranges were written, as a list of start/length regions. add joins a new
 * block onto the last region only when it starts exactly where that region ends, so blocks
 * arriving out of order or with gaps create separate regions. compact sorts the list and merges
 * regions that touch, after which getFullRangeRegion gives the span from the lowest start to the
 * highest end.
 */
package cz.pellenex.intelhex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MemoryRegions {

    private final List<Region> regions;

    public MemoryRegions() {
        regions = new ArrayList<Region>();
    }

    public void add(long address, long len) {
        if (regions.size() > 0) {
            Region lastRegion = regions.get(regions.size() - 1);
            if (lastRegion.getAddressStart() + lastRegion.getLength() == address) {
                // add(0x100,16) then add(0x110,16) gives one region at 0x100 of length 32;
                // add(0x200,4) next starts a new one.
                lastRegion.incLength(len);
            } else {
                regions.add(new Region(address, len));
            }
        } else {
            regions.add(new Region(address, len));
        }
    }

    public void compact() {
        // Sorting uses Region's natural ordering; only exactly contiguous neighbours are merged,
        // so overlapping regions stay separate.
        Collections.sort(regions);
        Region rgnCompare = null;
        Iterator<Region> it = regions.iterator();
        while (it.hasNext()) {
            Region rgn = it.next();
            if (rgnCompare != null) {
                if (rgn.getAddressStart() == rgnCompare.getAddressStart() + rgnCompare.getLength()) {
                    rgnCompare.incLength(rgn.getLength());
                    // The iterator's remove is used because removing from the list directly during
                    // iteration would throw.
                    it.remove();
                } else {
                    rgnCompare = rgn;
                }
            } else {
                rgnCompare = rgn;
            }
        }
    }

    public void clear() {
        regions.clear();
    }

    public int size() {
        return regions.size();
    }

    public Region get(int idx) {
        return regions.get(idx);
    }

    /**
     * Uses the first and last list entries, so the span covers every region only when the list is
     * sorted, as after compact; an empty list gives start 0 and length 0.
     */
    public Region getFullRangeRegion() {
        long regionAddressStart = regions.isEmpty() ? 0 : regions.get(0).getAddressStart();
        long regionLength = 0;
        if (!regions.isEmpty()) {
            Region lastRegion = regions.get(regions.size() - 1);
            regionLength = (lastRegion.getAddressStart() + lastRegion.getLength()) - regionAddressStart;
        }
        return new Region(regionAddressStart, regionLength);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Region r : regions) {
            sb.append(r).append('\r').append('\n');
        }
        return sb.toString();
    }

}
