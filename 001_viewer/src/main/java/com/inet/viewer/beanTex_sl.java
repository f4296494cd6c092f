/*
 * Supplies the Slovenian texts of beanTex messages as a ListResourceBundle. getContents exposes
 * the static key/value table that ResourceBundle lookups search first. The constructor installs a
 * new beanTex as parent, so getString or getObject continue there for any key this table does not
 * hold.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

/**
* Class contains strings of messages of beanTex
*/

public class beanTex_sl extends ListResourceBundle
{
  /**
   * Rows pair a String key with its translation, and ListResourceBundle rejects a null in either
   * position with a NullPointerException. The key set matches the Hungarian table, with no "ok",
   * "SecEx", "load" or tree-structure keys. Keys are case-sensitive, so "Search" and "search" are
   * looked up independently.
   */
  static final Object[][] contents = {
    {"FnoF",    "Datoteke ni bilo mogoče najti: "},
    {"NoRN",    "Ime poročila manjka oziroma jedro ni specificirano !  (HTML: PARAM name=\"ReportName\"  value= ) ali setReportData(engine)"},
    {"NoSrv",   "Napaka strežnika"},
    {"busy",    "[naloži]"},
    {"page",    "Stran"},
    {"of",      "od"},
    {"PrOp",    "  Natisni"},
    {"all",     "Vse"},
    {"from",    "od"},
    {"to_Label","do"},
    {"curr",    "Aktualna stran"},
    {"canc",    "Prekini"},
    {"AbPr",    "Tiskanje prekinjeno ..."},
    {"PriNo",   "Ni tiskalnika ! Tiskanje prekinjeno."},
    {"LabExp",  "   Izvozi"},
    {"ExpForm", "Format izvoza"},
    {"SaAs",    "Shrani kot"},
    {"Search",  "Išči"},
    {"AbEx",    "Izvoz prekinjen ..."},
    {"NoFiNa",  "Ime datoteke za izvoz ni podano"},
    {"NoFiFo",  "Format datoteke nima podpore !"},
    {"ExpErr",  "Izvoz neuspešen:"},
    {"ExpEnd",  "Izvoz uspešen"},
    {"DelErr",  "ga ni mogoče izbrisati. Ciljna datoteka je mogoče odprta."},
    {"ExpNotPos","Istočasno poteka še en izvoz."},
    {"Information","Informacija"},
    {"refr",    "posodobi"},
    {"start",   "Stran 1"},
    {"minus",   "predhodna stran"},
    {"plus",    "naslednja stran"},
    {"ende",    "zadnja stran"},
    {"actp",    "aktualna stran - izberi stran"},
    {"printB",  "Natisni poročilo"},
    {"pageB",   "Strani pogovorno okno"},
    {"scaleCh", "Povečaj"},
    {"exportB", "Izvozi poročilo"},
    {"close",   "Zapri aktualni prikaz"},
    {"searchB", "Nadaljuj iskanje"},
    {"search",  "Iskano besedilo"},
    {"RePa",    "  Vnesi parametre poročila"},
    {"Back",    "<< nazaj"},
    {"Next",    "naprej >>"},
    {"EV",      "Vnesi vrednost parametra: "},
    {"PH",      "Višina strani"},
    {"PW",      "Širina strani"},
    {"notfound","Besedilo ni bilo najdeno"},
    {"loaderror","Napaka pri nalaganju strani:"},
    {"preview", "Prikaz strani"},
    {"subreport","Podporočilo"},
    {"error", "Prišlo je do napake:"},
    {"drilldown","Drilldown"}
 };

  /**
   * Constructor
   */
  public beanTex_sl(){
    // Setting the inherited parent field makes missing keys such as "ok" or "load" resolve through
    // the beanTex bundle rather than through this table. Each construction creates its own beanTex
    // instance to serve as parent.
    parent     = new beanTex();
  }

  /**
   * Returns the text strings
   *
   * @return The text strings
   *
   * @see java.util.ListResourceBundle#getContents
   */
  public Object[][] getContents(){return contents;}
}
