// Stand-in for the Tencent COS XML SDK's CosXmlServiceConfig. In place of appid and region it is given the
// address where the bucket's objects are served (the file store), e.g. "http://cloud-files.example/".
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String host;

    private CosXmlServiceConfig(Builder builder) {
        host = builder.host.endsWith("/") ? builder.host : builder.host + "/";
    }

    public String getHost() {
        return host;
    }

    public static class Builder {
        private String host;

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
