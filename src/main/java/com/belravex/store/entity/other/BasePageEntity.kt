/*
 * Holds one page of list data plus the total page count that decides paging.
 */
package com.belravex.store.entity.other

import com.zhusx.core.interfaces.IPageData

open class BasePageEntity<T> : IPageData<T>{

  var pageList: List<T>? = null
  var pages: Int = 0
  var total: Int = 0

  override fun getListData(): List<T>? {
    return pageList
  }

  override fun hasNextPage(nextPage: Int): Boolean {
    // With pages = 3, nextPage 3 still loads, but nextPage 4 stops.
    return nextPage <= pages

  }
}
