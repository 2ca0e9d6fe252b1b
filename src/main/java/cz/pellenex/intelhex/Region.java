package cz.pellenex.intelhex;

/**
 * An address range: a start address and a length in bytes. The end address is inclusive.
 */
public class Region implements Comparable<Region>
{
	private final long addressStart;
	private long length;

	public Region(long addressStart, long length)
	{
		this.addressStart = addressStart;
		this.length = length;
	}

	public long getAddressStart()
	{
		return addressStart;
	}

	public long getAddressEnd()
	{
		return addressStart + length - 1;
	}

	public long getLength()
	{
		return length;
	}

	public void incLength(long value)
	{
		length += value;
	}

	@Override
	public int compareTo(Region other)
	{
		return Long.compare(addressStart, other.addressStart);
	}

	@Override
	public String toString()
	{
		return String.format("0x%08X-0x%08X (%d bytes)", addressStart, getAddressEnd(), length);
	}
}
