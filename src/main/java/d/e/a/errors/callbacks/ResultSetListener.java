/*
 * Callback delivering one HSFResultSet, or an integer error code and a message.
 */
package d.e.a.errors.callbacks;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

public interface ResultSetListener {

    void					onResults(HSFResultSet resultSet);
    void					onError(int code, String message);
}
