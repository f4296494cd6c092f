/*
 * Builds a URL from a base string and a property set, then tries to open it in a fixed order:
 * JDIC's Desktop, then java.awt.Desktop, then a command chosen by the operating system, and
 * finally an in-process BrowserFrame. Each later step runs only after the earlier one threw.
 * Because the first three steps look up their classes by name, a missing class just throws inside
 * the chain and moves on. The Unix browser command that is found and the fallback frame are kept
 * per instance and reused by later calls.
 */
package com.inet.viewer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Opens URLs in the system browser. If no browser can be started, the URL is
 * shown in a BrowserFrame.
 */
public final class BrowserLauncher implements LinkOpener {
    private BrowserFrame fallbackDisplay;
    private String browserCommand;
    /**
     * 0 means neither Windows nor Mac and is the default, 1 means Windows, 2 means Mac; it stays 0
     * when reading os.name throws.
     */
    private static int osType = 0;
    /**
     * Lazily filled by loadClass on first use and shared by all instances, so each class is looked
     * up once.
     */
    static Class urlClass;
    static Class uriClass;
    static Class stringClass;
    static {
        try {
            String string = System.getProperty("os.name");
            // Substring match: any os.name containing "Win" selects 1, else any containing "Mac"
            // selects 2.
            if (string.indexOf("Win") != -1)osType = 1;
            else
                if (string.indexOf("Mac") != -1)osType = 2;
        } catch (Throwable th) {
            ViewerUtils.logException(th);
        }
    }
    /**
     * @see com.inet.viewer.LinkOpener#openLink 
     */
    public final void openLink(String url, Properties params) throws MalformedURLException {
        StringBuffer buf = new StringBuffer();
        buf.append(url);
        if (params != null && params.size() > 0) {
        	// Removes the entry from the caller's Properties so the loop below skips it; it is
        	// appended last, after all other parameters.
        	String stacktrace = (String)params.remove("stacktrace");
        	buf.append('?');
            Enumeration e = params.keys();
            if (e.hasMoreElements()) appendParameter(buf, params, e);
            while (e.hasMoreElements()) {
                buf.append('&');
                appendParameter(buf, params, e);
            }
            // encode with UTF-8
            if(stacktrace!=null) {
	            buf.append("&stacktrace=");
	            try {
					buf.append(URLEncoder.encode(stacktrace, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {}
            }
        }
        // A malformed result throws to the caller before any browser is tried.
        openInBrowser(new URL(buf.toString()));
    }

    /**
     * Appends the next key of the enumeration and its UTF-8 encoded value.
     * @param buf StringBuffer
     * @param params Properties
     * @param e Enumeration
     */
    private static void appendParameter(StringBuffer buf, Properties params, Enumeration e) {
    	// The key is appended as is, only the value is encoded, e.g. "a b" becomes "a+b".
    	String key=(String)e.nextElement();
    	String value=null;
    	try {
			value=URLEncoder.encode(params.getProperty(key), "UTF-8");
		} catch (UnsupportedEncodingException e1) {}
		buf.append(key);
        buf.append('=');
        buf.append(value);
	}

	private void openInBrowser(URL url) {
        try {
			// try JDIC first
            Class class3 = Class.forName("org.jdesktop.jdic.desktop.Desktop");
            // browse(URL) is static, hence the null receiver; if it returns normally nothing else
            // is tried.
            Method method2 = class3.getMethod("browse", new Class[]{ urlClass != null ? urlClass : (urlClass = loadClass("java.net.URL")) } );
            method2.invoke(null, new Object[]{ url } );
        } catch(Throwable e) {
            try {
                // then java.awt.Desktop
                Class class2 = Class.forName("java.awt.Desktop");
                Method method1 = class2.getMethod("getDesktop", new Class[]{});
                // getDesktop is static and browse(URI) is an instance method; a URISyntaxException
                // from the URI conversion also falls through to the OS step.
                Object desktop = method1.invoke(null, (Object[]) null);
                Method m = class2.getMethod("browse", new Class[]{uriClass != null ? uriClass : (uriClass = loadClass("java.net.URI"))});
                m.invoke(desktop, new Object[]{new URI(url.toString())});
                return;
            } catch (Throwable t) {
        		switch (osType) {
        			case 1: {
        				try {
                            // the URL passed on the command line is limited in length
        					String addr=url.toString();
        					// E.g. a 3000-character URL is cut to its first 2024 characters;
        					// shorter ones pass unchanged.
        					if(addr.length()>2024) { addr=addr.substring(0,2024); }
        					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + addr);
        					return;
        				} catch (Throwable th) {
        					ViewerUtils.logException(th);
        				}
        				break;
        			} case 2: {
        				try {
        					// getDeclaredMethod finds the static openURL(String), invoked with a
        					// null receiver.
        					Class class2 = Class.forName("com.apple.eio.FileManager");
        					Method method1 = class2.getDeclaredMethod("openURL",
        						new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
        					method1.invoke(null, new Object[] { url.toString() });
        					return;
        				} catch (Throwable th) {
        					ViewerUtils.logException(th);
        				}
        				break;
        			} default: {
                        // look for the first installed browser
        				try {
        					String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
        					int count = 0;
        					// Stops at the first hit and keeps it in the field, so later calls
        					// skip the search entirely.
        					while (count < browsers.length && this.browserCommand == null) {
                                // which exits with 0 when the program is on the path; waitFor
                                // blocks until that check finishes.
                                if (Runtime.getRuntime().exec(new String[]{"which", browsers[count]}).waitFor() == 0)
                                    this.browserCommand = browsers[count];
        						count += 1;
        					}
        					// No listed browser was found, so control leaves the switch for the
        					// frame below.
        					if(this.browserCommand == null) break;
        					Runtime.getRuntime().exec(new String[]{this.browserCommand, url.toString()});
        					return;
        				} catch(Throwable th) {
                            ViewerUtils.logException(th);
        				}
        			}
        		}
                // fall back to the built-in browser frame
                if(fallbackDisplay == null) {
                    fallbackDisplay = new BrowserFrame();
                }
                fallbackDisplay.show(url);
            }
        }
    }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError; the Throwable catches in
     * openInBrowser still take it and move to the next step.
     */
    private static Class loadClass(String className) {
        try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
