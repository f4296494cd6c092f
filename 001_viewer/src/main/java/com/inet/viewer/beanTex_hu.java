/*
 * Supplies the Hungarian texts of the viewer's beanTex messages as a ListResourceBundle.
 * getContents hands the key/value table below to the ResourceBundle machinery, which answers
 * getString or getObject lookups from it. The constructor links a beanTex instance as parent, so a
 * key not found in this table is looked up there instead.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

/**
* Class contains strings of messages of beanTex
* language Hungarian
*/

public class beanTex_hu extends ListResourceBundle
{
  /**
   * Each row is a String key followed by its translated String, and ListResourceBundle throws a
   * NullPointerException for a null key or value. Keys match exactly and case-sensitively, so
   * "Search" and "search" are separate entries with different texts.
   */
  static final Object[][] contents = {
    {"FnoF",    "Fájl nem található: "},
    {"NoRN",    "Riport név hiányzik, illetve engine nincs beállítva!  (HTML: PARAM név=\"ReportName\"  érték= ) vagy setReportData(engine)"},
    {"NoSrv",   "Server-hiba"},
    {"busy",    "[tölt]"},
    {"page",    "Oldal"},
    {"of",      "/"},
    {"PrOp",    "  Nyomtatni"},
    {"all",     "Mindent"},
    {"from",    "oldaltól"},
    {"to_Label","oldalig"},
    {"curr",    "Az aktuális oldalt"},
    {"canc",    "Mégse"},
    {"AbPr",    "Nyomtatás félbeszakítva ..."},
    {"PriNo",   "Nics nyomtató ! Nyomtatás félbeszakítva."},
    {"LabExp",  "   Export"},
    {"ExpForm", "Export-formátum"},
    {"SaAs",    "Menteni mint..."},
    {"Search",  "Keresni"},
    {"AbEx",    "Export félbeszakítva ..."},
    {"NoFiNa",  "Az exportálandó fájl neve nem lett megadva"},
    {"NoFiFo",  "Ismeretlen fájl formátum !"},
    {"ExpErr",  "Hiba az export folyamán:"},
    {"ExpEnd",  "Az export sikeresen lezajlott"},
    {"DelErr",  "nem törölhető. A fájl valószínűleg nyitva van."},
    {"ExpNotPos","Egy másik export még folyamatban van."},
    {"Information","Információ"},
    {"refr",    "felfrissíteni"},
    {"start",   "első oldal"},
    {"minus",   "előző oldal"},
    {"plus",    "következő oldal"},
    {"ende",    "utolsó oldal"},
    {"actp",    "aktuális oldal - oldalt kiválasztani"},
    {"printB",  "Riportot nyomtatni"},
    {"pageB",   "Oldalak párbeszéd"},
    {"scaleCh", "Megnagyobbítás"},
    {"exportB", "Riportot exportálni"},
    {"close",   "Aktuális nézetet zárni"},
    {"searchB", "tovább keresni"},
    {"search",  "keresendő szöveg"},
    {"RePa",    "  Riport paramétereit beadni"},
    {"Back",    "<< vissza"},
    {"Next",    "tovább >>"},
    {"EV",      "A paraméter értéke: "},
    {"PH",      "egész oldal"},
    {"PW",      "oldal szélesség"},
    {"notfound","A szöveg nem található"},
    {"loaderror","Hiba az oldal töltése folyamán:"},
    {"preview","Nyomtatási kép"},
    {"subreport","Al-riport"},
    {"error","Hiba történt:"},
    {"drilldown","Drilldown"}
 };

 /**
 * Constructor
 */
 public beanTex_hu(){
   // Keys such as "ok", "SecEx" and "load" are not in this table, so lookups for them are passed
   // on to this parent. The parent is set once here and is the same for every lookup made on this
   // instance.
   parent     = new beanTex();
  }


 /**
 * @see java.util.ListResourceBundle#getContents
 */
 public Object[][] getContents(){return contents;}
}
