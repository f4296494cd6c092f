package com.inet.viewer;

import java.awt.Font;

/**
 * ViewerFont provides an new font maintenance
 */
final class ViewerFont {

  /**
   * original, unmodified font as given in document
   */
  Font font;

  /**
   * font currently selected, disregarding underline and strikethrough attribute
   */
  Font scaledFont;

  /**
   * the font size (in points)
   */
  float size;

  /**
   * whether underlined style is active for the adapted font
   */
  boolean underline;

  /**
   * whether strikethrough style is active for the adapted font
   */
  boolean strikeout;

  /**
   * whether font is a barcode font
   */
  boolean barcode;

  /**
   * Creates a new ViewerFont object
   * 
   * @param fontName the font name as given in document
   */
  ViewerFont( String fontName, int attribs, float size, int font, boolean adapt ) {
    // Attribute bit 4 means underline and bit 8 means strikethrough. The low two bits become the
    // Font style (BOLD, ITALIC).
    underline = ( attribs & 4 ) == 4;
    strikeout = ( attribs & 8 ) == 8;
    if( adapt && !Platform.isEnabled() ) {
      font = 0; // ignore font
    }
    // A font code of 0 keeps the document's font name unchanged.
    if( font != 0 ) {
      // This high-byte value forces SansSerif, whatever the family bits say.
      if( ( font & 0xFF00 ) == 0x200 ) {
        fontName = "SansSerif";
      } else {
        // Bits 4-7 hold the font family.
        switch( ( font >> 4 ) & 0x0F ) {
          case 1 : // Roman
            fontName = "Serif";
            break;
          case 2 : // Swiss
            fontName = "SansSerif";
            break;
          case 3 : // Modern
            fontName = "Monospaced";
            break;
          default :
            String upper = new String( fontName ).toUpperCase();
            // Names containing "CODE" in any case become the barcode font, which sets barcode.
            if( upper.indexOf( "CODE" ) >= 0 ) {
              fontName = "_barcode";
            } else {
              fontName = "SansSerif";
            }
            break;
        }
      }
    }
    // The Font size is truncated, for example 10.5 to 10, while the exact float is kept in size.
    // adapted stays null here.
    this.font = new Font( fontName, attribs & 0x03, (int)size );
    this.size = size;
    barcode = fontName.equals( "_barcode" );
  }

  /**
   * creates a string representation used for debug only
   * 
   * @return the string representation
   */
  public String toString() {
    return new StringBuffer().append( "[originalFont: " ).append( font )
        .append( ", adaptedFont: " ).append( scaledFont ).append( ", " ).append(
            underline ? "unterstrichen" : strikeout ? "durchgestrichen"
                : "normal" )
        .append( "]" ).toString();
  }
}
