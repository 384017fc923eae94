// Stand-in for the unserved com.zhusx core library: HTML helpers.
package com.zhusx.core.utils

object _Htmls {
    /** A page whose head holds head, a style block with css and a script block with js, around the body html (null as empty). */
    fun addHtmlHead(html: String?, css: String, js: String, head: String): String =
        "<html><head>$head<style>$css</style><script>$js</script></head><body>${html.orEmpty()}</body></html>"
}
