package oracle.sdovis;

import java.awt.geom.Rectangle2D;
import java.util.Properties;

/**
 * A source of features for custom geometry themes (registered as
 * s_data_provider in the server configuration).
 */
public interface SDataProvider
{
  /** called once with the parameters of the configuration */
  public boolean init(Properties params);

  /** the names of the columns of the rows returned by getRows */
  public String[] getColumnNames(Properties params);

  /**
   * The rows in the window (an infinite window means all): values in the
   * order of getColumnNames; the spatial column holds a JGeometry.
   */
  public Object[][] getRows(Properties params, Rectangle2D window, int srid) throws Exception;

  public void destroy();
}
