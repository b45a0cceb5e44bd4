/*
 * Pairs an app's display name and a grouping letter with its AppInfo. ItemComparator orders items
 * by the letter alone, so the name does not affect the order.
 */
package iflytek.testTech.propertytool.beans;

public class AppItem {
    private String  name;
    private String letter;
    private AppInfo info;

    public AppInfo getInfo() {
        return info;
    }

    public void setInfo(AppInfo info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
