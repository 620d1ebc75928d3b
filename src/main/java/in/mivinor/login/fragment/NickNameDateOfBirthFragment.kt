package `in`.mivinor.login.fragment

import android.Manifest
import android.os.Handler
import java.util.Date
import java.util.Timer

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * These are top-level properties, so they outlive any one fragment and are shared across the whole
 * process.
 */
var dateOfBirth   = ""
var nickName  =""
var isNickNameSet  = false
var selectedDate : Date? = null // Birthdate
private var timer = Timer()
private val DELAY: Long = 500
var myRunnable:Runnable? = null
var yearDateOfBirth = ""
var monthDateOfBirth = ""
var dayDateOfBirth = ""
var handler = Handler()

var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
var MULTIPLE_PERMISSIONS = 10
    private set
