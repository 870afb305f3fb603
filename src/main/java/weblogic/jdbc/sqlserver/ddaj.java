/*
 * Holds a fixed smallint column value as value type 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * smallint (TDS 52)
 */
public class ddaj extends ColumnValue
{
  public ddaj(BaseConnection c)
  {
    super(4, 52, 0, 0, null);
  }
}
