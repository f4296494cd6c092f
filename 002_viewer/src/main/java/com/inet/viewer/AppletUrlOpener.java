/*
 * Opens a URI in a new browser window through the applet context. When properties are given, they
 * become a query string whose values are URL-encoded as UTF-8, and any stacktrace entry is placed
 * after all the others.
 */
package com.inet.viewer;

import java.applet.Applet;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * implementation to open URL in a new Browser window
 *
 */
final class AppletUrlOpener implements LinkOpener {

  private final Applet applet;

  AppletUrlOpener(Applet applet) {
    this.applet = applet;
  }

  @Override
  public final void openLink(String uri, Properties properties) throws MalformedURLException {
    // Without properties the URI is shown exactly as given, with no '?' added.
    if (properties==null || properties.size()==0) {
      applet.getAppletContext().showDocument(new URL(uri),"_blank");
      return;
    }

    StringBuffer url= new StringBuffer();
    url.append(uri);
    url.append('?');

   boolean first=true;
   // Removing stacktrace from the caller's Properties keeps it out of the loop so it can be
   // appended after every other pair.
   String stacktrace= (String) properties.remove("stacktrace");
   Enumeration i= properties.keys();
   while (i.hasMoreElements()) {
    if (first) {
      first = false;
    } else {
      url.append('&');
    }
    String key= (String) i.nextElement();
    url.append(key);
    url.append('=');
    try {
      // Only values are encoded, keys are appended as they are; for example key a with value "x y"
      // adds a=x+y.
      url.append(URLEncoder.encode(properties.getProperty(key),"UTF-8"));
    } catch (UnsupportedEncodingException unused) {
      // do nothing
    }
   }

   if (stacktrace != null) {
     url.append("&stacktrace=");

     try {
       url.append(URLEncoder.encode(stacktrace,"UTF-8"));
     } catch (UnsupportedEncodingException unused) {
       // do nothing
     }
   }

    applet.getAppletContext().showDocument(new URL(url.toString()),"_blank");
  }
}
