package p.haeg.adsdk

import com.ironsource.mediationsdk.AdapterRepository
import com.ironsource.mediationsdk.IronSourceObject
import java.lang.reflect.Proxy

/** Reaches LevelPlay's internals: its loaded adapters, its rewarded mediation manager, its listeners. */
object AdapterRegistry {
    fun getAdapters(): Any? = BackgroundRunner.runSafely { AdapterRepository.getInstance().adapters }

    fun getMediationManager(): Any? = BackgroundRunner.runSafely { IronSourceObject.getInstance().rewardedVideoManager }

    /** A proxy listener's target: the first object its invocation handler holds; any other listener as is. */
    fun unwrapListener(listener: Any?): Any? {
        if (listener == null || !Proxy.isProxyClass(listener.javaClass)) return listener
        val handler = Proxy.getInvocationHandler(listener)
        return handler.javaClass.declaredFields.firstNotNullOfOrNull { field ->
            BackgroundRunner.runSafely { field.isAccessible = true; field.get(handler) }
        } ?: listener
    }
}
