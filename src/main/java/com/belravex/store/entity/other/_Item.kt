package com.belravex.store.entity.other

import com.zhusx.core.utils._Strings

data class _Item<K, V>(val key : K,
                       val value : V) {
  /**
   * The printed text shows only key, but value still counts in equals and hashCode.
   */
  override fun toString(): String {
    return _Strings.valueOf(key)
  }
}
