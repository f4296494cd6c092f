// Stands in for the report server's PropertiesChecker: a check of a request's report properties
// that the server may hand to the engine; the plug-in only passes it on.
package com.inet.report;

public interface PropertiesChecker
{
}
