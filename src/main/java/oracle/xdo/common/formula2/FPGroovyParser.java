/*
 * Extends the formula parser with operations that parse or load Groovy content from a stream or
 * file.
 */
package oracle.xdo.common.formula2;

import java.io.File;
import java.io.InputStream;

public interface FPGroovyParser
    extends FPParser
{
  public FPParsedGroovy[] parseGroovy( InputStream stream );

  public FPParsedGroovy[] parseGroovy( File file );

  public void loadGroovy( InputStream stream );

  public void loadGroovy( File file );
}
