// Stand-in for ObjectSpace JGL's Array, which no registry serves: a java.util.Vector
// with the one JGL member the mass loader calls beside Vector's own.
package COM.objectspace.jgl;

import java.util.Vector;

public class Array
    extends Vector<Object>
{

    public Object at(int theIndex)
    {
        return elementAt(theIndex);
    }
}
