/*
 * Holds a nullable 8-byte money value as value type 21 at scale 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * moneyn of 8 bytes (TDS 110)
 */
public class ddaa extends ColumnValue
{
  public ddaa(BaseConnection c)
  {
    super(21, 110, 8, 4, null);
  }
}
