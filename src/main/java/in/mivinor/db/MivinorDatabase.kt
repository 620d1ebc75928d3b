/*
 * Declares the Room database that holds the trending_yocketers table and hands out one shared
 * instance per process through getInstance.
 */
package `in`.mivinor.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import `in`.mivinor.discussions.db.dao.TrendingYocketersDao
import `in`.mivinor.discussions.db.entities.TrendingYocketer

@Database(entities = arrayOf(TrendingYocketer::class), version = 1)
abstract class MivinorDatabase : RoomDatabase() {

    abstract fun trendingYocketerDao(): TrendingYocketersDao

    companion object {

        @Volatile private var INSTANCE: MivinorDatabase? = null
        const val DB_NAME = "mivinor-main"
        /**
         * Uses double-checked locking. The volatile field lets other threads see the instance once
         * it is built, and the second null check inside the lock stops two threads from each
         * building one.
         */
        fun getInstance(context: Context): MivinorDatabase? {
            if (INSTANCE == null) {
                synchronized(MivinorDatabase::class) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context.applicationContext,
                            MivinorDatabase::class.java,
                            DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build()
                }

            }
            return INSTANCE
        }


        /**
         * After this, the next getInstance call builds a new database object.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
