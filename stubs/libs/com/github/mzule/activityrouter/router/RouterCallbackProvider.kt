// Stands in for ActivityRouter's RouterCallbackProvider, which the Application implements.
package com.github.mzule.activityrouter.router

interface RouterCallbackProvider {
    fun provideRouterCallback(): RouterCallback
}
