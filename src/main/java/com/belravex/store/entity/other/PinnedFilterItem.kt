/*
 * Holds display text, key, index and type for one pinned filter.
 */
package com.belravex.store.entity.other

class PinnedFilterItem(val showContent : String, val key : String, val index : Int, val type : Int)
