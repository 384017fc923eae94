// Stand-in for the unserved com.zhusx core library: string checks and formatting.
package com.zhusx.core.utils

object _Strings {
    /** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
    fun isMobilePhone(s: String?): Boolean = s != null && Regex("1[3-9]\\d{9}").matches(s)

    /** An 18-character resident ID number whose last character (0-9 or X) matches the ISO 7064 MOD 11-2 check. */
    fun isIdentityCardNo(s: String?): Boolean {
        if (s == null || !Regex("\\d{17}[\\dXx]").matches(s)) return false
        val sum = (0 until 17).sumOf { (s[it] - '0') * ((1 shl (17 - it)) % 11) }
        return "10X98765432"[sum % 11] == s[17].uppercaseChar()
    }

    /** Stars all but keepStart leading and keepEnd trailing characters ("张小三" → "张*三"); too short a text keeps only the start ("张三" → "张*"). */
    fun hideMiddleText(s: String?, keepStart: Int, keepEnd: Int): String {
        val t = s.orEmpty()
        val end = if (t.length > keepStart + keepEnd) keepEnd else 0
        return t.take(keepStart).padEnd(t.length - end, '*') + t.takeLast(end)
    }

    /** o's text, or "" for null. */
    fun valueOf(o: Any?): String = o?.toString() ?: ""
}
