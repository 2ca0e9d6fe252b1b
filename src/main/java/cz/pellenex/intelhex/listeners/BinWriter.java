package cz.pellenex.intelhex.listeners;

import cz.pellenex.intelhex.DataListener;
import cz.pellenex.intelhex.MemoryRegions;
import cz.pellenex.intelhex.Region;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * BinWriter collects data from Intel Hex file into a binary buffer.
 */
public class BinWriter implements DataListener
{
	final private Region outputRegion;
	final private OutputStream destination;
	final protected byte[] buffer;
	private final boolean minimize;
	private long maxAddress;
	
	private final MemoryRegions regions;

	/**
	 * @param outputRegion specifies from which range of data from intel hex file should be saved into bin.
	 * @param destination stream where data will be saved
	 * @param minimize if minimize is false, the maximum address is set to the end of outputRegion at eof
	 */
	public BinWriter(Region outputRegion, OutputStream destination, boolean minimize)
	{
		this.outputRegion = outputRegion;
		this.destination = destination;
		this.minimize = minimize;

		// The buffer spans the whole output region, and bytes that are never written stay 0xFF.
		this.buffer = new byte[(int) outputRegion.getLength()];
		Arrays.fill(buffer, (byte) 0xFF);
		regions = new MemoryRegions();
		
		this.maxAddress = outputRegion.getAddressStart();
	}

	@Override
	public void data(long addr, byte[] data)
	{
		// Every block is recorded here, including blocks that fall outside the output region.
		regions.add(addr, data.length);
		
		// A block is dropped only when none of it lies in the region. One that starts before the
		// region keeps its tail: the first skip bytes are left out.
		if (addr + data.length <= outputRegion.getAddressStart() || addr > outputRegion.getAddressEnd())
		{
			return;
		}
		int skip = (int) Math.max(0, outputRegion.getAddressStart() - addr);

		int copyLength = data.length;
		// The end address is inclusive, so the tail is trimmed. For example, with region end
		// 0x0FFF, addr 0x0FF0 and 32 bytes, 16 bytes are copied.
		if (data.length + addr > outputRegion.getAddressEnd())
		{
			copyLength = (int) (outputRegion.getAddressEnd() - addr + 1);
		}

		System.arraycopy(data, skip, buffer, (int) (addr + skip - outputRegion.getAddressStart()), copyLength - skip);
		// maxAddress holds the last byte of the block before trimming.
		if (maxAddress < data.length + addr - 1)
		{
			maxAddress = data.length + addr - 1;
		}
	}

	@Override
	public void eof()
	{
		try
		{
			if(minimize == false)
				maxAddress = outputRegion.getAddressEnd();
			destination.write(buffer, 0, (int) (maxAddress - outputRegion.getAddressStart() + 1));
			destination.flush();
		} 
		catch (Exception e)
		{
			Logger.getLogger(BinWriter.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	public MemoryRegions getMemoryRegions()
	{
		return regions;
	}
	
	@Override
	public byte[] getBytesToWrite()
	{
		// This returns a copy of the whole buffer regardless of maxAddress, so callers cannot
		// change the collected data.
		final byte[] bufferCopy = new byte[buffer.length];
		System.arraycopy(buffer, 0, bufferCopy, 0, buffer.length);
		return bufferCopy;
	}
}
