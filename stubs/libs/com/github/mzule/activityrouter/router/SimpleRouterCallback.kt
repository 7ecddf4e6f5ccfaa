// Stands in for ActivityRouter's SimpleRouterCallback: a RouterCallback that does nothing.
package com.github.mzule.activityrouter.router

import android.content.Context
import android.net.Uri

open class SimpleRouterCallback : RouterCallback {
    override fun notFound(context: Context, uri: Uri?) {}

    override fun beforeOpen(context: Context, uri: Uri?): Boolean = false

    override fun afterOpen(context: Context?, uri: Uri?) {}

    override fun error(context: Context, uri: Uri?, e: Throwable?) {}
}
