/*
 * Declares an empty UserObj class containing an empty nested User class.
 */
package `in`.mivinor.login.model

class UserObj {
    /**
     * Not marked inner, so User needs no UserObj instance to construct.
     */
    class User {

    }
}
