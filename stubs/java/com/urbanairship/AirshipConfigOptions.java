// Stand-in for the Urban Airship SDK: the app key and secret chosen for the current mode.
package com.urbanairship;

/**
 * Collects a development and a production key and secret in the builder, and building keeps only
 * the pair that the production flag selects; the flag defaults to false.
 */
public class AirshipConfigOptions {

    public final String appKey;
    public final String appSecret;
    public final boolean inProduction;

    private AirshipConfigOptions(Builder builder) {
        inProduction = builder.inProduction;
        appKey = inProduction ? builder.productionAppKey : builder.developmentAppKey;
        appSecret = inProduction ? builder.productionAppSecret : builder.developmentAppSecret;
    }

    public static class Builder {
        private String developmentAppKey;
        private String developmentAppSecret;
        private String productionAppKey;
        private String productionAppSecret;
        private boolean inProduction;

        public Builder setDevelopmentAppKey(String developmentAppKey) {
            this.developmentAppKey = developmentAppKey;
            return this;
        }

        public Builder setDevelopmentAppSecret(String developmentAppSecret) {
            this.developmentAppSecret = developmentAppSecret;
            return this;
        }

        public Builder setProductionAppKey(String productionAppKey) {
            this.productionAppKey = productionAppKey;
            return this;
        }

        public Builder setProductionAppSecret(String productionAppSecret) {
            this.productionAppSecret = productionAppSecret;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
