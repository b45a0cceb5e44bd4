/*
 * Reads Android binary XML and resources.arsc through apktool's decoders to fill an AppEntity.
 * processXml pulls events from an AXmlResourceParser until END_DOCUMENT. Start tags for manifest,
 * uses-sdk, uses-permission and application set app fields, and component tags become
 * ComponentEntity objects. The attributes of every tag are matched against the app's
 * sensitive-declaration rules. getAttributeValue turns each typed value into text, using
 * complexToFloat and the unit tables for dimensions and fractions.
 */
package iflytek.testTech.propertytool.apkinfo;

import android.util.Log;
import android.util.TypedValue;

import brut.androlib.AndrolibException;
import brut.androlib.res.data.ResTable;
import brut.androlib.res.decoder.ARSCDecoder;
import brut.androlib.res.decoder.AXmlResourceParser;
import brut.androlib.res.decoder.ResAttrDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 处理从AndroidManifest.xml 获取所需数据
 *
 */
public class XmlProcessor {

  public final static int DOC_END_TAG = 0x00100101;
  public final static int START_TAG = 0x00100102;
  public final static int END_TAG = 0x00100103;

  /**
   * getIntFromRscId turns ids in this text form into decimal strings, slicing the hex digits at
   * RES_ID_PREFIX_LEN.
   */
  public final static String RES_ID_PREFIX = "resourceID 0x";
  public final static int RES_ID_PREFIX_LEN = "resourceID 0x".length();

  public final static String RES_ID_STR_ERROR = "resource_id_string_parse_error";
  /**
   * Padding source for prtIndent; deeper indents are cut to its length.
   */
  public static String spaces = "                                             ";
  public static boolean tag = false;

  /**
   * Returns the name of the first package decoded from resources.arsc; any exception is printed
   * and the initial value is returned.
   */
  public static String getAppPackageName(ZipFile zipFile) {
    String appPkgName = "";
    try {
      ZipEntry resourceFile = zipFile.getEntry("resources.arsc");
      ResTable resTable = new ResTable();
      appPkgName = ARSCDecoder.decode(zipFile.getInputStream(resourceFile), false, true, resTable)
              .getPackages()[0].getName();
    } catch (AndrolibException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return appPkgName;
  }

  public static void processXml(InputStream xmlFis, AppEntity app) {
    AXmlResourceParser parser = new AXmlResourceParser();
    // String attribute values come only through a decoder, escaped for XML; this one gives them back as written.
    parser.setAttrDecoder(new ResAttrDecoder() {
      @Override
      public String decode(int type, int value, String rawValue, int attrResId) {
        // &lt; is replaced before &amp; so that "&amp;lt;" ends as the literal "&lt;" rather than
        // "<".
        return rawValue == null ? null : rawValue.replace("&lt;", "<").replace("&amp;", "&");
      }
    });
    parser.open(xmlFis);

    // When type2Dec is null no sensitive checks run; the rule objects it holds are changed in
    // place as matches are found.
    Map<String, SensitiveDeclares> type2Dec = app.getType2Dec();
    try {
      while (true) {
        int type = parser.next();
        if (type == XmlPullParser.END_DOCUMENT) {
          break;
        }
        Log.i("iTest", "Xml type:" + type);
        switch (type) {
          case XmlPullParser.START_DOCUMENT:

            break;
          case XmlPullParser.START_TAG:
            Log.i("iTest", "Xml parser name:" + parser.getName());
            if ("manifest".equals(parser.getName())) {
              for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                Log.i("iTest", "Xml key:" + key);
                if ("package".equals(key)) {
                  app.setAppPkg(getAttributeValue(parser, i));
                } else if ("versionName".equals(key)) {
                  app.setVersion(getAttributeValue(parser, i));
                } else if ("versionCode".equals(key)) {
                  app.setVersionCode(getAttributeValue(parser, i));
                } else if ("platformBuildVersionCode".equals(key)) {
                  app.setPlatformBuildVersionCode(getAttributeValue(parser, i));
                }
              }
            } else if ("uses-sdk".equals(parser.getName())) {
              for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                if ("minSdkVersion".equals(key)) {
                  app.setMinSdkVersion(getAttributeValue(parser, i));
                }
              }
            } else if ("uses-permission".equals(parser.getName())) {
              for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                if ("name".equals(key)) {
                  app.addPermission(getAttributeValue(parser, i));
                }
              }
            } else if ("application".equals(parser.getName())) {
              for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                if ("label".equals(key)) {
                  app.setAppName(getAttributeValue(parser, i));
                }
              }
            } else {
              // 组件类型: activity 0, service 1, provider 2, receiver 3
              int componentIndex = -1;
              if ("activity".equals(parser.getName())) {
                componentIndex = 0;
              } else if ("service".equals(parser.getName())) {
                componentIndex = 1;
              } else if ("receiver".equals(parser.getName())) {
                componentIndex = 3;
              } else if ("provider".equals(parser.getName())) {
                componentIndex = 2;
              }
              if (componentIndex != -1) {
                // Keys are bare attribute names, so two attributes with the same name under
                // different prefixes keep only the later value.
                Map<String, String> params = new HashMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                  String key = parser.getAttributeName(i);
                  String value = getAttributeValue(parser, i);
                  params.put(key, value);
                }
                app.addComponent(makeComponentEntity(params), componentIndex);
              }
            }
            //取当前标签的 android:name 值
            String attrValueName = "";
            // Takes the value of the last attribute whose prefix and name join to "android:name";
            // without one the name stays empty, and that is what matching rules record.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
              if ("android:name".equals(parser.getAttributePrefix(i) + ":" + parser.getAttributeName(i))) {
                attrValueName = getAttributeValue(parser, i);
              }
            }
            //对敏感权限进行检查
            for (int i = 0; i < parser.getAttributeCount(); i++) {
              // Rules are looked up by "prefix:name"; an option of "*" matches any value,
              // otherwise the formatted value must match exactly, e.g. a rule keyed
              // "android:exported" with option "true" records each tag exported as true.
              String attrKey = parser.getAttributePrefix(i) + ":" + parser.getAttributeName(i);
              SensitiveDeclares sensitiveDeclares;
              if (type2Dec != null) {
                sensitiveDeclares = type2Dec.get(attrKey);
              } else {
                sensitiveDeclares = null;
              }
              if (sensitiveDeclares != null) {
                if ((sensitiveDeclares.getSensitiveOption()).equals("*")
                        || sensitiveDeclares.getSensitiveOption().equals(getAttributeValue(parser, i))
                        ) {
                  sensitiveDeclares.addSensitiveDeclare(attrValueName);
                }
              }
            }
            break;
          case XmlPullParser.END_TAG:
            break;
        }
        // Runs once the manifest tag closes, when every tag has been matched. Only the app's list
        // loses empty rules; the map keeps them.
        if (type == XmlPullParser.END_TAG && "manifest".equals(parser.getName()) && app.getType2Dec() != null) {
          for (SensitiveDeclares sensitiveDeclares : app.getType2Dec().values()) {
            if (sensitiveDeclares.getSensitiveDeclares().size() == 0) {
              app.getSensitiveDeclareList().remove(sensitiveDeclares);
            }
          }
        }
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * Formats a value by its TypedValue type: strings go through the decoder set in processXml,
   * references and attributes become "@" or "?" with an optional "android:" and eight hex digits,
   * and unknown types show raw data and type.
   */
  private static String getAttributeValue(AXmlResourceParser parser, int index) {
    int type = parser.getAttributeValueType(index);
    int data = parser.getAttributeValueData(index);
    if (type == TypedValue.TYPE_STRING) {
      return parser.getAttributeValue(index);
    }
    if (type == TypedValue.TYPE_ATTRIBUTE) {
      return String.format("?%s%08X", getPackage(data), data);
    }
    if (type == TypedValue.TYPE_REFERENCE) {
      return String.format("@%s%08X", getPackage(data), data);
    }
    if (type == TypedValue.TYPE_FLOAT) {
      return String.valueOf(Float.intBitsToFloat(data));
    }
    if (type == TypedValue.TYPE_INT_HEX) {
      return String.format("0x%08X", data);
    }
    if (type == TypedValue.TYPE_INT_BOOLEAN) {
      return data != 0 ? "true" : "false";
    }
    if (type == TypedValue.TYPE_DIMENSION) {
      // Example: data 0x00001001 keeps 0x1000 (4096) as mantissa, and radix bits 0 give
      // 0.00390625, making 16.0; unit bits 1 pick "dip", giving "16.0dip".
      return Float.toString(complexToFloat(data)) +
              DIMENSION_UNITS[data & TypedValue.COMPLEX_UNIT_MASK];
    }
    if (type == TypedValue.TYPE_FRACTION) {
      return Float.toString(complexToFloat(data)) +
              FRACTION_UNITS[data & TypedValue.COMPLEX_UNIT_MASK];
    }
    // Colour types lie inside the integer type range, so they are tested before the plain integer
    // branch, which would otherwise print them as decimals.
    if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
      return String.format("#%08X", data);
    }
    if (type >= TypedValue.TYPE_FIRST_INT && type <= TypedValue.TYPE_LAST_INT) {
      return String.valueOf(data);
    }

    return String.format("<0x%X, type 0x%02X>", data, type);
  }

  private static String getPackage(int id) {
    // A top byte of 1 in the resource id gives the "android:" prefix; other ids get none.
    if (id >>> 24 == 1) {
      return "android:";
    }
    return "";
  }

  /**
   * Indexed by the unit bits of a dimension value through COMPLEX_UNIT_MASK.
   */
  private static final String[] DIMENSION_UNITS = new String[]{
          "px", "dip", "sp", "pt", "in", "mm", "", ""
  };

  private static final String[] FRACTION_UNITS = new String[]{
          "%", "%p", "", "", "", "", "", ""
  };

  /**
   * Multipliers chosen by the two radix bits (bits 4 and 5) in complexToFloat; the first is 1/256.
   */
  private static final float RADIX_MULTS[] = new float[]{
          0.00390625F, 3.051758E-005F, 1.192093E-007F, 4.656613E-010F
  };

  public static void prtIndent(int indent, String str) {
    System.out.println(spaces.substring(0, Math.min(indent * 4, spaces.length())) + str);
  }

  /**
   * Keeps the upper 24 bits in place as the mantissa and scales them by the radix multiplier, so
   * the unit and radix bits in the low byte never enter the value.
   */
  public static float complexToFloat(int complex) {
    return (float) (complex & 0xFFFFFF00) * RADIX_MULTS[(complex >> 4) & 3];
  }

  /**
   * Unlike the inline check in processXml, this records the attribute value itself for each key
   * that has a rule, with no option test; type2dec must be non-null.
   */
  private static void checkSensitiveDec(Map<String, String> params, Map<String, SensitiveDeclares> type2dec) {
    for (String key : params.keySet()) {
      SensitiveDeclares sensitiveDeclares = type2dec.get(key);
      if (sensitiveDeclares != null) {
        sensitiveDeclares.addSensitiveDeclare(params.get(key));
      }
    }
  }

  /**
   * The "name" attribute becomes the component name and is removed from a copy, so the caller's
   * map stays unchanged and the component gets only the other attributes.
   */
  private static ComponentEntity makeComponentEntity(Map<String, String> params) {
    ComponentEntity component = new ComponentEntity();
    component.setName(params.get("name"));
    Map<String, String> tempParams = new HashMap<>(params);
    tempParams.remove("name");
    component.setParams(tempParams);
    return component;
  }

  /**
   * Example: "resourceID 0x7f010000" gives "2130771968"; hex too large for an int, such as
   * "ffffffff", gives RES_ID_STR_ERROR, and strings without the prefix come back unchanged.
   */
  private static String getIntFromRscId(String resourceId) {
    String targetResourceId = resourceId;
    if (resourceId == null) {
      targetResourceId = null;
    } else if (resourceId.startsWith(RES_ID_PREFIX)) {
      try {
        targetResourceId = Integer.valueOf(
                resourceId.substring(RES_ID_PREFIX_LEN), 16).toString();
      } catch (NumberFormatException e) {
        targetResourceId = RES_ID_STR_ERROR;
      }
    }
    return targetResourceId;
  }

  private static String readXmlString(RandomAccessFile raf) throws IOException {
    // Reads a two-byte count of UTF-16 code units, then twice that many bytes decoded as
    // little-endian UTF-16.
    int count = BinReader.readShort(raf);
    byte[] content = new byte[2 * count];
    raf.read(content);
    return new String(content, "UTF-16LE");
  }
}
