// Stands in for ActivityRouter's @Router annotation: the route names of an activity. Nothing in the
// app opens a route, so no processor reads it.
package com.github.mzule.activityrouter.annotation

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class Router(vararg val value: String)
