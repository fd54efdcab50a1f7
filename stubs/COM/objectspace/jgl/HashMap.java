// Stand-in for ObjectSpace JGL's HashMap, which no registry serves: a java.util.Hashtable
// with the one JGL member the mass loader calls beside Hashtable's own.
package COM.objectspace.jgl;

import java.util.Hashtable;

public class HashMap
    extends Hashtable<Object, Object>
{

    public HashMapIterator find(Object theKey)
    {
        return new HashMapIterator(containsKey(theKey));
    }
}
