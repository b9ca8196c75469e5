/*
 * Holds small Kotlin helpers. The safeLet overloads run a block only when every argument is
 * non-null. The round functions cut a number to 5 decimals below 1 and to 2 decimals otherwise.
 */
package com.jalnero.wallet.data.common

import java.math.BigDecimal

/**
 * A null result can mean either that an argument was null or that the block itself returned null.
 */
fun <T1 : Any, T2 : Any, R : Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

fun <T1 : Any, T2 : Any, T3 : Any, R : Any> safeLet(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
}

fun <T1 : Any, T2 : Any, T3 : Any, T4: Any, R : Any> safeLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R?): R? {
  return if (p1 != null && p2 != null && p3 != null && p4 != null) block(p1, p2, p3, p4) else null
}

fun <T1 : Any, T2 : Any, T3 : Any, T4: Any, T5:Any, R : Any> safeLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, p5: T5?, block: (T1, T2, T3, T4, T5) -> R?): R? {
  return if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null) block(p1, p2, p3, p4, p5) else null
}

fun Float.round(): Float {
  // Negative numbers also take the 5-decimal branch, so -3.14159265 becomes -3.14159.
  val scale = if (this < 1) 5 else 2
  // toBigDecimal goes through the decimal string form, so 12.345f rounds half-up to 12.35 and
  // 0.1234567f to 0.12346.
  return toBigDecimal().setScale(scale, BigDecimal.ROUND_HALF_UP).toFloat()
}

fun Double.round(): Double {
  val scale = if (this < 1) 5 else 2
  return toBigDecimal().setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
}
