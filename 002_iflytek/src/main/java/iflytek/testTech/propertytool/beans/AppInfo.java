/*
 * Holds what is shown for one installed app: its icon, display label and package name, plus a sort
 * letter. All four fields start null and are filled through the setters.
 */
package iflytek.testTech.propertytool.beans;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private Drawable icon; // 图标
    private String label; // 名称
    private String packageName; // 应用包名
    private String sortLetter;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
