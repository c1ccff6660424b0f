/*
 * Hands a share to the LinkedIn app through an explicit-package ACTION_SEND intent, launched from
 * a blank FakeActivity page. Callers fill the content with setParam and the callback target with
 * setListener before the page is shown. onCreate then starts a worker thread that turns any
 * network image into a local file, builds the intent and launches it for a result.
 * onActivityResult reports the outcome to the listener and closes the page.
 */
package cn.sharesdk.linkedin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.MobSDK;
import com.mob.tools.FakeActivity;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.Hashon;

import java.io.File;

public class ShareActivity extends FakeActivity {
	private static final String LINKEDIN_PACKAGENAME = "com.linkedin.android";
	/**
	 * Tag for the launch; onActivityResult only reports results carrying this code.
	 */
	public static final int LI_SDK_CROSSLINK_REQUEST_CODE = 13287;
	private int shareType;
	private String text;
	private String titleUrl;
	private String sLine;
	private PlatformActionListener listener;
	private Platform platform;
	private String imageUrl, imagePath;

	@Override
	public void onCreate() {
		super.onCreate();
		//设置一个空白的LinearLayout作为界面
		try {
			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.VERTICAL);
			activity.setContentView(ll);
		} catch (Exception e) {
			SSDKLog.b().a(e);
		}
		// clientShare reads the fields set by setParam, so those must be set before onCreate runs.
		clientShare();
	}

	/**
	 * @param text      分享文本（可见分享文本）
	 * @param sLine     隐藏的分享文本（用于传递参数）
	 * @param titleUrl  分享地址
	 * @param imageUrl  网络图片地址
	 * @param shareType 分享类型
	 * @param imagePath 本地图片地址
	 */
	public void setParam(String text, String sLine, String titleUrl, String imageUrl, int shareType, String imagePath) {
		this.text = text;
		this.sLine = sLine;
		this.titleUrl = titleUrl;
		this.imageUrl = imageUrl;
		this.shareType = shareType;
		this.imagePath = imagePath;
	}

	public void setListener(PlatformActionListener listener, Platform platform) {
		this.listener = listener;
		this.platform = platform;
	}

	private void clientShare() {
		// The image download and the intent launch both run on this new thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(imageUrl)) {
					try {
						String imageCache = BitmapHelper.downloadBitmap(MobSDK.getContext(), imageUrl);
						File file = new File(imageCache);
						String imagePathNew = null;
						if (file.exists()) {
							//图片下载成功之后使用最新的图片路径
							imagePathNew = file.getAbsolutePath();
						}
						//网络图片下载到本地，然后使用本地路径
						imagePath = imagePathNew;
					} catch (Throwable t) {
					}
				}

				deepLinkToShare();

			}
		}).start();
	}

	/**
	 * 启动其它的app 使用deep link（隐式的意图） 来分享数据
	 */
	private void deepLinkToShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Share types other than text, image and web page leave the MIME type unset.
		if (shareType == Platform.SHARE_IMAGE) {
			intent.setType("image/*");
		} else if (shareType == Platform.SHARE_WEBPAGE || shareType == Platform.SHARE_TEXT) {
			intent.setType("text/plain");
		}

		Uri uri = null;
		try {
			// insertImage copies the file into the media store and returns a content URI string. A
			// null or bad path, or a null return passed to Uri.parse, throws and falls back to the
			// raw local path.
			uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), imagePath, null, null));
		} catch (Throwable t) {
			if (!TextUtils.isEmpty(imagePath)) {
				uri = Uri.parse(imagePath);
			}
		}
		intent.putExtra(Intent.EXTRA_TITLE,text);
		intent.putExtra(Intent.EXTRA_TEXT,sLine);
		// Stream priority: media-store URI first, then the raw path, then the network URL.
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else if (!TextUtils.isEmpty(imageUrl)) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
		}
		if (!TextUtils.isEmpty(titleUrl)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, titleUrl);
		}
		if (!TextUtils.isEmpty(text)) {
			intent.putExtra(Intent.EXTRA_TITLE, text);
		}
		// With the package fixed, a device without LinkedIn makes the launch throw, which is
		// reported as a share error.
		intent.setPackage(LINKEDIN_PACKAGENAME);

		try {
			startActivityForResult(intent, LI_SDK_CROSSLINK_REQUEST_CODE);

		} catch (Throwable e) {
			SSDKLog.b().a(e);
			listener.onError(platform, Platform.ACTION_SHARE, e);
			this.finish();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (LI_SDK_CROSSLINK_REQUEST_CODE == requestCode) {
			if (listener != null) {
				if (resultCode == Activity.RESULT_OK) {
					// RESULT_OK parses the data string as JSON for the listener. RESULT_CANCELED
					// is still reported through onComplete, with a null map.
					listener.onComplete(platform, Platform.ACTION_SHARE, data == null ? null : new Hashon().fromJson(data.getDataString()));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					listener.onComplete(platform, Platform.ACTION_SHARE, null);
				} else {
					String error = data == null ? null : data
							.getStringExtra("com.linkedin.thirdparty.authorize.RESULT_ACTION_ERROR_DESCRIPTION");
					listener.onError(platform, Platform.ACTION_SHARE, new Throwable(error));
				}
			}
		}
		// The page closes after any result, whatever its request code.
		this.finish();

	}

}
