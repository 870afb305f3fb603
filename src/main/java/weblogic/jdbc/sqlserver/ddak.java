/*
 * Holds a nullable integer sent in 2 bytes, as value type 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * intn of 2 bytes (TDS 38)
 */
public class ddak extends ColumnValue
{
  public ddak(BaseConnection c)
  {
    super(4, 38, 2, 0, null);
  }
}
