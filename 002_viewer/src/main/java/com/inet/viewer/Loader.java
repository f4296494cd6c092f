package com.inet.viewer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.zip.Adler32;

/**
 * Handles the commands for the viewer from the server.
 * 
 */
public class Loader implements Runnable {
   
   /**
    * Version number of the viewer protocol
    */
   protected static final double VIEWER_PROTOCOL_VERSION = 2.1;
   
   /**
    * Version information follows.
    */
   protected static final int TOKEN_VERSION = 0;
   
   /**
    * An error message follows.
    */
   protected static final int TOKEN_ERROR_MESSAGE = 1;
   
   /**
    * Page data follows.
    */
   protected static final int TOKEN_PAGES = 4;
   
   /**
    * Report info follows.
    */
   protected static final int TOKEN_REPORT_INFO = 5;
   
   /**
    * Page info follows.
    */
   protected static final int TOKEN_PAGE_INFO = 6;
   
   /**
    * A font description line follows.
    */
   protected static final int TOKEN_FONTS = 10;
   
   /**
    * A color description line follows.
    */
   protected static final int TOKEN_COLORS = 11;
   
   /**
    * An adornment description line follows.
    */
   protected static final int TOKEN_ADORNMENTS = 12;
   
   /**
    * A font follows to be referred to later.
    */
   protected static final int TOKEN_FONT = 13;
   
   /**
    * A color follows to be referred to later.
    */
   protected static final int TOKEN_COLOR = 14;
   
   /**
    * An adornment follows to be referred to later.
    */
   protected static final int TOKEN_ADORNMENT = 15;
   
   /**
    * Set the current font.
    */
   protected static final int TOKEN_SETCURRFONT = 16;
   
   /**
    * Set the current draw color.
    */
   protected static final int TOKEN_SETCURRDRAWCOLOR = 17;
   
   /**
    * Set the current fill color.
    */
   protected static final int TOKEN_SETCURRFILLCOLOR = 18;
   
   /**
    * Set the current adornment.
    */
   protected static final int TOKEN_SETCURRADORNMENT = 19;
   
   /**
    * Set the current draw paint.
    */
   protected static final int TOKEN_SETCURRDRAWPAINT = 20;
   
   /**
    * Set the current fill paint.
    */
   protected static final int TOKEN_SETCURRFILLPAINT = 21;
   
   /**
    * Reset the clipping.
    */
   protected static final int TOKEN_RESET_CLIP = 28;
   
   /**
    * A hyperlink follows.
    */
   protected static final int TOKEN_HYPERLINK = 29;
   
   /**
    * A clipping follows.
    */
   protected static final int TOKEN_CLIP = 30;
   
   /**
    * Draw a string.
    */
   protected static final int TOKEN_DRAW_STRING = 31;
   
   /**
    * Draw a line.
    */
   protected static final int TOKEN_DRAW_LINE = 32;
   
   /**
    * Draw a rectangle.
    */
   protected static final int TOKEN_DRAW_RECT = 33;
   
   /**
    * Draw a rectangle and fill it.
    */
   protected static final int TOKEN_DRAW_FILL_RECT = 34;
   
   /**
    * Fill a rectangle.
    */
   protected static final int TOKEN_FILL_RECT = 35;
   
   /**
    * Draw a image.
    */
   protected static final int TOKEN_DRAW_IMAGE = 36;
   
   /**
    * Draw a series of line segments.
    */
   protected static final int TOKEN_DRAW_POLYLINE = 37;
   
   /**
    * Draw a polygon.
    */
   protected static final int TOKEN_DRAW_POLYGON = 38;
   
   /**
    * Fill a polygon.
    */
   protected static final int TOKEN_FILL_POLYGON = 39;
   
   /**
    * Draw a polygon and fill it.
    */
   protected static final int TOKEN_DRAW_FILL_POLYGON = 40;
   
   /**
    * Draw a oval.
    */
   protected static final int TOKEN_DRAW_OVAL = 41;
   
   /**
    * Fill a oval.
    */
   protected static final int TOKEN_FILL_OVAL = 42;
   
   /**
    * Draw a arc.
    */
   protected static final int TOKEN_DRAW_ARC = 43;
   
   /**
    * Fill an arc.
    */
   protected static final int TOKEN_FILL_ARC = 44;
   
   /**
    * Draw a line element.
    */
   protected static final int TOKEN_DRAW_LINE_ELEMENT = 45;
   
   /**
    * Draw a round rectangle.
    */
   protected static final int TOKEN_DRAW_ROUNDRECT = 46;
   
   /**
    * Fill a round rectangle.
    */
   protected static final int TOKEN_FILL_ROUNDRECT = 47;
   
   /**
    * Fill a rectangle smoothly.
    */
   protected static final int TOKEN_FILL_RECT_SMOOTH = 48;
   
   /**
    * Search result
    */
   protected static final int TOKEN_SEARCH_RESULT = 50;
   
   /**
    * Search status
    */
   protected static final int TOKEN_SEARCH_STATUS = 51;
   
   /**
    * An byte array with a image.
    */
   protected static final int TOKEN_IMAGE = 78;
   
   /**
    * Prompts follow.
    */
   protected static final int TOKEN_PROMPTS = 80;
   
   /**
    * One prompt item.
    */
   protected static final int TOKEN_PROMPT = 81;
   
   /**
    * Default values of prompts.
    */
   protected static final int TOKEN_PROMPT_DEFAULT_VALUES = 82;
   
   /**
    * Default value descriptions of prompts.
    */
   protected static final int TOKEN_PROMPT_DEFAULT_DESCS = 83;
   
   /**
    * Group Tree
    */
   protected static final int TOKEN_GROUPTREE = 90;
   
   /**
    * Nodes for group tree items
    */
   protected static final int TOKEN_GROUPTREE_NODE = 91;
   
   /*
    * toolkit data
    */
   /**
    * create a toolkit object
    */
   protected static final int TOKEN_CREATE = 100;
   
   /**
    * delete a toolkit object
    */
   protected static final int TOKEN_DISPOSE = 101;
   
   /**
    * change graphics status
    */
   protected static final int TOKEN_CHANGE_GRAPHICS = 102;
   
   /**
    * rotates, scales, moves, ... the Graphics2D
    */
   protected static final int TOKEN_TRANSFORM = 103;
   
   /**
    * set the transformation
    */
   protected static final int TOKEN_SET_TRANSFORM = 104;
   
   /**
    * change the clip with a shape.
    */
   protected static final int TOKEN_SET_CLIP_SHAPE = 105;
   
   /**
    * draw a Shape.
    */
   protected static final int TOKEN_DRAW_SHAPE = 106;
   
   /**
    * fill a Shape.
    */
   protected static final int TOKEN_FILL_SHAPE = 107;
   
   /**
    * set the stroke.
    */
   protected static final int TOKEN_SETSTROKE = 108;
   
   /**
    * set the Composite.
    */
   protected static final int TOKEN_SETCOMPOSITE = 109;
   
   /**
    * ping information
    */
   protected static final int TOKEN_PING_INFO = 120;
   
   // *******************************************************************************
   // Loader specific methods
   // *******************************************************************************
   
   /**
    * A byte array with data received from the server.
    */
   protected byte[] data;
   
   /**
    * Current position in <code>data</code>.
    */
   protected int offset;
   
   /**
    * Size of the currently processed token. Used for block length check.
    */
   protected int tokenSize;
   
   /**
    * Start position of the data of the currently processed token. Used for block length check.
    */
   protected int oldOffset;
   
   /**
    * Analyze the data received from the server. It consists of a header, a series of tokens and a checksum.
    */
   protected void readTokens() {
      // Packet layout: byte 26 and "XML", a 4-byte total length, the tokens, then a 4-byte Adler32
      // checksum of everything before it.
      offset = 0;
      // Short-circuiting stops at the first mismatching magic byte, so offset only advances over
      // matched bytes.
      if (data != null && data.length >= 4 && data[offset++] == 26 && data[offset++] == 'X' && data[offset++] == 'M' && data[offset++] == 'L') {
         // read length of the data
         int length = read4ByteInt();
         // The header length counts the whole packet, including header and checksum.
         if (length != data.length) {
            throw new ViewerException(0, "The length of the data is different with the received data", null, null, null, null, 0, "Header length:" + length + "\nPaket length:" + data.length);
         }
         offset = data.length - 4;
         int checkSum = read4ByteInt();
         Adler32 adler = new Adler32();
         adler.update(data, 0, data.length - 4);
         // Adler32 yields an unsigned 32-bit value in a long; the int cast keeps the low 32 bits
         // so it compares with the signed read4ByteInt result, e.g. 0xFFFFFFFF becomes -1.
         int cs = (int) adler.getValue();
         if (checkSum != cs) {
            throw new ViewerException(0, "There was an error in the data transmission: checksums differ.", null, null, null, null, 0, "expected: " + checkSum + ", got: " + cs);
         }
         // Tokens start after the 4 magic bytes and the 4-byte length.
         offset = 8;
         int maxOffset = data.length - 4;
         while (offset < maxOffset) {
            int token = readInt();
            tokenSize = readInt();
            // Each token is an id and a byte size; the size lets the loop skip bodies load does
            // not understand.
            oldOffset = offset;
            if (!load(token)) {
               break;
            }
            // The next token starts at the recorded size, no matter how many bytes load actually
            // consumed.
            offset = oldOffset + tokenSize;
         }
         return;
      }
      // Anything not matching the header falls through here and is reported with a dump, null
      // included.
      if (data == null) {
         data = new byte[0];
      }
      
      // Not the expected content, so show the data in a dump and pass it to the user.
      String dump = hexDump(data, 0, Math.min(data.length, 200));
      if (data.length > 200) {
         dump += "\n................";
      } else if (data.length == 0) {
         dump = "<no data received>";
      }
      throw new ViewerException(0, Messages.getString("error.data_received"), null, null, null, null, 0, dump);
   }
   
   /**
    * Handles viewer command from the server.
    * 
    * @param token the viewer command
    * @return false to stop reading further tokens
    */
   protected boolean load(final int token) {
      // Tokens not handled here return true and are skipped by their size.
      switch (token) {
         case TOKEN_VERSION: { // TOKEN_VERSION = 0;
            String version = readString();
            ViewerUtils.logVersionOnce(version);
            String template = readString();
            
            ViewerUtils.setAppInfo(template, version);
            
            try {
               // The client counts as outdated when the server's version is above 2.1; a
               // non-numeric value is only logged.
               ViewerUtils.setOutdated(Double.valueOf(template).doubleValue() > VIEWER_PROTOCOL_VERSION);
            } catch (NumberFormatException e) {
               ViewerUtils.logException(e);
            }
            break;
         }
         case TOKEN_ERROR_MESSAGE: { // TOKEN_ERROR_MESSAGE = 1;
            ViewerException error = readError();
            if (error != null) {
               // An error token aborts the whole read by throwing.
               throw error;
            }
            break;
         }
         case TOKEN_PROMPTS: { // TOKEN_PROMPTS = 80;
            PromptData[] prompts = readPrompts();
            if (prompts == null) {
               // no prompts -> continue report load
               break;
            }
            // Prompts also abort the read, carried inside the exception.
            throw new ViewerException(prompts);
         }
      }
      // default is returning true.
      return true;
   }
   
   protected final PromptData[] readPrompts() {
      int size = readInt();
      if (size == 0) {
         return null;
      }
      // Each entry needs at least its one-byte flag, which bounds the array allocation.
      checkAvailable(size, 1);
      PromptData[] prompts = new PromptData[size];
      for (int i = 0; i < prompts.length; i++) {
         boolean prompt = readInt() == 1;
         if (prompt) {
            // Java evaluates arguments left to right, so this argument order is the wire order of
            // the fields.
            prompts[i] = new PromptData(readString(),
                  readString(),
                  readString(),
                  readStringArray(),
                  readStringArray(),
                  readInt(),
                  readInt() == 1,
                  readInt() == 1,
                  readInt() == 1,
                  readInt() == 1,
                  readInt() == 1,
                  readInt() == 1,
                  readString(),
                  readString(),
                  readString());
            prompts[i].setCascadingParent(readString());
            prompts[i].setDisplayName(readString());
         } else {
            // A flag other than 1 yields a placeholder entry without reading further fields.
            prompts[i] = new PromptData(true);
         }
      }
      return prompts;
   }
   
   protected ViewerException readError() {
      // The error code is a fixed 4-byte value; the rest use the variable encodings.
      int errorCode = read4ByteInt();
      String message = readString();
      String section = readString();
      String file = readString();
      String function = readString();
      String details = readString();
      int line = readInt();
      String source = readString();
      // A negative code means no error, so reading continues.
      if (errorCode >= 0) {
         // it is a real error
         return new ViewerException(errorCode, message, source, section, file, function, line, details);
      }
      return null;
   }
   
   protected final String[] readStringArray() {
      int size = readInt();
      // One byte minimum per string: its length prefix.
      checkAvailable(size, 1);
      String[] strings = new String[size];
      for (int i = 0; i < strings.length; i++) {
         strings[i] = readString();
      }
      return strings;
   }
   
   /**
    * Read a float array from a data stream as followed. The returned float array can be <code>null</code> if the data stream wrote is so.
    * <pre>
    * Writing
    * int  | size of array
    * float  | array data
    * </pre>
    * @return read float array
    */
   protected final float[] readFloatArray() {
      int size = readInt();
      // A size of -1 (a single 0 byte) encodes a null array.
      if (size < 0) {
         return null;
      }
      checkAvailable(size, 4);
      float[] f = new float[size];
      for (int i = 0; i < f.length; i++) {
         f[i] = readFloat();
      }
      return f;
   }
   
   // *******************************************************************************
   // Remote data reading
   // *******************************************************************************
   
   /**
    * Verifies that the remaining data can hold the given number of items.
    * 
    * @param count the number of items
    * @param bytesPerItem the minimum number of bytes of one item
    */
   private void checkAvailable(int count, int bytesPerItem) {
      int available = data.length - offset;
      // Multiplying as long avoids int overflow; 0x40000000 * 4 would wrap to 0 and pass the
      // check.
      if ((long) count * bytesPerItem > available) {
         throw new ViewerException(0, "Invalid data size: " + count + ". Amount of available bytes: " + available, null, null, null, null, 0, (String)null);
      }
   }
   
   /**
    * Reads a variable length integer from the data. The leading bits of the first byte give the length.
    * A first byte of 0 means -1.
    * 
    * @return the integer received from the server
    */
   protected final int readInt() {
      // check for negative
      int first = data[offset++] & 0xff;
      // A 0 byte is the one-byte form of -1.
      if (first == 0) {
         return -1;
      }
      
      // check for a short value
      int mask = 0x80; // binary 10000000
      int length = 1;
      // The position of the first 1 bit gives the total length; lengths 1 to 4 are non-negative, 5
      // to 8 stand for negative values of 1 to 4 bytes.
      while (length < 8 && (first & mask) != mask) {
         mask >>= 1;
         length++;
      }
      int value;
      if (length > 4) {// negative value
         length -= 4;
         // Clears the marker bit and subtracts it to sign-extend, e.g. 0x0F gives (15^8)-8 = -1
         // and 0x08 gives -8.
         value = (first ^ mask) - mask;
      } else {
         // Clears the marker bit, e.g. 0x85 gives 5; 0x41 0x02 gives 1, then (1 << 8) | 2 = 258.
         value = first ^ mask;
      }
      
      // read the rest of the value (first byte was already read)
      for (int i = 1; i < length; i++) {
         value <<= 8;
         value |= data[offset++] & 0xff;
      }
      
      return value;
   }
   
   /**
    * Read a boolean from the stream.
    * 
    * @return true if the value is not 0.
    */
   protected final boolean readBoolean() {
      return readInt() != 0;
   }
   
   /**
    * Reads a four byte big endian value.
    * 
    * @return The int value read
    */
   protected final int read4ByteInt() {
      // The first byte is not masked because shifting by 24 drops its sign-extended bits; the
      // parts do not overlap, so + acts like |.
      int readInt = (data[offset++] << 24) + // byte1
            ((data[offset++] & 0xff) << 16) + // byte2
            ((data[offset++] & 0xff) << 8) + // byte3
            (data[offset++] & 0xff); // byte4
      
      return readInt;
   }
   
   /**
    * Reads a float value from the stream.
    * 
    * @return the float value
    */
   protected final float readFloat() {
      // read a float.
      return Float.intBitsToFloat(read4ByteInt());
   }
   
   protected final long read8ByteLong() {
      // The low word is masked so its sign extension does not overwrite the high word.
      return (((long) read4ByteInt()) << 32) | (read4ByteInt() & 0xffffffffL);
   }
   
   /**
    * Reads a double value from the stream.
    * 
    * @return the double value
    */
   protected final double readDouble() {
      // read a double.
      return Double.longBitsToDouble(read8ByteLong());
   }
   
   /**
    * Read a Unicode string from the stream.
    * The format for transfering strings is a counter followed by a the string in 16 bit coded chars.
    * 
    * @return The string read
    */
   protected String readString() {
      // read the length of the string
      int length = readInt();
      if (length < 0) {
         return null;
      }
      // Each char takes two bytes, high byte first.
      checkAvailable(length, 2);
      char[] data = new char[length];
      for (int i = 0; i < length; i++) {
         // The local array shadows the field, so the byte buffer is reached through this.data.
         data[i] = (char) ((this.data[offset++] & 0xff) << 8 | (this.data[offset++] & 0xff));
      }
      
      return new String(data);
   }
   
   /**
    * Reads a position or dimension value.
    * 
    * @return the value
    */
   protected int readTwip() {
      return readInt();
   }
   
   /**
    * Creates a Polygon from the data stream.
    * <pre>
    * Data format
    * int   | count
    * int   | x0
    * int   | y0
    * ...
    * int   | x[count-1]
    * int   | y[count-1]
    * </pre>
    * 
    * @return the Polygon
    */
   protected Polygon readPolygon() {
      int count = readInt();
      // Each point needs two values of at least one byte each.
      checkAvailable(count, 2);
      int[] x = new int[count];
      int[] y = new int[count];
      
      for (int i = 0; i < count; i++) {
         x[i] = readTwip();
         y[i] = readTwip();
      }
      
      return new Polygon(x, y, count);
   }
   
   /**
    * Creates a Shape from the data stream.
    * <pre>
    * Data format
    * int     | winding rule
    * int     | SEG_MOVETO | SEG_LINETO | SEG_QUADTO | SEG_CUBICTO | SEG_CLOSE
    * 
    * if (event==SEG_MOVETO || event==SEG_LINETO)
    *     float  | x0
    *     float  | y0
    * 
    * else if (event == PathIterator.SEG_QUADTO)
    *     float  | x0
    *     float  | y0
    *     float  | x1
    *     float  | y1
    *     
    * else if (event == SEG_CUBICTO)
    *     float  | x0
    *     float  | y0
    *     float  | x1
    *     float  | y1
    *     float | x2
    *     float | y2
    * ...
    * int      | -1  (end of shape)
    * </pre>
    * 
    * @return the Shape
    */
   protected Shape readShape() {
      int rule = readInt();
      GeneralPath p = new GeneralPath(rule);
      
      // The only normal exit is a -1 code; other codes outside 0 to 4 are skipped without reading
      // coordinates.
      for (;;) {
         switch (readInt()) {
            case 0://PathIterator.SEG_MOVETO:
               p.moveTo(readFloat(), readFloat());
               break;
            case 1://PathIterator.SEG_LINETO:
               p.lineTo(readFloat(), readFloat());
               break;
            case 2://PathIterator.SEG_QUADTO:
               p.quadTo(readFloat(), readFloat(), readFloat(), readFloat());
               break;
            case 3://PathIterator.SEG_CUBICTO:
               p.curveTo(readFloat(), readFloat(), readFloat(), readFloat(), readFloat(), readFloat());
               break;
            case 4://PathIterator.SEG_CLOSE:
               p.closePath();
               break;
            case -1:
               return p;
         }
      }
   }
   
   /**
    * Creates a GradientPaint from the data stream.
    * <pre>
    * Data format
    * float| start x
    * float| start y
    * int| start color
    * float| end x
    * float| end y
    * int| end color
    * boolean| cyclic
    * </pre>
    * 
    * @return the GradientPaint
    */
   protected GradientPaint readGradientPaint() {
      // Colours are 4-byte ARGB values with the alpha channel kept.
      return new GradientPaint(readFloat(), readFloat(), new Color(read4ByteInt(), true), readFloat(), readFloat(), new Color(read4ByteInt(), true), readBoolean());
   }
   
   protected byte[] readByteArray() {
      int size = readInt();
      // Bad sizes are logged and give null instead of throwing.
      if (size < 1 || size > data.length - offset) {
         ViewerUtils.logException(new Exception("Invalid byte array size: " + size + ". Amount of available bytes: " + (data.length - offset)));
         return null;
      }
      byte[] byteArray = new byte[size];
      System.arraycopy(data, offset, byteArray, 0, size);
      // offset is advanced past the copied bytes so that following fields are read correctly.
      offset += size;
      return byteArray;
   }
   
   /**
    * Creates a <code>AffineTransform</code> from the data stream.
    * <pre>
    * Data format
    * double | getScaleX
    * double | getShearY
    * double | getShearX 
    * double | getScaleY
    * double | getTranslateX
    * double | getTranslateY
    * </pre>
    * 
    * @return the transform
    */
   protected AffineTransform readTransform() {
      // Matrix order is m00, m10, m01, m11, m02, m12, as the AffineTransform constructor takes
      // them.
      return new AffineTransform(readDouble(), readDouble(), readDouble(), readDouble(), readDouble(), readDouble());
   }
   
   /**
    * Nice hex dump into a string.
    * 
    * @param size the length of data to dump
    * @return all the data as a readable string with indices.
    */
   static String hexDump(byte[] data, int start, int size) {
      StringBuffer res = new StringBuffer(size);
      // Works on a copy because appendHexLine overwrites control bytes with '.' in place.
      byte[] data2 = data.clone();
      int end = size + start;
      for (int i = start; i < end; i += 16) {
         // The line prefix is the low 16 bits of the index as four hex digits, e.g. 0x1A0 gives
         // "01A0".
         res.append(toHexByte((byte) (i >> 8))).append(toHexByte((byte) i)).append("  ");
         appendHexLine(data2, i, end - i > 16 ? 16 : (end - i), res);
      }
      res.append('\n');
      return res.toString();
   }
   
   static void appendHexLine(byte[] data, int start, int size, StringBuffer res) {
      int end = start + size;
      for (int i = start; i < end; i++) {
         res.append(toHexByte(data[i])).append(' ');
         // Bytes are signed, so this also replaces every byte from 0x80 up.
         if (data[i] < 32) {
            data[i] = '.';
         }
      }
      // fill with blanks, that the text symbols are equals aligned
      for (int i = end; i < start + 16; i++) {
         res.append("   ");
      }
      res.append(' ').append(new String(data, start, size)).append('\n');
   }
   
   static String toHexByte(byte b) {
      String r;
      // High nibble; for 0xA7 this is 10, giving 'A' (65 - 10 + 10), and the low nibble gives '7'.
      int e = (b & 0xf0) / 16;
      if (e < 10) {
         r = String.valueOf(e); // 1 - 9
      } else {
         r = "" + (char) (65 - 10 + e); // A - F
      }
      e = b & 0xf;
      if (e < 10) {
         r += String.valueOf(e);
      } else {
         r += (char) (65 - 10 + e);
      }
      return r;
   }
   
   /**
    * Does nothing by default.
    * 
    * @see java.lang.Runnable#run()
    */
   public void run() {
   }
   
   protected final double getProtocolVersion() {
      // Throws NumberFormatException when the stored version text is not a number.
      return Double.valueOf(ViewerUtils.getAppVersion()).doubleValue();
   }
}
