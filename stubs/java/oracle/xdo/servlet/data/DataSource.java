/*
 * Stand-in for the maker's report server: oracle.xdo.servlet.data.DataSource, a data source a
 * report reads from (only the catalog kind, SawDataSource, is here).
 */
package oracle.xdo.servlet.data;

public interface DataSource
{
  String getName();
}
