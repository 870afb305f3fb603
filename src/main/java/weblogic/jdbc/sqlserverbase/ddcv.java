package weblogic.jdbc.sqlserverbase;

import java.sql.SQLException;

import weblogic.sqlserverutil.ddq;

/**
 * Makes the driver's SQLExceptions. A message is the number in brackets followed by the
 * parameters, for example "[7003] ROW". The SQLState defaults to HY000 and the vendor code to the
 * number. With how 1 a new exception joins the chain of the earlier one, which is returned; with
 * how 0 the earlier one becomes the new one's cause.
 */
public class ddcv
{
  static String b(int number, String[] params)
  {
    return params == null || params.length == 0 ? "[" + number + "]"
            : "[" + number + "] " + String.join(", ", params);
  }

  public SQLException a(Exception failure)
  {
    // a stream read's failure comes wrapped in an IOException
    if (failure instanceof java.io.IOException && failure.getCause() instanceof ddq)
    {
      failure = (ddq) failure.getCause();
    }
    if (failure instanceof SQLException)
    {
      return (SQLException) failure;
    }
    return new SQLException(failure.getMessage(), failure instanceof ddq ? "08S01" : "HY000", failure);
  }

  public SQLException a(int number)
  {
    return a(number, null, "HY000");
  }

  public SQLException a(int number, String state)
  {
    return a(number, null, state);
  }

  public SQLException a(int number, String[] params, String state)
  {
    return a(null, 1, number, params, state, number);
  }

  public SQLException a(SQLException earlier, int how, int number)
  {
    return a(earlier, how, number, null, "HY000", number);
  }

  public SQLException a(SQLException earlier, int how, int number, String[] params, String state)
  {
    return a(earlier, how, number, params, state, number);
  }

  public SQLException a(SQLException earlier, int how, int number, String[] params, String state,
                        int vendorCode)
  {
    SQLException made = new SQLException(b(number, params), state, vendorCode);
    if (earlier == null)
    {
      return made;
    }
    if (how == 1)
    {
      earlier.setNextException(made);
      return earlier;
    }
    made.initCause(earlier);
    return made;
  }
}
