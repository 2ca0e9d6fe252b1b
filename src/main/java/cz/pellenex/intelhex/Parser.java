package cz.pellenex.intelhex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads Intel HEX records from a text stream and reports each data record to the DataListener at
 * its absolute address. Extended segment (02) and extended linear (04) address records shift the
 * data records after them; start address records (03, 05) are accepted; the end-of-file record
 * (01) calls eof() and ends the parse.
 */
public class Parser
{
	private final BufferedReader reader;
	private DataListener dataListener;

	public Parser(InputStream is)
	{
		this.reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.US_ASCII));
	}

	public void setDataListener(DataListener dataListener)
	{
		this.dataListener = dataListener;
	}

	public void parse() throws IOException, IntelHexException
	{
		long baseAddress = 0;
		String line;
		int lineNumber = 0;

		while ((line = reader.readLine()) != null)
		{
			lineNumber++;
			line = line.trim();
			if (line.isEmpty())
				continue;

			byte[] record = parseRecord(line, lineNumber);
			int length = record[0] & 0xFF;
			int offset = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
			int type = record[3] & 0xFF;
			byte[] data = new byte[length];
			System.arraycopy(record, 4, data, 0, length);

			switch (type)
			{
			case 0x00:
				if (dataListener != null)
					dataListener.data(baseAddress + offset, data);
				break;
			case 0x01:
				if (dataListener != null)
					dataListener.eof();
				return;
			case 0x02:
				baseAddress = (long) readAddressValue(data, lineNumber) << 4;
				break;
			case 0x04:
				baseAddress = (long) readAddressValue(data, lineNumber) << 16;
				break;
			case 0x03:
			case 0x05:
				if (length != 4)
					throw new IntelHexException("Start address record needs 4 data bytes, line " + lineNumber);
				break;
			default:
				throw new IntelHexException("Unknown record type " + type + ", line " + lineNumber);
			}
		}
		throw new IntelHexException("No end-of-file record");
	}

	/**
	 * Decodes ":LLAAAATT<data>CC" into its bytes without the colon, after checking the length and
	 * that all bytes, checksum included, add up to 0 modulo 256.
	 */
	private static byte[] parseRecord(String line, int lineNumber) throws IntelHexException
	{
		if (line.charAt(0) != ':' || line.length() % 2 != 1 || line.length() < 11)
			throw new IntelHexException("Malformed record, line " + lineNumber);

		byte[] record = new byte[(line.length() - 1) / 2];
		int sum = 0;
		for (int i = 0; i < record.length; i++)
		{
			int high = Character.digit(line.charAt(1 + 2 * i), 16);
			int low = Character.digit(line.charAt(2 + 2 * i), 16);
			if (high < 0 || low < 0)
				throw new IntelHexException("Not a hex digit, line " + lineNumber);
			record[i] = (byte) ((high << 4) | low);
			sum += record[i] & 0xFF;
		}

		if ((record[0] & 0xFF) + 5 != record.length)
			throw new IntelHexException("Byte count does not match the record, line " + lineNumber);
		if ((sum & 0xFF) != 0)
			throw new IntelHexException("Wrong checksum, line " + lineNumber);
		return record;
	}

	private static int readAddressValue(byte[] data, int lineNumber) throws IntelHexException
	{
		if (data.length != 2)
			throw new IntelHexException("Address record needs 2 data bytes, line " + lineNumber);
		return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
	}
}
