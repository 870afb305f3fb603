/*
 * Holds a money column value as value type 21, read at scale 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * money (TDS 60)
 */
public class dd_ extends ColumnValue
{
  public dd_(BaseConnection c)
  {
    super(21, 60, 0, 4, null);
  }
}
