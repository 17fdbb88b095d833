package p.haeg.adsdk

/**
 * [MediationAdapterBase] for mediation ads, adding no behaviour of its own.
 *
 * @param mediationParams The [MediationParams] instance containing mediation-related data.
 */
class MediationParamsAdapter(mediationParams: MediationParams) :
    MediationAdapterBase<Any>(mediationParams)
