/*
 * Does arithmetic on doubles through BigDecimal, and formats doubles for display. Each operand is
 * first turned into a BigDecimal from its toString form, so the operation works on the short
 * decimal text rather than the exact binary value, and the result is converted back to Double.
 */
package com.ralralor.warehouse.utils

import java.math.BigDecimal

/**
 * 1.java中的doble数据类型，精确度只有15位，超过之前和之后的就不一定了！
 * 2.java中的float,数据类型的精度只有7位。
 * 3.java中类型转换，会有精度的问题存在。
 */
object MathUtils {
    //doble转int
    fun changeDoubleToInt(temp: Double): String {
        // toInt truncates, so 3.0 returns "3" and 3.5 returns "3.5".
        val tempInt = temp.toInt()
        return if (temp - tempInt > 0) temp.toString() else tempInt.toString()
    }

    //两个Double数相加
    fun addDouble(m1: Double, m2: Double): Double {
        // For example, 0.1 and 0.2 become BigDecimals 0.1 and 0.2, which add to exactly 0.3
        // instead of 0.30000000000000004.
        return (BigDecimal(m1.toString()).add(BigDecimal(m2.toString()))).toDouble()
    }

    //两个Double相减
    fun subDouble(m1: Double, m2: Double): Double {
        return (BigDecimal(m1.toString()).subtract(BigDecimal(m2.toString()))).toDouble()
    }

    //两个Double相乘
    fun mulDouble(m1: Double, m2: Double): Double {
        return (BigDecimal(m1.toString()).multiply(BigDecimal(m2.toString()))).toDouble()
    }

    //两个Double相除
    fun divDouble(m1: Double, m2: Double, scale: Int): Double {
        // scale is the number of digits kept after the decimal point, rounded half up; for
        // example, 2.0 / 3.0 at scale 2 gives 0.67. A divisor of zero makes BigDecimal.divide
        // throw ArithmeticException.
        return if (scale < 0) throw IllegalArgumentException("Parameter error") else (BigDecimal(m1.toString())).divide(
            BigDecimal(m2.toString()),
            scale,
            BigDecimal.ROUND_HALF_UP
        ).toDouble()
    }
}
