// Stand-in for the GlideOptions class Glide's annotation processor generates: the options type GlideRequests stores.
package com.belravex.store.utils;

import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions {
}
