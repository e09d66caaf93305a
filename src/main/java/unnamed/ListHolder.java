/*
 * Has no fields; its constructor only allocates a Vector that it does not keep.
 */
package unnamed;

import java.util.Vector;

public final class ListHolder
{
    public ListHolder()
    {
        new Vector();
    }
}
