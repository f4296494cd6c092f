package com.inet.viewer;

// =========================================================================================================

/**
 * General definition of a range.
 * 
 */
public class Range {

  /**
   * Held as Object: the constructor takes any object, while the setters accept only TypedValue.
   */
  private Object                  start;

  private Object                  end;

  /**
   * true means the bound belongs to the range.
   */
  private boolean                 includeStart;

  private boolean                 includeEnd;

  // ---------------------------------------------------------------------------------------------------------

  /**
   * Creates a new Range.
   *
   */
  public Range( final Object start, final Object end, final boolean includeStart, final boolean includeEnd ) {

    // Values are stored as given, with no null or ordering check between start and end.
    this.start = start;
    this.end = end;
    this.includeStart = includeStart;
    this.includeEnd = includeEnd;
  }

  // ---------------------------------------------------------------------------------------------------------

  /**
   * Gets the includeEnd
   * 
   * @return the includeEnd
   */
  final boolean isIncludeEnd() {

    return includeEnd;
  }

  // ---------------------------------------------------------------------------------------------------------

  /**
   * Sets the includeEnd
   * 
   * @param includeEnd the includeEnd to set
   */
  final void setIncludeEnd( final boolean includeEnd ) {

    this.includeEnd = includeEnd;
  }

  // ---------------------------------------------------------------------------------------------------------

  /**
   * Gets the includeStart
   * 
   * @return the includeStart
   */
  final boolean isIncludeStart() {

    return includeStart;
  }

  // ---------------------------------------------------------------------------------------------------------

  /**
   * Sets the includeStart
   * 
   * @param includeStart the includeStart to set
   */
  final void setIncludeStart( final boolean includeStart ) {

    this.includeStart = includeStart;
  }

  // ---------------------------------------------------------------------------------------------------------

  /**
   * Gets the end
   * 
   * @return the end
   */
  final Object getEnd() {

    return end;
  }
  // -------------------------------------------------------------------------------------------------

  /**
   * Sets the end
   * 
   * @param end the end to set
   */
  final void setEnd( final TypedValue end ) {

    this.end = end;
  }
  // -------------------------------------------------------------------------------------------------

  /**
   * Gets the start
   * 
   * @return the start
   */
  final Object getStart() {

    return start;
  }
  // -------------------------------------------------------------------------------------------------

  /**
   * Sets the start
   * 
   * @param start the start to set
   */
  final void setStart( final TypedValue start ) {

    this.start = start;
  }
}
