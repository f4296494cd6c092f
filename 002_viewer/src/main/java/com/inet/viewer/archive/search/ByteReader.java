/*
 * Decodes values from a byte array in the formats ByteWriter writes: big-endian ints and longs,
 * variable-length ints, and strings of 16-bit chars. One cursor, position, moves forward with
 * every read, so values must be read in the order they were written. The reads never check limit;
 * only remaining() uses it.
 */
package com.inet.viewer.archive.search;

public final class ByteReader
{
    private byte buffer[];

    private int position;

    private int limit;

    public ByteReader( byte buffer[], int limit )
    {
        this.buffer = buffer;
        this.limit = limit;
    }

    public final void reset()
    {
        position = 0;
    }

    public final byte[] getBuffer()
    {
        return buffer;
    }

    public final void setPosition( int position )
    {
        this.position = position;
    }

    public final int getPosition()
    {
        return position;
    }

    public final int getLimit()
    {
        return limit;
    }

    public final int remaining()
    {
        return limit - position;
    }

    public final byte readByte()
    {
        return buffer[position++];
    }

    /**
     * Reads a variable length int. The highest set bit of the first byte gives the number of bytes,
     * a first byte of 0 stands for -1.
     * @return the value read
     */
    public final int readCompressedInt()
    {
        // Example: 0x85 has its top bit set, so k stays 1 and the value is 5. For 0x0D the highest
        // set bit is 8, which gives k=5, the negative branch, and 13^8-8 = -3.
        int i = buffer[position++] & 0xff;
        int j = 128;
        if( i == 0 )
            return -1;

        int k = 1;
        for( ; k < 8 && ( i & j ) != j; k++ )
            j >>= 1;

        if( k > 4 )
        {
            // negative value
            i ^= j;
            i -= j;
            k -= 4;
        }
        else
        {
            i ^= j;
        }

        for( int l = 1; l < k; l++ )
            i = ( i << 8 ) | buffer[position++] & 0xff;

        return i;
    }

    final int readInt()
    {
        return ( buffer[position++] << 24 ) + ( ( buffer[position++] & 0xff ) << 16 )
            + ( ( buffer[position++] & 0xff ) << 8 ) + ( buffer[position++] & 0xff );
    }

    final long readLong()
    {
        return ( ( long )readInt() << 32 ) | readInt() & 0xffffffffL;
    }

    public final String readString()
    {
        // A negative length, which is written for a null string, returns null. Each char then
        // takes two bytes, high byte first.
        int i = readCompressedInt();
        if( i < 0 )
            return null;

        char chars[] = new char[i];
        for( int j = 0; j < i; j++ )
            chars[j] = ( char )( ( buffer[position++] & 0xff ) << 8 | buffer[position++] & 0xff );

        return new String( chars );
    }
}
