/*
 * Holds a nullable bit column value as value type 1.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * bitn (TDS 104)
 */
public class ddn extends ColumnValue
{
  public ddn(BaseConnection c)
  {
    super(1, 104, 0, 0, null);
  }
}
