/*
 * Pairs an int index with a Class; both are set once in the constructor and only read afterwards.
 */
package iflytek.testTech.propertytool.widgets;

public class IndexTypePair {
    public IndexTypePair(int ind, Class<?> typ) {
        index = ind;
        type = typ;
    }

    public int getIndex() {
        return index;
    }

    public Class<?> getType() {
        return type;
    }

    private int index;
    private Class<?> type;
}
