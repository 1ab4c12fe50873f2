package oracle.lbs.mapserver.core;

/**
 * Error of the map server and its parts, carrying the message shown to the client.
 */
public class OMSException extends Exception
{
	public OMSException(String msg)
	{
		super(msg);
	}

	public OMSException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public OMSException(Throwable cause)
	{
		super(cause);
	}
}
