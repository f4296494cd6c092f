// Stands in for the report server's Cache: makes the key of a report request; the engine factory
// is what the engine is created from.
package com.inet.report.cache;

import com.inet.report.PropertiesChecker;
import com.inet.report.ReportException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Properties;

public class Cache
{
    /**
     * Creates report engines; this stand-in has none, only the report's name.
     */
    public interface EngineFactory
    {
        String createEngine( String report ) throws ReportException;
    }

    private static final EngineFactory ENGINE_FACTORY = report -> {
        if( report == null || report.isEmpty() )
        {
            throw new ReportException( "No report given." );
        }
        return report;
    };

    public static EngineFactory getEngineFactory()
    {
        return ENGINE_FACTORY;
    }

    /**
     * @param props the report properties
     * @param checker the check of the properties, or null
     * @param request the request
     * @return the key of the rendering the properties ask for
     */
    public ReportCacheKey createKey( Properties props, PropertiesChecker checker, HttpServletRequest request )
    {
        return new ReportCacheKey( props );
    }
}
