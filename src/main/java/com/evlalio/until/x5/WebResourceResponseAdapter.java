package com.evlalio.until.x5;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * 把系统 android.webkit.WebResourceResponse 适配为 X5 的 WebResourceResponse
 */
public class WebResourceResponseAdapter {

    private WebResourceResponseAdapter() {
    }

    /**
     * @return null when the system response is null (the page then loads the resource itself)
     */
    public static WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        WebResourceResponse x5Response = new WebResourceResponse(response.getMimeType(), response.getEncoding(),
                response.getData());
        String reason = response.getReasonPhrase();
        if (reason != null && !reason.trim().isEmpty()) {
            x5Response.setStatusCodeAndReasonPhrase(response.getStatusCode(), reason);
        }
        x5Response.setResponseHeaders(response.getResponseHeaders());
        return x5Response;
    }
}
