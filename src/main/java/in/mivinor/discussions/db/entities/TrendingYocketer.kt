/*
 * Room entity for one row of trending_yocketers, with every field except the id stored as text.
 */
package `in`.mivinor.discussions.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "trending_yocketers")
data class TrendingYocketer(
        @PrimaryKey(autoGenerate = true)
        var id: Long?,

        var userId: String,
        var postsNumber: String,
        var name: String,
        var nickname: String,
        var profilePic: String
) {

    constructor() : this(null, "", "", "", "", "")
}
