/*
 * Reads named groups of thread filter strings from ThreadFilter.txt in the app directory into a
 * map from group type to its strings. load reads the whole file once per call and parses each
 * requested type; getFilters returns the map, which stays null until a load finds the file.
 */
package iflytek.testTech.propertytool.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import iflytek.testTech.propertytool.config.AppConfig;

/**
 * 线程过滤器加载器
 */
public class ThreadFilterLoader {
    private Map<String, String[]> filters;
    private final File filterFile;

    public ThreadFilterLoader() {
        filterFile = new File(AppConfig.appDir + File.separator + "ThreadFilter.txt");
    }

    /**
     * 加载指定的线程过滤器
     *
     * @param filterType 过滤器类型
     */
    public void load(String[] filterType) {
        if (!filterFile.exists()) {
            return;
        }
        try {
            List<String> rawData = FileUtils.readLines(filterFile, "UTF-8");
            if (filters == null) {
                filters = new HashMap<>();
            }
            for (String item : filterType) {
                String[] filters = parseFilter(rawData, item);
                // Types with no entries are left out, so a type found by an earlier load keeps its
                // old strings.
                if (filters != null && filters.length != 0) {
                    this.filters.put(item, filters);
                }
            }
        } catch (IOException e) {
           e.printStackTrace();
        }
    }

    public Map<String, String[]> getFilters() {
        return filters;
    }

    /**
     * 读取指定类型过滤器的过滤内容
     *
     * @param dataList 过滤器内容列表
     * @param type     过滤器类型
     */
    private String[] parseFilter(List<String> dataList, String type) {
        List<String> filterList = new ArrayList<>();
        int len = dataList.size();
        for (int i = 0; i < len; ++i) {
            String item = dataList.get(i);
            // A block starts at a line equal, after trimming, to "FilterHead:" plus the type, and
            // runs to the next line containing "FilterTail" or to the end of the file; each
            // non-blank line between is trimmed and kept. Every block for the type is collected,
            // so repeated heads add to one list.
            if (!TextUtils.isEmpty(item) && item.trim().equals("FilterHead:" + type)) {
                for (int j = i + 1; j < len; ++j) {
                    String filter = dataList.get(j);
                    if (filter == null || filter.length() == 0) {
                        continue;
                    }

                    if (filter.contains("FilterTail")) {
                        break;
                    }
                    String str = filter.trim();
                    if (str.length() > 0) {
                        filterList.add(str);
                    }
                }
            }
        }
        return filterList.toArray(new String[0]);
    }
}
