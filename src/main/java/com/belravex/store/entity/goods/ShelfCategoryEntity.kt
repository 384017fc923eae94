/*
 * Models a three-level category tree: each top entry holds Children, which hold ChildrenX leaves.
 */
package com.belravex.store.entity.goods

data class ShelfCategoryEntity(
    val children: List<Children>,
    val id: String,
    val name: String,
    val picture: String,
    val pid: String,
    val rank: String
) {
    data class Children(
        val children: List<ChildrenX>,
        val id: String,
        val name: String,
        val picture: String,
        val pid: String,
        val rank: String
    )

    /**
     * Leaf level: the same fields as Children but no children list, so nesting stops here.
     */
    data class ChildrenX(
        val id: String,
        val name: String,
        val picture: String,
        val pid: String,
        val rank: String
    )
}
