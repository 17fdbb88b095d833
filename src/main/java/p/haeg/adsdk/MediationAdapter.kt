/*
 * Binds MediationAdapterBase to an Any? type argument and adds no behaviour of its own.
 */
package p.haeg.adsdk

class MediationAdapter(mediationParams: MediationParams) : MediationAdapterBase<Any?>(mediationParams)
