package com.inet.viewer;

/**
 * General exception of this library.
 *
 */
final class ViewerException extends Exception {
  /**
   * Checked exception, so callers must catch or declare it.
   */
  public ViewerException() {
    super();
  }

  public ViewerException(String msg) {
    super(msg);
  }
}
