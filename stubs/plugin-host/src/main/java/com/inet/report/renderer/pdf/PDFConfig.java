// Stands in for the report engine's PDFConfig: the settings of a PDF export (defaults only here).
package com.inet.report.renderer.pdf;

public class PDFConfig
{
}
