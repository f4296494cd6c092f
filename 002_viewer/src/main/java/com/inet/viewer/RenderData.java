package com.inet.viewer;

import java.util.Properties;

/**
 * Contains the data for report rendering.
 *
 */
public interface RenderData {

  /**
   * The search flags are distinct bits and can be combined with OR, e.g. WHOLE_WORD |
   * CASE_SENSITIVE is 0x03.
   */
  int                 WHOLE_WORD          = 0x01;

  int                 CASE_SENSITIVE      = 0x02;

  /**
   * 0x04 is the next free bit; a further flag would take 0x08.
   */
  int                 REGULAR_EXPRESSION  = 0x04;
  
  /**
   * Sets the reportTitle attribute to the given value.
   * @param reportTitle the new attribute value
   */
  void setReportTitle( String reportTitle );

  /**
   * Gets the reportTitle attribute.
   * @return the reportTitle attribute
   */
  public String getReportTitle();

  /**
   * Sets the reportLocation attribute to the given value.
   * @param reportLocation the new attribute value
   */
  void setReportLocation( String reportLocation );

  /**
   * Gets the reportLocation attribute.
   * @return the reportLocation attribute
   */
  String getReportLocation();

  /**
   * Gets the pageData attribute.
   * @param pageNumber
   * @return pageData byte[]
   * @throws ViewerException
   */
  byte[] getPageData( int pageNumber ) throws ViewerException;

  /**
   * Gets the pageCount attribute.
   * @return the pageCount
   * @throws ViewerException
   */
  public int getPageCount() throws ViewerException;

  /**
   * Returns next chunk of exported data
   * @return next chunk as byte array
   * @throws ViewerException
   */
  byte[] getNextExportChunk() throws ViewerException;

  /**
   * @param prop The export properties
   * @return the number of chunks
   * @throws ViewerException
   */
  int getExportChunkCount( Properties prop ) throws ViewerException;

  /**
   * Gets the groupTree attribute.
   * @return the groupTree attribute
   * @throws ViewerException
   */
  byte[] getGroupTree() throws ViewerException;

  /**
   * Returns page data after a refresh
   * @param pageNumber
   * @throws ViewerException
   */
  byte[] refreshPageData( int pageNumber ) throws ViewerException;

  /**
   * Sets a report property.
   * @param parameter The parameter name
   * @param value The parameter value
   */
  public void setReportProperty( String parameter, String value );

  /**
   * Returns the value of the given property
   * @param parameter
   * @return the value of the given property
   */
  public String getReportProperty( String parameter );

  /**
   * Returns the properties.
   * @return the properties
   */
  public Properties getProperties();

  /**
   * Switch to indicate if prompting should be active
   */
  void setPromptOnRefresh( boolean promptOnRefresh );

  /**
   * Switch to indicate if prompting should be active
   */
  boolean isPromptOnRefresh();

  /**
   * Returns a copy of the current data
   */
  public RenderData getCopy();

  /**
   * Stop processing of current report immediately
   */
  public void stop();

  /**
   * Search data according to search expression
   * @param exp Expression
   * @param hitcount Hitcount
   * @param page Start page
   * @return search result
   */
  public byte[] search( String exp, int hitcount, int page );

  /**
   * @param id the font id
   * @return data as byte array
   */
  public byte[] getFontData( int id );

  /**
   * Updates the server side cache timeout
   */
  public void resetServerCacheTimeout();
}
