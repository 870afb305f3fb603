/*
 * Holds a smalldatetime column as value type 103, fixed length, no scale.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * smalldatetime (TDS 58)
 */
public class ddah extends ColumnValue
{
  public ddah(BaseConnection c)
  {
    super(103, 58, 0, 0, null);
  }
}
