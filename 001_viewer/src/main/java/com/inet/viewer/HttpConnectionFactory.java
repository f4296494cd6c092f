package com.inet.viewer;

import java.net.URL;
import java.net.URLConnection;

import sun.net.www.protocol.http.HttpURLConnection;

/**
 * <p>
 * This is a creator class for <code>HttpURLConnection</code>. Keeping the
 * reference to this class in a separate helper avoids loading it where it is
 * not available.
 * </p>
 * 
 */
public final class HttpConnectionFactory {

  /**
   * Open Http connection
   * 
   * @param url URL to open
   * @return the connection or <code>null</code> on exceptions.
   */
  static URLConnection openHttpConnection( URL url ) {
    try {
      // URL.getPort() yields -1 when the URL names no port.
      return new HttpURLConnection( url, url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort() );
    } catch( Exception ex ) {
      // Any failure, including a missing class, yields null, so callers must check for it.
      return null;
    }
  }
}
