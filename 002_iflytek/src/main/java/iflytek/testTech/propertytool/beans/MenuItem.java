package iflytek.testTech.propertytool.beans;

public class MenuItem {

    // 标题
    private String title;
    // Icon资源
    private int iconRes;
    // 点击后跳转的页面
    private Class<?> targetClass;
    // 内容
    private String url;

    // 是否是外部链接
    private boolean external;

    // 内容副标题
    private String subtitle;
    // 附加内容
    private String extra;

    public MenuItem(String title, int iconRes,
                    Class<?> targetClass,
                    String url) {
        this(title, iconRes, targetClass, url, false, "", "");
    }

    public MenuItem(String title, int iconRes,
                    Class<?> targetClass,
                    String url,
                    boolean external,
                    String subtitle,
                    String extra) {
        this.title = title;
        this.iconRes = iconRes;
        this.targetClass = targetClass;
        this.url = url;
        this.external = external;
        this.subtitle = subtitle;
        this.extra = extra;
    }

    public MenuItem(String title, int iconRes, String subtitle, String extra, String url) {
        this(title, iconRes, null, url, true, subtitle, extra);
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
