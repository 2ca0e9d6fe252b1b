/*
 * Receives address-tagged byte blocks and an end signal, and returns bytes to write.
 */
package cz.pellenex.intelhex;

public interface DataListener
{
	void data(long addr, byte[] data);
	void eof();
	byte[] getBytesToWrite();
}
