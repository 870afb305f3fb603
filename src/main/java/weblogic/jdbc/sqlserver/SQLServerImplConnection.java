package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.ddaj;
import weblogic.jdbc.sqlserverbase.ddda;

/**
 * The SQL Server implementation connection and the settings the reader follows.
 */
public class SQLServerImplConnection extends ddda
{
  /** true: acquireConnection drains what is left of the reader's own response */
  public boolean ___3;
  /** set when error 8525 arrives */
  public boolean ao;
  /** INFO 5701 and 5703 are dropped when ae is set and af is not */
  public boolean ae;
  public boolean af;
  /** true: time columns are java.sql.Time (JDBC 92) */
  public boolean ab;
  /** true: datetimeoffset is a Timestamp (JDBC 93) */
  public boolean ac;
  /** true: compute columns are labelled "sum", not "Sum(price)" */
  public boolean m;
  /** the JDBC type of xml columns: -4, -1 or 2009 */
  public short y = -1;

  public SQLServerImplConnection(ddaj properties)
  {
    super(properties);
  }

  /**
   * The SQLState for a server error number.
   */
  public static String b(int serverErrorNumber)
  {
    switch (serverErrorNumber)
    {
      case 102:
      case 156:
        return "42000";
      case 208:
        return "42S02";
      case 207:
        return "42S22";
      case 515:
      case 547:
      case 2601:
      case 2627:
        return "23000";
      case 1205:
        return "40001";
      case 245:
      case 8114:
        return "22018";
      case 220:
      case 8115:
        return "22003";
      case 8134:
        return "22012";
      case 8152:
      case 2628:
        return "22001";
      case 18456:
        return "28000";
      default:
        return "HY000";
    }
  }
}
