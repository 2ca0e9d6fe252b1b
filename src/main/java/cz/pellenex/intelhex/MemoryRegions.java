/*
 * Records which address ranges have received data, as a list of Region entries that each hold a
 * start address and a length. add extends the last entry when the new range begins exactly where
 * that entry ends. compact sorts the list and merges every pair of touching entries.
 * getFullRangeRegion spans from the first entry's start to the last entry's end.
 */
package cz.pellenex.intelhex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MemoryRegions
{
	final private List<Region> regions = new ArrayList<Region>();
	
	public void add(long addr, long len)
	{
		if(regions.size() > 0)
		{
			Region lastRegion = regions.get(regions.size()-1);
			// Only the last entry is checked, so a range touching an earlier entry becomes a
			// separate entry until compact runs.
			if(lastRegion.getAddressStart() + lastRegion.getLength() == addr)
			{
				lastRegion.incLength(len);
				return;
			}
		}
		regions.add(new Region(addr, len));		
	}
	
	public void compact()
	{
		Collections.sort(regions);

		Region prev = null;
		Iterator<Region> regionIt = regions.iterator();

		while (regionIt.hasNext())
		{
			Region reg = regionIt.next();
			// Entries merge only when one starts exactly at prev's end; overlapping entries are
			// left unmerged.
			if (prev != null && 
					reg.getAddressStart() == prev.getAddressStart() + prev.getLength())
			{
				prev.incLength(reg.getLength());
				regionIt.remove();
			}
			else 
			{
				prev = reg;
			}
		}
	}
	
	public void clear()
	{
		regions.clear();
	}
	
	public int size()
	{
		return regions.size();
	}
	
	public Region get(int index)
	{
		return regions.get(index);
	}

	public Region getFullRangeRegion()
	{
		long addrFrom = 0;
		long addrTo = 0;

		if (regions.isEmpty() == false)
		{			
			addrFrom = regions.get(0).getAddressStart();
			Region recordRegion = regions.get(regions.size() - 1);
			addrTo = recordRegion.getAddressStart() + recordRegion.getLength();
		}

		// With no entries this returns a zero-length region at address 0.
		return new Region(addrFrom, addrTo - addrFrom);
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		for (Region region : regions)
		{
			builder.append(region);
			builder.append("\r\n");
		}

		return builder.toString();
	}
}
