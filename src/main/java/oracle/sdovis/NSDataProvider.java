package oracle.sdovis;

import java.util.Properties;

import oracle.mapviewer.share.Field;

/**
 * A source of non-spatial data joined to the features of a theme by key
 * (registered as ns_data_provider in the server configuration).
 */
public interface NSDataProvider
{
  /** called once with the parameters of the configuration */
  public boolean init(Properties params);

  /**
   * The data of the given feature keys: one row of named fields per key, in
   * the same order, null where a key has no data.
   */
  public Field[][] getData(Properties params, String[] keys) throws Exception;

  public void destroy();
}
