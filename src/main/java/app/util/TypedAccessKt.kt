package app.util

/** typed 调用点糖衣：`val x: T = vs.readAs()` ≡ `vs.read(T::class.java) as T` */
inline fun <reified T : Any> ValueSource.readAs(): T = read(T::class.java)
