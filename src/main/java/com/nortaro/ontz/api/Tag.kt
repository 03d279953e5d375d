package com.nortaro.ontz.api

/**
 * Marks a RetrofitService method for MainInterceptor: the value becomes the request's tag, and
 * "streaming" sends the call to the streaming host.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Tag(val value: String)
