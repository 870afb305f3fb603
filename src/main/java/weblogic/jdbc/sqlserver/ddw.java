/*
 * Holds a nullable float sent in 8 bytes, as value type 7.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * floatn of 8 bytes (TDS 109)
 */
public class ddw extends ColumnValue
{
  public ddw(BaseConnection c)
  {
    super(7, 109, 8, 0, null);
  }
}
