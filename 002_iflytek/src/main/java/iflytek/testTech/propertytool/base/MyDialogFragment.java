/*
 * Base dialog fragment whose showDialog refuses to show a dialog that is already added, or after
 * the host has saved its state, when a fragment commit would throw IllegalStateException.
 */
package iflytek.testTech.propertytool.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 对话框基类
 */
public class MyDialogFragment extends DialogFragment {

    public MyDialogFragment() {
        super();
    }

    /**
     * 已在显示或界面已保存状态时不再显示
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (isAdded() || manager.isStateSaved()) {
            return;
        }
        show(manager, tag);
    }
}
