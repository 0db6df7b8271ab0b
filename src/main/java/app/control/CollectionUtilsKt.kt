/*
 * Small helpers for numbers, collections, closing and reading streams, plus a splitter that turns
 * a config-screen readback into wall modules. The splitter rounds its column and row counts with
 * the roundToInt declared here, which clamps instead of wrapping. The other helpers stand alone
 * and share no state.
 */
@file:JvmName("CollectionUtilsKt")

package app.control

import java.io.BufferedReader
import java.io.Closeable
import java.io.StringWriter
import java.util.Collections
import kotlin.math.max

/**
 * Returns an empty list if any window field is null. Tiles are numbered row by row from 1. For
 * example, a 256x100 window gives tileW 128, cols 2 and one row 100 high, so modules 1 and 2 sit
 * at windowX and windowX + 128.
 */
fun ConfigScreenReadback.modules(): List<LogicalWallModule> {
    val windowX = this.windowX ?: return emptyList()
    val windowY = this.windowY ?: return emptyList()
    // Widths and heights below 1 are raised to 1, so the tile size and the divisions below are
    // never zero.
    val windowW = max(1, this.windowWidth ?: return emptyList())
    val windowH = max(1, this.windowHeight ?: return emptyList())
    // Sizes that are a multiple of 128 are split into 128-pixel tiles, others stay one tile wide or high
    val tileW = if (windowW % 128 == 0) 128 else windowW
    val tileH = if (windowH % 128 == 0) 128 else windowH
    val cols = max(1, (windowW.toDouble() / tileW).roundToInt())
    val rows = max(1, (windowH.toDouble() / tileH).roundToInt())
    val tiles = ArrayList<LogicalWallModule>()
    repeat(rows) { row ->
        repeat(cols) { col ->
            tiles.add(
                LogicalWallModule(
                    row * cols + col + 1,
                    port,
                    windowX + col * tileW,
                    windowY + row * tileH,
                    tileW,
                    tileH,
                )
            )
        }
    }
    return tiles
}

fun checkRadix(radix: Int) {
    if (radix !in 2..36) {
        throw IllegalArgumentException("radix $radix was not in valid range ${2..36}")
    }
}

/**
 * With no pending exception, a failure from close propagates. Otherwise it is attached to the
 * pending exception as suppressed and not rethrown. The identity check is needed because
 * addSuppressed rejects the throwable itself.
 */
fun Closeable?.closeWithSuppressed(exception: Throwable?) {
    if (this == null) return
    if (exception == null) {
        this.close()
    } else {
        try {
            this.close()
        } catch (other: Throwable) {
            if (exception !== other) {
                exception.addSuppressed(other)
            }
        }
    }
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Counts elements per key. The LinkedHashMap keeps keys in the order they were first seen.
 */
fun Grouping<Any?, Int>.eachCount(): LinkedHashMap<Int, Int> {
    val outputMap = LinkedHashMap<Int, Int>()
    sourceIterator().let { while (it.hasNext()) {
        val element: Any? = it.next()
        val key = keyOf(element)
        val mapValue = outputMap.getOrElse(key) { 0 }
        outputMap[key] = mapValue + 1
    } }
    return outputMap
}

/**
 * Gives the last value reached in whole steps from this toward last. For example, 0 to 10 with
 * step 3 gives 10 - (1 - 0).mod(3) = 9.
 */
fun Int.lastInProgression(last: Int, step: Int): Int = when {
    step > 0 -> if (this >= last) last else last - (last.mod(step) - this.mod(step)).mod(step)
    step < 0 -> if (this <= last) last else last + (this.mod(-step) - last.mod(-step)).mod(-step)
    else -> throw IllegalArgumentException("Step is zero.")
}

fun <T> T.singletonListOf(): List<T> = Collections.singletonList(this)

/**
 * Reads until read returns -1 and leaves the reader open.
 */
fun BufferedReader.readAllText(): String {
    val buffer = StringWriter()
    val buf = CharArray(DEFAULT_BUFFER_SIZE)
    var chars = read(buf)
    while (chars >= 0) {
        buffer.write(buf, 0, chars)
        chars = read(buf)
    }
    return buffer.toString()
}

/**
 * Values outside the Int range clamp to its ends, and NaN throws. Math.round rounds halves up, so
 * 2.5 gives 3 and -2.5 gives -2.
 */
fun Double.roundToInt(): Int {
    if (this.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    if (this > Int.MAX_VALUE) return Int.MAX_VALUE
    if (this < Int.MIN_VALUE) return Int.MIN_VALUE
    return Math.round(this).toInt()
}

fun Any?.throwOnFailure() {
    if (this is b.Failure) throw exception
}

fun Int.until(to: Int): IntRange {
    // When to is Int.MIN_VALUE, to - 1 would wrap to Int.MAX_VALUE, so the empty range 1..0 is
    // returned instead.
    return if (to <= Int.MIN_VALUE) IntRange(1, 0) else IntRange(this, to - 1)
}
