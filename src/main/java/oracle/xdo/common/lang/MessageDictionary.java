/*
 * Gives ResourceBundle lookups over a table that subclasses fill; a key absent from the table
 * yields null here, so ResourceBundle goes on to any parent bundle.
 */
package oracle.xdo.common.lang;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Translated messages by key, read like a ResourceBundle (getString, getKeys).
 */
public abstract class MessageDictionary extends ResourceBundle
{
  protected final Hashtable mMessages = new Hashtable();

  protected Object handleGetObject(String key)
  {
    return mMessages.get(key);
  }

  public Enumeration<String> getKeys()
  {
    return Collections.enumeration(mMessages.keySet());
  }
}
