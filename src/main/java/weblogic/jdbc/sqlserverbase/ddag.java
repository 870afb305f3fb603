package weblogic.jdbc.sqlserverbase;

import java.util.ArrayList;

/**
 * The columns of one result set. As a list it holds the visible columns once b() has run.
 */
public class ddag extends ArrayList<ddaf>
{
  public void a(ddaf[] columns)
  {
    clear();
  }

  public void a(ddaf column)
  {
    add(column);
  }

  /**
   * Drops the hidden columns.
   */
  public void b()
  {
    removeIf(column -> column.t);
  }

  /**
   * The column at a 1-based index.
   */
  public ddaf b(int index)
  {
    return get(index - 1);
  }
}
