package com.evdalio.sjgj.bjsjgj.event

/**
 * The word plan changed: the word cards reload.
 */
class ReloadVocEvent
