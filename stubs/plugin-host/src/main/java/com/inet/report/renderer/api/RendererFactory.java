// Stands in for the report server's RendererFactory: an output form of reports that a plug-in adds,
// chosen by the request's "init" value.
package com.inet.report.renderer.api;

import com.inet.report.ReportException;
import com.inet.report.renderer.doc.DocumentWriter;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

public interface RendererFactory
{
    String getExtensionName();

    String getDisplayName();

    boolean isViewer( String exportFormat );

    String getMimeType();

    /**
     * Sets the content type and export format the request's properties ask for.
     */
    void decodeContentTypeAndFormat( String exportFormat, Properties props ) throws ReportException;

    ToClientCmd getToClientCmd( String exportFormat );

    DocumentWriter getDocumentWriter( String exportFormat );

    /**
     * @param th the failure
     * @param props the report properties
     * @return what the client gets for the failure: its message as UTF-8 text
     */
    default byte[] getErrorData( Throwable th, Properties props )
    {
        return String.valueOf( th.getMessage() ).getBytes( StandardCharsets.UTF_8 );
    }
}
