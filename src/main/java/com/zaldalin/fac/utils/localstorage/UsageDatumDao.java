package com.zaldalin.fac.utils.localstorage;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zaldalin.fac.connect.product.models.UsageDatum;

import java.util.List;

/**
 * Usage sessions kept in the product-info database.
 */
@Dao
public interface UsageDatumDao {

    /**
     * The order of the rows is not defined.
     */
    @Query("SELECT * FROM UsageDatum")
    List<UsageDatum> getAll();

    /** The session that ended last, or null. */
    @Query("SELECT * FROM UsageDatum ORDER BY endTime DESC LIMIT 1")
    UsageDatum getLastUsage();

    /**
     * A row with the same key is replaced, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<UsageDatum> usageData);

    /**
     * Rows are matched by their key; the implementation deletes by startTime.
     */
    @Delete
    void delete(List<UsageDatum> usageData);
}
