package com.evdalio.sjgj.bjsjgj.model.bean

/**
 * Carries total, pages, limit and page counters beside a payload list whose type T the caller
 * chooses.
 */
data class Page<T>(
    val total: Int,
    val pages: Int,
    val limit: Int,
    val page: Int,
    val list: T
)
