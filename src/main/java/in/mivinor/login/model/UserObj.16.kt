/*
 * Declares nested holders for a user record: UserObj contains User, which contains
 * UndergradUserProfile. No methods or constructor parameters are declared, so every field keeps
 * the default given here.
 */
package `in`.mivinor.login.model

class UserObj {

    class User
    {
        private val id: Int = 0
        private var name: String? = null
        private val created_at: String? = null
        // Unlike city_id, region_id is typed Any?, so it may hold a value of any type or null.
        private val region_id: Any? = null
        private val city_id: Int = 0
        private var phone: String? = null
        private var phone_verified_at: String? = null
        private val mobile_verified_at: String? = null
        private var email: String? = null
        private var display_picture: String? = null
        private val user_type: String? = null
        private val url_alias: String? = null
        private val display_picture_bk: String? = null
        private val default_display_picture: String? = null
        private val slack_id: String? = null
        private val slack_user: String? = null
        private var access_token: String? = null
        private val roles: List<Any>? = null
        private val permissions: List<Any>? = null
        private val plan_features: List<Any>? = null
        private val credits: Credits? = null
        private val global_gyan: Float? = null
        // User is not open, so it can have no subclasses, and protected gives no wider access than
        // private here.
        protected var profile: UndergradUserProfile? = null


        // It is a nested class rather than inner, so an instance holds no reference to an
        // enclosing User.
        class UndergradUserProfile
        {
            private var id: Int = 0

            private var institute: Institute? = null


        }
    }
}
