// Stand-in for the unserved com.zhusx core library: reflection helpers.
package com.zhusx.core.utils

object _Classes {
    private fun chain(target: Any) = generateSequence<Class<*>>(target.javaClass) { it.superclass }

    /** Calls the first method with that name and argument count up the class chain, private ones included; throws if none or if it throws. */
    fun invoke(target: Any, method: String, vararg args: Any?): Any? =
        chain(target).flatMap { it.declaredMethods.asSequence() }
            .first { it.name == method && it.parameterTypes.size == args.size }
            .run { isAccessible = true; invoke(target, *args) }

    /** Sets the first field with that name up the class chain, private ones included; failures are ignored. */
    fun trySet(target: Any, field: String, value: Any?) {
        chain(target).forEach {
            try {
                it.getDeclaredField(field).apply { isAccessible = true }.set(target, value)
                return
            } catch (e: Exception) {
            }
        }
    }
}
