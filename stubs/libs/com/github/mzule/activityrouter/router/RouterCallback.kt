// Stands in for ActivityRouter's RouterCallback: what a router reports around opening a route.
package com.github.mzule.activityrouter.router

import android.content.Context
import android.net.Uri

interface RouterCallback {
    fun notFound(context: Context, uri: Uri?)

    fun beforeOpen(context: Context, uri: Uri?): Boolean

    fun afterOpen(context: Context?, uri: Uri?)

    fun error(context: Context, uri: Uri?, e: Throwable?)
}
