package com.evdalio.sjgj.bjsjgj.event

/**
 * A course was bought: the course screens reload.
 */
class RefreshCourseEvent
