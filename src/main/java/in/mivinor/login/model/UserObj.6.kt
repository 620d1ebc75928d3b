/*
 * Declares an empty class that holds an empty nested class.
 */
package `in`.mivinor.login.model

class UserObj {
    /**
     * Not marked inner, so User holds no reference to UserObj.
     */
    class User {

    }

}
