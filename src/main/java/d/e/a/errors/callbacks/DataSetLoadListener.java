/*
 * Callback for loaded HSFDataSet lists. Failures arrive as an int code and a message.
 */
package d.e.a.errors.callbacks;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import java.util.ArrayList;

public interface DataSetLoadListener {

    void					onDataSetsLoaded(ArrayList<HSFDataSet> dataSets);
    void					onError(int error, String message);
}
