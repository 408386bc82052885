/*
 * Serializable holder for four share fields that HybridBridge parses from page JSON; in this code
 * only toString reads them.
 */
package com.belvotia.webview.bridge;

import java.io.Serializable;

public class ShareEntity implements Serializable {
    private String articleTitle;
    private String requestUrl;
    private String headImageUrl;
    private String description;

    @Override
    public String toString() {
        return "SharePublicEntity{" +
                "articleTitle='" + articleTitle + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", articleDiscription='" + description + '\'' +
                '}';
    }
}
