// Stands in for the report server's ToClientCmd: answers a report request to the client.
package com.inet.report.renderer.api;

import com.inet.report.PropertiesChecker;
import com.inet.report.cache.Cache;
import com.inet.report.cache.ReportCacheKey;
import com.inet.report.util.SupplierWithException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.OutputStream;
import java.util.Properties;

public interface ToClientCmd
{
    void handle( Cache cache, HttpServletRequest request, HttpServletResponse response, OutputStream out, SupplierWithException<ReportCacheKey> reportCacheKey,
                 Properties props, String page, PropertiesChecker propertiesChecker ) throws Exception;
}
