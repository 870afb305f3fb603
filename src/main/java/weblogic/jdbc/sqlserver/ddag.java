/*
 * Holds a nullable float sent in 4 bytes, as value type 6.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * floatn of 4 bytes (TDS 109)
 */
public class ddag extends ColumnValue
{
  public ddag(BaseConnection c)
  {
    super(6, 109, 4, 0, null);
  }
}
