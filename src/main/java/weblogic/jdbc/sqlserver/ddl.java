package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * binary (TDS -83), padded to its length
 */
public class ddl extends ColumnValue
{
  public ddl(BaseConnection c, int len)
  {
    super(2, -83, len, 0, null);
  }
}
