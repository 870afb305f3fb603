/*
 * Holds a uniqueidentifier column value as value type 101, fixed length.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * uniqueidentifier (TDS 36)
 */
public class ddar extends ColumnValue
{
  public ddar(BaseConnection c)
  {
    super(101, 36, 0, 0, null);
  }
}
