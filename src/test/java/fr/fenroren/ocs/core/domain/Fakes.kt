package fr.fenroren.ocs.core.domain

import java.lang.reflect.Proxy
import kotlin.coroutines.Continuation

/**
 * Test fake of a repository interface: each named method answers the given value (suspend ones
 * included), every call is recorded, and a method given no answer returns null.
 */
class Fake<T : Any>(type: Class<T>, private val answers: Map<String, Any?>) {
    val calls = mutableListOf<Pair<String, List<Any?>>>()

    @Suppress("UNCHECKED_CAST")
    val instance: T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "toString" -> "Fake(${type.simpleName})"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> {
                calls += method.name to args.orEmpty().filter { it !is Continuation<*> }
                answers[method.name]
            }
        }
    } as T
}

inline fun <reified T : Any> fake(vararg answers: Pair<String, Any?>) = Fake(T::class.java, answers.toMap())
