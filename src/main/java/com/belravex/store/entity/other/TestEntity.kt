/*
 * Serves a fixed string list as paged data.
 */
package com.belravex.store.entity.other

import com.zhusx.core.interfaces.IPageData

class TestEntity(val list : List<String>) : IPageData<String> {

  override fun getListData(): List<String>? {
    return list
  }

  override fun hasNextPage(nextPage: Int): Boolean {
    // Any nextPage below 5 reports more pages; 5 and above stop.
    return nextPage < 5
  }
}
