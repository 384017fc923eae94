package com.belravex.store.entity.other

import com.zhusx.core.utils._Strings

data class _Item<K, V>(val a : K,
                       val b : V) {
  /**
   * The printed text shows only a, but b still counts in equals and hashCode.
   */
  override fun toString(): String {
    return _Strings.valueOf(a)
  }
}
