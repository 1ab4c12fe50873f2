package oracle.xdo.common.lang;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Where translation dictionaries come from: one dictionary per name and locale.
 */
public interface DictionarySource
{
  public MessageDictionary getNewDictionary(String name, Locale locale, ClassLoader loader)
    throws MissingResourceException;
}
