/*
 * Supplies the viewer's English user-interface texts as a ListResourceBundle, where each row of
 * the contents table pairs a lookup key with its display string. The language bundles in this
 * package use the same keys. Keys they leave out are resolved here through the bundle parent
 * chain.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

// English is the default
public class beanTex extends ListResourceBundle
{
    /**
     * Keys are case-sensitive and must match the other bundles exactly. Asking for a key that no
     * bundle in the chain holds makes ResourceBundle.getString throw MissingResourceException.
     * Values such as FnoF, EV and NoParent end in a colon and a space, so any text placed after
     * them is already separated.
     */
    static final Object[][] contents =
    {
        {"NoRN", "No Report Name OR Engine !  (Set PARAM name=\"ReportName\"  value= ) OR setReportData(engine)"},
        {"FnoF", "File not found: "},
        {"NoSrv", "Server ERROR"},
        {"busy", "[busy]"},
        {"page", "Page"},
        {"of", "of"},
        {"PrOp", "Print Options"},
        {"all", "All"},
        {"from", "from"},
        {"to_Label", "to"},
        {"curr", "Current"},
        {"PriMa", "Printable Margins"},
        {"ok", "OK"},
        {"canc", "Cancel"},
        {"fit", "Fit Page"},
        {"ignore", "Ignore/Cut"},
        {"AbPr", "Abort Printing ..."},
        {"SecEx", "Security Exception !!!"},
        {"PriNo", "Printer not found !  Printing denied."},
        {"NoFit", "Content of Page out of Imageable Area"},
        {"LabExp", "   Export"},
        {"ExpForm", "Export Format"},
        {"SaAs", "Save As"},
        {"Search", "Browse"},
        {"AbEx", "Export aborted ..."},
        {"NoFiNa", "Export File Name is required here"},
        {"NoFiFo", "File Format not supported !"},
        {"ExpErr", "Export failed:"},
        {"ExpEnd", "Export completed"},
        {"DelErr", "can not be deleted. The file is possibly in use."},
        {"ExpNotPos", "An another export is running."},
        {"Information", "Information"},
        {"refr", "Refresh"},
        {"start", "First Page"},
        {"minus", "Previous Page"},
        {"plus", "Next Page"},
        {"ende", "Last Page"},
        {"actp", "Current Page"},
        {"printB", "Print Report"},
        {"pageB", "Page Dialog"},
        {"scaleCh", "Zoom Factor"},
        {"exportB", "Export Report"},
        {"close", "Close current view"},
        {"searchB", "Find next"},
        {"search", "Search text"},
        {"RePa", " Enter Report Parameters"},
        {"Back", "<< Back"},
        {"Next", "Next >>"},
        {"EV", "Enter Value for ParameterField: "},
        {"PH", "Page Height"},
        {"PW", "Page Width"},
        {"notfound", "Text not found"},
        {"loaderror", "Error while page loading:"},
        {"preview", "Preview"},
        {"subreport", "Subreport"},
        {"load","loading..."},
        {"error","An error has occurred:"},
        {"NodeAlreadyExists","Node already exists in tree."},
        {"EmptyStrings","Empty strings in structure."},
        {"NoRootLevelNode","Indented nodes with no root level node."},
        {"NoParent","Node with no immediate parent.  Check indentation for: "},
        {"drilldown", "Drill Down"}
    };

    /**
     * Returns the shared static array itself. ListResourceBundle reads it once to build its lookup
     * map, so row changes made after the first lookup are not seen.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
