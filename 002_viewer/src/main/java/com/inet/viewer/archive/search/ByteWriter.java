/*
 * Builds a growable in-memory byte stream in the formats ByteReader decodes: big-endian ints and
 * longs, variable-length ints, and strings of 16-bit chars with a length in front. Every write
 * appends at count and grows the single buffer through ensureCapacity or grow when needed.
 * reserveInt together with setIntAt lets a four-byte value be filled in after later data is
 * written. insertCompressedInt puts a variable-length int in front of bytes that are already
 * written by moving those bytes.
 */
package com.inet.viewer.archive.search;

import java.io.OutputStream;
import java.io.Serializable;

public final class ByteWriter extends OutputStream implements Serializable
{
    /**
     * Only the first count bytes hold data. getBuffer returns this live array, which may be longer
     * than size().
     */
    private byte[] buffer;

    private int count;

    public ByteWriter()
    {
        this( 512 );
    }

    private ByteWriter( int i )
    {
        buffer = new byte[i];
    }

    public final void writeString( CharSequence str )
    {
        if( str == null )
        {
            writeCompressedInt( -1 );
            return;
        }
        int i = str.length();
        writeCompressedInt( i );
        // Each char takes exactly two bytes, high byte first, so i*2 bytes hold the whole string.
        ensureCapacity( count + i * 2 );
        for( int j = 0; j < i; j++ )
        {
            char c = str.charAt( j );
            buffer[count++] = ( byte )( c >> 8 );
            buffer[count++] = ( byte )c;
        }

    }

    private void grow( int i )
    {
        // Example: with a 512-byte buffer and i=600, the new size is 1024. Once count is past a
        // million, the size becomes i plus a million instead of doubling.
        int j = count > 1000000 ? i + 1000000 : ( buffer.length << 1 > i ? buffer.length << 1 : i );
        byte buffer1[];
        try
        {
            buffer1 = new byte[j];
        }
        catch( OutOfMemoryError error )
        {
            throw new Error( "OutOfMemoryError in MemoryStream:" + j );
        }
        System.arraycopy( buffer, 0, buffer1, 0, count );
        buffer = buffer1;
    }

    /**
     * Writes a variable length int with 1 to 4 bytes; the leading bits of the first byte give the length.
     * @param value the value to write
     */
    public final void writeCompressedInt( int value )
    {
        // Five bytes are made available up front, which covers the at most four that any branch
        // writes, so the branches store without further checks.
        if( count + 5 > buffer.length )
            grow( count + 5 );

        // For negative values the highest set bit of the first byte is 8, 4, 2 or 1 for one to
        // four bytes, and ByteReader reads that as negative. Examples: -3 becomes 0x0D and -1024
        // becomes 0x04 0x00.
        if( value < 0 )
        {
            if( value >= -8 )
                buffer[count++] = ( byte )( value & 0xf );
            else if( value >= -1024 )
            {
                buffer[count++] = ( byte )( ( value >> 8 ) & 7 );
                buffer[count++] = ( byte )value;
            }
            else if( value >= -131072 )
            {
                buffer[count++] = ( byte )( ( value >> 16 ) & 3 );
                buffer[count++] = ( byte )( value >> 8 );
                buffer[count++] = ( byte )value;
            }
            else if( value >= -16777216 )
            {
                buffer[count++] = 1;
                buffer[count++] = ( byte )( value >> 16 );
                buffer[count++] = ( byte )( value >> 8 );
                buffer[count++] = ( byte )value;
            }
            else
            {
                // Any value below -16777216 is written as the four-byte form of -16777216.
                buffer[count++] = 1;
                buffer[count++] = 0;
                buffer[count++] = 0;
                buffer[count++] = 0;
            }
        }
        else if( value <= 127 )
            buffer[count++] = ( byte )( 0x80 | value );
        else if( value <= 16383 )
        {
            buffer[count++] = ( byte )( 0x40 | value >> 8 );
            buffer[count++] = ( byte )value;
        }
        else if( value <= 2097151 )
        {
            buffer[count++] = ( byte )( 0x20 | value >> 16 );
            buffer[count++] = ( byte )( value >> 8 );
            buffer[count++] = ( byte )value;
        }
        else if( value <= 268435455 )
        {
            buffer[count++] = ( byte )( 0x10 | value >> 24 );
            buffer[count++] = ( byte )( value >> 16 );
            buffer[count++] = ( byte )( value >> 8 );
            buffer[count++] = ( byte )value;
        }
        else
        {
            // Any value above 268435455 is written as 268435455, the largest value the four-byte
            // form can hold.
            buffer[count++] = 31;
            buffer[count++] = -1;
            buffer[count++] = -1;
            buffer[count++] = -1;
        }
    }

    public final int size()
    {
        return count;
    }

    /**
     * Writes a compressed int at the end and moves it to the given position.
     * @param i the target position
     * @param j the value
     */
    public final void insertCompressedInt( int i, int j )
    {
        // Example: with bytes A B C D and i=1, value 5 is written as 0x85 at index 4 and then
        // moved to index 1, which gives A 0x85 B C D.
        int k = count;
        writeCompressedInt( j );
        shiftTail( k, i );
    }

    private void shiftTail( int i, int j )
    {
        moveBytes( i, count - i, j );
    }

    /**
     * Moves the j bytes that start at i, which must be the tail ending at count, to index k. They
     * are first copied to scratch space past count; then the bytes from k up to i slide right by
     * j, and the scratch copy is placed at k. count does not change.
     */
    private void moveBytes( int i, int j, int k )
    {
        ensureCapacity( count + j );
        System.arraycopy( buffer, i, buffer, count, j );
        System.arraycopy( buffer, k, buffer, k + j, count - k - j );
        System.arraycopy( buffer, count, buffer, k, j );
    }

    private void ensureCapacity( int minsize )
    {
        if( minsize > buffer.length )
        {
            int size = count > 1000000 ? minsize + 1000000 : ( buffer.length << 1 > minsize ? buffer.length << 1
                : minsize );
            byte buffer1[];
            try
            {
                buffer1 = new byte[size];
            }
            catch( OutOfMemoryError error )
            {
                throw new Error( "OutOfMemoryError in MemoryStream:" + size );
            }
            System.arraycopy( buffer, 0, buffer1, 0, count );
            buffer = buffer1;
        }
    }

    public final void write( byte[] buffer1 )
    {
        write( buffer1, 0, buffer1.length );
    }

    public final void write( byte[] buffer1, int offset, int length )
    {
        int i = count + length;
        ensureCapacity( i );
        System.arraycopy( buffer1, offset, buffer, count, length );
        count = i;
    }

    public final void write( int i )
    {
        if( count >= buffer.length )
            ensureCapacity( count + 1 );
        buffer[count++] = ( byte )i;
    }

    public final void writeInt( int i )
    {
        ensureCapacity( count + 4 );
        buffer[count++] = ( byte )( i >> 24 );
        buffer[count++] = ( byte )( i >> 16 );
        buffer[count++] = ( byte )( i >> 8 );
        buffer[count++] = ( byte )i;
    }

    public final void writeLong( long l )
    {
        writeInt( ( int )( l >> 32 ) );
        writeInt( ( int )l );
    }

    public final byte[] toByteArray()
    {
        byte buffer1[] = new byte[count];
        System.arraycopy( buffer, 0, buffer1, 0, count );
        return buffer1;
    }

    /**
     * Overwrites four bytes at pos, high byte first, without changing count. It pairs with
     * reserveInt, whose returned offset marks four bytes kept free for this.
     */
    public final void setIntAt( int value, int pos )
    {
        buffer[pos++] = ( byte )( value >> 24 );
        buffer[pos++] = ( byte )( value >> 16 );
        buffer[pos++] = ( byte )( value >> 8 );
        buffer[pos] = ( byte )value;
    }

    public final byte[] getBuffer()
    {
        return buffer;
    }

    public final int reserveInt()
    {
        int i = count;
        ensureCapacity( i + 4 );
        count += 4;
        return i;
    }
}
