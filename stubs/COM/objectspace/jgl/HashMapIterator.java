// Stand-in for ObjectSpace JGL's HashMapIterator, which no registry serves: the position
// that HashMap.find returns, at the end when the key was not found.
package COM.objectspace.jgl;

public class HashMapIterator
{
    private boolean theAtEnd;

    HashMapIterator(boolean theFound)
    {
        theAtEnd = !theFound;
    }

    public boolean atEnd()
    {
        return theAtEnd;
    }
}
