/*
 * Declares a navigation tab for search results: addSearchResult receives hits per expression,
 * report and group, endSearch takes a match count and a time, and cancelSearch stops the search.
 */
package com.inet.viewer;

public interface SearchView extends NavigationTab {
  
  public final static int FINISHED = -1;
  
  /**
   * Messages.getString runs once, when the interface is initialized, and its result stays in this
   * constant.
   */
  static final String TAB_SEARCH  = Messages.getString("search");

  // ------------------------------------------------------------------------------------------------

  public void addSearchResult(String expression,String report, String group,SearchHit[] hits);
  
  // ------------------------------------------------------------------------------------------------

  public void endSearch(int matchcount,long time);
  
  // ------------------------------------------------------------------------------------------------
  public void cancelSearch();

 

}
