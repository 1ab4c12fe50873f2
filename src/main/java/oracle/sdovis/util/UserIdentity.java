package oracle.sdovis.util;

import java.util.Hashtable;

/**
 * The names of the web user making a request, keyed by web user type (J2EE_USER, OSSO_USER or a
 * cookie name).
 */
public class UserIdentity
{
  public static final String J2EE_USER = "J2EE_USER";
  public static final String OSSO_USER = "OSSO_USER";

  private Hashtable userNames = new Hashtable();

  public UserIdentity()
  {
  }

  public void setUserNames(Hashtable names)
  {
    userNames = (names == null) ? new Hashtable() : names;
  }

  public Hashtable getUserNames()
  {
    return userNames;
  }
}
