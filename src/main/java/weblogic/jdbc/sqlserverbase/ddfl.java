package weblogic.jdbc.sqlserverbase;

import java.sql.SQLWarning;
import java.util.ArrayList;

/**
 * The warnings of a statement or connection, in the order they came.
 */
public class ddfl extends ArrayList<SQLWarning>
{
  public void a(int number, String[] params, String state, int vendorCode)
  {
    add(new SQLWarning(ddcv.b(number, params), state, vendorCode));
  }

  public void a(int number, String[] params)
  {
    a(number, params, "01000", number);
  }
}
