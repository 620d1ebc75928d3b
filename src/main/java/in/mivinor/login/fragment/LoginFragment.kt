package `in`.mivinor.login.fragment

/**
 * These are the same key strings used by the other login fragments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
