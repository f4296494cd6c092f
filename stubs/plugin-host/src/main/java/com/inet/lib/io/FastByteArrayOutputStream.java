// Stands in for the host's FastByteArrayOutputStream: an in-memory output stream.
package com.inet.lib.io;

import java.io.ByteArrayOutputStream;

public class FastByteArrayOutputStream extends ByteArrayOutputStream
{
}
