/*
 * Groups a User type inside UserObj; being nested rather than inner, User can be created without a
 * UserObj instance.
 */
package `in`.mivinor.login.model

class UserObj {

    class User {
        private var id:Int = 0
        private var updated_at: String? = null

    }


}
