/*
 * Produces filler byte chunks: one reusable buffer filled with '#', reallocated only when the
 * requested size changes, with this instance's random UUID text copied into the same positions
 * from index bytesRead onward. Repeated calls return the same array.
 */
package com.pelrono.common.utils;

import com.pelrono.common.configuration.Constants;

import java.util.Arrays;
import java.util.UUID;

public class ByteBufferGenerator {
	public final int mLength;
	private byte[] uuid = null;
	private byte[] buffer = null;
	
	public ByteBufferGenerator(final int length) {
		mLength = length;
		uuid = UUID.randomUUID().toString().getBytes();
        buffer = new byte[Constants.HttpConstants.BUFFER_SIZE_BYTES];
        Arrays.fill(buffer, (byte)'#');
	}
	
	public byte[] read(
	    final int bytesRead,
	    final int bufSize)
	{
        if (buffer.length != bufSize){
            buffer = new byte[bufSize];
            Arrays.fill(buffer, (byte)'#');
        }
        
        if (bytesRead < uuid.length) {
            System.arraycopy(uuid, bytesRead, buffer, bytesRead, uuid.length - bytesRead);
        }
        return buffer;
	}
}
