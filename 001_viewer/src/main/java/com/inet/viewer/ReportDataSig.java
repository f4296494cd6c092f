package com.inet.viewer;

/**
 * Supplies report content as raw bytes: rendered pages, exports in a named format, and group
 * trees. Every fetch may throw, so callers must handle failure.
 */
public interface ReportDataSig
{

    /** Sets the name of the Crystal report
    */
    public void setReportName(String name);

    /** Returns the name of the Crystal report in use
    */
    public String  getReportName();

    /** Returns the page requested
    */
    public byte[] getPageData(int pagenr) throws Exception;

    /** Returns the number of pages available
    */
    public int getPageCount() throws Exception;


    /** Returns the export requested
    */
    public byte[] getExportData(String format, int pagenr) throws Exception;

    /** Returns the number of pages available
    */
    public int getExportCount(String format) throws Exception;

    /** Returns the groupTree requested
    */
    public byte[] getGroupTree(int mode, int pagenr) throws Exception;

}
