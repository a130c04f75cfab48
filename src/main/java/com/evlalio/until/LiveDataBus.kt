/*
 * Provides a keyed event bus built on `LiveData` whose observers do not receive the value already
 * stored when they subscribe. `with(key)` creates one shared `BusMutableLiveData` per key on first
 * use and returns the same instance afterwards. When a caller uses `observe`, the observer is
 * registered normally first. Reflection then copies the `LiveData`'s internal version counter into
 * that observer's wrapper, so `LiveData` treats the current value as already delivered and
 * dispatches only later `setValue`/`postValue` calls.
 */
package com.evlalio.until

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.lang.reflect.InvocationTargetException

/**
 * 优化的LiveDataBus，修复粘性事件问题
 * 每个key有多个值情况需自行处理
 */
object LiveDataBus {

    /**
     * Every key maps to an `Any`-typed instance, and the cast in `with` is unchecked, so callers
     * sharing a key must agree on its value type.
     */
    private val bus: MutableMap<String, BusMutableLiveData<Any>> = mutableMapOf()

    /**
     * The lock on `LiveDataBus` makes the check-then-insert atomic, so two threads asking for a
     * new key get the same instance.
     */
    @Synchronized
    fun <T> with(key: String): BusMutableLiveData<T> {
        if (!bus.containsKey(key)) {
            bus[key] = BusMutableLiveData()
        }
        return bus[key] as BusMutableLiveData<T>
    }


    class BusMutableLiveData<T> : MutableLiveData<T>() {


        /**
         * Only lifecycle-bound `observe` is hooked; `observeForever` is not overridden here and
         * still delivers the stored value.
         */
        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            super.observe(owner, observer)
            // If reflection fails, the observer stays registered and receives the current value as
            // ordinary `LiveData` would.
            try {
                hook(observer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        @SuppressLint("DiscouragedPrivateApi")
        @Throws(
            IllegalAccessException::class,
            NoSuchFieldException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        private fun hook(observer: Observer<in T>) {
            //get wrapper's version
            val classLiveData = LiveData::class.java
            // `mObservers` is `LiveData`'s private observer map, and its `get` returns the map
            // entry for a given observer.
            val fieldObservers = classLiveData.getDeclaredField("mObservers")
            fieldObservers.isAccessible = true
            val objectObservers = fieldObservers[this]
            val classObservers: Class<*> = objectObservers.javaClass
            val methodGet = classObservers.getDeclaredMethod("get", Any::class.java)
            methodGet.isAccessible = true



            // The lookup must follow `super.observe`, because the wrapper entry exists only after
            // registration.
            val objectWrapperEntry: Any? = methodGet.invoke(objectObservers, observer)
            var objectWrapper: Any? = null
            if (objectWrapperEntry is Map.Entry<*, *>) {
                objectWrapper = objectWrapperEntry.value
            }
            if (objectWrapper == null) {
                throw NullPointerException("Wrapper can not be bull!")
            }
            // `mLastVersion` is declared on the wrapper's superclass, not on the lifecycle-bound
            // subclass itself.
            val classObserverWrapper: Class<*>? = objectWrapper.javaClass.superclass
            val fieldLastVersion = classObserverWrapper?.getDeclaredField("mLastVersion")
            fieldLastVersion?.isAccessible = true
            //get livedata's version
            val fieldVersion =
                classLiveData.getDeclaredField("mVersion")
            fieldVersion.isAccessible = true
            // `mVersion` rises on each value set, and `LiveData` skips dispatch to a wrapper whose
            // last version is not below it.
            val objectVersion = fieldVersion[this]
            //set wrapper's version

            fieldLastVersion?.set(objectWrapper, objectVersion)
        }
    }
}
