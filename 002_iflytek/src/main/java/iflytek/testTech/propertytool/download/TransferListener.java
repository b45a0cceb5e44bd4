/*
 * Callbacks for a transfer that report progress, the finished file, or an error message.
 */
package iflytek.testTech.propertytool.download;

import java.io.File;

public interface TransferListener {

    void onProgress(int progress);

    void onSuccess(File file);

    void onError(String message);
}
