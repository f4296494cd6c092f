package com.inet.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.font.FontRenderContext;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.RGBImageFilter;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * Runnable so that fetching and painting can run on a worker thread; every outcome, including
 * errors, is reported back through the viewer.
 */
final class ReportPageRenderer implements Runnable
{
	/**
	 * Bean that supplies the data source, print settings and zoom, and receives status text, log
	 * messages, navigation updates and the busy state.
	 */
	ReportViewerBean viewer; 

	/**
	 * Panel that receives the off-screen image through setPage and, after painting, the region
	 * lists used for hit testing, tooltips and links.
	 */
	ReportPagePanel panel; 

	/**
	 * Page range to render; on screen only startPage is used, and -10 asks for the last page,
	 * whose real number is learned from the page header.
	 */
	int startPage; 
	int endPage; 
	/**
	 * Selects the on-screen path (buffer image, collected regions) or the printing path (printer
	 * graphics, wider clips, no regions).
	 */
	boolean onScreen = true; 
	ReportUrl reportSource; 

	/**
	 * Off-screen image created in renderPage for on-screen use; run flushes it, hands it to the
	 * panel and then drops this reference.
	 */
	private Image buffer; 
	/**
	 * Target for every drawing call: the buffer's graphics on screen, the PrintJob page graphics,
	 * or graphics supplied through setGraphics.
	 */
	private Graphics graphics; 
	/**
	 * Page size and margins in source units, taken from the page header; toDevice converts them to
	 * pixels, and computeScale may enlarge the margins when fitting a print page.
	 */
	int pageWidth; 
	int pageHeight; 
	int marginTop; 
	int marginLeft; 
	int marginRight; 
	int marginBottom; 
	int orientation; 
	/**
	 * Pixel size of the buffer, derived from the page size plus margins at the current scale.
	 */
	private int bitmapWidth; 
	private int bitmapHeight; 
	/**
	 * One-based page number; the header holds a zero-based index and renderPage adds one.
	 */
	int currentPage; 

	/**
	 * Stays null until run acquires a job; while it is null and Java 2D is in use, printing goes
	 * through PagePrinter instead.
	 */
	PrintJob printJob; 
	/**
	 * Passed on to PagePrinter.print.
	 */
	boolean interactive = true; 

	/**
	 * Checked between steps and inside read and command loops; set by cancel() and by commands 22,
	 * 30 and 31, which end the page stream early on purpose.
	 */
	boolean cancelled; 
	/**
	 * Lazily created PagePrinter used both for Java 2D printing and for Java 2D text measurement
	 * in drawText.
	 */
	private PagePrinter fontManager; 
	/**
	 * Font, colour and border tables rebuilt in the measuring pass by commands 2, 3 and 4; later
	 * commands refer to entries by index, so their order must match the stream.
	 */
	private Vector fonts = new Vector(); 
	private Vector colors = new Vector(); 
	private Vector borders = new Vector(); 
	/**
	 * The page stream: a 9-byte header followed by commands. decodeImage swaps in image bytes for
	 * a while and puts this array back afterwards.
	 */
	private byte[] data; 

	/**
	 * Read cursor into data shared by every read helper; each helper advances it by the number of
	 * bytes it consumes.
	 */
	int position; 

	/**
	 * Source units per device pixel; toDevice divides by it, so at the default 15 a value of 1500
	 * units becomes 100 pixels.
	 */
	double scale = 15.0; 
	/**
	 * Regions collected during the on-screen drawing pass and handed to the panel by run: text
	 * with its area, group search strings, and hyperlinks.
	 */
	private Vector textRegions = new Vector(); 
	private Vector groupRegions = new Vector(); 
	private Vector linkRegions = new Vector(); 

	/**
	 * True during the first of the two passes in paintPage; most commands then only read their
	 * operands so the cursor stays in step.
	 */
	boolean measuring; 

	/**
	 * Set when the bytes came in through the constructor, so renderPage skips fetching and run
	 * does not store them as the panel's page data.
	 */
	boolean fromBytes; 

	private boolean needsFlush = true; 
	/**
	 * Detail text for the error dialog, and whether that detail is a hex dump of received bytes
	 * rather than readable text.
	 */
	private String errorText; 
	private boolean errorIsData; 
	/**
	 * When set, the URL connection is told not to use caches.
	 */
	boolean noCache; 
	/**
	 * When either flag is set, renderPage asks reportData for the group tree at groupIndex and
	 * groupLevel instead of page data; invalid data clears both.
	 */
	boolean groupPending = false; 
	boolean groupRequested = false; 
	int groupLevel; 
	int groupIndex = -1; 
	/**
	 * Set when a page starts with an error command carrying code -601; run's finally block then
	 * leaves the busy state alone and resets this flag instead.
	 */
	boolean abortRequested = false; 

	/**
	 * Shared render context used by drawText to measure the advance width of Java 2D text.
	 */
	private static FontRenderContext fontRenderContext; 

	// state of the transparency filters used for rotated text
	boolean firstPixel = true; 
	/**
	 * Colour the rotation filters treat as transparent; it is set from the first pixel a filter
	 * sees while firstPixel is true.
	 */
	int maskColor = -1; 

	/**
	 * Failure to create the context is caught as any Throwable, so the class still loads and the
	 * field is left null.
	 */
	static 
	{
		try {
			fontRenderContext = new FontRenderContext( null, false, true); 
		}
		catch( Throwable thr) {
			fontRenderContext = null; 
		}
	}

	/**
	 * Prepares a renderer for a URL-backed report; it does not start a thread, so the caller must
	 * run it.
	 */
	ReportPageRenderer( int startpage, int endpage, ReportViewerBean viewer, ReportPagePanel panel, ReportUrl reportSource, boolean onscreen)
	{
		this.viewer = viewer; 
		this.reportSource = reportSource; 
		this.startPage = startpage; 
		this.endPage = endpage; 
		this.panel = panel; 
		this.onScreen = onscreen; 
	}

	/**
	 * Renders a page already held in memory; fields are set before the thread is started because
	 * run reads them straight away.
	 */
	ReportPageRenderer( byte[] data, ReportPagePanel panel)
	{
		this.data = data; 
		this.panel = panel; 
		this.viewer = panel.viewer; 
		this.onScreen = true; 
		this.fromBytes = true; 
		// The worker starts here, so the page is drawn asynchronously and the constructor returns
		// at once.
		new Thread( this).start(); 
	}


	/**
	 * Any Throwable from fetching, parsing or drawing lands in the catch block, which shows it in
	 * the status bar and a dialog; the finally block clears the busy state unless an abort was
	 * requested.
	 */
	public final void run()
	{
		try { 

			// On screen: fetch and set up the page, paint both passes, then publish the result; a
			// cancel between steps leaves the panel untouched.
			if( onScreen) { 
				renderPage( startPage); 
				if( cancelled) 
					return; 
				// Needs renderPage to have run first, because that is where the page geometry, the
				// buffer and its graphics are created.
				paintPage(); 
				if( cancelled) 
					return; 
				buffer.flush(); 
				panel.repaint(); 
				// The region vectors are handed over by reference, so the panel sees exactly what
				// the drawing pass collected.
				panel.linkRegions = linkRegions; 

				panel.tipRegions = groupRegions; 
				panel.hitRegions = textRegions; 
				// Data that came in through the constructor is not stored again as the panel's
				// page data.
				if( !fromBytes) 
					panel.pageData = data; 
				if( graphics != null) 
					graphics.dispose(); 
				// The panel keeps its own reference from setPage; this renderer releases the image
				// and its graphics.
				buffer = null; 
				if( viewer.exportPending)
					viewer.finishLoading();
				viewer.renderPendingPage();
			}
			else { 

				// Builds the print title from the report name: keep what follows the last slash or
				// backslash and cut at the first ampersand after index 0, so
				// "reports/sales.rpt&x=1" becomes "sales.rpt"; a missing name gives "Java Viewer"
				// and longer titles are cut to 64 characters.
				Frame parent = Platform.getFrame( viewer); 
				String printTitle = viewer.getReportName(); 
				if( printTitle != null) {
					if( printTitle.lastIndexOf( '/') >= 0) 
						printTitle = printTitle.substring( 
								printTitle.lastIndexOf( '/') + 1); 
					if( printTitle.lastIndexOf( '\\') >= 0) 
						printTitle = printTitle.substring( 
								printTitle.lastIndexOf( '\\') + 1); 
					int pos = printTitle.indexOf( '&'); 
					if( pos > 0) 
						printTitle = printTitle.substring( 0, pos); 
				}
				if( printTitle == null) 
					printTitle = "Java Viewer"; 
				else if( printTitle.length() > 64) 
					printTitle = printTitle.substring( 0, 64); 


				// With Java 2D and no job yet, PagePrinter prints the whole range and calls back
				// into renderPage and paintPage through this object, so nothing else is done here.
				if( Platform.usesJava2D() && printJob == null){
					fontManager = new PagePrinter( viewer.pageFormat); 
					fontManager.print( printTitle, this, startPage, endPage, interactive); 
					return; 
				}


				// The job is obtained through whichever factory the platform calls for; if the
				// toolkit call throws and the platform allows it, the privileged factory is tried
				// next.
				if( printJob == null) { 
					try {
						Properties props = new Properties(); 
						if( Platform.usesPrintJobFactory()) 
							printJob = PrivilegeHelper.createPrintJob( parent, printTitle, props); 
						else if( Platform.usesSecurePrintJobFactory()) 
							printJob = SecurePrintJobFactory.openPrintJob( parent, printTitle, props); 
						else {
							try {
								printJob = parent.getToolkit().getPrintJob( parent, printTitle, props); 
							}
							catch( Exception ex) {
								if( Platform.fallsBackToPrintJobFactory()) {
									printJob = PrivilegeHelper.createPrintJob( parent, printTitle, props); 
								}

								else 
									throw ex; 
							}
						}
					}
					catch( Exception ex) {
						// Any failure to get a job is shown as a security message in the status
						// bar and a dialog, and printing stops.
						viewer.logMessage( ex); 
						viewer.setStatusColor( Color.red); 
						String message = viewer.getLocalizedText( "SecEx") + " " 
								+ ReportViewerBean.describeException( ex, false);  
						viewer.setStatusText( message, 0); 
						viewer.setCurrentMessage( message); 
						viewer.setBusy( false); 
						viewer.showMessageDialog( null, viewer.getLocalizedText( "SecEx"), 
								ReportViewerBean.describeException( ex, false), false, false); 
						return; 
					}
				}

				if( cancelled) 
					return; 


				// File access is enabled before printing on platforms that use a print job
				// factory; if that throws, the same security message is shown and nothing is
				// printed.
				if( printJob!=null) {
					try {
						if( Platform.usesPrintJobFactory()) {
							PrivilegeHelper.enableFileAccess(); 
						}
						else if( Platform.usesSecurePrintJobFactory()) {
							SecurePrintJobFactory.assertFileAccess(); 
						}

					}
					catch( Exception ex) { 
						if( viewer.getLogging()) 
							ex.printStackTrace(); 
						viewer.setStatusColor( Color.red); 
						String message = viewer.getLocalizedText( "SecEx") + " " 
								+ ReportViewerBean.describeException( ex, false);  
						viewer.setStatusText( message, 0); 
						viewer.setCurrentMessage( message); 
						viewer.setBusy( false); 
						viewer.showMessageDialog( null, viewer.getLocalizedText( "SecEx"), 
								ReportViewerBean.describeException( ex, false), false, false); 
						return; 
					}

					// Each page gets fresh graphics from the job, is fetched, scaled to the job's
					// page size and painted; disposing the graphics ends that page of the AWT job.
					for( int pageNo = startPage; pageNo <= endPage; pageNo++) { 
						if( cancelled) 
							return; 

						// A null page graphics stops printing with a dialog.
						graphics = printJob.getGraphics(); 


						if( graphics == null) { 
							viewer.showMessageDialog( null, "pjob.getGraphics()==null", null, false, false); 
							return; 
						}


						renderPage( pageNo); 

						// Scale can only be worked out after renderPage, because it depends on the
						// page size and margins read from the page header.
						computeScale( printJob.getPageDimension().width, 
								printJob.getPageDimension().height); 
						paintPage(); 
						if( cancelled) 
							return; 
						// The job is ended only after the last page; a cancel returns before this
						// point.
						graphics.dispose(); 
					}
					printJob.end(); 
				}
				else
					viewer.showErrorStatus( viewer.getLocalizedText( "PriNo")); 
			}

		}
		catch( Throwable throwable) { 
			throwable.printStackTrace(); 
			viewer.clearPageState(); 

			// ArrayStoreException carries messages from the stream and from format checks, so only
			// its message is shown; other throwables are shown through toString.
			if( throwable instanceof ArrayStoreException)
				viewer.logMessage( throwable.getMessage());
			else
				viewer.logMessage( throwable);
			
			if( errorText != null)
				viewer.logMessage( errorText);
			viewer.setStatusColor( Color.red); 
			String message = (throwable instanceof ArrayStoreException) ? throwable.getMessage()
					: throwable.toString();  
			
			viewer.setStatusText( message, 1); 
			String title = null;
			String text = null;
			// Without detail text the message is the dialog body, titled as a load error on
			// screen; with detail text, such as a hex dump, the message becomes the title and the
			// detail the body.
			if( errorText == null) {
				if( onScreen)
					title = viewer.getLocalizedText( "loaderror");
				text = message;
			}
			else {
				title = message;
				text = errorText;
			}
			viewer.setCurrentMessage( (text==null) ? title : text); 
			// While an abort is pending the busy state is left as it is; the finally block below
			// then resets the flag.
			if( !abortRequested) 
				viewer.setBusy( false); 
			viewer.showMessageDialog( null, title, text, errorIsData, false); 
		}
		finally
		{
			// Runs on every exit, including cancels and the early return after handing printing to
			// PagePrinter.
			if( !abortRequested)
				viewer.setBusy( false);
			else
				abortRequested = false; 
		}
	}


	/**
	 * Fetches one page into data, checks its header, and handles the first command; on screen this
	 * also sizes and creates the buffer. Earlier error details are cleared so a page that renders
	 * well shows none.
	 */
	final void renderPage( int pageNo) throws Exception
	{
		errorIsData = false; 
		errorText = null; 
		// The cursor is reset so header reads in the network path begin at the start of the new
		// data.
		position = 0; 
		if( cancelled) return; 
		// Bytes passed to the constructor are used as they are; everything else is fetched now.
		if( !fromBytes) { 
			ReportUrl reportSource = this.reportSource; 
			// -10 requests the last page
			if( pageNo != -10)
				reportSource.pageNumber = pageNo; 

			if( viewer.getLogging())
				viewer.logMessage( "URL: " +reportSource.toDebugString());


			// When the viewer has a data source, page data or the group tree is requested from it
			// directly; a request for page -10 asks for the page whose number equals the page
			// count.
			if( viewer.reportData != null) { 
				viewer.reportData.setReportName( reportSource.toUrlString()); 
				if( !groupPending && !groupRequested)
					data = viewer.reportData.getPageData(
							pageNo == -10 
							? viewer.reportData.getPageCount() : pageNo); 
				else {
					groupRequested = false; 
					data = viewer.reportData.getGroupTree( groupIndex, groupLevel); 
				}
				// The first byte must be 1 or 2; anything else clears the group request and
				// drill-down node, keeps a hex dump of up to 200 bytes as the detail, and throws.
				if( data[0] != 1 && data[0] != 2) {
					groupPending = false; 
					groupRequested = false; 
					viewer.drillDownNode = null; 
					errorText = hexDump( data, 0, Math.min( data.length, 200));	  
					if( data.length > 200) 
						errorText += "\n................"; 
					errorIsData = true; 
					throw new IOException( 
							"[JavaClient] The data received was not generated by i-net Crystal-Clear(TM): "  
									+ data[0]);  
				}
				// Bit 0 of byte 4 of the header sets the viewer's retainFlag, which controls font
				// fitting in drawText.
				viewer.retainFlag = (data[4] & 1) == 1; 
			}
			else { 
				int received = 0; 
				int bytesToRead, bytesRead; 
				bytesRead = 0;
				bytesToRead = 0; 
				// The URL carries the page number; if cancel() is called before connecting, the
				// page is dropped.
				URL url = new URL( reportSource.buildUrl( pageNo)); 
				if( cancelled) return; 

				URLConnection connection; 
				if( Platform.usesHttpConnector()) 
					connection = HttpConnectionFactory.openHttpConnection( url); 
				else 
					connection = url.openConnection(); 


				viewer.addCookie( connection); 
				// Caching follows noCache; parameters are written before connect() because the
				// request must be complete when it is sent.
				connection.setUseCaches( !noCache); 

				connection.setDoInput( true); 
				reportSource.writeParameters( connection); 

				System.gc(); 

				connection.connect(); 

				if( cancelled) return; 
				InputStream in = connection.getInputStream(); 
				try {
				String mime = connection.getContentType();
				// A missing content type is an error; a type not starting with
				// application/crystalclear is read as an error body instead of as page data.
				if (mime == null) {
						throw new Exception("getContentType returns : null and the ContentLength is : " + connection.getContentLength());
				}
				else if( !mime.startsWith( "application/crystalclear")) { 
					try {
						viewer.logMessage( "Mime Type: " + mime); 
						// At most 1000 bytes of the error body are read, fewer when the reported
						// content length is smaller.
						int contentLength = java.lang.Math.min( connection.getContentLength(), 1000); 
						data = new byte[contentLength]; 
						bytesRead = 0; 
						while( bytesToRead != data.length) { 
							if( cancelled) return; 
							bytesRead = in.read( data, bytesToRead, 
									data.length - bytesToRead); 
							if( bytesRead == -1) 
								break; 
							bytesToRead += bytesRead; 
						}
						// Text bodies become the detail as they are; other bodies are shown as a
						// hex dump and flagged as data.
						if( mime.startsWith( "text"))
							errorText = new String( data, 0, bytesToRead);
						else { 
							errorText = hexDump( data, 0, bytesToRead); 
							errorIsData = true; 
						}
						// A buffer filled to 1000 bytes is marked with dots to show the body was
						// cut short.
						if( data.length == 1000) 
							errorText += "\n................"; 
					}
					catch( Exception ex) { 
						viewer.logMessage( ex); 
						// If reading the error body fails, the message names the URL up to its
						// query string and, where the connection is HTTP, the response code and
						// message.
						int length = reportSource.toUrlString().indexOf( '?'); 
						if( length == -1) 
							length = reportSource.toUrlString().length(); 
						String msg = ""; 
						try {
							msg += "\nHTTP response status: " + ((HttpURLConnection) connection).getResponseCode(); 
							msg += " " + ((HttpURLConnection) connection).getResponseMessage(); 
						}
						catch( Exception e) { 
							viewer.logMessage( e); 
						}
						throw new IOException( "[JavaClient] Connection to " 
								+ reportSource.toUrlString().substring( 0, length) + " failed (mime: " 
								+ mime + ")." + msg); 
					}
					// Reached when the error body was read, so the dialog shows that body as
					// detail under this message.
					throw new IOException( 
							"[JavaClient] Received data has an unsupported type: " + mime);  						            	  
				} 

				// Exactly 9 header bytes are needed; read() may return fewer than asked, so it
				// loops, and an end of stream before 9 bytes is an error.
				data = new byte[ 9]; 
				bytesRead = 0; 
				while( bytesToRead != data.length) { 
					if( cancelled) return; 
					bytesRead = in.read( data, bytesToRead,
							data.length - bytesToRead);
					if( bytesRead == -1) 
						throw new IOException( "[JavaClient] Wrong packet! Size < 9");
					bytesToRead += bytesRead; 
				}
				// The type byte must be 1 or 2, the same rule as for data from reportData.
				byte type = (byte) data[ position++]; 
				if( type != 1 && type != 2) { 
					groupPending = false; 
					groupRequested = false; 
					viewer.drillDownNode = null; 
					errorText = hexDump( data, 0, Math.min( data.length, 200));	  
					if( data.length > 200) 
						errorText += "\n................"; 
					errorIsData = true; 
					throw new IOException( 
							"[JavaClient] The data received was not generated by i-net Crystal-Clear(TM): " + type);  
				}
				// position is 1 here, so this reads bit 0 of byte 4, as in the reportData path.
				viewer.retainFlag = (data[position + 3] & 1) == 1; 
				position += 4; 
				// Bytes 5 to 8 give the payload length, big-endian; the full page is that length
				// plus the 9 header bytes.
				received = readInt();
				// Negative lengths and lengths that would overflow once 9 is added are refused
				// before any array is allocated.
				if( received < 0 || received > Integer.MAX_VALUE - 9)
					throw new IOException( "[JavaClient] Wrong packet size! Expected: " + received);
				received += 9;
				// The buffer starts at no more than 8192 bytes and doubles as it fills, capped at
				// the full length, so 20009 bytes grow 8192 to 16384 to 20009. Reading resumes at
				// offset 9, and only offsets from 9 onward are parsed later.
				data = new byte[ Math.min( received, 8192)]; 
				bytesToRead = 9; 
				while( bytesToRead != received) { 
					if( cancelled) return; 
					// When the array is full but more bytes are due, it is replaced by one twice
					// as large, never larger than the full page, with the bytes read so far copied
					// across.
					if( bytesToRead == data.length) {
						byte[] grown = new byte[ (int) Math.min( (long) received, 2L * data.length)];
						System.arraycopy( data, 0, grown, 0, bytesToRead);
						data = grown;
					}
					bytesRead = in.read( data, bytesToRead,
							data.length - bytesToRead); 
					// The stream ending before the announced length is reported with both counts.
					if( bytesRead == -1)
						throw new EOFException(
								"[JavaClient] Wrong packet size!" + " Available: "
								+ bytesToRead + " bytes." + " Expected: " + received);
					bytesToRead += bytesRead; 
				}
				}
				finally {
					// The stream is closed on every path out of the read, including cancels and
					// exceptions.
					in.close(); 
				}
			}
		}

		// Commands start right after the 9-byte header; only the first one is handled here.
		position = 9; 
		if( cancelled) return; 
		switch( data[position++]) { 
		// A leading error command: a non-negative code fails the page, a negative code is only
		// reported and the page still renders.
		case 1: 
		{ 
			int appErr = readShort();
			if( appErr == -601)
				abortRequested = true;
			String msg = readString() + " (" + appErr + ")";
			// The message has the form "text (code)", for example "text (-5)" for code -5.
			if( appErr >= 0)
				throw new java.lang.ArrayStoreException( msg); 
			else {
				viewer.setStatusColor( Color.red); 
				viewer.setStatusText( msg, 1); 
				viewer.logMessage( msg);
			}
			break;
		}
		// The page header command: page size, margins, orientation and zero-based page index,
		// copied into the viewer for zooming and layout.
		case 5: 
			pageWidth = readInt();
			pageHeight = readInt();
			marginLeft = readInt(); 
			marginTop = readInt(); 
			marginRight = readInt();
			marginBottom = readInt(); 
			orientation = data[position++]; 
			// The header index is zero-based, so index 0 is page 1.
			currentPage = readInt() + 1;
			viewer.zoomWidth = pageWidth;
			viewer.zoomHeight = pageHeight;
			viewer.leftOffset = marginLeft;
			viewer.topOffset = marginTop;
			viewer.bottomOffset = marginRight;
			viewer.rightOffset = marginBottom;
			viewer.orientation = orientation; 
			// If the last page was requested, or a higher page than the one that came back, the
			// returned page is the last one; for example a request for page 12 answered with page
			// 9 sets 9 as the last page.
			if( !fromBytes) 
				if( startPage == -10
						|| startPage > currentPage) { 
					if( onScreen)
						viewer.setCurrentPageNumber( currentPage); 
					viewer.setLastPageKnown( true); 
					viewer.setLastPageNumber( currentPage); 
					viewer.updateNavigation();
				}
			// Printing needs no buffer; computeScale sets the scale later from the job's page
			// size.
			if( !onScreen) 
				break;
			// The panel picks the scale for the whole sheet, margins included; at scale 15 a sheet
			// 12240 units wide gives a buffer 816 pixels wide.
			scale = panel.computeScale( pageWidth + marginRight + marginLeft,
					pageHeight + marginBottom + marginTop); 
			bitmapWidth = toDevice( pageWidth + marginRight + marginLeft);
			bitmapHeight = toDevice( pageHeight + marginBottom + marginTop); 
			// A sheet that rounds to no pixels is an error, except for data passed in as bytes and
			// zoom modes -1 and -2, which get a 1x1 buffer.
			if( bitmapWidth <= 0 || bitmapHeight <= 0) { 
				// the zoom modes -1 and -2 tolerate an empty page
				if( fromBytes 
						|| viewer.getZoomFactor() == -1
						|| viewer.getZoomFactor() == -2)
					bitmapWidth = bitmapHeight = 1; 
				else throw new java.lang.ArrayStoreException(
						"[JavaClient] Wrong rpt-Format !" + " Page Width = "
						+ bitmapWidth + " Page Height = " + bitmapHeight); 
			}
			// The buffer is cleared to white and given to the panel before painting, so the panel
			// already holds the image that paintPage draws into.
			buffer = Platform.getComponent( viewer).createImage(
					bitmapWidth, bitmapHeight); 
			graphics = buffer.getGraphics(); 
			graphics.setColor( Color.white); 
			graphics.fillRect( 0, 0, bitmapWidth, bitmapHeight); 
			panel.setPage( buffer, bitmapWidth, bitmapHeight); 
			break;
		default:
			break;
		}
	}


	/**
	 * Both passes start at offset 9 and read the same commands; the drawing pass depends on the
	 * tables and fitted fonts left by the measuring pass.
	 */
	final void paintPage()
	{
		// Measuring pass: builds the tables, fits fonts in drawText and draws nothing.
		measuring = true; 
		position = 9; 
		processCommands(); 
		measuring = false; 
		// Drawing pass: the same stream again, now drawing with the tables built above.
		position = 9; 
		processCommands(); 
	}


	/**
	 * Reads commands from position until the end of data; each case reads its operands in a fixed
	 * order even when it then draws nothing, because skipping a read would put the cursor out of
	 * step. Commands 22, 30 and 31 set cancelled and return.
	 */
	final void processCommands()
	{
		// Text region under construction: opened by command 6, filled with the text of later
		// commands 7, and closed by the next command 6 or by command 23.
		LinkRegion tr = null;
		byte[] imageData;
		Object[] promptData;
		StringBuffer pageText = new StringBuffer();
		// Gap kept short of the far end of border lines: 15 source units in pixels, so 1 pixel at
		// scale 15.
		int leading = 15; 
		leading = toDevice( leading);

		while( position < data.length)
		{
			if( cancelled) return; 
			// An unknown command byte ends the page with an exception, since the length of its
			// operands cannot be known.
			switch( data[position++])
			{
			case 0: 
				break; 
			// Error command: a non-negative code aborts the page; a negative code is reported only
			// in the drawing pass, so it appears once.
			case 1: 
				int appErr = readShort(); 
				String msg = readString() + " (" + appErr + ")";
				needsFlush = true; 
				if( appErr >= 0) 
					throw new java.lang.ArrayStoreException( msg); 
				else if( !measuring) {
					viewer.setStatusColor( Color.red); 
					viewer.setStatusText( msg, 1); 
					viewer.logMessage( msg);
				}
				break;
			// Font table: entries are created only while measuring, so the ViewerFont objects, and
			// the scaled fonts fitted to them, live on into the drawing pass, which only reads
			// past them.
			case 2: 
				if( measuring)
					fonts.removeAllElements(); 
				int nFont = readShort();
				for( int j=0; j<nFont; j++) { 
					String name = readString();
					int style = readShort(); 
					// The size arrives in source units and is divided by the scale without
					// rounding, so 150 at scale 15 gives 10.0.
					float size = unscale( readShort());
					int flags = readInt();
					if( measuring)
						fonts.addElement( new ViewerFont( name, style, size, flags, viewer.getUseNativeFonts()));
				}
				break;
			// Colour table: 4 bytes per entry, which the drawing pass skips in one step.
			case 3: 
				int nColor = readShort(); 
				if( !measuring) {
					position += 4 * nColor;
					break;
				}
				colors.removeAllElements(); 
				for( int j=0; j<nColor; j++) {
					// Red sits in the lowest byte and blue in the third, so 0x0000FF is pure red
					// and 0xFF0000 pure blue.
					int rgb = readInt(); 
					colors.addElement( new Color( 
							rgb & 0x000000FF, 
							(rgb >> 8)  & 0x000000FF, 
							(rgb >> 16)  & 0x000000FF));
				}
				break;
			// Border table: each entry is four side style bytes, a 2-byte width of at least 15
			// units, two 4-byte values and a final byte, 15 bytes in all, which is why the drawing
			// pass skips 15 bytes per entry.
			case 4: 
				int nBorder = readShort(); 
				if( !measuring) {
					position += 15 * nBorder;
					break;
				}
				borders.removeAllElements(); 
				for( int j=0; j<nBorder; j++) { 
					AdornmentClassic border = new AdornmentClassic(
							data[position++],
							data[position++],
							data[position++],
							data[position++],
							toDevice( Math.max( 15, readShort())),
							toDevice( readInt()),
							toDevice( readInt()),
							data[position++]);
					borders.addElement( border);
				}
				break;
			// A page header inside the stream was already handled by renderPage; its 29 bytes, six
			// ints, one byte and one int, are skipped.
			case 5: 
				position += 29;
				break;
			// Starts a clip area. On screen it records a tooltip region when a search string is
			// present, closes the previous text region with its collected text and opens a new
			// one; when printing, the clip is widened by one pixel on each side.
			case 6: 
				int horzPos = readScaledInt(); 
				int vertPos = readScaledInt(); 
				int clipWidth = readScaledInt(); 
				int clipHeight = readScaledInt(); 
				String searchFlag = readString();
				if( measuring) 
					break;

				if(onScreen) {
					if( searchFlag != null)
						groupRegions.addElement(
								new LinkRegion( horzPos,
										vertPos,
										clipWidth,
										clipHeight,
										searchFlag));
					// A region is only kept when it collected text, so empty areas give no hit
					// region.
					if( tr != null && pageText.length() > 0) {
						tr.text=pageText.toString();
						textRegions.addElement( tr); 
					}
					tr = new LinkRegion(horzPos, vertPos,
							clipWidth, clipHeight, null);
					pageText.setLength( 0); 
					graphics.setClip(horzPos, vertPos, clipWidth, clipHeight);
				}
				else
					graphics.setClip(horzPos - 1, vertPos - 1, 
							clipWidth + 2, clipHeight + 2); 
				break;
			// Text command: position, justification, angle, font and colour indexes, expected
			// width, maximum width, one unused byte, then the text; empty or null text draws
			// nothing.
			case 7: 
				int textX = readScaledInt();
				int textY = readScaledInt(); 
				byte justification = data[position++]; 
				int angle = readShort(); 
				int fontRefNo = readShort(); 
				// Font indexes refer to the table built by command 2 in the measuring pass.
				ViewerFont font = (ViewerFont) fonts.elementAt( fontRefNo);
				Color colour = readColor(); 
				graphics.setColor( colour); 
				int expectedWidth = readInt(); 
				int maxWidth = readInt(); 
				position++; 
				String text = readString(); 
				if( text == null || text.length() == 0) break; 
				// Text is gathered for hit testing only in the on-screen drawing pass and only
				// while a clip area is open.
				if( !measuring && onScreen && tr != null)
					pageText.append( text); 
				drawText(text, font, textX, textY, angle, justification,
						expectedWidth, maxWidth);
				break;
			// Line command: the four values are both end points, the flat border gives the width,
			// and the side styles are combined with OR into one style.
			case 8: 
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				colour = readColor(); 
				graphics.setColor( colour);
				AdornmentClassic flat = readBorder(); 
				if( measuring) 
					break;
				// Printing resets the clip to the whole sheet, because a clip from command 6 could
				// cut off lines drawn past its edge.
				if( !onScreen) 
					graphics.setClip( 0, 0, toDevice( pageWidth
							+ marginLeft + marginRight), toDevice( pageHeight
									+ marginTop + marginBottom)); 
				// Equal x values mean a vertical line and use left alignment; otherwise top
				// alignment is used.
				drawBorderLine( horzPos, vertPos, clipWidth, clipHeight,
						flat.width, flat.top|flat.bottom|flat.left|flat.right,
						(horzPos==clipWidth)? 4 : 1, false, false);
				break;
			// Box outline. With no corner arcs each side is drawn separately so it can have its
			// own style; with arcs one rounded rectangle is drawn in the line colour.
			case 9: 
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				colour = readColor(); 
				graphics.setColor( colour);
				AdornmentClassic border = readBorder(); 
				if( measuring) 
					break;
				if( !onScreen) 
					graphics.setClip( 0, 0, toDevice( pageWidth
							+ marginLeft + marginRight), toDevice( pageHeight
									+ marginTop + marginBottom)); 
				if( border.arcWidth == 0 && border.arcHeight == 0) { 
					// The shadow is two strips 60 source units thick (4 pixels at scale 15) along
					// the right and bottom edges, moved outward by twice the width of each double
					// side.
					if( border.shadow != 0) {
						int offset = toDevice( 15 * 4);
						graphics.fillRect( horzPos + clipWidth
								+(border.right==2?border.width*2:0),
								vertPos + offset-(border.top==2?border.width*2:0),
								offset, clipHeight 
								+ (border.top==2?border.width*2:0) 
								+ (border.bottom==2?border.width*2:0));
						graphics.fillRect( horzPos + offset
								-(border.left==2?border.width*2:0),
								vertPos + clipHeight
								+(border.bottom==2?border.width*2:0),
								clipWidth 
								+(border.right==2?border.width*2:0) 
								+(border.left==2?border.width*2:0), offset);
					}
					// Sides are drawn top, left, right, bottom; the right and bottom lines are
					// moved in by the border width so they stay inside the box, and the corner
					// flags let double lines meet the neighbouring double side.
					drawBorderLine( horzPos, vertPos, 
							horzPos + clipWidth - leading, vertPos, 
							border.width, border.top, 1, 
							(border.top==2 && border.left==2), 
							(border.top==2 && border.right==2)); 
					drawBorderLine( horzPos, vertPos, horzPos, 
							vertPos + clipHeight - leading, border.width, border.left, 4,
							(border.left==2 && border.top==2), 
							(border.left==2 && border.bottom==2)); 
					drawBorderLine( horzPos + clipWidth - border.width,
							vertPos, horzPos + clipWidth - border.width,
							vertPos + clipHeight - leading,
							border.width, border.right, 3,
							(border.right==2 && border.top==2), 
							(border.right==2 && border.bottom==2)); 
					drawBorderLine( horzPos, vertPos + clipHeight - border.width,
							horzPos + clipWidth - leading,vertPos
							+ clipHeight - border.width, border.width,
							border.bottom, 2,
							(border.bottom==2 && border.left==2), 
							(border.bottom==2 && border.right==2)); 
				}
				else 
					graphics.drawRoundRect( horzPos, vertPos, clipWidth, 
							clipHeight, border.arcWidth, border.arcHeight); 
				break;

			// Filled box: shadow first, then the background inset by the width of each side that
			// has a style, then the sides on top, so borders are never covered by the fill.
			case 10:
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				colour = readColor(); 
				graphics.setColor( colour);
				Color bgcolor = readColor(); 
				border = readBorder(); 

				if( measuring) 
					break;
				if( !onScreen) 
					graphics.setClip( 0, 0, toDevice( pageWidth
							+ marginLeft + marginRight), toDevice( pageHeight
									+ marginTop + marginBottom)); 
				if( border.arcWidth == 0 && border.arcHeight == 0) { 
					Color savedColor;
					if( border.shadow != 0) {
						int offset = toDevice( 15 * 4);
						graphics.fillRect( horzPos + clipWidth
								+(border.right==2?border.width*2:0),
								vertPos + offset-(border.top==2?border.width*2:0),
								offset, clipHeight 
								+ (border.top==2?border.width*2:0) 
								+ (border.bottom==2?border.width*2:0));
						graphics.fillRect( horzPos + offset
								-(border.left==2?border.width*2:0),
								vertPos + clipHeight
								+(border.bottom==2?border.width*2:0),
								clipWidth 
								+(border.right==2?border.width*2:0) 
								+(border.left==2?border.width*2:0), offset);
					}
					if( bgcolor != null) {
						savedColor = graphics.getColor();
						graphics.setColor( bgcolor);
						graphics.fillRect( horzPos 
								+(border.left==0?0:border.width), 
								vertPos + (border.top==0?0:border.width), 
								clipWidth -(border.left==0?0:border.width)
								-(border.right==0?0:border.width),
								clipHeight -(border.top==0?0:border.width)
								-(border.bottom==0?0:border.width));
						graphics.setColor( savedColor);
					}
					// When this side is not double but a neighbour is, the line is lengthened by
					// twice the width at that end to reach the neighbour's outer line; for example
					// a width of 2 adds 4 pixels.
					int dtop = 0;
					int dbottom = 0;
					if( border.top != 2) {
						if( border.left == 2)
							dtop = -border.width * 2;
						if( border.right == 2)
							dbottom = border.width * 2;
					}
					drawBorderLine( horzPos+dtop, vertPos, 
							horzPos + clipWidth + dbottom - leading, vertPos, 
							border.width, border.top, 1, 
							(border.top==2 && border.left==2), 
							(border.top==2 && border.right==2)); 
					dtop = 0;
					dbottom = 0;
					if( border.left != 2) {
						if( border.top == 2)
							dtop = -border.width * 2;
						if( border.bottom == 2)
							dbottom = border.width * 2;
					}
					drawBorderLine( horzPos, vertPos+dtop, horzPos, 
							vertPos + clipHeight + dbottom - leading, 
							border.width, border.left, 4,
							(border.left==2 && border.top==2), 
							(border.left==2 && border.bottom==2)); 
					dtop = 0;
					dbottom = 0;
					if( border.right != 2) {
						if( border.top == 2)
							dtop = -border.width * 2;
						if( border.bottom == 2)
							dbottom = border.width * 2;
					}
					drawBorderLine( horzPos + clipWidth - border.width,
							vertPos+dtop, horzPos + clipWidth - border.width,
							vertPos + clipHeight + dbottom - leading,
							border.width, border.right, 3,
							(border.right==2 && border.top==2), 
							(border.right==2 && border.bottom==2)); 
					dtop = 0;
					dbottom = 0;
					if( border.bottom != 2) {
						if( border.left == 2)
							dtop = -border.width * 2;
						if( border.right == 2)
							dbottom = border.width * 2;
					}
					drawBorderLine( horzPos+dtop, vertPos + clipHeight - border.width,
							horzPos + clipWidth + dbottom - leading,
							vertPos + clipHeight - border.width, border.width,
							border.bottom, 2,
							(border.bottom==2 && border.left==2), 
							(border.bottom==2 && border.right==2)); 
				}
				else { 
					// Rounded boxes without a background draw one rounded outline per pixel of
					// border width, stepping inward each time.
					if( bgcolor == null)
						for( int x=0; x<border.width; x++)
							graphics.drawRoundRect( horzPos + x, vertPos + x, clipWidth - 2 * x, 
									clipHeight -2 * x, border.arcWidth, border.arcHeight); 
					else {
						// With a background, the outer shape is filled in the line colour only
						// when some side has a style, then the background is filled inside it,
						// inset by the border width.
						if( border.left != 0 || border.right != 0 || border.top != 0
								|| border.bottom != 0)
							graphics.fillRoundRect(horzPos, vertPos, clipWidth, 
									clipHeight, border.arcWidth, border.arcHeight);
						graphics.setColor( bgcolor);
						graphics.fillRoundRect( horzPos + border.width, vertPos + border.width, 
								clipWidth - 2 * border.width, 
								clipHeight - 2 * border.width, border.arcWidth, border.arcHeight); 
					}
				}
				break;
			// Fill only: a missing background colour, index -1, draws nothing but the operands are
			// still read.
			case 11: 
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				bgcolor = readColor();
				border = readBorder();
				if( measuring || bgcolor==null) 
					break;
				if( !onScreen) 
					graphics.setClip( 0, 0, toDevice(pageWidth
							+ marginLeft + marginRight), toDevice(pageHeight
									+ marginTop + marginBottom)); 
				graphics.setColor( bgcolor); 
				if( border.arcWidth == 0 && border.arcHeight == 0) { 
					if( border.shadow != 0) {
						int offset = toDevice(15 * 4);
						graphics.fillRect( horzPos + clipWidth, vertPos + offset, 
								offset, clipHeight);
						graphics.fillRect( horzPos + offset, 
								vertPos + clipHeight, clipWidth, offset);
					}
					graphics.fillRect( horzPos, vertPos, 
							clipWidth, clipHeight); 
				}
				else
					graphics.fillRoundRect( horzPos, vertPos, clipWidth, 
							clipHeight, border.arcWidth, border.arcHeight); 
				break;
			// Image command: position, size, four crop values, byte count, then the image bytes;
			// the image is drawn in the box minus the crops.
			case 12: 
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				int cropLeft = readScaledInt(); 
				int cropRight = readScaledInt();
				int cropTop = readScaledInt();
				int cropBottom = readScaledInt();
				// The byte count must fit in the remaining data, otherwise the image is logged and
				// skipped.
				int size = readInt(); 
				if( measuring) {
					position += size;
					break;
				}
				if( size >= 1 && size <= data.length - position) {
					if( !onScreen) 
						graphics.setClip( 0, 0, toDevice( pageWidth
								+ marginLeft + marginRight), toDevice( pageHeight
										+ marginTop + marginBottom)); 
					imageData = new byte[size]; 
					System.arraycopy( data, position, imageData, 0,size);
					Image image = decodeImage( imageData);
					if( image != null) {
						// On the secure print factory path the image is scaled to the target size
						// beforehand rather than by drawImage.
						if ( !onScreen && Platform.usesSecurePrintJobFactory()) {
							image = scaleImage( image, 
									clipWidth - cropLeft - cropRight, clipHeight 
									- cropBottom - cropTop);
						}
						graphics.drawImage( image, horzPos + cropLeft,
								vertPos + cropTop, clipWidth - cropLeft -
								cropRight, clipHeight - cropBottom - cropTop,
								Platform.getComponent( viewer));
					}
				}
				else
					viewer.logMessage(  "Invalid image size: " + size + ". Amount of available bytes: "
							+ (data.length - position));

				// The cursor moves past the image bytes whether or not the image decoded.
				position += size; 
				break;
			// Outline polygon: vertex count, colour index, then x and y pairs in source units.
			case 14: 
				int vertexCount = readShort();
				Color borderColour = readColor(); 
				graphics.setColor( borderColour);
				// Vertices are read in both passes so the cursor stays in step.
				int[][] geom = readPolygon( vertexCount); 
				if( measuring) 
					break;
				graphics.drawPolygon( geom[0], geom[1], vertexCount); 
				break;

			case 15: 
				vertexCount = readShort();
				Color fillColour = readColor(); 
				geom = readPolygon( vertexCount); 
				if( measuring || fillColour==null) 
					break;
				graphics.setColor( fillColour); 
				graphics.fillPolygon( geom[0], geom[1], vertexCount); 
				break;

			case 16: 
				vertexCount = readShort();
				borderColour = readColor(); 
				graphics.setColor( borderColour);
				fillColour = readColor(); 
				geom = readPolygon( vertexCount);
				if( measuring)
					break;
				graphics.drawPolygon( geom[0], geom[1], vertexCount); 
				if( fillColour==null)
					break;
				graphics.setColor( fillColour); 
				graphics.fillPolygon( geom[0], geom[1], vertexCount);
				break;
			case 17:
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				borderColour = readColor(); 
				graphics.setColor( borderColour);
				if( measuring)
					break;
				graphics.drawOval( horzPos, vertPos, clipWidth, clipHeight);
				break;

			case 18: 
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				fillColour = readColor();
				if( measuring || fillColour==null)
					break;
				graphics.setColor( fillColour);
				graphics.fillOval( horzPos, vertPos, clipWidth, clipHeight);
				break;

			case 19:
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				angle = readShort();
				int extent = readShort(); 
				borderColour = readColor();
				graphics.setColor( borderColour);
				if( measuring)
					break;
				// Angles are passed to Graphics unchanged, so they count in degrees
				// counter-clockwise from three o'clock.
				graphics.drawArc( horzPos, vertPos, clipWidth, clipHeight, 
						angle, extent);
				break;
			case 20: 
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				angle = readShort();
				extent = readShort(); 
				fillColour = readColor(); 
				if( measuring || fillColour==null)
					break;
				graphics.setColor( fillColour);
				graphics.fillArc( horzPos, vertPos, clipWidth, clipHeight, 
						angle, extent);
				break;
			// Link area: type 0 keeps the link and target strings as they are, type 1 must parse
			// as a URL, other types are ignored; regions are only recorded in the on-screen
			// drawing pass.
			case 21: 
			{
				horzPos = readScaledInt(); 
				vertPos = readScaledInt(); 
				clipWidth = readScaledInt(); 
				clipHeight = readScaledInt(); 
				byte linkType = data[ position++];
				String link = readString();
				String target = readString();
				if( measuring)
					break;
				if( !onScreen) 
					break; 
				if( linkType == 0)
					linkRegions.addElement(
							new LinkRegion( horzPos,
									vertPos,
									clipWidth,
									clipHeight,
									linkType,
									link,
									target));
				else if ( linkType == 1) {
					URL url;
					try
					{
						// A malformed link is logged and the area gets no region; rendering goes
						// on.
						url = new URL( link);
					}
					catch( MalformedURLException ex)
					{
						viewer.logMessage( ex); 
						break;
					}
					linkRegions.addElement( new LinkRegion( horzPos,
							vertPos, clipWidth, clipHeight, linkType, url));
				}
				break;
			}
			// Prompts: each parameter gives three strings and one flag byte, stored as four
			// entries in a row; the viewer takes over and the rest of the stream is not processed.
			case 22: 
				int paramCount = readShort();
				if( paramCount == 0)
					break;
				// A count of 3 gives an array of 12 entries, with entries 4 to 7 for the second
				// parameter.
				promptData = new Object[4 * paramCount]; 
				for( int j=0; j<paramCount; j++) {
					promptData[0 + j * 4] = readString();
					promptData[1 + j * 4] = readString();
					promptData[2 + j * 4] = readString();
					promptData[3 + j * 4] = new Integer( data[position++]);
				}
				// The renderer passes itself along with the prompt data, and cancelled stops run
				// from publishing the page.
				viewer.setPromptData( promptData, this); 
				cancelled = true; 
				return;
			// Ends a clip area: resets the clip and stores the text region if it collected text.
			case 23: 
				graphics.setClip(0, 0, pageWidth + marginLeft + marginRight, 
						pageHeight + marginTop + marginBottom); 
				if( tr != null && pageText.length() > 0) {
					tr.text=pageText.toString();
					textRegions.addElement( tr); 
				}
				tr = null;
				pageText.setLength(0);
				break;
			// Group tree entries: each gives id, level, page, label and drill-down URL; the tree
			// is refreshed and page processing stops.
			case 30:
				int records = readInt();
				for( int j=0; j<records; j++) {
					byte id = data[position++];
					byte level = data[position++];
					int page = readInt();
					String label = readString();
					String drillURL = readString();
					viewer.addTreeEntry( id, level, page, label, drillURL);
				}
				viewer.setBusy( false); 
				viewer.refreshTreeView();
				cancelled = true; 
				return;
			// Drill-down request: reads URL, page, target page, page width, member type and group
			// index.
			case 31: 
			{
				String url = readString();
				int page = readInt();
				int go2page = readInt();
				int pagewidth = readInt();
				byte membertype = (byte) data[position++]; 
				// Type 2 always drills down; type 3 only when a drill-down node is open; either
				// way nothing more of this stream is processed.
				int groupidx = readInt();
				// 2 is a group, 3 a group name that needs an open drill down node
				if( membertype == 2) {
					viewer.drillDown( membertype, url, page, 
							go2page, pagewidth, groupidx); 
				}
				else if( membertype == 3
						&& viewer.drillDownNode != null)
					viewer.drillDown( membertype, url, page, 
							go2page, pagewidth, groupidx);

				cancelled = true; 
				return;
			}
			// Keeps a hex dump from up to 100 bytes before the bad command byte to up to 100 bytes
			// after it as the detail for the error dialog.
			default:
				int from = java.lang.Math.max( 0, position - 100);
				errorText = hexDump( data, from, position - from);  
				int to = java.lang.Math.min( position + 100, data.length);
				errorText += hexDump( data, position-1, to-position); 
				errorIsData = true; 
				throw new java.lang.ArrayStoreException( 
						"[JavaClient] Unknown token: " + data[position - 1]); 
			}
		}
	}
	/**
	 * Smooth scaling to the exact target size.
	 */
	private static Image scaleImage( Image image, int width, int height)
	{
		Image scaledImage = image.getScaledInstance( width, height, Image.SCALE_SMOOTH); 
		scaledImage.flush();
		return scaledImage; 
	}

	/**
	 * Draws one side of a border. x2 and y2 are end points, size is the line thickness in pixels,
	 * style and alignment follow the codes below, and over and under lengthen the second line of a
	 * double border at its start and end corners.
	 */
	private void drawBorderLine( int x1, int y1, int x2, int y2, int size, int style,
			int alignment, boolean over, boolean under)
	{
		// style: 0 none, 1 single, 2 double, 3 dashed, 4 dotted
		// alignment: 1 top, 2 bottom, 3 right, 4 left
		int w = 0, h = 0;
		int dash = 12;

		// Top and bottom lines given right to left, and left and right lines given bottom to top,
		// have their end points swapped, so later code always goes from the smaller to the larger
		// coordinate.
		if((alignment == 1 || alignment == 2) &&
				(y1==y2 && x1>x2) || (alignment == 4 || alignment == 3)
				&& (x1==x2 && y1>y2)) { 
			int tmp = x1; 
			x1 = x2; 
			x2 = tmp;
			tmp = y1;
			y1 = y2;
			y2 = tmp;
		}
		// One source unit of 15 in pixels, added to lengths so a line covers its end pixel as
		// well.
		int lth = toDevice(15); 
		switch( style) {
		       case 0:
		    	   break; 
		       case 1: 
					// A single line that is neither horizontal nor vertical becomes a polygon with
					// the right thickness; horizontal and vertical lines are plain rectangles.
					if( x1 != x2 && y1 != y2)
						drawThickLine( graphics, x1, y1, x2, y2, size); 
					else
					{
						switch( alignment) 
						{
						case 1: graphics.fillRect( x1, y1, x2 - x1 + lth, size); 
						break; 
						case 2: graphics.fillRect( x1, y1, x2 - x1 + lth, size); 
						break; 
						case 3: graphics.fillRect( x1, y1, size, y2 - y1 + lth); 
						break; 
						case 4: graphics.fillRect( x1, y1, size, y2 - y1 + lth); 
						break; 
						}
					}

		    	   break; 
		       // Double lines: the first strip lies on the given line and the second lies two
		       // thicknesses further out, above for top, below for bottom, right for right and
		       // left for left.
		       case 2: 
		    	   switch( alignment) 
		    	   { 
		    	   case 1: 
		    	    	graphics.fillRect( x1, y1, x2 - x1, size);
		    	    	// With size 2, the second top strip starts 4 pixels higher, leaving a
		    	    	// 2-pixel gap between the strips.
		    	    	y1 -= size * 2; 
		    	    	if( over) 
		    	    		x1 -= size * 2; 
		    	    	if( under) 
		    	    		x2 += size * 2; 
		    	    	graphics.fillRect( x1, y1, x2 - x1, size); 
		    	    	break; 
		    	   case 2: 
		    	    	graphics.fillRect( x1, y1, x2 - x1 + lth, size);
		    	    	y1 += size * 2; 
		    	    	if( over) 
		    	    		x1 -= size * 2; 
		    	    	if( under) 
		    	    		x2 += size * 2; 
		    	    	graphics.fillRect( x1, y1, x2 - x1 + lth, size); 
		    	    	break; 
		    	   case 3: 
		    	    	graphics.fillRect( x1, y1, size, y2 - y1 + lth);
		    	    	x1 += size * 2; 
		    	    	if( over) 
		    	    		y1 -= size * 2; 
		    	    	if( under) 
		    	    		y2 += size * 2; 
		    	    	graphics.fillRect( x1, y1, size, y2 - y1 + lth); 
		    	    	break; 
		    	   case 4: 
		    	    	graphics.fillRect( x1, y1, size, y2 - y1 + lth);
		    	    	x1 -= size * 2; 
		    	    	if( over) 
		    	    		y1 -= size * 2; 
		    	    	if( under) 
		    	    		y2 += size * 2; 
		    	    	graphics.fillRect( x1, y1, size, y2 - y1 + lth); 
		    	    	break; 
		    	   } 
		    	   break; 
		       case 3: 

		       // Dashed style uses 12-pixel dashes and dotted style 4-pixel dots, each followed by
		       // a 4-pixel gap.
		       case 4: 
		    	   if( style == 4) 
		    		   dash = 4; 
		    	   // Only horizontal and vertical lines are dashed; any other line is drawn as one
		    	   // plain line, and lines no longer than a dash plus its gap draw nothing.
		    	   if( x1 == x2) {
		    		   h = y2 - y1; 

		    		   // If the length divides evenly into dash plus gap, the first dash is
		    		   // halved. For a 32-pixel line with 12-pixel dashes, 32 % 16 is 0, so dashes
		    		   // cover 0-6, 10-22 and 26-32.
		    		   if( h > dash + 4) {
		    			   int dit; 
		    			   boolean evenSplit = h % (dash+4) == 0; 

		    			   // an even split starts with half a dash
		    			   if( evenSplit) {
		    				   dit = dash/2; 
		    			   }
		    			   else
		    				   dit = dash; 
		    			   h = dit; 
		    			   // After each dash the next starts one gap later, and the last dash is
		    			   // cut to the space left.
		    			   while( y1 < y2) {
		    				   switch( alignment) 
		    				   { 
		    				   case 3: 
		    				    	graphics.fillRect( x1, y1, size, h); 
		    				    	break; 
		    				   case 4: 
		    				    	graphics.fillRect( x1, y1, size, h); 
		    				    	break; 
		    				   } 
		    				   y1 += h + 4; 
		    				   h = y2 - y1; 
		    				   if( h >= dash) 
		    					   h = dash; 
		    			   }
		    		   }
		    	   }
		    	   else
		    		   if( y1 == y2) {
		    			   w = x2 - x1; 

		    			   // Horizontal lines follow the same dash pattern along x.
		    			   if( w > dash + 4) {
		    				   int dit; 
		    				   boolean evenSplit = w % (dash + 4) == 0; 

		    				   if( evenSplit) {
		    					   dit = dash/2; 
		    				   }
		    				   else 
		    					   dit = dash; 
		    				   w = dit; 
		    				   while( x1 < x2) {
		    					   switch( alignment) 
		    					   { 
		    					   case 1: 
		    					    	graphics.fillRect( x1, y1, w, size); 
		    					    	break; 
		    					   case 2: 
		    					    	graphics.fillRect( x1, y1, w, size); 
		    					    	break; 
		    					   } 
		    					   x1 += w + 4; 
		    					   w = x2 - x1; 
		    					   if( w >= dash) 
		    						   w = dash; 
		    				   }
		    			   }
		             }
		    		   else 
		    			   graphics.drawLine( x1, y1, x2, y2); 

				break;
			}
	}

	/**
	 * Draws a line of the given width as a four-sided polygon around it; width 1 is an ordinary
	 * line.
	 */
	private static void drawThickLine( Graphics graphics, int x1, int y1, 
			int x2, int y2, int width)
	{
		if( width == 1) {
			graphics.drawLine( x1, y1, x2, y2); 
			return; 
		}
		// Half the width gives the offset to each side; for width 2 it is raised to 1.5.
		double step = width / 2.0;
		if( step == 1.0) 
			step = 1.5; 

		double dx = x2 - x1;
		double dy = y2 - y1;
		// The offset runs at right angles to the line; a horizontal line gets angle pi/2, so with
		// width 4 the offset is 2 pixels straight up and down.
		double angle; 
		if( x1 == x2)
			angle = Math.PI;
		else 
			angle = Math.atan( dy / dx) + Math.PI/2; 
		int vx =  (int) (step * Math.cos( angle)); 
		int vy =  (int) (step * Math.sin( angle)); 

		// The extra pixel on one side of each corner keeps the polygon from coming out a pixel
		// thinner than asked for.
		int xs[] = { x1-vx, x2-vx+1, x2+vx+1, x1+vx }; 
		int ys[] = { y1-vy, y2-vy, y2+vy+1, y1+vy+1 }; 
		graphics.fillPolygon( xs, ys, 4); 
	}

	/**
	 * Measuring pass: fits font.scaledFont so the text comes close to charWidth without going over
	 * width, both in source units. Drawing pass: draws the text with that font at the given angle
	 * and adds underline or strikeout; x is moved along so the lines match the drawn text.
	 */
	private void drawText(String text, ViewerFont font, int x, int y, int angle,
			int justification, int charWidth, int width)
	{
		// Without retainFlag there is no font fitting, so the measuring pass returns at once.
		if(!viewer.retainFlag && measuring)
			return;
		if( text == null || text.length() == 0) return; 

		int stringWidth = 0; 
		int stringHeight; 
		Font rictextFont = null; 
		FontMetrics metrics; 

		// The fitted font is used in the drawing pass, and while measuring once it exists; before
		// that the base font is measured.
		if( viewer.retainFlag && (!measuring || font.scaledFont != null))
			rictextFont = font.scaledFont;
		else 
			rictextFont = font.font;
		boolean useJFont = Platform.usesJava2D(); 

		graphics.setFont( rictextFont); 
		metrics = graphics.getFontMetrics(); 

		// Widths are brought to source units by multiplying pixel widths by scale and rounding, so
		// 60 pixels at scale 15 give 900.
		if( !useJFont) {
			graphics.setFont( rictextFont); 
			stringWidth = (int)((font.barcode ?
					Code39Barcode.measureWidth( rictextFont, text)
					: metrics.stringWidth( text)) * scale + 0.5); 
			stringHeight = metrics.getHeight();
		}
		else {
			// Java 2D measurement goes through PagePrinter, which derives the fitted or plain font
			// and measures the text at the current scale.
			if( fontManager == null)
				fontManager = new PagePrinter( viewer.pageFormat);
			if( viewer.retainFlag && (!measuring || font.scaledFont != null))
				rictextFont = fontManager.deriveDefaultFont( font);
			else
				rictextFont = fontManager.deriveStyledFont( font);
			graphics.setFont( rictextFont); 
			stringWidth = fontManager.getStringWidth( text, scale);
			stringHeight = fontManager.getStringHeight( text); 
		}

		// A zero width for visible text falls back to SansSerif in the same style and size;
		// font.font is replaced, so later uses of this font keep the fallback.
		if( stringWidth == 0 && !text.equals( "\r") &&
				!text.equals( "\n") && !text.equals("\r\n"))
		{
			font.font = new Font( "SansSerif", rictextFont.getStyle(), 
					rictextFont.getSize()); 
			rictextFont = font.font; 
			graphics.setFont( rictextFont); 
			metrics = graphics.getFontMetrics(); 
			stringWidth = (int)(metrics.stringWidth( text) * scale + 0.5); 
		}
		// Fitting: the first time a font is seen it is grown or shrunk towards charWidth; once a
		// fitted font exists it is only shrunk further, and only while the text is wider than the
		// maximum.
		if( measuring)
		{
			int lastWidth, currentWidth;
			Font lastFont, currentFont;
			int fontSize = rictextFont.getSize(); 
			boolean ready = false; 
			// Grow while the text is more than 10 units short of charWidth, stopping at size 100.
			if( font.scaledFont == null) { 
				lastFont = currentFont = rictextFont;
				lastWidth = currentWidth = stringWidth;
				// grow the font while the text is narrower than expected
				while( currentWidth < charWidth - 10 && fontSize < 100) 
				{
					lastFont = currentFont; 
					lastWidth = currentWidth; 
					if( !useJFont)
						currentFont = new Font( lastFont.getName(), 
								lastFont.getStyle(), ++fontSize); 
					else
						currentFont = PagePrinter.enlargeFont( lastFont); 
					// The loop stops when growing no longer changes the font.
					if( lastFont.equals( currentFont))
						break;
					if( font.barcode)
						currentWidth = (int)(Code39Barcode.measureWidth( 
								rictextFont, text) * scale + 0.5); 
					else {
						graphics.setFont( currentFont); 
						metrics = graphics.getFontMetrics();
						if( !useJFont)
							currentWidth = (int)(metrics.stringWidth( text) * scale + 0.5);
						else
							currentWidth = PagePrinter.measureWidth( currentFont, text, scale); 
					}
					ready = true; 
				}
				// The larger font wins unless it exceeds the maximum width or overshoots by more
				// than 1.5 times the smaller font's shortfall; with charWidth 1000, last 960 and
				// current 1030, 30*2 <= 40*3, so the larger font is kept.
				if( ready) {
					font.scaledFont = (currentWidth > width) ? lastFont 			
							: ((currentWidth - charWidth) * 2 <= (charWidth - lastWidth) * 3)
							? currentFont : lastFont; 
					if( viewer.getLogging())
						if( font.font.getSize()!=font.scaledFont.getSize() && useJFont)
							viewer.logMessage( "Scaling up(" + PagePrinter.describeFont( font.font)+"->"+PagePrinter.describeFont( font.scaledFont)+"): '" + text + "'.\n Max width: " + width 
									+ ". Expected width: " + charWidth + ". Width before scaling: " + lastWidth + ". Width after scaling: " + currentWidth);

					return;
				}
				// shrink the font while the text is wider than expected
				while( currentWidth > charWidth + 10 && fontSize > 1) 
				{
					// Each shrink step drops one size, or shrinks through PagePrinter on Java 2D,
					// while the text is more than 10 units wider than charWidth and the size stays
					// above 1.
					lastFont = currentFont;
					lastWidth = currentWidth;
					if( !useJFont)
						currentFont = new Font( lastFont.getName(), 
								lastFont.getStyle(), --fontSize);
					else
						currentFont = PagePrinter.shrinkFont( lastFont); 

					if( font.barcode) {

						int tmp = (int)(Code39Barcode.measureWidth( rictextFont, text)
								* scale + 0.5);
						// A barcode whose width stops changing is put back one size up and
						// shrinking stops.
						if( tmp == lastWidth) {
							if( !useJFont)
								currentFont = new Font( rictextFont.getName(),
										rictextFont.getStyle(), ++fontSize);
							else  
								currentFont = PagePrinter.enlargeFont( rictextFont);
							break;
						}
						else
							currentWidth = tmp;
					}
					else {
						graphics.setFont( currentFont);
						metrics = graphics.getFontMetrics();
						if( !useJFont)
							currentWidth = (int)(metrics.stringWidth( text) * scale + 0.5);
						else
							currentWidth = PagePrinter.measureWidth( currentFont, text, scale); 
					}
					ready = true; 
				}
				// The larger font wins unless it exceeds the maximum width or its overshoot is
				// more than 2.5 times the smaller font's shortfall; with charWidth 1000, last 1040
				// and current 980, 40*2 <= 20*5, so the larger font is kept.
				if( ready) {
					font.scaledFont = (lastWidth > width) ? currentFont		  
							: ((lastWidth - charWidth) * 2 <= (charWidth - currentWidth) * 5) ?
									lastFont : currentFont; 
					if( useJFont && viewer.getLogging())
						if( font.font.getSize()!=font.scaledFont.getSize())
							viewer.logMessage( "Scaling down(" + PagePrinter.describeFont( font.font)+"->"+PagePrinter.describeFont( font.scaledFont)+"): '" + text + "'.\nMax width: " +
									width + ". Expected width: " + charWidth
									+ ". Width before scaling: " + lastWidth + ". Width after scaling: " + currentWidth);
					return;
				}
				// Text already within 10 units of charWidth keeps the base font as its fitted
				// font.
				font.scaledFont = rictextFont; 
				return;
			}
			// A font that has been fitted before is shrunk further here only while this text is
			// wider than the maximum width.
			while( viewer.retainFlag && stringWidth > width && fontSize > 1) 
			{ 
				if( !useJFont)
					rictextFont = new Font( rictextFont.getName(), 
							rictextFont.getStyle(), --fontSize); 
				else
					rictextFont = PagePrinter.shrinkFont( rictextFont);
				if( font.barcode) {
					int tmp = Code39Barcode.measureWidth( rictextFont, text); 
					// As when shrinking above, a barcode width that stops changing means the
					// previous size is restored.
					if( tmp * scale + 0.5 == stringWidth) {
						if( !useJFont)
							rictextFont = new Font( rictextFont.getName(), 
									rictextFont.getStyle(), ++fontSize);
						else 
							rictextFont = PagePrinter.enlargeFont( rictextFont);
						break;
					}
					else
						stringWidth = (int)(tmp * scale + 0.5); 
				}
				else {
					graphics.setFont( rictextFont); 
					metrics = graphics.getFontMetrics();
					if( !useJFont)
						stringWidth = (int)(metrics.stringWidth( text) * scale + 0.5); 
					else
						stringWidth = PagePrinter.measureWidth( rictextFont, text, scale); 
				}
				ready = true; 
			}
			if( ready) {
				font.scaledFont = rictextFont ; 
				if( viewer.getLogging())
					if( useJFont)
						viewer.logMessage( "Scaling font (" + PagePrinter.describeFont( font.font)+"->"+PagePrinter.describeFont( font.scaledFont)+"): '" + text + "'.\nMax width: " + width 
								+ ". Expected width: " + charWidth );
			}
			return;
		}	

		// From here both widths are in pixels: deviceWidth is the space given for the text and
		// textWidth its measured width.
		int deviceWidth = toDevice( charWidth);
		int textWidth = toDevice( stringWidth);

		if( angle == 0)
		{
			// justification 3 is right aligned
			if( justification == 3	&& !font.barcode) {
				// Right-aligned text ends at x plus deviceWidth. Without the Java 2D screen path,
				// characters are drawn from the last one backwards, each moved left by its own
				// width, and x ends at the first character.
				if( useJFont && printJob==null)
					PagePrinter.drawStringSafely( graphics, text,
							x + deviceWidth - textWidth, y);
				else {
					char[] chars = text.toCharArray(); 
					float drawPos = x + deviceWidth; 
					for( int j=chars.length - 1; j>-1; j--) {
						drawPos -= metrics.charWidth( chars[j]);
						graphics.drawChars( chars, j, 1, (int) drawPos, y);
					}
					textWidth = x + deviceWidth - (int)drawPos; 
					x = (int) drawPos; 
				}
			}
			else {

				// Barcodes are drawn with the base font. Printed text goes through PagePrinter's
				// safe drawing on platforms that need it when there is no AWT job.
				if( font.barcode)
					Code39Barcode.drawBarcode( graphics, font.font, text, x, y);
				else if( !onScreen) {
					// Either platform flag leads to the same safe drawing path when no AWT job is
					// in use.
					if( (Platform.drawsPrintTextSafely() && printJob==null)
							|| (Platform.drawsTextSafely() && printJob==null)) {
						if ( fontManager == null)
							fontManager = new PagePrinter( viewer.pageFormat);
						PagePrinter.drawStringSafely( graphics, text, x, y);
					}
					else
						graphics.drawString( text, x, y);
					x += textWidth; 
				}
				else if( !useJFont) {
					// On screen without Java 2D each character is placed at the sum of the widths
					// before it, and the real width drawn replaces textWidth.
					char[] chars = text.toCharArray();
					float drawPos = x;
					for( int j=0; j<chars.length; j++) { 
						graphics.drawChars( chars, j, 1, (int) drawPos, y); 
						drawPos += metrics.charsWidth( chars, j, 1);
					}
					textWidth = (int) drawPos - x;
					x = (int) drawPos; 
				}
				else {
					// With Java 2D on screen the advance width from the shared render context
					// replaces the measured width.
					PagePrinter.drawStringSafely( graphics, text, x, y);
					textWidth= PagePrinter.getAdvanceWidth( text, rictextFont, 
							fontRenderContext);
					x += textWidth; 
				}
			}

		}
		else if ( useJFont && (onScreen || printJob==null) )
		{
			// Rotated Java 2D text is drawn by PagePrinter; at 90 degrees x and y are then moved
			// back by the text height and width so the decorations below line up.
			if( angle == 90 && justification == 3)
				y += metrics.charWidth( 'W') / 10; 
			if( angle == 180)
				x += textWidth; 
			PagePrinter.drawRotatedText( graphics, font, text, x, y, angle);
			if( angle == 90) {
				x -= stringHeight; 
				y -= textWidth; 
			}
		}
		else
		{
			Image image; 
			Image rimage; 
			Component component;

			component = Platform.getFrame( viewer); 

			// Without Java 2D, rotated text is drawn into an image that is rotated by a filter. A
			// blank 2x2 image is first rotated, filtered and drawn, so its first pixel sets
			// maskColor.
			image = component.createImage( 2, 2); 

			rimage = component.createImage( new FilteredImageSource( 
					image.getSource(), new RotatingImageFilter( angle)));

			// The first filter records the first pixel it sees; the second starts with firstPixel
			// false, so it keeps the mask colour taken from the blank image.
			this.firstPixel = true; 

			// the colour of the first pixel becomes transparent
			RGBImageFilter imageFilter =
				new RGBImageFilter(){
				{
					canFilterIndexColorModel = true;
				}
				public final int filterRGB(int x, int y, int rgb) {
					if(firstPixel) {
						maskColor = rgb;
						firstPixel = false;
					}
					if( rgb == maskColor)
						return 0;
					return rgb;
				}
			};
			image = component.createImage(
					new FilteredImageSource( rimage.getSource(), imageFilter));


			graphics.drawImage( image, x, y, component); 


			Graphics tg;  
			component = Platform.getFrame( viewer); 
			// The text image is as wide as the measured text and as tall as the font, with the
			// baseline at the font ascent.
			image = component.createImage( textWidth, stringHeight); 
			tg = image.getGraphics();  

			Color foreground;

			foreground = graphics.getColor(); 

			// pure white text is drawn in an almost white colour
			if ( foreground.getRGB() == -1  ){
				// If the blank image's background is white, pure white text would match the mask
				// colour and be cleared, so it is drawn as 250, 250, 250.
				foreground = new Color( 250, 250, 250);
			}
			tg.setFont( rictextFont); 
			tg.setColor( foreground); 
			if( font.barcode)
				Code39Barcode.drawBarcode( tg, rictextFont, text, 0, metrics.getAscent()); 
			else
				tg.drawString( text, 0, metrics.getAscent()); 


			Image rotatedImage= component.createImage(
					new FilteredImageSource( image.getSource(), new RotatingImageFilter( angle)));

			this.firstPixel = false; 

			imageFilter =
				new RGBImageFilter(){
				{
					canFilterIndexColorModel = true;
				}
				public final int filterRGB(int x, int y, int rgb) {
					if( firstPixel) {
						maskColor = rgb;
						firstPixel = false;
					}
					if( rgb == maskColor)
						return 0;
					return rgb;
				}
			};
			image = component.createImage(
					new FilteredImageSource(rotatedImage.getSource(), imageFilter));


			// Text turned by 90 degrees is placed up and left by its width and height so it
			// reaches the same spot as the unrotated text.
			if( angle == 90) {
				x -= stringHeight; 
				y -= textWidth; 
			}

			graphics.drawImage( image, x, y, component); 
			if( angle == 180)
				x += textWidth; 
		}


		// Decoration lines are one source unit thick, so 1 pixel at scale 15.
		int lineWidth = toDevice( 15); 

		// Left-aligned horizontal text leaves x at its end, so x is moved back to where the text
		// starts before the decorations are drawn.
		if( angle == 0 && justification != 3)
			x -= textWidth;
		metrics = graphics.getFontMetrics( rictextFont); 
		if( font.underline) {
			switch( angle) {
			case 0:
				// Underlines sit one line width below the baseline; on platforms that shift
				// printed output down, the printed underline is raised by the font's maximum
				// descent.
				if( !onScreen && ( Platform.shiftsPrintDown() || Platform.fallsBackToPrintJobFactory() 
						|| Platform.usesPrintJobFactory()))
					graphics.fillRect( x, y + lineWidth - metrics.getMaxDescent(), 
							textWidth, lineWidth); 
				else
					graphics.fillRect( x, y + lineWidth, textWidth, lineWidth); 
				break;
			case 90:
				graphics.fillRect( x + stringHeight - metrics.getMaxDescent(), 
						y, lineWidth, textWidth + 1); 
				break;
			case 180:
				if( !onScreen && ( Platform.shiftsPrintDown() || Platform.fallsBackToPrintJobFactory() 
						|| Platform.usesPrintJobFactory()))
					graphics.fillRect( x - deviceWidth,
							y + metrics.getMaxDescent() - (rictextFont.getStyle()==Font.BOLD ? 1 : 0), 
							deviceWidth, lineWidth); 
				else
					graphics.fillRect( x - deviceWidth,
							y + metrics.getMaxDescent() - 1, 
							deviceWidth, lineWidth); 
				break;
			case 270:
				graphics.fillRect( x + metrics.getMaxDescent() - lineWidth,
						y, lineWidth, textWidth + 1); 
				break;
			default:
				break;
			}
		}
		// Strikeouts sit a third of the ascent above the baseline, with the same platform
		// correction as the underline for printed text.
		if( font.strikeout) {
			switch( angle) {
			case 0:
				if( !onScreen && ( Platform.shiftsPrintDown() || Platform.fallsBackToPrintJobFactory() 
						|| Platform.usesPrintJobFactory()))
					graphics.fillRect( x, y - metrics.getAscent() / 3 -
							metrics.getMaxDescent(), textWidth, lineWidth);
				else 
					graphics.fillRect( x, y - metrics.getAscent() / 3,
							textWidth, lineWidth);
				break;
			case 90:
				graphics.fillRect( x + stringHeight 
						- metrics.getMaxDescent() - metrics.getAscent() / 3,  
						y, lineWidth, textWidth);
				break;
			case 180:
				if( !onScreen && ( Platform.shiftsPrintDown() || Platform.fallsBackToPrintJobFactory() 
						|| Platform.usesPrintJobFactory()))
					graphics.fillRect( x - deviceWidth , y + metrics.getAscent() / 3
							+ metrics.getMaxDescent(), deviceWidth, lineWidth);
				else
					graphics.fillRect( x - deviceWidth , y + metrics.getAscent() / 3 
							+ metrics.getDescent(), deviceWidth, lineWidth);
				break;
			case 270:
				graphics.fillRect( x + metrics.getDescent() 
						+ metrics.getAscent() / 3, 
						y, lineWidth, textWidth);
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Reads a big-endian signed 32-bit int and moves the cursor 4 bytes; bytes 00 00 01 2C give
	 * 300.
	 */
	private int readInt()
	{
		return (data[position++] << 24) + ((data[position++] & 0xFF) << 16)
		+ ((data[position++] & 0xFF) << 8) + (data[position++] & 0xFF);
	}

	/**
	 * Reads a big-endian signed 16-bit value, so FF FF gives -1, which callers use to mean null.
	 */
	private int readShort()
	{
		return (data[position++] << 8) + (data[position++] & 0xFF);
	}

	/**
	 * A signed 16-bit length followed by that many 16-bit characters, big-endian; -1 gives null
	 * and 0 gives an empty string.
	 */
	private String readString()
	{
		int nLen = readShort();
		if( nLen == -1) 
			return null; 
		char newString[] = new char[nLen];

		for( int j=0; j<nLen; j++)
			newString[j] = (char) ((data[position++] << 8) + (data[position++] & 0xFF));

		return new String( newString);
	}

	/**
	 * Reads an int in source units and converts it to pixels.
	 */
	private int readScaledInt()
	{
		return toDevice( readInt());
	}

	/**
	 * Index into the colour table, or -1 for no colour, which callers treat as skip.
	 */
	private Color readColor()
	{
		int idx = readShort(); 
		if( idx == -1)
			return null;
		return (Color) colors.elementAt( idx);
	}

	/**
	 * Index into the border table built by command 4.
	 */
	private AdornmentClassic readBorder()
	{
		return (AdornmentClassic) borders.elementAt( readShort());
	}

	/**
	 * Returns two rows of pixel coordinates, x values in row 0 and y values in row 1, read as
	 * alternating x, y pairs.
	 */
	private int[][] readPolygon( int nVertex)
	{
		int vertices[][] = new int[2][nVertex];
		for( int i=0; i<nVertex; i++) 
		{
			vertices[0][i] = toDevice( readInt());
			vertices[1][i] = toDevice( readInt());
		}
		return vertices;
	}


	/**
	 * Only sets the flag; work stops at the next check of cancelled.
	 */
	final void cancel()
	{
		this.cancelled = true; 
	}

	/**
	 * Divides by scale and adds 0.6 before cutting off the fraction, so anything from .4 up rounds
	 * up: 100 units at scale 15 is 6.67, giving 7, and 96 units is 6.4, also giving 7.
	 */
	private int toDevice( int value)
	{
		return (int)(value / scale + 0.6);
	}

	/**
	 * Plain division without rounding, used for font sizes.
	 */
	private float unscale( int value)
	{
		return ((float)value) / ((float)(scale));
	}


	/**
	 * Lets a caller that owns printer graphics, such as PagePrinter, point drawing at them.
	 */
	final void setGraphics( Graphics newGraphics)
	{
		this.graphics = newGraphics; 
	}

	/**
	 * Sets scale for printing one page on paper of the given size and may widen the margins and
	 * move the graphics origin. Must run after renderPage, since it reads the page size and
	 * margins from the page header.
	 */
	final void computeScale( double printWidth, double printHeight)
	{
		scale = 20;
		if( viewer.getLogging())
			viewer.logMessage( "bean paper size: " + (int)printWidth + "x" 
					+ (int)printHeight + " page size: "
					+ (pageWidth + marginLeft + marginRight) + "x" 
					+ (pageHeight + marginTop + marginBottom)); 
		// An automatic print factor (negative) or custom margins mean fitting the page to the
		// paper; a fixed factor is used as it is.
		if( viewer.getPrintFactor() < 0 || viewer.hasCustomMargins())
		{
			if( Platform.scalesPrintPaper()	) { 

				// On platforms that scale the paper, the printable size is first enlarged by about
				// 6.4 and 4.6 percent.
				printWidth *= 1.0644; 
				printHeight *= 1.04596;
			}
			// The larger of the two ratios makes both directions fit: 12240 by 15840 units on 612
			// by 792 pixels gives 20.
			scale = java.lang.Math.max(
					(pageWidth + marginLeft + marginRight) / printWidth,
					(pageHeight + marginTop + marginBottom) / printHeight); 
		}
		else 
			scale = viewer.getPrintFactor();


		// Minimum margins are 20 pixels, or the custom margins divided by 20.
		int minRight = 20;
		int minLeft = 20;
		int minTop = 20;
		int minBottom = 20;
		int[] margins = viewer.getMargins(); 
		// Custom margins come in the order left, right, top, bottom.
		if( viewer.hasCustomMargins()) { 
			minLeft = margins[0] / 20; 
			minRight = margins[1] / 20; 
			minTop = margins[2] / 20; 
			minBottom = margins[3] / 20; 
		}

		// Fit-to-page without a known printable area raises any margin below its minimum and moves
		// the origin by the extra left and top space.
		if( viewer.getFitPrintPage()) {
			if( viewer.getPrintableArea() == null) {
				int dx = 0, dy = 0; 
				// For example, marginLeft 200 at scale 20 is 10 pixels, below 20, so it becomes
				// 400 and the graphics move 10 pixels right.
				if (this.marginLeft / this.scale < minLeft) {
					dx = this.marginLeft;
					this.marginLeft = (int)(minLeft * this.scale + 0.5);
					dx = this.marginLeft - dx;
					graphics.translate( (int)(dx/this.scale+0.5), 0); 
				}
				if (this.marginRight / this.scale < minRight)
					this.marginRight = (int)(minRight * this.scale + 0.5);
				if (this.marginTop / this.scale < minTop) {
					dy = this.marginTop;
					this.marginTop = (int)(minTop * this.scale + 0.5);
					dy = this.marginTop - dy;
					graphics.translate( 0, (int)(dy/this.scale+0.5)); 
				}
				if (this.marginBottom / this.scale < minBottom)
					this.marginBottom = (int)(minBottom * this.scale + 0.5);
			}

		}


		// The fitting scale is worked out again with the widened margins, or from the printable
		// area when one is known and there are no custom margins.
		if( viewer.getPrintFactor() < 0 || viewer.hasCustomMargins()) {
			if( viewer.getFitPrintPage() && viewer.getPrintableArea() != null 
					&& !viewer.hasCustomMargins()) { 
				double[] pa = viewer.getPrintableArea(); 
				double w = pa[2]; 
				double h = pa[3]; 
				// The printable area's width and height are swapped when its orientation differs
				// from the paper's; margins are left out here, since the area already excludes
				// them.
				if( (printWidth > printHeight && w < h)
						|| (printWidth < printHeight && w > h)) {
					w = pa[3]; 
					h = pa[2]; 
				}
				if( viewer.getLogging())
					viewer.logMessage("fit page: paperWidth / " + w 
							+ ", paperHeight / " + h);
				scale = java.lang.Math.max(
						pageWidth / w, pageHeight / h); 
			}
			else

				scale = java.lang.Math.max(
						(pageWidth + marginLeft + marginRight) / printWidth,
						(pageHeight + marginTop + marginBottom) / printHeight); 
		}
		if( viewer.getLogging())
			viewer.logMessage( "bean print factor: " + scale);

		// With an automatic factor some platforms need a floor of 20 on the scale or a fixed
		// offset of the origin.
		if( viewer.getPrintFactor() < 0) {
			if( Platform.scalesPrintPaper()) {
				if( scale < 20.0) 
					scale = 20.0;
				viewer.logMessage( "corr print factor: " + scale);
				graphics.translate( -5, -2);
			}
			else if( Platform.shiftsPrintDown())
				graphics.translate( 0, 10); 
			else if( Platform.shiftsPrintUpLeft())
				graphics.translate( -15, -5); 
		}

		// A printer origin set in the viewer is applied last, on top of the other offsets.
		if( viewer.getPrinterX0() != 0 || viewer.getPrinterY0() != 0)
			graphics.translate( viewer.getPrinterX0(), viewer.getPrinterY0()); 
	}

	/**
	 * Decodes one embedded image and returns null on any failure, which is logged. The read
	 * helpers only work on data and position, so both are swapped for the image bytes and restored
	 * afterwards, failure included.
	 */
	private Image decodeImage( byte[] imageData)
	{ 
		Image image = null;

		// The page cursor and array are saved so command processing can go on after the image.
		int oldPos = position; 
		byte[] oldData = data;  
		position = 0; 
		try {
			data = imageData; 
			data = inflateData(); 

			position = 0; 
			int width = readInt(); 
			int height = readInt(); 
			byte mask = data[position++]; 

			// After inflating: width, height, then a byte that is 1 for a palette image and
			// anything else for a direct-colour image.
			if( mask == 1) 
				image = decodeIndexedImage( width, height); 
			else 
				image = decodeDirectImage( width, height); 
		}
		catch( Throwable ex) {
			viewer.logMessage( ex); 
		}

		// Restoring here is needed even after an exception, because processCommands continues with
		// the saved cursor.
		position = oldPos; 
		data = oldData; 

		return image;
	}

	/**
	 * Palette image: bits per pixel, colour count, all reds, then all greens, then all blues, then
	 * pixel count and one byte per pixel.
	 */
	private Image decodeIndexedImage( int width, int height) throws Exception
	{
		byte bitsPerPixel = data[position++];

		int colorCount = readInt();
		// The count must leave room for three palette planes in the remaining bytes, otherwise the
		// image is refused.
		if( colorCount < 0 || colorCount > (data.length - position) / 3)
			throw new IOException( "Invalid color count: " + colorCount);
		byte[] reds = new byte[ colorCount];
		byte[] greens = new byte[ colorCount];
		byte[] blues = new byte[ colorCount];
		System.arraycopy( data, position, reds, 0, colorCount);
		position += colorCount;
		System.arraycopy( data, position, greens, 0, colorCount);
		position += colorCount;
		System.arraycopy( data, position, blues, 0, colorCount);
		position += colorCount;

		// The pixel bytes are indexes into this palette, and each scan line is width pixels long.
		IndexColorModel cmod = new IndexColorModel( bitsPerPixel, colorCount, reds, 
				greens, blues); 
		int arrayLength = readInt();
		if( arrayLength < 0 || arrayLength > data.length - position)
			throw new IOException( "Invalid pixel count: " + arrayLength);
		byte[] pixels = new byte[ arrayLength];
		System.arraycopy( data, position, pixels, 0, arrayLength);
		position += arrayLength;
		MemoryImageSource imageSource = new MemoryImageSource( width, height, 
				cmod, pixels, 0, width); 
		return Platform.getComponent( viewer).createImage( imageSource); 
	}

	/**
	 * Direct-colour image: bits per pixel, red, green and blue masks, then pixel count and three
	 * bytes per pixel.
	 */
	private Image decodeDirectImage( int width, int height) throws Exception
	{
		byte bitsPerPixel = data[position++];

		// The masks are read in red, green, blue order as the constructor's arguments are
		// evaluated, with no alpha mask.
		DirectColorModel cmod = new DirectColorModel( 
				bitsPerPixel,
				readInt(), 
				readInt(),
				readInt(),
				0); 
		int arrayLength = readInt();
		// Each pixel takes 3 bytes, so the count may be at most a third of the remaining bytes.
		if( arrayLength < 0 || arrayLength > (data.length - position) / 3)
			throw new IOException( "Invalid pixel count: " + arrayLength);
		int[] pixels = new int[ arrayLength]; 
		for( int i=0; i<arrayLength; i++) {
			// Bytes are packed as red, green, blue below a fully opaque alpha; bytes 12 34 56 give
			// 0xFF123456.
			pixels[i] = ((255) << 24)
			+ ((data[position++] & 0xFF) << 16)
			+ ((data[position++] & 0xFF) << 8)
			+ (data[position++] & 0xFF);
		}

		MemoryImageSource imageSource = new MemoryImageSource( width, height, cmod,
				pixels, 0, width); 
		Image image = Platform.getComponent( viewer).createImage( imageSource);
		return image; 
	}

	/**
	 * Image bytes start with a 4-byte uncompressed size, followed by a zlib stream that is
	 * inflated into a buffer of that size.
	 */
	private byte[] inflateData() throws Exception
	{
		// Only the size is read through the cursor; the stream itself is read from offset 4.
		int uncompressedSize = readInt();
		if( uncompressedSize < 0)
			throw new IOException( "Invalid image data size: " + uncompressedSize);
		ByteArrayInputStream bais =
			new ByteArrayInputStream( data, 4, data.length - 4); 
		InflaterInputStream iis =
			new InflaterInputStream( bais); 
		try {
		// The buffer starts at no more than 8192 bytes and doubles when full, capped at the
		// announced size, so a bad size does not reserve memory before data arrives.
		byte[] dataCopy = new byte[ Math.min( uncompressedSize, 8192)]; 
		int offset = 0; 
		int bytesRead = 0; 
		while( offset < uncompressedSize) {
			if( offset == dataCopy.length) {
				byte[] grown = new byte[ (int) Math.min( (long) uncompressedSize, 2L * dataCopy.length)];
				System.arraycopy( dataCopy, 0, grown, 0, offset);
				dataCopy = grown;
			}
			bytesRead = iis.read( dataCopy, offset, dataCopy.length-offset);
			// If the stream ends early, the rest of the buffer stays zero and is returned like
			// that.
			if( bytesRead == -1)
				break;
			offset += bytesRead; 
		}
		return dataCopy; 
		}
		finally {
			iis.close(); 
		}
	}


	/**
	 * Two uppercase hex digits; values 10 to 15 add 55 to give 'A' to 'F', so 0x3C gives "3C" and
	 * -1 gives "FF".
	 */
	private static String toHex(byte value)
	{
		String result; 
		int intVal = (value & 0xF0) / 0x10; 
		if(intVal < 10)
			result = String.valueOf( intVal); 
		else
			result =  "" + (char) (intVal + 55); 
		intVal = (value & 0x0F);
		if(intVal < 10) 
			result += String.valueOf( intVal); 
		else
			result += (char) (intVal + 55); 
		return result;
	}

	/**
	 * Writes up to 16 bytes as hex, pads a short last line with three spaces per missing byte so
	 * the text column lines up, then the same bytes as text.
	 */
	private void appendHexLine( byte[] input, int offset, int length, StringBuffer output)
	{
		int j;
		for( j=offset; j<offset+length; j++)
		{
			output.append( toHex( input[j])).append( ' ');
			// Bytes below 32, negative ones included, are replaced by a dot in the array, so text
			// built from it afterwards has no control characters.
			if( input[j] < 32) 
				input[j] = 46; 
		}
		for(; j<offset+16; j++) 
			output.append( "   "); 
		output.append( new String( input, offset, length));
		output.append( '\n');
	}

	/**
	 * Builds lines of up to 16 bytes, each starting with a 4-digit hex offset. Dots replace bytes
	 * in a copy, so the caller's array is left unchanged.
	 */
	private String hexDump( byte[] input, int offset, int length)
	{
		StringBuffer result = new StringBuffer( length); 
		// The copy is the array appendHexLine changes.
		byte[] tmp = new byte[ input.length];
		System.arraycopy( input, 0, tmp, 0, input.length);

		int max = length + offset;
		for( int j=offset; j<max; j+=16, offset+=16) 
		{
			// Only the low 16 bits of the offset are printed, high byte first.
			result.append( toHex( ((byte) (j >> 8)))).append( toHex( (byte)j)).append( "  ");
			appendHexLine( tmp, offset, (max - j > 16)? 16 : max - j, result);
		}
		result.append( '\n');
		return result.toString();
	}

}
