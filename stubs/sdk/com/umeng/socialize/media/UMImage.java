// Stand-in for the social SDK's UMImage: an image to share, by local path or URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final String path;

	public UMImage(Context context, String pathOrUrl) {
		this.path = pathOrUrl;
	}
}
