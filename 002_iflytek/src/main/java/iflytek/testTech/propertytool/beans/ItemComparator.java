/*
 * Orders AppItems by their letter: @ sorts first, # sorts last, and any other letters use
 * String.compareTo.
 */
package iflytek.testTech.propertytool.beans;

import java.util.Comparator;

public class ItemComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((AppItem) lhs, (AppItem) rhs);
    }

    /**
     * Equal letters tie. For example, @ comes before A, A comes before #, and B comes after A. A
     * null letter on the left item throws NullPointerException.
     */
    public int compareItems(AppItem a, AppItem b) {
        if (a.getLetter().equals(b.getLetter())) {
            return 0;
        } else if (a.getLetter().equals("@") || b.getLetter().equals("#")) {
            return -1;
        } else if (a.getLetter().equals("#") || b.getLetter().equals("@")) {
            return 1;
        } else {
            return a.getLetter().compareTo(b.getLetter());
        }
    }
}
