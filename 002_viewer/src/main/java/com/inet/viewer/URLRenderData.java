/*
 * Fetches report pages, page counts, group trees, search hits, fonts and exports from a report
 * server over HTTP. The report URL is split into a base ending in "?" and query parameters, which
 * are decoded and kept in reportProperties; each request copies them, URL-encoded, into a fresh
 * Properties object with viewer, vgen and a cmd value. openRequest sends that set as a POST body
 * or GET query, checks the response MIME type and unwraps gzip, and fetchWithFallback reads the
 * body, checks a trailing Adler-32 sum and repeats the request as GET when the POST fails. An
 * export is opened by getExportChunkCount and then read in 4096-byte pieces by getNextExportChunk
 * through the shared exportStream. stop sets cancelRequested, which checkCancelled turns into an
 * exception at the next check, and disconnects tracked connections.
 */
package com.inet.viewer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.zip.Adler32;
import java.util.zip.GZIPInputStream;

public class URLRenderData implements RenderData {
    
    /**
     * Decoded query parameters with lowercase names, copied URL-encoded into every request by
     * baseProperties; getProperties hands out this same object.
     */
    private final Properties reportProperties = new Properties();
    /**
     * Stays null until getExportChunkCount builds it, and getNextExportChunk throws while it is
     * null.
     */
    private Properties exportProperties;
    
    private boolean promptOnRefresh;
    
    private String reportTitle;
    private String reportLocation;
    /**
     * Seconds since the epoch when this object was made, sent as "vgen" with every request; a copy
     * from getCopy is a new instance and gets its own value.
     */
    private long generation = System.currentTimeMillis() / 1000;
    /**
     * Open export response shared by getExportChunkCount and getNextExportChunk; null when no
     * export is open or once it has been read to the end.
     */
    private ConnectionState exportStream;
    
    /**
     * Set by refreshPageData and cleared by the next buildPageRequest, so only that one request
     * carries promptOnRefresh.
     */
    private boolean refreshPending;
    /**
     * Set by stop; cleared when checkCancelled throws, by refreshPageData and by resetCancel.
     */
    private boolean cancelRequested;
    private static final String timeoutMessage = Messages.getString("error.renderdata.ignoring_timeout");
    
    /**
     * When true every request is a GET, however long the URL, and failed requests are rethrown
     * instead of repeated as GET.
     */
    private boolean forceUseGET;
    /**
     * Sent as the Cookie header on each new connection while non-null.
     */
    private String cookie;
    
    /**
     * Maps a response MIME type, parameters stripped, to the short format name that mimeMatches
     * compares with the requested type.
     */
    private static final Hashtable mimeExtensions = new Hashtable();
    
    /**
     * Weakly keyed, so connections no longer referenced elsewhere can be collected; stop
     * disconnects those still present.
     */
    private WeakHashMap connections = new WeakHashMap();
    
    static {
        mimeExtensions.put("application/crystalclear", "bin");
        mimeExtensions.put("application/pdf", "pdf");
        mimeExtensions.put("application/ps", "ps");
        mimeExtensions.put("application/msword", "rtf");
        mimeExtensions.put("application/rtf", "rtf");
        mimeExtensions.put("application/jra", "jra");
        mimeExtensions.put("application/jar", "jar");
        mimeExtensions.put("text/rtf", "rtf");
        mimeExtensions.put("application/vnd.ms-excel", "xls");
        mimeExtensions.put("text/x-comma-separated-values", "csv");
        mimeExtensions.put("text/comma-separated-values", "csv");
        mimeExtensions.put("text/xml", "xml");
        mimeExtensions.put("text/plain", "txt");
        mimeExtensions.put("text/html", "htm");
        mimeExtensions.put("image/svg+xml", "svg");
    }
    
    /**
     * @param url the URL of the Report to show
     */
    public URLRenderData(String url) {
        setReportLocation(url);
    }
    
    /**
     * @param url the URL of the Report to show
     */
    public URLRenderData(URL url) {
        setReportLocation(url.toString());
    }
    
    /**
     * Set the URL of the Report to show.
     * 
     * @param reportLocation
     */
    public void setReportLocation(String reportLocation) {
        
        // A null location leaves the old location, parameters and export untouched.
        if (reportLocation == null) {
            return;
        }
        
        String location;
        int i = reportLocation.indexOf('?');
        if (i >= 0) {
            String strParam = reportLocation.substring(i + 1);
            location = reportLocation.substring(0, i + 1);
            parseQuery(strParam);
            
        } else {
            // Without a query a "?" is appended, so built queries that start with "&" can always
            // follow it.
            location = reportLocation + "?";
        }
        
        this.reportLocation = location;
        // A new location makes any open export stale, so it is closed.
        resetExport();
    }
    
    /**
     * Splits on '&' and '=' with the delimiters returned as tokens, so "a=1&b" stores a with "1"
     * and b with ""; each '&' and the end of input store the pair gathered so far.
     */
    private void parseQuery(String strParam) {
        StringTokenizer st = new StringTokenizer(strParam, "&=", true);
        String pName = "";
        String pValue = "";
        boolean isParamName = true;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("&")) {
                storeParam(pName, pValue);
                
                pName = "";
                pValue = "";
                isParamName = true;
            } else if (token.equals("=")) {
                isParamName = false;
            } else if (isParamName) {
                pName = token;
            } else {
                pValue = token;
            }
        }
        storeParam(pName, pValue);
    }
    
    /**
     * Names are URL-decoded as UTF-8, lowercased and then have character references replaced;
     * values keep their case.
     */
    private void storeParam(String pName, String pValue) {
        try {
            try {
                pName = decodeEntities(URLDecoder.decode(pName, "UTF-8").toLowerCase());
            } catch (IllegalArgumentException e) {
                ViewerUtils.logDebug("Error: " + pName + " could not be decoded. Reason: ");
                e.printStackTrace(ViewerUtils.getLogStream());
            }
            try {
                pValue = decodeEntities(URLDecoder.decode(pValue, "UTF-8"));
            } catch (IllegalArgumentException e) {
                ViewerUtils.logDebug("Error: " + pValue + " could not be decoded. Reason: ");
                e.printStackTrace(ViewerUtils.getLogStream());
            }
            // A name seen twice keeps only the last value.
            reportProperties.put(pName, pValue);
        } catch (UnsupportedEncodingException ex) {
            ViewerUtils.logError(ex.toString());
            reportProperties.put(pName, pValue);
        }
    }
    
    /**
     * Replaces decimal character references such as "&#65;" with the character, so "a&#65;b"
     * becomes "aAb". Non-numeric forms like "&#x41;" are left as they are. Values above 0xFFFF are
     * cut to 16 bits by the char cast.
     */
    private static String decodeEntities(String s) {
        StringBuffer sb = new StringBuffer(s);
        int off = 0;
        while ((off = sb.indexOf("&#", off)) >= 0) {
            int off2 = sb.indexOf(";", off);
            // A reference with no ';' after it ends the scan, leaving the rest of the text as it
            // is.
            if (off2 < 0) {
                break;
            }
            try {
                int chr = Integer.parseInt(sb.substring(off + 2, off2));
                sb.delete(off, off2 + 1);
                sb.insert(off, (char) chr);
                // Scanning resumes after the inserted character, so a decoded '&' never starts a
                // new reference. Example: "&#38;#65;" becomes "&#65;", not "A".
                off++;
            } catch (NumberFormatException ex) {
                // Text between "&#" and ';' that is not a decimal number is left, and the scan
                // moves one character on.
                off++;
            }
        }
        return sb.toString();
    }
    
    /**
     * Return the report location
     */
    public String getReportLocation() {
        return reportLocation;
    }
    
    private static String buildQueryString(Properties p) {
        StringBuffer sb = new StringBuffer("&");
        Enumeration enumeration = p.propertyNames();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = p.getProperty(key, "");
            sb.append(key);
            sb.append("=");
            sb.append(value);
            
            // No "&" after the last pair; an empty set yields just "&".
            if (enumeration.hasMoreElements()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }
    
    /**
     * Writes the same pairs as a form body, each followed by "&"; setDoOutput has to come before
     * getOutputStream, and closing the writer flushes the body before connect.
     */
    private static void writePostBody(Properties p, URLConnection urlConnection)
            throws IOException {
        urlConnection.setDoOutput(true);
        PrintWriter pr = new PrintWriter(urlConnection.getOutputStream());
        
        Enumeration enumeration = p.propertyNames();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = p.getProperty(key, "");
            pr.print(key + "=" + value + "&");
        }
        pr.close();
    }
    
    /**
     * Opens one request and returns its state only when the response type matches
     * requestedMimeType; any other type closes the stream and throws a ViewerException with up to
     * 1024 bytes of the body as a hex excerpt.
     */
    private ConnectionState openRequest(
            Properties p, String requestedMimeType, boolean forceGet)
            throws IOException {
        
        boolean sendAsGet = false;
        
        ConnectionState state = new ConnectionState();
        
        // The field is extended by the query only while the URL is built and restored right after,
        // so it always keeps the base location.
        String originalReportLocation = reportLocation;
        URL url = null;
        
        sendAsGet = forceGet || forceUseGET;
        if (sendAsGet || forceUseGET) {
            // try to make a GET request
            reportLocation += buildQueryString(p);
            
            // URLs over 1023 characters go back to POST unless forceUseGET demands GET.
            if ((reportLocation.length() > 1023) && (!forceUseGET)) {
                // the GET request could be to long to transmit, fallback to POST request
                reportLocation = originalReportLocation;
                sendAsGet = false;
            }
        }
        url = new URL(reportLocation);
        /* restore the reportLocation */
        reportLocation = originalReportLocation;
        
        URLConnection urlConnection = url.openConnection();
        /* set the cookie before any POST- or GET-request */
        if (cookie != null) {
            urlConnection.setRequestProperty("Cookie", cookie);
        }
        // Allows a gzip response, which is unwrapped further down.
        urlConnection.setRequestProperty("accept-encoding", "gzip, identity");
        // Tracked so stop can disconnect it.
        connections.put(urlConnection, null);
        
        // The POST body must be written before connect and getInputStream.
        if (sendAsGet == false) {
            writePostBody(p, urlConnection);
        }
        
        urlConnection.connect();
        
        state.setStream(urlConnection.getInputStream());
        // Checked after getInputStream, so a stop issued while waiting for the server aborts here.
        checkCancelled();
        
        int contentLength = urlConnection.getContentLength();
        // URLConnection gives -1 when the server sends no Content-Length, which readers treat as
        // read-to-end.
        state.setLength(contentLength);
        String mimeType = urlConnection.getContentType();
        if (mimeType == null) {
            throw new ViewerException(Messages.getString("error.renderdata.contentType_returns_null") + " " + contentLength);
        }
        /*
         * decode the gzip stream before the first packet is read
         */
        if ("gzip".equals(urlConnection.getContentEncoding())) {
            state.setStream(new GZIPInputStream(state.getStream(), 8192));
            // Content-Length counts compressed bytes, so the length becomes unknown (-1) and
            // readers read until the stream ends.
            state.setLength(-1);
        }
        // Strips parameters, e.g. "application/pdf; charset=x" becomes "application/pdf".
        int i = mimeType.indexOf(';');
        if (i != -1) {
            mimeType = mimeType.substring(0, i);
        }
        String contentType = (String) mimeExtensions.get(mimeType);
        if (contentType != null) {
            if (mimeMatches(requestedMimeType, contentType)) {
                // The stream stays open; the caller reads and owns it.
                return state;
            }
            // A "bin" response that was not requested is read in full and passed through
            // Loader.readTokens before the wrong-type error below.
            if ("bin".equals(contentType)) {
                Loader loader = new Loader();
                loader.data = readBody(state);
                loader.readTokens();
            }
        }
        checkCancelled();
        
        // The excerpt stays null if reading fails; the failure is only logged.
        String excerpt = null;
        try {
            byte[] b = new byte[1024];
            i = state.getStream().read(b);
            excerpt = (i > 0) ? Loader.hexDump(b, 0, i) : "no data";
        } catch (Throwable ex) {
            ViewerUtils.logException(ex);
        }
        try {
            state.getStream().close();
        } catch (IOException ex) {
            ViewerUtils.logException(ex);
        }
        throw new ViewerException(0, Messages.getString("error.renderdata.wrong_mime_type") + " " + mimeType, requestedMimeType, null, null, null, 0, excerpt);
    }
    
    /**
     * Prefix test, so a requested "xls" matches "xls" but "txt" does not match "htm"; "data" in
     * any case is compared as "csv".
     */
    private static boolean mimeMatches(String requestedType, String contentType) {
        // requested "data" is accepted as csv
        if (requestedType.equalsIgnoreCase("data")) {
            requestedType = "csv";
        }
        return requestedType.startsWith(contentType);
    }
    
    private byte[] fetchData(Properties p, String contentType) throws ViewerException {
        return fetchWithFallback(p, contentType, true);
    }
    
    /**
     * Repeats the whole request only after a SocketTimeoutException; any other failure is checked
     * for cancel and rethrown as a ViewerException.
     */
    private byte[] fetchWithFallback(Properties p, String contentType,
            boolean allowRetry) throws ViewerException {
        
        while (allowRetry) {
            try {
                
                ConnectionState state = null;
                
                // The first attempt uses openRequest without forcing GET, so it is a POST unless
                // forceUseGET or the URL rules choose GET.
                boolean executePOST = true;
                
                if (executePOST) {
                    try {
                        state = openRequest(p, contentType, false);
                        executePOST = false;
                        
                    } catch (ViewerException e) {
                        // Rethrown instead of retried when GET is forced, when the exception
                        // carries a non-empty section, or after a stop.
                        if (forceUseGET || ((e.section != null) && (e.section.length() > 0)) || cancelRequested == true) {
                            throw e;
                        }
                        // some error occurred, fall back to GET
                        ViewerUtils.logDebug("Encountered: " + e.getMessage() + " while trying POST request.");
                    } catch (java.io.IOException e) {
                        if (forceUseGET || cancelRequested == true) {
                            throw e;
                        }
                        // some error occurred, fall back to GET
                        ViewerUtils.logDebug("Encountered: " + e.getMessage() + " while trying POST request.");
                    }
                }
                // Reached only if the first request returned a matching response.
                if (executePOST == false) {
                    
                    byte[] data = readBody(state);
                    
                    String cmdValue;
                    
                    // Page-count and ping responses are returned without the checksum test.
                    if ((cmdValue = p.get("cmd").toString()) != null) {
                        if (cmdValue.equals("get_pg_count") || cmdValue.equals("ping")) {
                            return data;
                        }
                    }
                    /*
                    // verify checksum
                    // if wrong repeat the request as GET
                    */
                    if (verifyChecksum(data) || forceUseGET) {
                        return data;
                    }
                    ViewerUtils.logDebug("Encountered Checksum Problem!");
                }
                
                ViewerUtils.logDebug(" => Fallback to HTTP GET Request instead of POST");
                // The GET response is returned as read, with no checksum test.
                state = openRequest(p, contentType, true);
                
                byte[] data = readBody(state);
                
                return data;
                
            } catch (SocketTimeoutException e) {
                // Unless a stop was requested, the timeout is only logged and the loop sends the
                // request again.
                checkCancelled();
                ViewerUtils.logDebug(timeoutMessage); // just log the timeout
            } catch (Exception e) {
                checkCancelled();
                throw ViewerException.createViewerException(e);
            }
        }
        
        return null;
    }
    
    /**
     * The last 4 bytes are a big-endian Adler-32 of all bytes before them; for 10 bytes, bytes 6
     * to 9 are compared with the sum of bytes 0 to 5.
     */
    private static boolean verifyChecksum(byte[] data)
            throws IOException {
        Adler32 updator;
        int checkAdler;
        
        // checksum of report data
        int view = data.length - 4;
        // Only the top byte is left unmasked: its sign bits are shifted out by << 24, while the
        // lower three are masked to stay unsigned.
        checkAdler = ((int) data[view++] << 24) + ((((int) data[view++]) & 0xFF) << 16) +
                ((((int) data[view++]) & 0xFF) << 8) + (((int) data[view]) & 0xFF);
        
        // create new checksum
        updator = new Adler32();
        updator.update(data, 0, data.length - 4);
        // The int cast keeps the low 32 bits of the long sum, matching the signed int built from
        // the trailer.
        int adler32 = (int) updator.getValue();
        return (adler32 == checkAdler);
    }
    
    /**
     * Closes any open export stream. getNextExportChunk returns null until getExportChunkCount
     * opens a new one.
     */
    final void resetExport() {
        if (exportStream != null) {
            try {
                exportStream.getStream().close();
            } catch (IOException ex) {
                ViewerUtils.logException(ex);
            }
        }
        exportStream = null;
    }
    
    /**
     * Reads exactly the state's length, or to the end of the stream when the length is zero or
     * negative.
     */
    private byte[] readBody(ConnectionState state) throws IOException {
        return readBytes(state, state.getLength(), true);
    }
    
    /**
     * With size above zero it fills a buffer of that size; a stream that ends early throws if
     * require is set, otherwise returns the bytes read so far, or null if none. Example: size
     * 4096, stream ends after 1000 bytes, require false gives a 1000-byte array.
     */
    private byte[] readBytes(ConnectionState state, int size, boolean require) throws IOException {
        int offset;
        
        checkCancelled();
        if (size > 0) {
            byte[] buffer = new byte[size];
            offset = 0;
            while (size > 0) {
                int count = state.getStream().read(buffer, offset, size);
                if (count < 0) {
                    if (require) {
                        // offset is the number of bytes read, and size + offset is the original
                        // size asked for.
                        throw new ViewerException(Messages.getString("error.renderdata.wrong_packet_size_received") + " " + offset + " " + Messages.getString("error.renderdata.bytes_expected") + " " + (size + offset));
                        
                    }
                    if (offset > 0) {
                        byte[] n = new byte[offset];
                        System.arraycopy(buffer, 0, n, 0, offset);
                        buffer = n;
                    } else {
                        buffer = null;
                    }
                    break;
                }
                size -= count;
                offset += count;
            }
            return buffer;
        }
        
        // Size zero or below reads everything left in 4096-byte blocks.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // If there is no content length given, read bytes blockwise until end of stream
        byte[] buf = new byte[4096];
        int length;
        while ((length = state.getStream().read(buf)) != -1) {
            bos.write(buf, 0, length);
        }
        
        return bos.toByteArray();
    }
    
    /** RenderData
     * @see RenderData#getPageData(int)
     */
    public byte[] getPageData(int pageNumber) throws ViewerException {
        // Page numbers start at 1.
        if (pageNumber < 1) {
            throw new ViewerException("Page out of allowed range: " + pageNumber);
        }
        byte[] data = fetchData(buildPageRequest("get_pg", pageNumber), "bin");
        Loader loader = new Loader();
        loader.data = data;
        loader.readTokens();
        return data;
    }
    
    /** RenderData
     * @see RenderData#refreshPageData(int)
     */
    public byte[] refreshPageData(int pageNumber) throws ViewerException {
        // Clearing the cancel flag keeps an earlier stop from aborting this refresh.
        refreshPending = true;
        cancelRequested = false;
        return fetchData(buildPageRequest("rfsh", pageNumber), "bin");
    }
    
    /**
     * 
     * @return the number of page for this report 
     * @throws ViewerException
     */
    public int getPageCount() throws ViewerException {
        byte[] arr = fetchData(pageCountRequest(), "bin");
        if (arr.length == 4) {
            // A big-endian 4-byte int, e.g. bytes 00 00 01 02 give 258; a response of any other
            // length becomes the exception message.
            return (arr[0] << 24) + ((arr[1] & 0xFF) << 16) + ((arr[2] & 0xFF) << 8) + (arr[3] & 0xFF);
        }
        throw new ViewerException(new String(arr));
    }
    
    /** RenderData
     * @see RenderData#getNextExportChunk()
     */
    public byte[] getNextExportChunk() throws ViewerException {
        if (exportProperties == null) {
            throw new ViewerException(Messages.getString("error.renderdata.getChunkCount_needed"));
        }
        while (true) {
            try {
                if (exportStream == null) {
                    return null;
                }
                // Remaining bytes of the export, or a negative value when the total is unknown.
                int length = exportStream.getLength();
                if (length < 0) {
                    // Unknown length: reads up to 4096 bytes without requiring a full block; null
                    // at end of stream also clears the export.
                    byte[] data = readBytes(exportStream, 4096, false);
                    if (data == null) {
                        exportStream = null;
                    }
                    return data;
                }
                // Fewer than 4096 bytes left, including zero, are read in one go and the export is
                // closed; zero reads whatever remains until end of stream.
                if (length < 4096) {
                    byte[] data = readBody(exportStream);
                    exportStream = null;
                    return data;
                }
                
                // Lowered before reading so the length tracks what is left; 10000 bytes give 4096,
                // 4096 and then 1808, matching a chunk count of 3.
                exportStream.decrementLength(4096);
                return readBytes(exportStream, 4096, true);
            } catch (SocketTimeoutException ste) {
                checkCancelled();
                ViewerUtils.logDebug(timeoutMessage); // just log the timeout
            } catch (Exception e) {
                checkCancelled();
                throw ViewerException.createViewerException(e);
            }
        }
    }
    
    /** RenderData
     * @see RenderData#getExportChunkCount(Properties)
     */
    public int getExportChunkCount(Properties props) throws ViewerException {
        // Built from the report parameters plus cmd=export and the caller's properties, whose
        // values are URL-encoded and keys used as given.
        exportProperties = baseProperties();
        exportProperties.put("cmd", "export");
        if (props != null) {
            Enumeration enumeration = props.propertyNames();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                exportProperties.put(key, ViewerUtils.urlEncode(props.getProperty(key)));
            }
        } else {
            throw new IllegalArgumentException("Null is not supported as argument for getExportChunkCount.");
        }
        while (true) {
            try {
                // export_fmt from the caller names the expected format, e.g. "pdf", which
                // openRequest checks against the response type.
                exportStream = openRequest(exportProperties, exportProperties.getProperty("export_fmt"), false);
                // An unknown length of -1 gives ceil(-1/4096.0), which is -0.0 and casts to 0, so
                // the count is 0 while chunks can still be read.
                return (int) Math.ceil(exportStream.getLength() / 4096.0);
            } catch (SocketTimeoutException ste) {
                checkCancelled();
                ViewerUtils.logDebug(timeoutMessage); // just log the timeout
            } catch (Exception e) {
                checkCancelled();
                throw ViewerException.createViewerException(e);
            }
        }
    }
    
    /**
     * Clears the flag as it throws, so one stop causes one cancellation exception.
     */
    private void checkCancelled() throws ViewerException {
        if (cancelRequested) {
            cancelRequested = false;
            throw new ViewerException(Messages.getString("error.renderdata.page_rendering_canceled"));
        }
    }
    
    /** RenderData
     * @see RenderData#getGroupTree()
     */
    public byte[] getGroupTree() throws ViewerException {
        return fetchData(groupTreeRequest(), "bin");
    }
    
    /** RenderData
     * @see RenderData#setReportTitle(String)
     */
    public void setReportTitle(String title) {
        reportTitle = title;
    }
    
    /** RenderData
     * @see RenderData#getReportTitle()
     */
    public String getReportTitle() {
        return reportTitle;
    }
    
    private Properties defaultProperties() {
        Properties p = new Properties();
        p.put("viewer", "java2");
        p.put("vgen", String.valueOf(generation));
        return p;
    }
    
    /**
     * Returns a new object each time, so per-request additions never reach reportProperties; keys
     * and values are URL-encoded here.
     */
    private Properties baseProperties() {
        Properties p = defaultProperties();
        if (reportProperties != null) {
            Enumeration enumeration = reportProperties.propertyNames();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                p.put(ViewerUtils.urlEncode(key), ViewerUtils.urlEncode(reportProperties.getProperty(key)));
            }
        }
        return p;
    }
    
    /**
     * promptOnRefresh is added as "1" or "0" only right after refreshPageData; later page requests
     * leave it out.
     */
    private Properties buildPageRequest(String cmd, int pageNumber) {
        Properties p = baseProperties();
        /*
         * the variable refreshPending is set by refreshPageData()
         */
        if (refreshPending && isPromptOnRefresh()) {
            p.put("promptOnRefresh", "1");
        } else if (refreshPending && !isPromptOnRefresh()) {
            p.put("promptOnRefresh", "0");
        }
        refreshPending = false;
        
        p.put("cmd", cmd);
        p.put("page", String.valueOf(pageNumber));
        return p;
    }
    
    private Properties groupTreeRequest() {
        Properties p = baseProperties();
        p.put("cmd", "get_grouptree");
        return p;
    }
    
    private Properties pageCountRequest() {
        Properties p = baseProperties();
        p.put("cmd", "get_pg_count");
        return p;
    }
    
    /**
     * <p>Sets a property that is given as parameter in the url to modify the
     * report depending on selections.</p>
     * 
     * @param key
     * @param value
     */
    public final void setReportProperty(String key, String value) {
        // Keys are lowercased to match parsed query names; a null value removes the key.
        if (value == null) {
            reportProperties.remove(key.toLowerCase());
        } else {
            reportProperties.put(key.toLowerCase(), value);
        }
        resetExport();
    }
    
    /**
     * <p>Returns all property-values which are set with setReportProperty.</p>
     * <p><b>NOTE: The returned value is not a copy but the internal
     * Properties object.</b></p>
     * @return the Properties set with setReportProperty(String, String).
     */
    public final Properties getProperties() {
        // The caller may change the returned object, so any open export is closed first.
        resetExport();
        return reportProperties;
    }
    
    /**
     * <p>Returns the Value of the specified Property, that was set
     * with setReportProperty().</p>
     * @param key
     * @return the value or null if it is not set.
     */
    public final String getReportProperty(String key) {
        // The key is looked up as given, while the setters store lowercase keys, so only a
        // lowercase key finds them.
        return reportProperties.getProperty(key);
    }
    
    /**
     * <p>Sets the Flag "promptOnRefresh", which is a valid Parameter for the
     * URL-String of the report-source.</p>
     * @param refresh if true the property "promptOnRefresh" is set to
     * one else the property is set to zero. The Default is false.
     */
    public void setPromptOnRefresh(boolean refresh) {
        resetExport();
        promptOnRefresh = refresh;
    }
    
    /**
     * <p>Returns the the Flag "promptOnRefresh", which is a valid Parameter for the
     * URL-String of the report-source.</p>
     * @return if promptOnRefresh is true the property "promptOnRefresh" is
     * set to one else the property is set to zero. The Default is false.
     */
    public boolean isPromptOnRefresh() {
        return promptOnRefresh;
    }
    
    /**
     * @see com.inet.viewer.RenderData#getCopy()
     */
    public RenderData getCopy() {
        // The copy gets its own generation, connection map and export state; parameters and
        // refresh and GET settings are carried over below.
        URLRenderData copy = new URLRenderData(getReportLocation());
        /*
         * the variable refreshPending is set because a refreshed report is
         * requested. This value should be transmitted to the copy.
         */
        copy.refreshPending = refreshPending;
        copy.forceUseGET = forceUseGET;
        copy.reportProperties.putAll(reportProperties);
        return copy;
    }
    
    /** RenderData
     * @see RenderData#stop()
     */
    public void stop() {
        // Set first so reads still in progress fail at their next checkCancelled.
        cancelRequested = true;
        fetchWithFallback(buildPageRequest("stop", 1), "bin", false);
        
        // The map is swapped before iterating, so connections opened meanwhile land in the new map
        // and are not disconnected.
        WeakHashMap newConnections = new WeakHashMap();
        WeakHashMap oldConnections = connections;
        connections = newConnections;
        Iterator iterator = oldConnections.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key instanceof HttpURLConnection) {
                ((HttpURLConnection) key).disconnect();
            }
        }
    }
    /**
     * Search the RenderData for data with the specified search parameters
     * 
     * @param searchPhrase the search phrase
     * @param startPage the page to start searching from
     * @param searchFlags the search flags
     * @return a byte[] that contains the binary encoded data
     * 
     */
    public byte[] search(String searchPhrase, int startPage, int searchFlags) {
        Properties p = baseProperties();
        p.put("cmd", "search");
        // Only the phrase needs encoding; page and flags are plain decimal numbers.
        p.put("phrase", ViewerUtils.urlEncode(searchPhrase));
        p.put("page", Integer.toString(startPage));
        p.put("flags", Integer.toString(searchFlags));
        return fetchData(p, "bin");
    }
    
    /**
     * Get the font data from the server.
     * 
     * @param fontGroupId the group id of the font
     * @return the binary font data
     */
    public byte[] getFontData(int fontGroupId) {
        Properties p = baseProperties();
        // Font data reuses the get_pg command, with the font group id sent as the page parameter.
        p.put("export_fmt", "font");
        p.put("cmd", "get_pg");
        p.put("page", Integer.toString(fontGroupId));
        return fetchData(p, "bin");
    }
    
    /** RenderData
     * @see RenderData#resetServerCacheTimeout()
     */
    public void resetServerCacheTimeout() {
        Properties p = baseProperties();
        // request arbitrary data
        p.put("cmd", "ping");
        byte[] data = fetchData(p, "bin");
        Loader loader = new ServerCacheLoader();
        loader.data = data;
        loader.readTokens();
    }
    
    /** RenderData
     * @see RenderData#setForceUseGET(boolean)
     */
    public void setForceUseGET(boolean value) {
        forceUseGET = value;
    }
    
    /** RenderData
     * @see RenderData#isForceUseGET()
     */
    public boolean isForceUseGET() {
        return forceUseGET;
    }
    
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
    
    public String getCookie() {
        return this.cookie;
    }
    
    /**
     * Reset a cancel, because perhaps the report is started again.
     */
    final void resetCancel() {
        // Lets requests run again after stop without an exception from a leftover cancel flag.
        cancelRequested = false;
    }
    
}
