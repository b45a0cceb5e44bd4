/*
 * Reads three optional fields (upload speed, download speed and drop percent) and applies them to
 * the WeakNetController singleton when the user confirms. A blank field switches that check off; a
 * number sets the value and switches the check on. After all three fields, the config-saved
 * listener is told. Any exception along the way is logged instead, and onClick dismisses the
 * dialog either way.
 */
package iflytek.testTech.propertytool.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.base.MyDialogFragment;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.tools.WeakNetController;

public class WeaknetDefineDialog extends MyDialogFragment implements View.OnClickListener{

    private static final String TAG = WeaknetDefineDialog.class.getSimpleName();
    private OnWeaknetConfirmListener confirmListener = null;
    /**
     * If unset, the call at the end of saveWeaknetConfig throws a NullPointerException, which its
     * catch logs; by then all three settings are already applied.
     */
    private OnConfigSavedListener resultListener = null;

    EditText uploadEdit = null;
    EditText downloadEdit = null;
    EditText dropEdit = null;

    public interface OnWeaknetConfirmListener {
        void onConfirmClick(View v);
    }
    public interface OnConfigSavedListener {
        void onConfigSaved();
    }
    public void setOnConfigSavedListener(OnConfigSavedListener listener){
        resultListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        FragmentActivity parent = getActivity();

        final Dialog dialog = new Dialog(parent, R.style.weaknet_dialog_style);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(parent);
        final View v = inflater.inflate(R.layout.dialog_weaknetdefine, null);
        v.findViewById(R.id.weaknet_define_btn).setOnClickListener(this);
        uploadEdit = v.findViewById(R.id.edt_weaknet_define_upload);
        downloadEdit = v.findViewById(R.id.edt_weaknet_define_download);
        dropEdit = v.findViewById(R.id.edt_weaknet_define_drop);

        dialog.setContentView(v);
        return dialog;
    }

    public void setOnClickListener(OnWeaknetConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirm callback runs before saving, and dismiss follows even when saving failed.
        if(id == R.id.weaknet_define_btn) {
            if (confirmListener != null) {
                confirmListener.onConfirmClick(v);
            }

            saveWeaknetConfig();
            dismiss();

        }
    }

    /**
     * Fields are applied in the order upload, download, drop, with no rollback. With upload "50"
     * and download "abc", upload is set to 50 and enabled, parseInt then throws, drop is left
     * untouched and the listener is not called.
     */
    public void saveWeaknetConfig(){
        try {
            boolean isZeroUpload = false;
            // Blank text only switches the upload check off; the speed held by the controller is
            // not changed here.
            if(uploadEdit.getText().toString().trim().equals("")||uploadEdit.getText().toString()==null){
                WeakNetController.getInstance().setCheckWeakUpload(false);
            }else {
                String uploadStr = uploadEdit.getText() + "";
                int uploadInt = Integer.parseInt(uploadStr);
                // Zero is raised to 1 with a toast, while negative numbers pass unchanged.
                // isZeroUpload records that the toast was shown, so a zero download does not show
                // it again.
                if(uploadInt == 0) {
                    FragmentActivity parent = getActivity();
                    if (parent instanceof BaseActivity) {
                        ((BaseActivity) parent).showToast("不能设置成0kb/s，设置为1kb/s");
                    }
                    uploadInt = 1;
                    isZeroUpload = true;
                }
                WeakNetController.getInstance().setWeakUploadSpeed(uploadInt);
                WeakNetController.getInstance().setCheckWeakUpload(true);
            }

            if(downloadEdit.getText().toString().trim().equals("")||downloadEdit.getText().toString()==null){
                WeakNetController.getInstance().setCheckWeakDownload(false);
            }else {
                String downloadStr = downloadEdit.getText()+"";
                int downloadInt= Integer.parseInt(downloadStr);
                if(downloadInt == 0) {

                    // With upload 0 and download 0, one toast appears and both become 1. With
                    // upload 10 and download 0, the toast comes from here.
                    if(!isZeroUpload) {
                        FragmentActivity parent = getActivity();
                        if (parent instanceof BaseActivity) {
                            ((BaseActivity) parent).showToast("不能设置成0kb/s，设置为1kb/s");
                        }
                    }
                    downloadInt = 1;
                }
                WeakNetController.getInstance().setWeakDownloadSpeed(downloadInt);
                WeakNetController.getInstance().setCheckWeakDownload(true);
            }

            if(dropEdit.getText().toString().trim().equals("")||dropEdit.getText().toString()==null){
                WeakNetController.getInstance().setCheckWeakDrop(false);
            }else {
                String dropStr = dropEdit.getText() + "";
                // Drop has no clamp: 0 is accepted and enables the check, and no range is enforced
                // here.
                int dropInt = Integer.parseInt(dropStr);
                WeakNetController.getInstance().setWeakDropPercent(dropInt);
                WeakNetController.getInstance().setCheckWeakDrop(true);
            }

            resultListener.onConfigSaved();

        }catch (Exception e){
            Logger.error("保存弱网工具参数时，出现异常！", e);
        }
    }
}
