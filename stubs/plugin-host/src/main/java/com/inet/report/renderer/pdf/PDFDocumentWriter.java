// Stands in for the report engine's PDFDocumentWriter: the DocumentWriter of the PDF export.
package com.inet.report.renderer.pdf;

import com.inet.report.renderer.doc.DocumentWriter;

public class PDFDocumentWriter implements DocumentWriter
{
    private final PDFConfig config;

    public PDFDocumentWriter( PDFConfig config )
    {
        this.config = config;
    }
}
