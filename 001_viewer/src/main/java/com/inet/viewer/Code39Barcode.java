package com.inet.viewer;

import java.awt.Font;
import java.awt.Graphics;
import java.util.Locale;

/**
 * <p>
 * Title: Der Erzeuger der Barcodes (Code 39).
 * </p>
 */
public final class Code39Barcode {

  private final static String[] code39Patterns = { "0101001101101",
      "0110100101011", "0101100101011", "0110110010101", "0101001101011",
      "0110100110101", "0101100110101", "0101001011011", "0110100101101",
      "0101100101101", "0110101001011", "0101101001011", "0110110100101",
      "0101011001011", "0110101100101", "0101101100101", "0101010011011",
      "0110101001101", "0101101001101", "0101011001101", "0110101010011",
      "0101101010011", "0110110101001", "0101011010011", "0110101101001",
      "0101101101001", "0101010110011", "0110101011001", "0101101011001",
      "0101011011001", "0110010101011", "0100110101011", "0110011010101",
      "0100101101011", "0110010110101", "0100110110101", "0100101011011",
      "0110010101101", "0100110101101", "0100100100101", "0100100101001",
      "0100101001001", "0101001001001", "0100101101101" };

  /**
   * Zeichnet den Barcode
   * 
   * @param g Das Graphics, auf das gezeichnet werden soll
   * @param f Der Schriftart mit der gezeichnet werden soll
   * @param text Der Text der gezeichnet werden soll
   * @param x X-Koordinate in Pixel
   * @param y Y-Koordinate in Pixel
   */
  public static void drawBarcode( Graphics g, Font f, String text, int x, int y ) {
    int mode;
    int y1;
    int w;
    if( ( mode = getBarcodeMode( f ) ) == 0 ) {
      g.setFont( f );
      g.drawString( text, x, y );
      return;
    }
    y1 = f.getSize();
    // Module width grows by one pixel for every 24 points of font size. For example, size 12 gives
    // 1 and size 48 gives 3.
    w = (int)( y1 / 24 ) + 1;
    String newText = formatText( mode, text );
    for( int i = 0; i < newText.length(); ++i ) {
      String pattern = getCharPattern( mode, newText.charAt( i ) );
      for( int k = 0; k < pattern.length(); ++k ) {
        switch( pattern.charAt( k ) ) {
          case '1':
          case '2':
          case '5':
            // Bars reach upward from the baseline y and are as tall as the font size.
            g.fillRect( x, y - y1, w, y1 );
            break;
          case '0':
          case '3':
          case '4':
          case '6':
            break;
        }
        // Every module advances x, whether it is a bar or a gap, so widths match measureWidth.
        x += w;
      }
    }
  }

  /**
   * Ermittelt den Barcodemode
   * 
   * @param f Grundschriftart
   * @return Der BARCODE_ Typ als int
   */
  private static int getBarcodeMode( Font f ) {
    f.getName();
    return getDefaultMode();
  }

  private static int getDefaultMode() {
    return 3;
  }

  /**
   * Berechnet die Schriftbreite in Pixel
   * 
   * @param f Schriftart
   * @param text Der Text dessen Breite gemessen werden soll
   * @return Die Breite in Pixel
   */
  public static int measureWidth( Font f, String text ) {
    int w;
    int mode;
    int width;
    w = (int)( f.getSize() / 24 ) + 1;
    if( ( mode = getBarcodeMode( f ) ) == 0 ) {
      return 0;
    }
    String newText = formatText( mode, text );
    width = 0;
    for( int i = 0; i < newText.length(); ++i ) {
      try {
        // The width counts modules, not characters. For example, "A" becomes "*A*", which is 39
        // modules, or 39 px at size 12.
        width += getCharPattern( mode, newText.charAt( i ) ).length();
      } catch( Exception e ) {
        // 13 equals the length of every pattern, so a failure here still yields the drawn width.
        width += 13;
      }
    }
    return width * w;
  }

  /**
   * Bereitet den Text vor
   * 
   * @param mode Der Code Mode
   * @param str Der zu bereitende String
   * @return Der formatierte String
   */
  private static String formatText( int mode, String str ) {
    switch( mode & 0xFFFF ) {
      // Only the low 16 bits of mode choose the symbology, so higher bits may carry other flags.
      case 3 : { // Code39
        // The alphabet in getCharPattern holds only upper-case letters, so lower-case input must
        // be raised first.
        String newText = str.toUpperCase( Locale.ROOT );
        // An empty text gets no start and stop characters and draws nothing.
        if( newText.length() == 0 ) {
          return newText;
        }
        // Text is wrapped in '*' unless it already starts and ends with one. A lone "*" fails the
        // length test and becomes "***".
        if( newText.length() < 2 || newText.charAt( 0 ) != '*'
            || newText.charAt( newText.length() - 1 ) != '*' ) {
          return new StringBuffer().append( '*' ).append( newText ).append(
              '*' ).toString();
        }
        return newText;
      }
      default : {
        return null;
      }
    }
  }

  /**
   * Wandelt ein Zeichen in ein Codeintervall um
   * 
   * @param mode Der Code Mode
   * @param c Das Zeichen
   * @return Das Interval als Bitstring
   */
  private static String getCharPattern( int mode, char c ) {
    switch( mode & 0xFFFF ) {
      case 3 : { // Code39
        int code39Index;
        // Each index in this alphabet selects the entry at the same position in code39Patterns.
        // Any other character maps to a 13-module blank.
        if( ( code39Index = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*"
            .indexOf( c ) ) < 0 ) {
          return "0000000000000";
        }
        return code39Patterns[code39Index];
      }
      default : {
        return "0000000000000";
      }
    }
  }
}
