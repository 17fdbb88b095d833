/*
 * Builder gathers project and OAuth2 client ids; unset ones stay null or zero.
 */
package com.privonor.android.login;

/**
 * Stand-in for the vendor's login SDK (sign-in service): the login project and OAuth2 client.
 */
public final class LoginConfig {
    final String projectId;
    final int oauthClientId;

    public static final class OauthBuilder {
        private String projectId;
        private int oauthClientId;

        public OauthBuilder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public OauthBuilder setOauthClientId(int oauthClientId) {
            this.oauthClientId = oauthClientId;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(projectId, oauthClientId);
        }
    }

    private LoginConfig(String projectId, int oauthClientId) {
        this.projectId = projectId;
        this.oauthClientId = oauthClientId;
    }
}
