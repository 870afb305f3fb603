/*
 * Holds a fixed-length Unicode column of the given length, read without a decoder.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * nchar (TDS -17)
 */
public class ddab extends ColumnValue
{
  public ddab(BaseConnection c, int len)
  {
    super(10, -17, len, 0, null);
  }
}
