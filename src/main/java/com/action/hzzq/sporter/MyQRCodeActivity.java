/*
 * Shows the user's name, avatar and a personal QR code. onCreate reads the "user_id", "nickname"
 * and "user_logo" extras and looks up the views. onResume calls initAction, so the content is
 * rebuilt each time the screen comes back. initAction builds a JSON description of the user with
 * Tool.toCodeInfo, encrypts it with TripleDES and Base64-encodes it. init2Code then renders that
 * text as a QR bitmap half the screen width.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.TextView;

import com.action.hzzq.encryption.BASE64Encoder;
import com.action.hzzq.encryption.TripleDES;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.Tool;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.encoding.EncodingHandler;

import in.srain.cube.image.CubeImageView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQRCodeActivity extends BaseActivity
{

	private CubeImageView imageView_myqrcode_usercode;
	private CircleImageView imageView_myqrcode_user_head;
	private TextView textView_myqrcode_user_name;
	private Activity activity;
	private String user_id;
	private String user_Name;
	private String user_Logo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycode);
		activity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		if (intent != null)
		{
			// Missing extras leave these fields null; the name then shows as empty and the default
			// avatar is used.
			user_id = intent.getStringExtra("user_id");
			user_Name = intent.getStringExtra("nickname");
			user_Logo = intent.getStringExtra("user_logo");
		}
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initAction();
	}

	@Override
	protected void onPause()
	{
		keyboardForces();
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = false;

		switch (item.getItemId())
		{
		case android.R.id.home: // 点击了系统自带的返回
			// 箭头
			this.finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void initView()
	{
		imageView_myqrcode_user_head = (CircleImageView) findViewById(R.id.imageView_myqrcode_user_head);
		textView_myqrcode_user_name = (TextView) findViewById(R.id.textView_myqrcode_user_name);
		imageView_myqrcode_usercode = (CubeImageView) findViewById(R.id.imageView_myqrcode_usercode);

	}

	private void initAction()
	{

		textView_myqrcode_user_name.setText(user_Name);
		// TextUtils.isEmpty treats null as empty, so a missing or blank logo address falls back to
		// the bundled no_user_head image.
		if (!TextUtils.isEmpty(user_Logo))
		{
			ImageLoader.getInstance().displayImage(user_Logo,
					imageView_myqrcode_user_head);
		} else
		{
			imageView_myqrcode_user_head
					.setImageResource(R.drawable.no_user_head);
		}

		JSONObject jsonObject;
		try
		{
			Tool tool=new Tool(activity);
			// Parsing and re-serializing checks that the Tool output is JSON; a malformed string
			// throws JSONException, which is caught below, and no QR code is drawn.
			jsonObject = new JSONObject(tool.toCodeInfo("user",user_id, tool.getFileNameTime()));
			BASE64Encoder base64Encoder = new BASE64Encoder();
			// The UTF-8 bytes of the JSON text are what get encrypted, and the Base64 string of
			// the ciphertext is the text the QR code encodes.
			String byteStr = base64Encoder.encode(TripleDES.encryptMode("REPLACE_WITH_24_BYTE_KEY".getBytes(),
					jsonObject.toString().getBytes("UTF-8")));
			init2Code(byteStr);

		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	private void init2Code(String string)
	{
		try
		{
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The code is sized from the screen width; for example, a 1080 px wide display gives a
			// 540 px QR image.
			int width = metric.widthPixels;
			Bitmap image = EncodingHandler.createQRCode(string, width / 2);
			// CubeImageView 在布局时会清掉没有 url 的图片，二维码放在背景上
			imageView_myqrcode_usercode.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
		} catch (WriterException e)
		{
			// If encoding fails, the image view keeps whatever background it already had.
			e.printStackTrace();
		}
	}

}
