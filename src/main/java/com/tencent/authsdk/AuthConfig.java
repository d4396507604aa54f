package com.tencent.authsdk;

import com.tencent.authsdk.config.SdkConfig;

/**
 * SDK启动参数
 */
public class AuthConfig {
    private final String token;
    private final String packageName;
    private final int limitRetryTime;
    private final boolean logging;
    // 按token从后台加载的配置
    private final SdkConfig.Config config = new SdkConfig.Config();

    private AuthConfig(Builder builder) {
        this.token = builder.token;
        this.packageName = builder.packageName;
        this.limitRetryTime = builder.limitRetryTime;
        this.logging = builder.logging;
    }

    public String getToken() {
        return token;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLimitRetryTime() {
        return limitRetryTime;
    }

    public SdkConfig.Config getConfig() {
        return config;
    }

    public static class Builder {
        private final String token;
        private String packageName;
        private int limitRetryTime;
        private boolean logging;

        public Builder(String token) {
            this.token = token;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder limitRetryTime(int limitRetryTime) {
            this.limitRetryTime = limitRetryTime;
            return this;
        }

        public Builder isLogging(boolean logging) {
            this.logging = logging;
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}
