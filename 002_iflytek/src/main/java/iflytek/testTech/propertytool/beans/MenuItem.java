/*
 * Describes one menu entry: a title, an icon resource and a state text, plus either an in-app page
 * class to open or, for an external entry, a subtitle and extra text. The two shorter constructors
 * both pass their values on to the seven-argument one.
 */
package iflytek.testTech.propertytool.beans;

public class MenuItem {

    // 标题
    private String title;
    // Icon资源
    private int iconRes;
    // 点击后跳转的页面
    private Class<?> targetClass;
    // 内容
    private String state;

    // 是否是外部链接
    private boolean external;

    // 内容副标题
    private String subtitle;
    // 附加内容
    private String extra;

    /**
     * Builds an in-app entry: external is false, and subtitle and extra are empty strings rather
     * than null.
     */
    public MenuItem(String title, int iconRes,
                    Class<?> targetClass,
                    String state) {
        this(title, iconRes, targetClass, state, false, "", "");
    }

    public MenuItem(String title, int iconRes,
                    Class<?> targetClass,
                    String state,
                    boolean external,
                    String subtitle,
                    String extra) {
        this.title = title;
        this.iconRes = iconRes;
        this.targetClass = targetClass;
        this.state = state;
        this.external = external;
        this.subtitle = subtitle;
        this.extra = extra;
    }

    /**
     * Builds an external entry: targetClass is null and external is true, so isExternal tells
     * which kind of entry this is before the target class is used.
     */
    public MenuItem(String title, int iconRes, String subtitle, String extra, String state) {
        this(title, iconRes, null, state, true, subtitle, extra);
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getState() {
        return state;
    }

    /**
     * state is the only field that can change after construction.
     */
    public void setState(String state) {
        this.state = state;
    }

    public boolean isExternal() {
        return external;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExtra() {
        return extra;
    }
}
