// Stands in for the report engine's DocumentWriter: writes a rendered report in an export format.
package com.inet.report.renderer.doc;

public interface DocumentWriter
{
}
