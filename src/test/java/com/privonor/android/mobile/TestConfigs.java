/*
 * Builds the Config used by the billing tests. It uses JWT authentication for project 77 with
 * optional events, default common, payments and analytics settings, and an override of the retry
 * profile.
 */
package com.privonor.android.mobile;

/**
 * Configs of the tests: no waiting between retries, so failures show at once.
 */
final class TestConfigs {
    static final ProjectId PROJECT = ProjectId.parse(77).getRight();
    /** header {"alg":"none"}, payload {"sub":"player-1"}, no signature. */
    static final String JWT_TOKEN = "eyJhbGciOiJub25lIn0.eyJzdWIiOiJwbGF5ZXItMSJ9.";

    static Config jwtConfig(Config.Integration.Privonor.Events events) {
        final Config.Integration.Privonor integration = new Config.Integration.Privonor(
                Config.Integration.Privonor.Authentication.forJWT(PROJECT, JWT.parse(JWT_TOKEN).getRight()), events);
        return withIntegration(integration);
    }

    static Config withIntegration(Config.Integration integration) {
        // forUniform(2, 0) caps each call at two attempts, as RetryTest shows maxNumAttempts for
        // forUniform(7, 0), so a failing call ends after one retry.
        return new Config(ConfigWithoutIntegration.Common.getDefault().withRetryPolicies(RetryPolicies.newBuilder()
                .withDefaultRetryProfileOverride(RetryProfile.forUniform(2, 0)).build()),
                integration, ConfigWithoutIntegration.Payments.getDefault(), ConfigWithoutIntegration.Analytics.getDefault());
    }

    private TestConfigs() {
    }
}
