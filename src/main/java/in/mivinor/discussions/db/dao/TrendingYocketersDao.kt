/*
 * Room DAO for the trending_yocketers table, offering a bulk insert, a delete of every row and a
 * read of every row.
 */
package `in`.mivinor.discussions.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import `in`.mivinor.discussions.db.entities.TrendingYocketer

@Dao
interface TrendingYocketersDao {

    /**
     * A row whose primary key already exists is overwritten, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(trendingYocketers: List<TrendingYocketer>)

    @Query("DELETE FROM trending_yocketers")
    fun deleteAllTrendingYocketers()

    @Query("SELECT * FROM trending_yocketers")
    fun getAllTrendingYocketers(): MutableList<TrendingYocketer>
}
