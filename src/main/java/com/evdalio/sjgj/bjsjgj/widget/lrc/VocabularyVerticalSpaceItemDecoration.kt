/*
 * Makes VerticalSpaceItemDecoration usable under another name, with no behaviour of its own.
 */
package com.evdalio.sjgj.bjsjgj.widget.lrc

import com.evdalio.sjgj.bjsjgj.widget.VerticalSpaceItemDecoration

typealias VocabularyVerticalSpaceItemDecoration = VerticalSpaceItemDecoration
