/*
 * Process-wide cache of bitmaps decoded from raw resources by name, held through soft references
 * so the collector can reclaim them under memory pressure. getBitmap returns the cached bitmap if
 * it is still reachable and otherwise decodes it again. The first Context passed to getInstance is
 * kept for every later lookup. clear recycles every cached bitmap, which also invalidates bitmaps
 * already handed to views.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 位图管理类
 */
public final class BitmapCache {

	/**
	 * 唯一实例
	 */
	private static BitmapCache instance;
	
	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 位图解码参数设置
	 */
	private BitmapFactory.Options decodeOptions;
	
	/**
	 * bitmapRefs 的 key 为图片资源名，值域为 SoftReference 对象，表示软引用
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapRefs;
	
	/**
	 * 位图字符串到图片资源名的索引
	 */
	private HashMap<String, String> nameIndex;

	/**
	 * 私有构造函数
	 * 
	 * @param c 上下文
	 */
	private BitmapCache(Context c) {
		context = c;
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha. The purgeable and shareable flags let
		// platforms that honor them free the pixel data and decode it again on demand.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		bitmapRefs = new HashMap<String, SoftReference<Bitmap>>(20);
		nameIndex = new HashMap<String, String>(20);
	}

	/**
	 * 线程同步
	 * 
	 * @param c 上下文
	 * @return 本类对象
	 */
	synchronized public static BitmapCache getInstance(Context c) {
		if (instance == null) {
			instance = new BitmapCache(c);
		}
		return instance;
	}

	/**
	 * 释放bitmap资源
	 */
	public final void clear() {
		if (bitmapRefs != null) {
			Bitmap b = null;
			SoftReference<Bitmap> br;
			Collection<SoftReference<Bitmap>> col = bitmapRefs.values();
			for (Iterator<SoftReference<Bitmap>> i = col.iterator(); i.hasNext();) {
				br = i.next();
				if (br != null) {
					b = br.get();
					if (b != null) {
						if (!b.isRecycled()) {
							b.recycle();
						}
					}
				}
			}
			bitmapRefs.clear();
		}

		if (nameIndex != null) {
			nameIndex.clear();
		}
	}

	/**
	 * 依据图片名称获取图片
	 * 
	 * @param name  图片名称
	 * @return 图片对应位图
	 */
	public final Bitmap getBitmap(String name) {
		Bitmap b = null;
		if (name != null && context != null) {
			SoftReference<Bitmap> br = bitmapRefs.get(name);
			if (br != null) {
				b = br.get();
				if (b != null) {
					return b;
				}
			}

			try {
				Resources res = context.getResources();
				// Names resolve only inside the fixed theme package. An unknown name gives id 0,
				// openRawResource throws NotFoundException, and getBitmap returns null.
				InputStream in = res.openRawResource(res
						.getIdentifier(name, "raw",
								"com.evrotia.goscreenlock.theme.tiptronic"));
				b = BitmapFactory.decodeStream(in, null, decodeOptions);
				in.close();
				bitmapRefs.put(name, new SoftReference<Bitmap>(b));
				// Maps the bitmap's default toString, which is its class name and identity hash,
				// back to its resource name.
				nameIndex.put(b.toString(), name);
			} catch (Resources.NotFoundException nfe) {
				nfe.printStackTrace();
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return b;
	}
}
