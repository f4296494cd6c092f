package com.inet.viewer;

import java.io.PrintWriter;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Holds a base URL up to and including '?', an optional page number and lowercased query
 * parameters.
 */
public final class ReportUrl {

  /**
   * Parse a http query string (part after the '?') and add the (key,value) pairs into an existing properties instance. No check on multiple occurrance of keys is done.
   *
   * @param queryString QueryString
   */
  private static Properties parseQuery(final String queryString, final Properties params) {
    if ((queryString == null) || (queryString.length() == 0)) {
      return params; //nothing to do
    }
    // Every '?' becomes a separator. A leading word without '=' is stored under "report":
    // "sales&page=2" yields report=sales and page=2.
    String newQueryString = queryString.replace('?', '&');
    int start = newQueryString.indexOf('&');
    String firstParam;
    if (start == -1) {
      firstParam = newQueryString;
    } else {
      firstParam = newQueryString.substring(0, newQueryString.indexOf('&'));
    }

    if (firstParam.indexOf('=') != -1) {
      parseParameters(newQueryString, params);
    } else {
      // a first word without '=' is the report name
      params.put("report", firstParam);
      parseParameters(newQueryString.substring(newQueryString.indexOf('&') + 1), params);
    }
    return params;
  }

  /**
   * Parse a set of url parameters. Scattered &'s are ok.
   */
  private static Properties parseParameters(final String s, final Properties params) {
    int start = 0;
    int end;
    // Segments without '=' and empty segments between repeated '&' are skipped. Keys are
    // lowercased and values kept as given, so "A=x=y" stores a as "x=y". A repeated key keeps its
    // last value.
    while ((end = s.indexOf('&', start)) != -1) {
      String sub = s.substring(start, end);
      int separator = sub.indexOf('=');
      if (separator != -1) {
        String key = sub.substring(0, separator).toLowerCase();
        String value = sub.substring(separator + 1);
        params.put(key, value);
      }
      start = end + 1;
    }
    String sub = s.substring(start);
    int separator = sub.indexOf('=');
    if (separator != -1) {
      String key = sub.substring(0, separator).toLowerCase();
      String value = sub.substring(separator + 1);
      params.put(key, value);
    }
    return params;
  }

  String url;

  int pageNumber;

  /**
   * a place for unparsed parameters
   */
  Properties parameters;

  /**
   * Parses the given url and creates a reportUrl representation.
   *
   * @param url url with or without pageNumber and params. examples: "Report/1", "http://reports.example/servlet/Report?test=true"
   */
  public ReportUrl(String url) {
    int questionMark = url.indexOf('?');
    String pageCode = "";
    if (questionMark == -1) {
      this.url = url;
      parameters = new Properties();
    } else {
      // The base keeps the '?', so "Report?x=1" gives base "Report?" and parameter x=1. A URL
      // without '?' is taken whole as the base.
      this.url = url.substring(0, questionMark + 1);
      pageCode = url.substring(questionMark + 1);
      parameters = ReportUrl.parseQuery(pageCode, new Properties());
    }
  }

  public final ReportUrl copy() {
    // The base holds no query after '?', so the copy starts empty before the parameters and page
    // number are copied.
    ReportUrl reportUrl = new ReportUrl(url);
    Enumeration keys = parameters.propertyNames();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = parameters.getProperty(key, "");
      reportUrl.parameters.setProperty(key, value);
    }
    reportUrl.pageNumber = this.pageNumber;
    return (ReportUrl) reportUrl;
  }

  /**
   * Create a String from the url, with the current pageNumber appended unless the given number is 0 or -10.
   *
   * @param pageNumber, use 0 for no pageNumber, -10 for default pageNumber
   */
  public final String buildUrl(int pageNumber) {
    // 0 and -10 return the base alone. Any other argument appends the stored page number, not the
    // argument.
    if ((pageNumber == 0) || (pageNumber == -10)) {
      return url;
    }
    return url + String.valueOf(this.pageNumber);
  }

  /**
   * Create a String from the current url. If the pageNumber is 0 (or unset) , then the number is not appende.
   * <p/>
   * Note: This uses a pageNumber that is already 1-based.
   *
   * @return Url string
   */
  public final String toUrlString() {
    // The page follows the base directly and each parameter is prefixed with '&', as in
    // "Report?3&x=1". Parameter order follows the Properties enumeration.
    StringBuffer sb = new StringBuffer(url);
    if (pageNumber != 0) {
      sb.append(String.valueOf(pageNumber));
    }

    Enumeration keys = parameters.propertyNames();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = parameters.getProperty(key, "");
      sb.append("&");
      sb.append(key);
      sb.append("=");
      sb.append(value);
    }
    return sb.toString();
  }

  public final String toDebugString() {
    StringBuffer sb = new StringBuffer(url);
    if (pageNumber != 0) {
      sb.append(String.valueOf(pageNumber));
    }

    // Same layout as toUrlString, with the parameters enclosed in brackets.
    sb.append("[");
    Enumeration keys = parameters.propertyNames();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = parameters.getProperty(key, "");
      sb.append("&");
      sb.append(key);
      sb.append("=");
      sb.append(value);
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Writes the parameters to the output of the given connection.
   */
  final void writeParameters(URLConnection conn) {
    try {
      // Output must be enabled before getOutputStream. The body is "key=value&" for each
      // parameter, trailing '&' included, and any failure is only printed.
      conn.setDoOutput(true);
      PrintWriter out = new PrintWriter(conn.getOutputStream());

      Enumeration keys = parameters.propertyNames();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String value = parameters.getProperty(key, "");
        out.print(key + "=" + value + "&");
      }

      out.close();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public final String toString() {
    return toUrlString();
  }
}
