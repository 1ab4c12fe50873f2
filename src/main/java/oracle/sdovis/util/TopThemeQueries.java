/*
 * Records the slowest logged query for each data source and theme, keeps at most MAX_ENTRIES such
 * entries in a static table, and reports them slowest first as an array or as XML. lowestTimer
 * caches the fastest retained entry, so that add can decide with one comparison whether a new
 * theme may evict it when the table is full. Every public method is synchronized on the class, so
 * the table and the cache change together.
 */
package oracle.sdovis.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * This class maintains a list of the slowest theme queries logged, one
 * entry per data source and theme, at most MAX_ENTRIES entries.
 */
public class TopThemeQueries
{
    public static final int MAX_ENTRIES = 25;
  private static Hashtable topList = new Hashtable(31);
  /**
   * Either null or an entry in topList; updateLowestTimer only ever moves it to a smaller time, so
   * it is nulled before a rescan that must find a new minimum.
   */
  private static Entry lowestTimer = null;


  public static final synchronized boolean add(long processTime, 
      String theme, String dataSource, String query, String info)
  {
    if (dataSource == null) dataSource = "nullds";
    if (query == null) query = "nullquery";

    // Keys ignore case: data source "mvdemo" and theme "Cities" give "MVDEMO#.#CITIES". The theme
    // must not be null.
    String key = (dataSource.toUpperCase() + "#.#" +
          theme.toUpperCase());

    Entry entry = (Entry)topList.get(key);
    if (entry!=null)
    { // same Theme: check timer 
      // A repeated theme keeps only its slowest time; a faster run is ignored but still returns
      // true.
      if (entry.processTime < processTime)
      { // replace
        entry.processTime = processTime; 
        entry.query = query;
        entry.info = info;

        // The raised entry may no longer be the minimum; the rescan starts from it and moves to
        // any smaller time. With only one entry there is nothing else to compare.
        if (lowestTimer!=null && lowestTimer==entry && topList.size()>1)
        { // re-calculate
          updateLowestTimer();
        }
      }
      return true;
    }
    // to avoid case of removing then adding back the same theme, logic 
    // is a bit convoluted
    else if (topList.size() < MAX_ENTRIES) 
    { // ok
      topList.put(key, new Entry(processTime, theme, dataSource, query, info));

      updateLowestTimer();

      return true;
    }
    else if (processTime > lowestTimer.processTime) 
    { // remove lowestTimer
      // When the table is full, a new theme must be strictly slower than the cached minimum to get
      // in; values().remove finds that mapping by its entry object and drops it.
      topList.values().remove(lowestTimer);
      // Cleared so the rescan picks the true minimum of the remaining entries plus the new one.
      lowestTimer=null;
      topList.put(key, new Entry(processTime, theme, dataSource, query, info));

      updateLowestTimer();

      return true;
    }
    else 
      return false;
  }
  private static void updateLowestTimer()
  {
    Enumeration elements = topList.elements();
    while (elements.hasMoreElements())
    {
      Entry e = (Entry)elements.nextElement();
      if (lowestTimer == null)
      { 
        lowestTimer = e;
      }
      else if (lowestTimer.processTime > e.processTime)
      { // new lowest
        lowestTimer = e;
      }
    }
  }

  public static synchronized Entry [] report()
  {
    // rank the top list and summarize
    int sz = topList.size();
    if (sz==0) return new Entry[0];

    List list = new ArrayList(sz);
    Enumeration elements = topList.elements();
    while (elements.hasMoreElements())
    {
      list.add((Entry)elements.nextElement());
    }
    // Entries sort by ascending time and are copied in reverse, so times 5, 20 and 12 come out as
    // 20, 12, 5.
    Collections.sort(list);
    Entry[] entries = new Entry[sz];
    for (int i = 0; i<sz; i++)
    { //reverseOrder
      entries[sz-i-1] = (Entry)(list.get(i));
    }
    list = null;
   return entries; 
  }

  public static synchronized String reportAsXML()
  {
    Entry[] entries = report();
    StringBuffer sb = new StringBuffer();
    sb.append("<top_theme_queries>\n");

    for (int i = 0; i<entries.length; i++)
    {
      Entry entry = entries[i];
      // ids follow the slowest-first order returned by report.
      sb.append("  <theme id=\""+ i+ "\">\n");
      sb.append("    <name>" + entry.theme + "</name>\n");
      sb.append("    <data_source>" + entry.dataSource + "</data_source>\n");
      sb.append("    <time unit=\"ms\">" + entry.processTime + "</time>\n");
      sb.append("    <query><![CDATA[\n" + 
	  entry.query + "\n           ]]>\n    </query>\n");
      sb.append("    <note><![CDATA[" + 
          entry.info + "]]></note>\n");

      sb.append("  </theme>\n");
    }
    sb.append("</top_theme_queries>\n");

    return sb.toString();
  }


  public static synchronized void reset()
  {
    topList.clear();
    // Cleared together with the table so the cache never points at a removed entry.
    lowestTimer = null;
  }

  public static class Entry implements Comparable
  {
    public long processTime = 0;
    public String query = "";
    public String theme = "";
    public String dataSource ="";
    public String info = "";

    public Entry(long processTime, String theme, String dataSource,      
	String query, String info)
    {
      this.processTime = processTime;
      this.theme = theme;
      this.dataSource = dataSource;
      this.query = query;
      this.info = info;
    }
    public int compareTo(Object o)
    {
      Entry ob = (Entry)o;
      // Compares the values directly instead of subtracting them, so long times never overflow the
      // int result.
      return (processTime > ob.processTime?1:(processTime < ob.processTime?-1:0));
    }
  }
}
