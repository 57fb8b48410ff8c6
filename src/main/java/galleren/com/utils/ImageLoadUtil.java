/*
 * Wraps the shared Universal Image Loader instance with one set of options: the same placeholder
 * colour for loading, an empty URI and failure, memory and disc caching, sampled scaling and
 * RGB_565 decoding. Exceptions from display calls are swallowed without logging.
 */
package galleren.com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import galleren.com.bplayermodulely.R;

/**
 * 公用加载图片的工具类
 */
public class ImageLoadUtil {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageLoadUtil(Context mContext) {
		// The loader must already be initialised with a configuration; otherwise display calls
		// throw, and the catch blocks below absorb that.
		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.defalte_color) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.color.defalte_color) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.color.defalte_color) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成
	}

	public void LoadImg(ImageView img, String url) {

		try {
			imageLoader.displayImage(url, img, options);
		} catch (Exception e) {
		}
	}

	/**
	 * defaultPic takes the place of the shared placeholder colour.
	 */
	public void displayImage(String uri,
                             ImageAware imageAware,
                             int defaultPic) {
		try {
			// cloneFrom keeps the caching, scaling and decoding settings and replaces only the
			// three placeholder images.
			imageLoader.displayImage(uri, imageAware, new DisplayImageOptions.Builder().cloneFrom(options).showImageOnLoading(defaultPic)
					.showImageForEmptyUri(defaultPic).showImageOnFail(defaultPic).build());
		} catch (Exception e) {
		}
	}
}
