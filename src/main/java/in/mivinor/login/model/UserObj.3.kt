/*
 * Mutable user record nested in UserObj; the fields start at zero or null.
 */
package `in`.mivinor.login.model

class UserObj {

    class User {

        var id: Int = 0
        var name: String? = null
        var city_id: Int = 0

    }
}
