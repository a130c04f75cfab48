package com.evlalio.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * 本包 GlideRequests 使用的请求选项类型（Glide 生成 API 中的 GlideOptions）
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
