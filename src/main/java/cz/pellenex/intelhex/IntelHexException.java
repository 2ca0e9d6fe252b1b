/*
 * Checked exception that carries an optional message and adds no state of its own.
 */
package cz.pellenex.intelhex;

public class IntelHexException extends Exception
{
	private static final long serialVersionUID = 2702631486761540990L;

	public IntelHexException()
	{
		super();
	}

	public IntelHexException(String msg)
	{
		super(msg);
	}
}
