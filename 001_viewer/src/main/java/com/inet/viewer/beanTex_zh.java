/*
 * Supplies the Simplified Chinese texts of beanTex messages as a ListResourceBundle. getContents
 * returns the static table that lookups search first. The constructor attaches a beanTex parent
 * that receives every key missing here.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

/**
* Class contains strings of messages of beanTex
* language Chinese
*/
@SuppressWarnings("javadoc")
public class beanTex_zh extends ListResourceBundle
{
  /**
   * The table lacks "drilldown" and the tree-structure keys that appear in the Portuguese and
   * Turkish tables, so those lookups go to the parent. Each key and value must be a non-null
   * String, because ListResourceBundle throws a NullPointerException otherwise.
   */
  static final Object[][] contents = {
    {"NoRN", "未提供报表文件！  (Set PARAM name=\"ReportName\"  value= ) OR setReportData(engine)"},
    {"FnoF", "文件未找到: "},
    {"NoSrv", "服务器错误"},
    {"busy", "[运行中...]"},
    {"page", "页"},
    {"of", "共"},
    {"PrOp", "打印选项"},
    {"all", "全部"},
    {"from", "自"},
    {"to_Label", "至"},
    {"curr", "当前页"},
    {"ok", "确定"},
    {"canc", "取消"},
    {"AbPr",  "终止打印 ..."},
    {"SecEx",  "权限检查错误 !!!"},
    {"PriNo", "未找到打印机！ 拒绝打印。"},
    {"LabExp", "   输出"},
    {"ExpForm", "输出格式"},
    {"SaAs", "另存为"},
    {"Search", "查找"},
    {"AbEx", "终止输出 ..."},
    {"NoFiNa", "此处必须提供输出文件名"},
    {"NoFiFo", "文件格式不支持！"},
    {"ExpErr", "输出失败："},
    {"ExpEnd", "输出完成"},
    {"DelErr", "不能删除。该文件可能正在使用中。"},
    {"ExpNotPos", "另一输出操作正在执行。"},
    {"Information", "Information"},
    {"refr", "刷新"},
    {"start", "第一页"},
    {"minus", "上一页"},
    {"plus", "下一页"},
    {"ende", "最末页"},
    {"actp", "当前页"},
    {"printB", "打印报表"},
    {"pageB", "对话框"},
    {"scaleCh", "缩放比例"},
    {"exportB", "输出报表"},
    {"close", "关闭"},
    {"searchB", "搜索"},
    {"search", "搜索内容"},
    {"RePa", " 输入报表参数"},
    {"Back", "<< 上一个"},
    {"Next", "下一个 >>"},
    {"EV", "输入参数值："},
    {"PH", "页高"},
    {"PW", "页宽"},
    {"notfound", "未找到搜索内容"},
    {"loaderror", "载入页面时出现错误："},
    {"preview", " 预  览 "},
    {"subreport", "嵌套报表"},
    {"load", "加载中..."},
    {"error", "出现错误："}
  };

  /**
   * Constructor
   */
  public beanTex_zh(){
    // A new beanTex becomes the fallback bundle, so keys absent above, such as "drilldown",
    // resolve there.
    parent     = new beanTex();
  }

 /**
 * @see java.util.ListResourceBundle#getContents
 */
 public Object[][] getContents(){return contents;}
}
