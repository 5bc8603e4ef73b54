/*
 * Callback receiving a list of HSFDataSet objects, or an integer error code with a message.
 */
package d.e.a.errors.callbacks;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import java.util.ArrayList;

public interface DataSetListener {

    void							onDataSets(ArrayList<HSFDataSet> dataSets);
    void							onError(int errorCode, String message);
}
