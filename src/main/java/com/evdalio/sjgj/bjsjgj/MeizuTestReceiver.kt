package com.evdalio.sjgj.bjsjgj

/**
 * Declares an empty class with no supertype, members or body.
 */
class MeizuTestReceiver
