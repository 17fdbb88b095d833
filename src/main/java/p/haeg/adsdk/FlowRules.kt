package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.FeaturePriorityInfo

/**
 * Selects a concrete map of rules from a [FlowRules] container based on
 * the current feature priority configuration.
 */
internal object FlowRuleSelector {

    /**
     * Returns rules for the given [adFormat] based on the configured
     * priority.
     */
    fun <T> FlowRules<T>.rulesForFormat(adFormat: AdFormat): Map<AdSdk, T>? =
        this.priorityRules(AdSdkRegistry.getSettings().featurePriorityInfo(), adFormat)

    /**
     * The integration dashboard uses Int.MIN_VALUE, so it always sorts first and wins whenever it
     * returns rules, whatever the configured codes say.
     */
    fun <T> FlowRules<T>.integrationPriorityRules(featurePriorityInfo: FeaturePriorityInfo, adFormat: AdFormat): Map<AdSdk, T>? =
        this.firstNonNullRules(
            adFormat,
            listOf(
                Int.MIN_VALUE to this::integrationDashboardFlowRules,
                featurePriorityInfo.getByCode() to this::developerFlowRules,
                featurePriorityInfo.getByPui() to this::publisherFlowRules
            )
        )

    /**
     * Returns the map of rules for the given [adFormat] based on the
     * configured feature priority order.
     */
    fun <T> FlowRules<T>.priorityRules(
        featurePriorityInfo: FeaturePriorityInfo,
        adFormat: AdFormat
    ): Map<AdSdk, T>? {
        // A/B testing rules are left out when this flag is set.
        if (AdVerificationHelper.isAbTestingDisabled()) {
            // When A/B testing is turned off, it takes precedence over the default-priority
            // setting and over any A/B data that is present.
            return this.integrationPriorityRules(featurePriorityInfo, adFormat)
        }

        // Use the default priorities, without A/B testing rules.
        if (AdSdkRegistry.settings().useDefaultFeaturePriority()) {
            // An empty FeaturePriorityInfo() holds the default codes, so the developer and
            // publisher order comes from those defaults and not from the configuration.
            return this.integrationPriorityRules(FeaturePriorityInfo(), adFormat)
        }

        // A/B testing rules take part only when A/B testing data is present.
        if (AdSdkRegistry.settings().abTestingData() != null && AdSdkRegistry.settings()
                .abTestingData()?.length() != 0
        ) {
            // The A/B testing source joins the list only here. Its place in the order comes from
            // its configured code compared with the others.
            return this.firstNonNullRules(
                adFormat,
                listOf(
                    Int.MIN_VALUE to this::integrationDashboardFlowRules,
                    featurePriorityInfo.getByCode() to this::developerFlowRules,
                    featurePriorityInfo.getByPui() to this::publisherFlowRules,
                    featurePriorityInfo.getByABTesting() to this::abTestingFlowRules
                )
            )
        } else {
            return this.integrationPriorityRules(featurePriorityInfo, adFormat)
        }
    }

    /**
     * Returns the first non-null rules map based on the given [sources]
     * list.
     */
    private fun <T> FlowRules<T>.firstNonNullRules(
        adFormat: AdFormat,
        sources: List<Pair<Int, (AdFormat) -> Map<AdSdk, T>?>>
    ): Map<AdSdk, T>? =
        sources
            .sortedBy { it.first } // honor priority (ascending by value)
            .firstNotNullOfOrNull { it.second(adFormat) }

}

/**
 * A collection of rule sources, each giving rules of type [T] per ad SDK
 * for an ad format.
 */
internal interface FlowRules<T> {
    /** Rules provided by the publisher */
    fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, T>?

    /** Rules set by the developer. */
    fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, T>?

    /** Rules from the integration dashboard. */
    fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, T>?

    /** Rules for A/B testing. */
    fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, T>?

    fun reset()
}
