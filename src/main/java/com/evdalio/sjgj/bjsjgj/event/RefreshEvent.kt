package com.evdalio.sjgj.bjsjgj.event

/**
 * The login state changed: screens that show the user reload.
 */
class RefreshEvent
