/*
 * Takes a snapshot of the installed packages when it is built, passing flags 0 so that no optional
 * package details are requested. The list is never refreshed afterwards, and create simply calls
 * the constructor.
 */
package iflytek.testTech.propertytool.beans;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class PackageList {
    public static PackageList create(Context context) {
        return new PackageList(context);
    }

    private List<PackageInfo> packages;

    public PackageList(Context context) {
        packages = context.getPackageManager().getInstalledPackages(0);
    }

    public List<PackageInfo> getPackages() {
        return packages;
    }
}
