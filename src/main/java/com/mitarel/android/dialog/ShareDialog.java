/*
 * Lets the user edit share text and preview an image, then on confirm passes the text and the
 * thumbnail bitmap to the supplied Weibo share API. setWeiboShareApi must be called before
 * confirm. An image loaded by URL is only previewed; the bitmap given to setThumbnail is what gets
 * passed on. The context is kept so the host activity can receive the result when it implements
 * IWeiboHandler.Response.
 */
package com.mitarel.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mitarel.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * 分享到微博：显示中也可设内容与图片，结果交给打开它的页面(IWeiboHandler.Response)
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	Context context;
	EditText contentEdit;
	ImageView imageView;
	Bitmap thumbnail;
	IWeiboShareAPI weiboShareApi;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.share_dialog);
		contentEdit = (EditText) findViewById(R.id.share_content);
		imageView = (ImageView) findViewById(R.id.share_image);
		findViewById(R.id.share_ok).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	public void setContent(String content) {
		contentEdit.setText(content);
	}

	public void setImageUrl(String url) {
		// A null or empty URL leaves the current image, such as a thumbnail, in place.
		if (url != null && url.length() > 0) {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
		// A null thumbnail is still stored, so sharing then passes null as the image, while the
		// preview stays unchanged.
		if (thumbnail != null) {
			imageView.setImageBitmap(thumbnail);
		}
	}

	public void setWeiboShareApi(IWeiboShareAPI weiboShareApi) {
		this.weiboShareApi = weiboShareApi;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.share_ok) {
			// Hosts that do not implement the response interface pass null as the handler.
			weiboShareApi.share(contentEdit.getText().toString(), thumbnail,
					context instanceof IWeiboHandler.Response ? (IWeiboHandler.Response) context : null);
		}
	}
}
