// Stands in for the report server's EngineUtils: creates the engine of the report the properties
// name ("report").
package com.inet.report.util;

import com.inet.report.PropertiesChecker;
import com.inet.report.ReportException;
import com.inet.report.cache.Cache.EngineFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Properties;

public class EngineUtils
{
    /**
     * @return the engine, here the report's name
     * @throws ReportException if the properties name no report
     */
    public static String createReportGenerator( Properties props, PropertiesChecker checker, EngineFactory factory, HttpServletRequest request ) throws ReportException
    {
        return factory.createEngine( props.getProperty( "report" ) );
    }
}
