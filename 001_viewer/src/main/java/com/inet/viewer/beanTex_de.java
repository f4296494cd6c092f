/*
 * Supplies the viewer's German display strings, keyed like the English table in beanTex. Every
 * instance gets a new English bundle as its parent, so a key missing from this table is looked up
 * there.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

public class beanTex_de extends ListResourceBundle
{
    /**
     * Setting parent directly gives a fallback even when this bundle is constructed without
     * ResourceBundle.getBundle. Keys absent here come out in English, such as ok, load and the
     * tree messages NodeAlreadyExists, EmptyStrings, NoRootLevelNode and NoParent.
     */
    public beanTex_de()
    {
        parent = new beanTex();
    }

    /**
     * Leading and trailing blanks, as in PrOp and ignore, are part of the returned text. The
     * non-ASCII letters require that the source be compiled with the encoding it was saved in.
     */
    static final Object[][] contents =
        {
        // LOCALIZED
        {"FnoF","Datei nicht gefunden: "},
        {"NoRN",
         "Berichtsname fehlt bzw. Engine nicht gesetzt !  (HTML: PARAM name=\"ReportName\"  value= ) oder setReportData(engine)"},
        {"NoSrv","Serverfehler"},
        {"busy","[laden]"},
        {"page","Seite"},
        {"of","von"},
        {"PrOp","  Drucken"},
        {"all","Alles"},
        {"from","von"},
        {"to_Label","bis"},
        {"curr","Aktuelle Seite"},
        {"PriMa","Druckbarer Bereich"},
        {"canc","Abbruch"},
        {"fit","Seite einpassen"},
        {"ignore","   Ignorieren   "},
        {"AbPr","Druck abgebrochen ..."},
        {"SecEx","Security Exception !!!"},
        {"PriNo","Kein Drucker !  Druck abgebrochen."},
        {"NoFit","Seiteninhalt größer als druckbarer Bereich"},
        {"LabExp","   Export"},
        {"ExpForm","Exportformat"},
        {"SaAs","Speichern unter"},
        {"Search","Suchen"},
        {"AbEx","Export abgebrochen ..."},
        {"NoFiNa","Kein Dateiname für Export"},
        {"NoFiFo","Dateiformat wird nicht unterstützt !"},
        {"ExpErr","Export fehlgeschlagen:"},
        {"ExpEnd","Export erfolgreich abgeschlossen"},
        {"DelErr","kann nicht gelöscht werden. Die Zieldatei ist möglicherweise geöffnet."},
        {"ExpNotPos","Ein anderer Export läuft."},
        {"Information","Information"},
        {"refr","aktualisieren"},
        {"start","Seite 1"},
        {"minus","vorhergehende Seite"},
        {"plus","nächste Seite"},
        {"ende","letzte Seite"},
        {"actp","aktuelle Seite - Seite wählen"},
        {"printB","Bericht drucken"},
        {"pageB","Seiten Dialog"},
        {"scaleCh","Vergrößerung"},
        {"exportB","Bericht exportieren"},
        {"close","aktuelle Ansicht schließen"},
        {"searchB","weitersuchen"},
        {"search","zu suchender Text"},
        {"RePa","  Berichtsparameter eingeben"},
        {"Back","<< Zurück"},
        {"Next","Weiter >>"},
        {"EV","Parameterwert eingeben: "},
        {"PH","Seitenhöhe"},
        {"PW","Seitenbreite"},
        {"notfound","Text nicht gefunden"},
        {"loaderror","Fehler beim Laden der Seite:"},
        {"preview","Seitenansicht"},
        {"subreport","Unterbericht"},
        {"error","Ein Fehler ist aufgetreten:"},
        {"drilldown", "Drilldown"}
    };

    /**
     * Hands back the static table itself, which ListResourceBundle turns into its lookup map on
     * first use.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
