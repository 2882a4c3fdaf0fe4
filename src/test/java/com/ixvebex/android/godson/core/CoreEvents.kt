package com.ixvebex.android.godson.core

import android.os.Looper
import com.ixvebex.android.godson.core.event.ICoreEvent
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The core's events since it was made, as an observer through CoreAPIV2 gets them. */
class CoreEvents : Observer<ICoreEvent> {
    val all = CopyOnWriteArrayList<ICoreEvent>()

    init {
        CoreAPIV2.observeCameraEventWith(this)
    }

    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: ICoreEvent) {
        all += t
    }
    override fun onError(e: Throwable) {}
    override fun onComplete() {}

    inline fun <reified T : ICoreEvent> of(): List<T> = all.filterIsInstance<T>()

    /** Waits for an event of type [T] that [matches], and gives it. */
    inline fun <reified T : ICoreEvent> await(timeoutMillis: Long = 10_000, crossinline matches: (T) -> Boolean = { true }): T =
        waitFor({ "${T::class.java.simpleName} among ${all.map { it.name }}" }, timeoutMillis) { of<T>().firstOrNull { matches(it) } }

    fun clear() = all.clear()
}

/** Runs the main looper and waits, up to [timeoutMillis], until [value] gives something. */
fun <T> waitFor(what: String, timeoutMillis: Long = 10_000, value: () -> T?): T = waitFor({ what }, timeoutMillis, value)

fun <T> waitFor(what: () -> String, timeoutMillis: Long, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        if (System.currentTimeMillis() > end) fail("Timed out waiting for ${what()}")
        Thread.sleep(20)
    }
}
