/*
 * Holds driver properties in a TreeMap ordered with CASE_INSENSITIVE_ORDER. "User" and "user"
 * therefore address one entry, and a later put replaces the earlier value.
 */
package weblogic.jdbc.sqlserverbase;

import java.util.TreeMap;

/**
 * Driver properties; keys are case-insensitive.
 */
public class ddaj
{
  private final TreeMap<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public String a(String key)
  {
    return properties.get(key);
  }

  public void a(String key, String value)
  {
    properties.put(key, value);
  }

  /**
   * The password, empty when none.
   */
  public char[] h()
  {
    String password = properties.get("password");
    // A missing password gives a new zero-length array, never null.
    return password == null ? new char[0] : password.toCharArray();
  }
}
