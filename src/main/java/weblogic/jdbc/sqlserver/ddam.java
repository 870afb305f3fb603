/*
 * Holds a nullable 4-byte money value as value type 21, scale 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * moneyn of 4 bytes (TDS 110)
 */
public class ddam extends ColumnValue
{
  public ddam(BaseConnection c)
  {
    super(21, 110, 4, 4, null);
  }
}
