/*
 * Callback for HSFUpdateInfo or a coded error. It is a different type from the library's
 * UpdateListener.
 */
package d.e.a.errors.callbacks;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFUpdateInfo;

public interface UpdateListener {

    void									onUpdateInfo(HSFUpdateInfo info);
    void									onError(int error, String message);
}
