// Stands in for the report engine's ReportException: a report cannot be rendered.
package com.inet.report;

public class ReportException extends Exception
{
    public ReportException( String message )
    {
        super( message );
    }
}
