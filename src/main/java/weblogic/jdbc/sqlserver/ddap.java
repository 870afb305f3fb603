/*
 * Holds a fixed one-byte tinyint column value as value type 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * tinyint (TDS 48)
 */
public class ddap extends ColumnValue
{
  public ddap(BaseConnection c)
  {
    super(4, 48, 0, 0, null);
  }
}
