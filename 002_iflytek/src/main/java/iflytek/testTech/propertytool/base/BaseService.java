package iflytek.testTech.propertytool.base;

import android.app.Service;

/**
 * 服务基类
 */
public abstract class BaseService extends Service {
}
