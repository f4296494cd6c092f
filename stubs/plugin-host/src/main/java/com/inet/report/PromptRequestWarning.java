// Stands in for the report engine's PromptRequestWarning: the report needs prompt values from the
// user before it can be rendered.
package com.inet.report;

public class PromptRequestWarning extends ReportException
{
    public PromptRequestWarning( String message )
    {
        super( message );
    }
}
