package com.tellevel.androidutilktx.ext.permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for the permissions not granted yet. All granted -> onGranted; when the system wants a
 * rationale and onShowRationale is set, that comes first and the request waits for
 * PermissionRequest.retry(). The answer ends in onGranted, onDenied, or onNeverAskAgain when a
 * permission may no longer be asked for.
 */
fun FragmentActivity.request(permissions: Array<String>, callbacks: PermissionsCallbackDSL.() -> Unit) {
    val dsl = PermissionsCallbackDSL().apply(callbacks)
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        dsl.granted?.invoke()
        return
    }
    val request = PermissionRequest(this, missing.toTypedArray(), dsl)
    val showRationale = dsl.showRationale
    if (showRationale != null && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
        showRationale(request)
    } else {
        request.retry()
    }
}

fun Any.request(activity: FragmentActivity, permission: String, callbacks: PermissionsCallbackDSL.() -> Unit) =
    activity.request(arrayOf(permission), callbacks)

fun Any.request(activity: FragmentActivity, permissions: Array<String>, callbacks: PermissionsCallbackDSL.() -> Unit) =
    activity.request(permissions, callbacks)

class PermissionsCallbackDSL {
    internal var granted: (() -> Unit)? = null
    internal var denied: (() -> Unit)? = null
    internal var showRationale: ((PermissionRequest) -> Unit)? = null
    internal var neverAskAgain: (() -> Unit)? = null

    fun onGranted(block: () -> Unit) {
        granted = block
    }

    fun onDenied(block: () -> Unit) {
        denied = block
    }

    fun onShowRationale(block: (PermissionRequest) -> Unit) {
        showRationale = block
    }

    fun onNeverAskAgain(block: () -> Unit) {
        neverAskAgain = block
    }
}

class PermissionRequest internal constructor(
    private val activity: FragmentActivity,
    private val permissions: Array<String>,
    private val callbacks: PermissionsCallbackDSL
) {
    /**
     * Asks the system; the answer reaches the callbacks of the request this came from.
     */
    fun retry() {
        val fragment = PermissionFragment()
        fragment.permissions = permissions
        fragment.callbacks = callbacks
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNowAllowingStateLoss()
    }
}

/**
 * A fragment without a view that receives the answer for its activity.
 */
class PermissionFragment : Fragment() {
    internal var permissions: Array<String> = arrayOf()
    internal var callbacks = PermissionsCallbackDSL()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(permissions, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val denied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
        when {
            // An interrupted request answers with nothing: not granted
            grantResults.isEmpty() -> callbacks.denied?.invoke()
            denied.isEmpty() -> callbacks.granted?.invoke()
            denied.any { !shouldShowRequestPermissionRationale(it) } -> callbacks.neverAskAgain?.invoke()
            else -> callbacks.denied?.invoke()
        }
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
