/*
 * Nested User model holds one nullable string and a private integer id, defaulting to null and
 * zero.
 */
package `in`.mivinor.login.model

class UserObj {

    class User {
        var updated_at: String? = null
        private var id: Int = 0

    }
}
