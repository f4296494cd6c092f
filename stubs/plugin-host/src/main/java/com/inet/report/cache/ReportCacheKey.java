// Stands in for the report cache's ReportCacheKey: names one rendering of a report by its properties.
package com.inet.report.cache;

import java.util.Properties;
import java.util.TreeMap;

public class ReportCacheKey
{
    private final String key;

    ReportCacheKey( Properties props )
    {
        this.key = new TreeMap<>( props ).toString();
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof ReportCacheKey && ((ReportCacheKey)obj).key.equals( key );
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }
}
