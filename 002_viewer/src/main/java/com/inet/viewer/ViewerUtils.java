package com.inet.viewer;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Utility methods used by the viewer.
 * 
 */
public class ViewerUtils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static int defaultSize = 50331648; // 48 * 1024 * 1024

    private static String appName = null;

    private static String appVersion = null;

    private static double javaVersion;

    private static boolean reportedOutdated;

    static {
        // substring(0, 3) keeps "1.8" of "1.8.0_292" and "11." of "11.0.2", which parses to 11.0.
        // A shorter value such as "9" is parsed whole.
        try {
            // Java version in the form "1.x", not "1.x.y.pl"
            String version = System.getProperty( "java.version" );
            javaVersion = Double.parseDouble( version.substring( 0, Math.min( 3, version.length() ) ) );
        }
        catch( Throwable t ) { // catches SecurityException, NumberFormatException
            // Static fields initialize in textual order, and logStream is declared further down.
            // It is still null here, so this call prints nothing.
            logException( t );
        }
    }

    private static boolean debugEnabled = true;

    static final SimpleDateFormat logDateFormat = new SimpleDateFormat( "M/d H:mm:ss" ); //$NON-NLS-1$

    private static String logPrefix = "i-net Crystal-Clear server version: "; //$NON-NLS-1$

    private static boolean infoLogged = false;

    /**
     * Every log method checks this for null, so setting null turns all logging off.
     */
    private static PrintStream logStream = System.out;

    /**
     * Returns a URL for the image of the given name. Searches first for the image on the class path,
     * then attempts a file system lookup if that fails.
     */
    public static final URL getImageUrl( String name ) {
        String resourcePath = "images/" + name; //$NON-NLS-1$

        // The lookup is class-relative, so "x.png" resolves to com/inet/viewer/images/x.png on the
        // class path.
        URL url = ViewerUtils.class.getResource( resourcePath );
        if( url == null ) {
            try {
                // Resolving "images/x.png" against "file:com/inet/viewer/ViewerUtils" replaces the
                // last segment, giving the relative "file:com/inet/viewer/images/x.png". Whether
                // it exists is not checked, so null comes back only after a MalformedURLException.
                URL fileUrl = new URL( "file", null, ViewerUtils.class.getName().replace( '.', '/' ) ); //$NON-NLS-1$

                url = new URL( fileUrl, resourcePath );
            }
            catch( MalformedURLException e ) {
                logException( e );
            }
        }
        return url;
    }

    /**
     * Validates a range. If only one of the bounds is null, the range is invalid.
     * 
     * @param lowerBound the lower bound or null
     * @param upperBound the upper bound or null
     * @param valueType the type of the lower bound and upper bound. Used to compare.
     * @return the error message or null, if the range is correct
     */
    public static String validateRange( Object lowerBound, Object upperBound, int valueType ) {
        //If either lower or upper bounds are null, we don't check further.
        if( lowerBound == null || upperBound == null ) {
            // --- Both bounds should be null ---
            if( lowerBound == null && upperBound == null ) {
                // Both null means no range, which is valid. Exactly one null is rejected.
                return null;
            }
            // --- Otherwise, we return the error message ---
            else {
                return "Invalid range: Upper limit must be higher than lower limit."; //$NON-NLS-1$
            }
        }
        // valueType decides how the bounds are cast and compared, and equal bounds are valid. A
        // bound of another class than its case expects throws ClassCastException. Codes 8 and 14
        // accept any pair, and unlisted codes are always rejected.
        switch( valueType ) {
        case 6:
        case 7:
            return ( (Double)lowerBound ).compareTo( (Double)upperBound ) <= 0 ? null
                    : "Invalid range: Upper limit must be higher than lower limit."; //$NON-NLS-1$
        case 8:
        case 14:
            return null;
        case 9:
        case 15:
            // Calendar.before returns false for an argument that is not a Calendar, so then only
            // equals can accept the pair.
            return ( (Calendar)lowerBound ).before( upperBound ) || lowerBound.equals( upperBound ) ? null
                    : "Invalid range: Upper limit must be higher than lower limit."; //$NON-NLS-1$
        case 10:
            return ( (Time)lowerBound ).before( (Time)upperBound ) || lowerBound.equals( upperBound ) ? null
                    : "Invalid range: Upper limit must be higher than lower limit."; //$NON-NLS-1$
        case 11:
            return ( (String)lowerBound ).compareTo( (String)upperBound ) <= 0 ? null
                    : "Invalid range: Upper limit must be higher than lower limit."; //$NON-NLS-1$
        default:
            return "Invalid range: Upper limit must be higher than lower limit."; //$NON-NLS-1$
        }
    }

    /**
     * URL-encodes a string.
     * 
     * @param input input
     * @return Encoded value
     */
    public static String urlEncode( String input ) {
        // Null input throws NullPointerException. Space becomes '+', and letters, digits and
        // "-*._" stay. Other ASCII becomes %xx in lowercase hex, e.g. '/' (0x2F) becomes "%2f".
        StringBuffer result = new StringBuffer();

        int l = input.length();
        for( int i = 0; i < l; i++ ) {
            char c = input.charAt( i );

            switch( c ) {
            case ' ':
                result.append( '+' );
                break;
            case '-':
            case '*':
            case '.':
            case '_':
                result.append( c );
                break;
            default:
                if( ( '0' <= c && c <= '9' ) || ( 'a' <= c && c <= 'z' ) || ( 'A' <= c && c <= 'Z' ) ) {
                    result.append( c );
                }
                else {
                    // E.g. 'é' (233) becomes "%26%23233%3B". Each UTF-16 unit is handled alone, so
                    // a character outside the BMP yields two references.
                    if( c < 128 && c != '&' ) {
                        result.append( '%' );
                        result.append( HEX_DIGITS[( c >> 4 ) & 0xf] );
                        result.append( HEX_DIGITS[c & 0xf] );
                    }
                    else {
                        // non-ASCII characters and '&' become an URL-encoded HTML character reference, e.g.
                        // %26%23NNN%3B
                        result.append( "%26%23" ).append( (int)c ).append( "%3B" );
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Escapes an HTML string.
     * 
     * @param s
     *            the string to escape
     * @return the escaped string
     */
    static String escapeHtml( String s ) {
        if( s == null ) {
            return null;
        }
        // Only these five characters are replaced, with decimal references, e.g. "a<b" becomes
        // "a&#60;b". Null passes through as null.
        StringBuffer ret = new StringBuffer( s.length() );
        for( int i = 0; i < s.length(); i++ ) {
            switch( s.charAt( i ) ) {
            case '<':
                ret.append( "&#60;" ); //$NON-NLS-1$
                break;
            case '>':
                ret.append( "&#62;" ); //$NON-NLS-1$
                break;
            case '&':
                ret.append( "&#38;" ); //$NON-NLS-1$
                break;
            case '"':
                ret.append( "&#34;" ); //$NON-NLS-1$
                break;
            case '\'':
                ret.append( "&#39;" ); //$NON-NLS-1$
                break;
            default:
                ret.append( s.charAt( i ) );
            }
        }
        return ret.toString();
    }

    /**
     * Outputs an info message to the log stream, if one has been set.
     * 
     * @param message message to log
     */
    public static void logInfo( String message ) {
        // Reading the field once into a local means a concurrent setLogStream(null) between the
        // check and println cannot cause a NullPointerException.
        PrintStream stream = logStream;
        if( stream != null ) {
            stream.println( "[Viewer,INFO," + formatLogDate() + "] " + message ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Formats the current time with the shared log date format.
     * 
     * @return the formatted time
     */
    private static String formatLogDate() {
        synchronized( logDateFormat ) {
            return logDateFormat.format( new Date() );
        }
    }

    /**
     * Outputs a debug message to the log stream, if one has been set and if
     * they are enabled
     * 
     * @param message message to log
     */
    public static void logDebug( String message ) {
        if( debugEnabled ) {
            PrintStream stream = logStream;
            if( stream != null ) {
                stream.println( "[Viewer,DEBUG," + formatLogDate() + "] " + message ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
    }

    /**
     * Outputs an error message to the log stream, if one has been set.
     * 
     * @param message message to log
     */
    public static void logError( String message ) {
        PrintStream stream = logStream;
        if( stream != null ) {
            // Unlike info and debug lines, errors carry no timestamp.
            stream.println( "[Viewer,ERROR] " + message ); //$NON-NLS-1$
        }
    }

    /**
     * Outputs the client information to the log stream, if one has been set.
     * 
     * @param clientVersion the client version
     */
    public static void logClientInfo( String clientVersion ) {
        PrintStream stream = logStream;
        if( stream != null ) {
            logInfo( "i-net Crystal-Clear client version: " + clientVersion ); //$NON-NLS-1$
            // The first failing getProperty skips the remaining lines without output.
            try {
                logInfo( "Java vendor: " + System.getProperty( "java.vendor" ) ); //$NON-NLS-1$ //$NON-NLS-2$
                logInfo( "Java version: " + System.getProperty( "java.version" ) ); //$NON-NLS-1$ //$NON-NLS-2$
                logInfo( "Operating System: " + System.getProperty( "os.name" ) ); //$NON-NLS-1$ //$NON-NLS-2$
                logInfo( "OS architecture: " + System.getProperty( "os.arch" ) ); //$NON-NLS-1$ //$NON-NLS-2$
                logInfo( "OS version: " + System.getProperty( "os.version" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch( Throwable t ) { // catches SecurityException, NullPointerException
            }
        }
    }

    /**
     * Outputs the server version to the log stream, only the first time it is called.
     * 
     * @param buildVersion the server version
     */
    public static void logVersionOnce( String buildVersion ) {
        PrintStream stream = logStream;
        // infoLogged is set only while a stream exists, so calls made with no stream do not use up
        // the one output.
        if( !infoLogged && stream != null ) {
            infoLogged = true;
            stream.println( logPrefix + buildVersion );
        }
    }

    /**
     * Set the stream that this {@link ReportViewer} logs output to.
     * 
     * @param stream a print stream
     */
    public static void setLogStream( PrintStream stream ) {
        ViewerUtils.logStream = stream;
    }

    /**
     * Returns the stream that this {@link ReportViewer} logs output to.
     * 
     * @return a print stream, or null if none exists
     */
    public static PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Logs a throwable to the log stream, if one has been set.
     * 
     * @param t the throwable
     */
    public static void logException( final Throwable t ) {
        final PrintStream stream = logStream;
        if( stream != null ) {
            t.printStackTrace( stream );
        }
    }

    /**
     * Returns the user preferences node for the package of the {@link ReportViewer}.
     * 
     * @return the preferences node
     */
    private static Preferences getPreferences() {
        return Preferences.userNodeForPackage( ReportViewer.class );
    }

    /**
     * Returns a new node using the supplied path.
     * 
     * @param baseName the path to the node
     * @return the node
     */
    private static Preferences getPreferencesNode( String baseName ) {
        return getPreferences().node( baseName );
    }

    /**
     * Returns a preference value for the given key. Returns the default if one fails to be found.
     * Note that this method <b>must</b> return the default if the key is not found or the
     * preference could not be read.
     * 
     * @param prefId the preference
     * @param key the preference key
     * @param defaultValue the default value
     * @return the value
     */
    public static String getPreference( String prefId, String key, String defaultValue ) {
        // Only AccessControlException is caught. Other exceptions from the preferences API reach
        // the caller.
        try {
            return getPreferencesNode( prefId ).get( key, defaultValue );
        }
        catch( AccessControlException e ) { // cannot access preferences, don't print any exception
            PrintStream stream = logStream;
            if( stream != null ) {
                stream.println( "Cannot access preferences" );
            }
        }
        return defaultValue;
    }

    /**
     * Sets a preference. Calling this method with a null value will remove it.
     * 
     * @param prefId the preference
     * @param key the preference key
     * @param newValue the value to set
     */
    public static void setPreference( String prefId, String key, String newValue ) {
        try {
            Preferences prefs = getPreferencesNode( prefId );
            if( newValue != null ) {
                prefs.put( key, newValue );
            }
            else {
                // do we have to remove something that isn't there?
                if( prefs.get( key, null ) == null ) {
                    return;
                }
                prefs.remove( key );
            }
        }
        catch( AccessControlException e ) { // cannot access preferences, don't print any exception
            PrintStream stream = logStream;
            if( stream != null ) {
                stream.println( "Cannot access preferences" );
            }
        }
    }

    /**
     * Parses the given comma separated list (in Crystal format) of prompt values.
     * At this point in time we don't know what the type of values is, so we simply
     * add all data to be converted later, at which time we'll know the type and
     * can convert to a list of the appropriate values.
     * 
     * @param promptString the comma separated list of string data
     * @param prompt the PromptData to set the chosen value on
     */
    public static void parsePrompts( String promptString, PromptData prompt ) {
        Vector vec = new Vector();
        // The true flag returns delimiters as tokens, so quotes, brackets and parentheses are seen
        // one at a time and stay in the collected text.
        StringTokenizer st = new StringTokenizer( promptString, "[],'\"()", true ); //$NON-NLS-1$
        boolean inQuotes = false, inAposQuotes = false, inParen = false;
        String token, allData = ""; //$NON-NLS-1$

        while( st.hasMoreTokens() ) {
            token = st.nextToken();
            allData += token;
            // A ']' or ',' ends a value only outside quotes and parentheses. Parentheses do not
            // nest; the first ')' closes. E.g. "['a,b',c]" yields "['a,b'" and "c": '[' stays as
            // text and the closing delimiter is cut off. Text after the last ']' or ',' is not
            // added.
            if( !inQuotes && !inAposQuotes ) {
                if( token.equals( "\"" ) ) { //$NON-NLS-1$ 
                    inQuotes = true;
                }
                else if( token.equals( "'" ) ) { //$NON-NLS-1$ 
                    inAposQuotes = true;
                }
                else if( token.equals( "(" ) ) { //$NON-NLS-1$ 
                    inParen = true;
                }
                else if( inParen ) {
                    if( token.equals( ")" ) ) { //$NON-NLS-1$ 
                        inParen = false;
                    }
                }
                else if( token.equals( "]" ) || token.equals( "," ) ) { //$NON-NLS-1$ //$NON-NLS-2$
                    // add the string from allData
                    vec.add( prompt.createValue( allData.substring( 0, allData.length() - 1 ), null ) );
                    allData = ""; //$NON-NLS-1$
                }
            }
            else if( inQuotes && token.equals( "\"" ) ) { //$NON-NLS-1$ 
                inQuotes = false;
            }
            else if( inAposQuotes && token.equals( "'" ) ) { //$NON-NLS-1$ 
                inAposQuotes = false;
            }
        }

        // now that we have all the values, we can create the list
        prompt.chosenValue = new ListNode( vec, null, prompt.type );
    }

    /**
     * Returns the name of the application. This is the name passed to
     * {@link #setAppInfo(String, String)}, or <code>null</code> if that method has never been
     * called.
     * 
     * @return the name of the application
     */
    public static String getAppName() {
        return appName;
    }

    /**
     * Returns the version of the application. This is the version passed to
     * {@link #setAppInfo(String, String)}, or <code>null</code> if that method has never been
     * called.
     * 
     * @return the version of the application
     */
    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Sets the application version and name.
     * 
     * @param version the version of the application
     * @param name the name of the application
     */
    public static void setAppInfo( String version, String name ) {
        appName = name;
        appVersion = version;
    }

    /**
     * Frame for Colors and Fonts.
     */
    public static Frame hiddenFrame;

    /**
     * Return a default frame, which is initialized when first called.
     * 
     * @return a frame
     */
    static Frame getHiddenFrame() {
        // Component.createImage returns null while a component has no peer. addNotify creates the
        // peer without showing the frame.
        if( hiddenFrame == null ) {
            hiddenFrame = new Frame();
            hiddenFrame.addNotify();
            hiddenFrame.setBackground( Color.white );
        }
        else {
            // A frame whose peer was removed, e.g. by dispose, gets a new one here.
            if( !hiddenFrame.isDisplayable() ) {
                hiddenFrame.addNotify();
            }
        }
        return hiddenFrame;
    }

    /**
     * @return the Java version, something like 1.5
     */
    public static double getJavaVersion() {
        // 0.0 when the parse in the static initializer failed.
        return javaVersion;
    }

    /**
     * Execute the given runnable on the event dispatch thread. Runs it directly if the current
     * thread is already the event dispatch thread.
     * 
     * @param runnable A Runnable the run
     * @throws InterruptedException
     * @throws InvocationTargetException
     */
    static void runOnEventThread( Runnable runnable ) throws InterruptedException, InvocationTargetException {
        // EventQueue.invokeAndWait throws an Error when called on the dispatch thread, so that
        // case runs directly.
        if( EventQueue.isDispatchThread() ) {
            runnable.run();
        }
        else {
            EventQueue.invokeAndWait( runnable );
        }
    }

    /**
     * Returns the menu shortcut key mask for this OS.
     * 
     * @return the menu shortcut key mask for this OS
     */
    static int getMenuShortcutKeyMask2() {
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    }

    /**
     * @return true, if the report can be outdated. Some data read will fail.
     */
    static boolean isOutdated() {
        return reportedOutdated;
    }

    /**
     * @param b true, if the report can be outdated. Some data read will fail.
     */
    static void setOutdated( boolean b ) {
        // Logs only on the change to true; repeated calls with true log once.
        if( b && !reportedOutdated ) {
            logDebug( "Viewer could be outdated - report comes from a later protocol version: " + getAppVersion() ); //$NON-NLS-1$
        }
        reportedOutdated = b;
    }
}
