/*
 * Static values shared across the app: display options that cache cover images in memory and on
 * disk, and one ReadAJoke instance.
 */
package cn.xs8.app.global;

import cn.xs8.app.reader.util.ReadAJoke;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GlobalValues {
	/** Options for the cover image. */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	public static ReadAJoke joke;
}
