/*
 * Declares a repository with no members of its own beyond BaseRepository.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository

class SettingRepository : BaseRepository()
