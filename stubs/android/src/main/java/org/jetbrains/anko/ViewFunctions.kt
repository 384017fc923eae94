// Stand-in for the unserved Anko library: function forms of the resource setters (kept apart from the properties' JVM accessors).
package org.jetbrains.anko

import android.widget.ImageView
import android.widget.TextView

fun TextView.setTextColorResource(colorRes: Int) = setTextColor(resources.getColor(colorRes, context.theme))

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun ImageView.setImageResource(imageRes: Int) = setImageResource(imageRes)
