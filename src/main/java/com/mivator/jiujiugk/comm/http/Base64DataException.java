/*
 * An IOException subclass that adds only a constructor handing its detail message to the
 * superclass.
 */
package com.mivator.jiujiugk.comm.http;

import java.io.IOException;

public class Base64DataException extends IOException
{

	private static final long serialVersionUID = 4465375071756075131L;

	public Base64DataException(String detailMessage)
	{
		super(detailMessage);
	}
}
