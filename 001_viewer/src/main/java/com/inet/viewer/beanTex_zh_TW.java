/*
 * Supplies the Traditional Chinese texts of beanTex messages as a ListResourceBundle whose
 * getContents returns the static table below. Unlike the Simplified Chinese bundle, this class has
 * no constructor setting a parent. Any fallback for keys missing here depends only on a parent
 * assigned from outside through setParent.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

/**
* Class contains strings of messages of beanTex
* language Taiwanian
*/

public class beanTex_zh_TW extends ListResourceBundle
{
  /**
   * The key set matches the Simplified Chinese table, so it has no "drilldown" or tree-structure
   * entries. Without a parent, a lookup for one of those keys throws a MissingResourceException.
   * Keys and values must be non-null, because ListResourceBundle rejects a null with a
   * NullPointerException, and keys compare case-sensitively.
   */
  static final Object[][] contents = {
    {"NoRN",   "文件或報表引擎錯誤  (Set PARAM name=\"ReportName\"  value= ) OR setReportData(engine)"},
    {"FnoF",   "檔案未發現: "},
    {"NoSrv",  "伺服器錯誤"},
    {"busy",   "[系統忙碌中...]"},
    {"page",   "頁"},
    {"of",     "共"},
    {"PrOp",   "列印選項"},
    {"all",    "全部"},
    {"from",   "自"},
    {"to_Label","至"},
    {"curr",   "本頁"},
    {"ok",     "確定"},
    {"canc",   "取消"},
    {"AbPr",   "終止列印 ..."},
    {"SecEx",  "權限不足 !!!"},
    {"PriNo",  "未發現印表機 %21 無法列印。"},
    {"LabExp", "轉檔"},
    {"ExpForm", "轉檔格式"},
    {"SaAs",   "另存新檔"},
    {"Search", "搜尋"},
    {"AbEx",   "轉檔中斷 ..."},
    {"NoFiNa", "此處必須提供轉檔檔案名稱"},
    {"NoFiFo", "文件格式不支援！"},
    {"ExpErr", "轉檔失敗："},
    {"ExpEnd", "轉檔完成"},
    {"DelErr", "無法刪除。該文件可能正在使用中。"},
    {"ExpNotPos", "另一轉檔程式正在執行中。"},
    {"Information", "Information"},
    {"refr",   "重新整理"},
    {"start",  "第一頁"},
    {"minus",  "上一頁"},
    {"plus",   "下一頁"},
    {"ende",   "最末頁"},
    {"actp",   "本頁"},
    {"printB", "列印"},
    {"pageB",  "對話方塊"},
    {"scaleCh","縮放"},
    {"exportB", "輸出報表"},
    {"close",   "關閉"},
    {"searchB", "尋找下一個"},
    {"search",  "搜尋文字"},
    {"RePa",    "輸入報表參數"},
    {"Back",    "<< 上一頁"},
    {"Next",    "下一頁 >>"},
    {"EV",      "輸入參數值："},
    {"PH",      "頁高"},
    {"PW",      "頁寬"},
    {"notfound","未發現搜尋內容"},
    {"loaderror","頁面載入時發生錯誤："},
    {"preview", " 預 覽 "},
    {"subreport", "子報表"},
    {"load",    "載入中..."},
    {"error",   "發生錯誤："}
  };

  /**
   * Returns the text strings
   *
   * @return The text strings
   *
   * @see java.util.ListResourceBundle#getContents
   */
  public Object[][] getContents(){return contents;}
}
