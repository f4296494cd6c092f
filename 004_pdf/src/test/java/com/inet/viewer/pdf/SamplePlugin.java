/*
 * When the host calls registerExtension, the plug-in registers three viewer script resources and
 * one servlet with the plug-in manager. The servlet rebuilds the PDF with pdf() on each request
 * and writes it as the response body. pdf() lays out seven numbered objects, records each one's
 * byte offset while writing, and then appends the cross-reference table and trailer that point
 * back at those offsets. All other lifecycle methods do nothing.
 */
package com.inet.viewer.pdf;

import com.inet.http.PluginServlet;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.viewer.pdf.api.PDFViewerScriptResource;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Another plug-in, as the host loads it beside the PDF viewer: it adds scripts to the viewer
 * (two in registration order, one with an explicit lower priority registered last) and serves a
 * two page PDF at /samplepdf.
 */
@PluginInfo( id = "pdfviewersample", dependencies = "pdfviewer" )
public class SamplePlugin implements ServerPlugin
{
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        spm.register( PDFViewerScriptResource.class, PDFViewerScriptResource.fileDescription( getClass(), "sample/late-a.js" ) );
        spm.register( PDFViewerScriptResource.class, PDFViewerScriptResource.fileDescription( getClass(), "sample/late-b.js" ) );
        // The only registration that passes a number, 10, ahead of the class and path.
        spm.register( PDFViewerScriptResource.class, PDFViewerScriptResource.fileDescription( 10, getClass(), "sample/early.js" ) );
        spm.register( PluginServlet.class, new PluginServlet()
        {
            // init and destroy are empty because the servlet keeps no state between requests.
            @Override
            public void init( ServletConfig config )
            {
            }

            @Override
            public void destroy()
            {
            }

            @Override
            public String getPathSpec()
            {
                return "/samplepdf";
            }

            @Override
            public void service( HttpServletRequest req, HttpServletResponse res ) throws IOException
            {
                // The content type is set before anything is written to the stream.
                res.setContentType( "application/pdf" );
                res.getOutputStream().write( pdf() );
            }
        } );
    }

    /**
     * @return a PDF of two pages, each a coloured box with its page number
     */
    static byte[] pdf()
    {
        // An object's number is its list index plus one: the catalog is 1 and the page tree is 2,
        // and the page tree's Kids 3 and 5 are the page objects the loop adds.
        List<String> objects = new ArrayList<>( List.of( "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>" ) );
        for( int page = 1; page <= 2; page++ )
        {
            // Fills a 260 by 160 rectangle in one of two RGB colours, then draws "Page n" in
            // white, 36 point F1.
            String content = (page == 1 ? "0.2 0.4 0.8" : "0.8 0.3 0.2") + " rg 20 20 260 160 re f BT /F1 36 Tf 1 1 1 rg 80 85 Td (Page " + page + ") Tj ET";
            // The page takes number size+1 and its content stream, added next, takes size+2: page
            // 1 is 3 with contents 4, page 2 is 5 with contents 6. The font is added last as 7,
            // matching /F1 7 0 R.
            objects.add( "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents " + (objects.size() + 2) + " 0 R /Resources << /Font << /F1 7 0 R >> >> >>" );
            // The character count equals the byte count because the content is plain ASCII.
            objects.add( "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream" );
        }
        objects.add( "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The xref covers objects 0 to 7, that is 8 entries; entry 0 is the required free entry
        // with generation 65535.
        StringBuilder xref = new StringBuilder( "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n" );
        out.writeBytes( "%PDF-1.4\n".getBytes( StandardCharsets.US_ASCII ) );
        for( int i = 0; i < objects.size(); i++ )
        {
            // Records the offset before the object is written. Each entry is exactly 20 bytes: a
            // 10-digit offset, a space, 5 digits, a space, "n", a space and a newline.
            xref.append( String.format( "%010d 00000 n \n", out.size() ) );
            out.writeBytes( ((i + 1) + " 0 obj\n" + objects.get( i ) + "\nendobj\n").getBytes( StandardCharsets.US_ASCII ) );
        }
        // This is the byte offset of the "xref" keyword, which startxref must give.
        int start = out.size();
        // /Size is 8, counting entry 0, and /Root points at the catalog, object 1.
        out.writeBytes( (xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes( StandardCharsets.US_ASCII ) );
        return out.toByteArray();
    }

    @Override
    public void registerHelp( HelpProviderContainer helpContainer )
    {
    }

    @Override
    public void init( ServerPluginManager spm )
    {
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void restart()
    {
    }
}
