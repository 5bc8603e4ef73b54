package app.datasets;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.core.services.ServiceLocator;

/** The installed metadata as the layer reads it. */
class ServiceLocatorAccess {
    /**
     * Goes through ServiceLocator, so it reads whichever dataset store is installed there.
     */
    static HSFDataSet meta() {
        return ServiceLocator.getDatasetStore().readMetaDataSet();
    }
}
