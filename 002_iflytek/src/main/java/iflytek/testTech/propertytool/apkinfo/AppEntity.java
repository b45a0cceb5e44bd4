/*
 * Holds everything learned about one APK or nested bundle, and Gson serialises it to JSON writing
 * only the @Expose fields. Collections start null and are created on first add, so with Gson's
 * default settings an APK with no services, for example, has no services key at all. addFileEntity
 * builds the res and assets size trees from zip paths. initSensitiveDeclareList loads rules from a
 * text file into a list and into a map keyed by type.
 */
package iflytek.testTech.propertytool.apkinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEntity {

    @Expose
    private String bizid;
    @Expose
    private String osid;
    @Expose
    private String appName;
    @Expose
    private String appPkg;
    @Expose
    private String version;
    @Expose
    private String versionCode;
    @Expose
    private String platformBuildVersionCode;
    @Expose
    private String minSdkVersion;
    @Expose
    private List<String> permissions;
    @Expose
    private List<ComponentEntity> activities;
    @Expose
    private List<ComponentEntity> services;
    @Expose
    private List<ComponentEntity> receivers;
    @Expose
    private List<ComponentEntity> providers;
    @Expose
    private FileEntity resFiles;
    @Expose
    private FileEntity assetFiles;
    @Expose
    private MethodEntity method;
    @Expose
    private List<AppEntity> bundles;
    @Expose
    private List<NameSize> soList;
    @Expose
    private List<NameSize> dexList;
    /**
     * Not exposed, so it is kept in memory but left out of the JSON.
     */
    private boolean bundleApk;
    @Expose
    private String channel;
    @Expose
    private long apkSize;
    @Expose
    private long resSize;
    @Expose
    private long assetsSize;
    @Expose
    private int dexMethodsCount;
    /**
     * Written to JSON under the key sensitiveDeclareList.
     */
    @Expose
    @SerializedName("sensitiveDeclareList")
    private List<SensitiveDeclares> mSensitiveDeclareList;

    /**
     * Not serialised; it holds the same declarations as the list, for lookup by type.
     */
    private Map<String, SensitiveDeclares> mType2Dec;

    private String name;

    public void setBizid(String bz) {
        bizid = bz;
    }

    public void setOsid(String id) {
        osid = id;
    }

    public String getBizid() {
        return bizid;
    }

    public String getOsid() {
        return osid;
    }

    public void setAppName(String name) {
        appName = name;
    }

    public void setAppPkg(String pkg) {
        appPkg = pkg;
    }

    public void setVersion(String v) {
        version = v;
    }

    public void setVersionCode(String veCode) {
        versionCode = veCode;
    }

    public void setPlatformBuildVersionCode(String platformBvc) {
        this.platformBuildVersionCode = platformBvc;
    }

    public void setMinSdkVersion(String msv) {
        this.minSdkVersion = msv;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setResSize(long resSize) {
        this.resSize = resSize;
    }

    public void setAssetsSize(long assetsSize) {
        this.assetsSize = assetsSize;
    }

    public void setMethod(MethodEntity me) {
        this.method = me;
    }

    public void setPermissions(List<String> list) {
        this.permissions = list;
    }

    public void addPermission(String permission) {

        if (this.permissions == null) {
            this.permissions = new ArrayList<String>();
        }
        this.permissions.add(permission);
    }

    /**
     * Type codes are 0 for activity, 1 for service, 2 for provider and 3 for receiver; any other
     * code is dropped without effect.
     */
    public void addComponent(ComponentEntity compt, int type) {
        switch (type) {
            case 0:
                if (this.activities == null) {
                    this.activities = new ArrayList<ComponentEntity>();
                }
                this.activities.add(compt);
                break;
            case 1:
                if (this.services == null) {
                    this.services = new ArrayList<ComponentEntity>();
                }
                this.services.add(compt);
                break;
            case 2:
                if (this.providers == null) {
                    this.providers = new ArrayList<ComponentEntity>();
                }
                this.providers.add(compt);
                break;
            case 3:
                if (this.receivers == null) {
                    this.receivers = new ArrayList<ComponentEntity>();
                }
                this.receivers.add(compt);
                break;
            default:
                break;
        }
    }

    /**
     * Only res/ and assets/ paths are stored; any other path returns without change.
     */
    public void addFileEntity(String fullPath, long size) {
        // 确定入口
        FileEntity root = null;
        if (fullPath.startsWith("res/")) {
            if (this.resFiles == null) {
                this.resFiles = new FileEntity();
                resFiles.setName("res");
                // A root's id is the decimal hash code of its name, as a string.
                resFiles.setId("" + "res".hashCode());
            }
            root = resFiles;
        }
        if (fullPath.startsWith("assets/")) {
            if (this.assetFiles == null) {
                this.assetFiles = new FileEntity();
                assetFiles.setName("assets");
                assetFiles.setId("" + "assets".hashCode());
            }
            root = assetFiles;
        }

        if (root == null) {
            return;
        }
        // 逐层递进
        String[] paths = fullPath.split("/");
        String id = paths[0];
        for (int i = 1; i < paths.length; i++) {
            FileEntity p = root;
            root.addSize(size);
            // Ids hash the dotted full path, so folders with the same name in different places get
            // different ids.
            id += "." + paths[i];
            // Reusing an existing child means shared prefixes share one node, and their sizes add
            // up there.
            int index = p.indexOfChild(paths[i]);
            if (index != -1) {
                root = p.getChildAt(index);
            }
            else {
                FileEntity child = new FileEntity();
                child.setName(paths[i]);
                child.setId("" + id.hashCode());
                p.addChild(child);
                root = child;
            }
        }
        root.addSize(size);
    }

    public void addSo(NameSize si) {
        if (this.soList == null) {
            this.soList = new ArrayList<NameSize>();
        }
        this.soList.add(si);
    }

    public void addDex(NameSize si) {
        if (this.dexList == null) {
            this.dexList = new ArrayList<NameSize>();
        }
        this.dexList.add(si);
    }

    public int getDexMethodsCount() {
        return dexMethodsCount;
    }

    public void setDexMethodsCount(int dmc) {
        this.dexMethodsCount = dmc;
    }

    /**
     * Bundles are full AppEntity objects, so nested archives serialise recursively.
     */
    public void addBundle(AppEntity bundle) {
        if (this.bundles == null) {
            this.bundles = new ArrayList<AppEntity>();
        }
        this.bundles.add(bundle);
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getPlatformBuildVersionCode() {
        return platformBuildVersionCode;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public long getApkSize() {
        return apkSize;
    }

    public long getResSize() {
        return resSize;
    }

    public long getAssetsSize() {
        return assetsSize;
    }

    public MethodEntity getMethod() {
        return method;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public List<ComponentEntity> getActivities() {
        return activities;
    }

    public List<ComponentEntity> getServices() {
        return services;
    }

    public List<ComponentEntity> getReceivers() {
        return receivers;
    }

    public List<ComponentEntity> getProviders() {
        return providers;
    }

    public FileEntity getResFiles() {
        return resFiles;
    }

    public FileEntity getAssetFiles() {
        return assetFiles;
    }

    public List<AppEntity> getBundles() {
        return bundles;
    }

    public List<NameSize> getSoList() {
        return soList;
    }

    public List<NameSize> getDexList() {
        return dexList;
    }

    public boolean isBundleApk() {
        return bundleApk;
    }

    public void setBundleApk(boolean bundleApk) {
        this.bundleApk = bundleApk;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Each call replaces both collections, so rules from an earlier call are dropped even if the
     * file is missing.
     */
    public void initSensitiveDeclareList(String fileName) {
        mSensitiveDeclareList = new ArrayList<SensitiveDeclares>();
        mType2Dec = new HashMap<String, SensitiveDeclares>();
        try (FileReader reader = new FileReader(fileName);
             BufferedReader textInput = new BufferedReader(reader)) {
            String line = null;
            // 每行格式: type=a=b=true|false
            while ((line = textInput.readLine()) != null) {
                // For example, "camera=a=b=true" keeps a declaration for type camera. A line that
                // does not split into exactly four parts is reported and skipped, and a fourth
                // field other than exactly "true" is ignored.
                String[] split = line.split("=");
                if (split.length != 4) {
                    System.out.println("format error in file: " + fileName);
                    continue;
                }
                if (split[3].equals("true")) {
                    SensitiveDeclares dec = new SensitiveDeclares(split[0], split[1], split[2]);
                    mSensitiveDeclareList.add(dec);
                    // A repeated type overwrites the map entry, while the list keeps both.
                    mType2Dec.put(split[0], dec);
                }
            }
        }
        catch (FileNotFoundException e) {
            // A missing file leaves both collections empty rather than null.
            System.out.println("File not found: " + fileName);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Map<String, SensitiveDeclares> getType2Dec() {
        return mType2Dec;
    }

    public List<SensitiveDeclares> getSensitiveDeclareList() {
        return mSensitiveDeclareList;
    }
}
