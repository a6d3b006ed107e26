/*
 * Sorts Renderable objects from low to high z-index. For example, 2 against 5 gives -1, 5 against
 * 5 gives 0, and 7 against 5 gives 1.
 */
package unnamed;

import java.util.Comparator;

class ZIndexComparator
    implements Comparator
{

    /**
     * Orders by ascending z-index. Equal z-indices compare as 0.
     */
    public int compareByZIndex(Renderable a, Renderable b)
    {
        if (a.getZIndex() < b.getZIndex()) {
            return -1;
        }
        return a.getZIndex() <= b.getZIndex(
        ) ? 0 : 1;
    }


    @Override
    public int compare(Object obj, Object obj1)
    {
        // Anything that is not a Renderable fails the cast with ClassCastException.
        return compareByZIndex((Renderable) obj, (Renderable) obj1);
    }

}
