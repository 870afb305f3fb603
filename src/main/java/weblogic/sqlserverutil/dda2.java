/*
 * An ArrayList of objects with short wrappers for add, clear and 0-based get.
 */
package weblogic.sqlserverutil;

import java.util.ArrayList;

/**
 * A list; b(int) is 0-based.
 */
public class dda2 extends ArrayList<Object>
{
  public void a(Object element)
  {
    add(element);
  }

  public void a()
  {
    clear();
  }

  public Object b(int index)
  {
    return get(index);
  }
}
