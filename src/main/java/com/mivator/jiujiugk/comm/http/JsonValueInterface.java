/*
 * A contract for objects that can hand back their value as JSON bytes that are already escaped.
 */
package com.mivator.jiujiugk.comm.http;

/**获取带转义层次的值*/
public interface JsonValueInterface
{
	public byte[] getEscapedJsonValue();
}
