/*
 * Checked exception that RJsonReqHandler passes to ReqNo; its four constructors simply delegate to
 * Exception.
 */
package com.ixlaza.downloader.util.http;

public class SPException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SPException ()
    {
    }
    
    public SPException (String msg)
    {
        super ( msg );
    }
    
    public SPException (Throwable e)
    {
        super ( e );
    }
    
    
    public SPException (String msg, Throwable e)
    {
        super ( msg, e );
    }
    
}
