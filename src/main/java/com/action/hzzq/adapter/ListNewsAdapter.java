/*
 * Binds a list of ReceiverInfo messages to ListView rows. Each row's icon comes from the first
 * character of its message code, and the four application codes also get an approval bar. The pass
 * and refuse buttons set the shared select and apply_return fields, then call upExamineData, which
 * posts a message_apply_check request through the activity's Volley helper. That request's
 * listener restores the two fields and hands off to upExamineResponseListener, which updates the
 * row's status in the shared list and redraws. The context must be a ListNewsActivity, because the
 * adapter uses its loading dialog, user GUID, error display and broadcast.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.receiver.ReceiverInfo;
import com.action.hzzq.sporter.ListNewsActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ListNewsAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The same object as context, cast once so the adapter can reach the activity's dialog, Volley
	 * helper, GUID and error display.
	 */
	private ListNewsActivity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Replaced by the caller's list in the constructor, so a status change made after a response
	 * is seen by anything else holding that list.
	 */
	private ArrayList<ReceiverInfo> list = new ArrayList<ReceiverInfo>();
	private DisplayImageOptions options;
	/**
	 * Scratch value for the row being bound: the first character of its message code, read only
	 * within the same getView call.
	 */
	private String code;
	/**
	 * Row index of the last button pressed; apply_return below holds that press's decision, "1"
	 * for pass and "0" for refuse.
	 */
	private int select;
	private String apply_return;

	public ListNewsAdapter(Context context, ArrayList<ReceiverInfo> list)
	{
		this.context = context;
		// Throws ClassCastException if the adapter is built with any other kind of Context.
		activity = ((ListNewsActivity) context);
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		// The default head image serves as stub, empty-URI image and failure image, and loaded
		// avatars are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			// Rows are inflated without a parent and reused through the ViewHolder stored as the
			// tag, so every visible state must be set again on each bind or a recycled row keeps
			// the old values.
			convertView = layoutInflater.inflate(
					R.layout.activity_newslist_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView_newslist_item_title.setText(list.get(position)
				.getMessage_title());
		// Read messages ("1") get a white title; any other value uses act_text_colors.
		if (list.get(position).getMessage_is_read().equals("1"))
		{
			holder.textView_newslist_item_title
					.setTextColor(activity.getResources().getColor(
							R.color.white));
		} else
		{
			holder.textView_newslist_item_title
					.setTextColor(activity.getResources().getColor(
							R.color.act_text_colors));
		}
		holder.textView_newslist_item_content.setText(list.get(position)
				.getMessage_content());

		// Only the first character picks the icon, so "101" takes the "1" branch and "306" the "3"
		// branch; an empty code throws here.
		code = list.get(position).getMessage_code().substring(0, 1);
		if (code.equals("1"))
		{
			holder.imageView_newslist_item_friends_head.setVisibility(View.VISIBLE);
			holder.imageView_newslist_item_logo.setVisibility(View.GONE);
			imageLoader.displayImage(list.get(position).getFrom_user_logo(),
					holder.imageView_newslist_item_friends_head, options,
					animateFirstListener);
			// For messages with code "1" the sender's nickname overwrites the message title set
			// above.
			holder.textView_newslist_item_title.setText(list.get(position)
					.getFrom_user_nickname());
		} else if (code.equals("2"))
		{
			holder.imageView_newslist_item_friends_head.setVisibility(View.GONE);
			holder.imageView_newslist_item_logo.setVisibility(View.VISIBLE);
			holder.imageView_newslist_item_logo.setImageResource(R.drawable.team_message_logo);
		} else if (code.equals("3"))
		{
			holder.imageView_newslist_item_friends_head.setVisibility(View.GONE);
			holder.imageView_newslist_item_logo.setVisibility(View.VISIBLE);
			holder.imageView_newslist_item_logo.setImageResource(R.drawable.activity_message_logo);
		} else
		{
			// Any other leading character falls back to the default logo.
			holder.imageView_newslist_item_friends_head.setVisibility(View.GONE);
			holder.imageView_newslist_item_logo.setVisibility(View.VISIBLE);
			holder.imageView_newslist_item_logo.setImageResource(R.drawable.login_tyk_logo);
		}

		// 申请类消息显示审核状态或审核按钮，其余消息隐藏审核栏
		if (list.get(position).getMessage_code().equals("101")
				|| list.get(position).getMessage_code().equals("201")
				|| list.get(position).getMessage_code().equals("301")
				|| list.get(position).getMessage_code().equals("306"))
		{
			holder.linearLayout_newslist_item_examine_background
					.setVisibility(View.VISIBLE);
			holder.linearLayout_newslist_item_need_examine_background
					.setVisibility(View.GONE);
			// Status "0" shows the refused text, "1" shows the passed text, and "2" shows the
			// pass/refuse buttons in place of the result.
			if (list.get(position).getMessage_status().equals("0"))
			{
				holder.textView_newslist_item_result.setText(activity
						.getResources().getString(
								R.string.textView_newslist_item_result_refuse));
				holder.imageView_newslist_item_examine_logo
						.setImageResource(R.drawable.message_uncheck);
			} else if (list.get(position).getMessage_status().equals("1"))
			{
				holder.textView_newslist_item_result.setText(activity
						.getResources().getString(
								R.string.textView_newslist_item_result_pass));
				holder.imageView_newslist_item_examine_logo
						.setImageResource(R.drawable.checked);
			} else if (list.get(position).getMessage_status().equals("2"))
			{
				holder.linearLayout_newslist_item_need_examine_background
						.setVisibility(View.VISIBLE);
				holder.linearLayout_newslist_item_examine_background
						.setVisibility(View.GONE);
			}
		} else
		{
			holder.linearLayout_newslist_item_examine_background
					.setVisibility(View.GONE);
			holder.linearLayout_newslist_item_need_examine_background
					.setVisibility(View.GONE);
		}

		// Listeners are set on every bind so a recycled row's buttons act on the position it now
		// shows.
		holder.relativeLayout_newslist_item_refuse_button
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// select and apply_return are shared by every row. upExamineData keeps a
						// copy of both for each request and restores them when its response arrives.
						select = position;
						apply_return = "0";
						upExamineData(select);
					}
				});

		holder.relativeLayout_newslist_item_pass_button
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						select = position;
						apply_return = "1";
						upExamineData(select);
					}
				});

		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once at inflation and reused through the row tag.
	 */
	public class ViewHolder
	{
		CircleImageView imageView_newslist_item_friends_head;
		ImageView imageView_newslist_item_logo;
		ImageView imageView_newslist_item_examine_logo;
		TextView textView_newslist_item_title;
		TextView textView_newslist_item_content;
		TextView textView_newslist_item_result;
		LinearLayout linearLayout_newslist_item_need_examine_background;
		LinearLayout linearLayout_newslist_item_examine_background;
		RelativeLayout relativeLayout_newslist_item_refuse_button;
		RelativeLayout relativeLayout_newslist_item_pass_button;

		public ViewHolder(View view)
		{
			imageView_newslist_item_friends_head = (CircleImageView) view
					.findViewById(R.id.imageView_newslist_item_friends_head);
			imageView_newslist_item_logo = (ImageView) view
					.findViewById(R.id.imageView_newslist_item_logo);
			imageView_newslist_item_examine_logo = (ImageView) view
					.findViewById(R.id.imageView_newslist_item_examine_logo);
			textView_newslist_item_title = (TextView) view
					.findViewById(R.id.textView_newslist_item_title);
			textView_newslist_item_content = (TextView) view
					.findViewById(R.id.textView_newslist_item_content);
			textView_newslist_item_result = (TextView) view
					.findViewById(R.id.textView_newslist_item_result);
			linearLayout_newslist_item_need_examine_background = (LinearLayout) view
					.findViewById(R.id.linearLayout_newslist_item_need_examine_background);
			linearLayout_newslist_item_examine_background = (LinearLayout) view
					.findViewById(R.id.linearLayout_newslist_item_examine_background);
			relativeLayout_newslist_item_refuse_button = (RelativeLayout) view
					.findViewById(R.id.relativeLayout_newslist_item_refuse_button);
			relativeLayout_newslist_item_pass_button = (RelativeLayout) view
					.findViewById(R.id.relativeLayout_newslist_item_pass_button);
		}
	}

	// 下面是处理图片的一些内容
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 下面是一些功能变量
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();

	/**
	 * Fades a loaded image in over 500 ms the first time its URI is shown. The URI list is static,
	 * so across all ListNewsAdapter instances each URI fades only once per process and later loads
	 * of it appear at once.
	 */
	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener
	{
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private void upExamineData(int select)
	{
		// The loading dialog is shown centered over the activity's main view before the request,
		// and each listener below dismisses it.
		activity.loadingdataDialog.showAtLocation(
				(View) activity.findViewById(R.id.linearLayout_newslistactivity_mainView),
				Gravity.CENTER, 0, 0);
		HashMap<String, String> newsMessageListMap = new HashMap<String, String>();
		// The request body holds the action name, user, target message and decision, plus a
		// timestamp and a token built from that timestamp and then combined with the user GUID.
		newsMessageListMap.put("actioncode", "message_apply_check");
		newsMessageListMap.put("user_guid", activity.getUserGUID());
		newsMessageListMap
				.put("message_id", list.get(select).getMessage_id());
		newsMessageListMap.put("apply_return", apply_return);

		String timeStamp = TimeInfo.getTimeString();
		newsMessageListMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		newsMessageListMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, activity.getUserGUID()));
		// Example: pass on row 2, then refuse on row 5 before either reply arrives; each listener
		// restores its own pair, so row 2 ends up "1" and row 5 ends up "0".
		final int requestSelect = select;
		final String requestApplyReturn = apply_return;
		activity.mUtilVolley.onRequestPost(newsMessageListMap, activity,
				URLString.URL_MESSAGE, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						ListNewsAdapter.this.select = requestSelect;
						ListNewsAdapter.this.apply_return = requestApplyReturn;
						upExamineResponseListener.onResponse(response);
					}
				}, errorListener);
	}

	Response.Listener<JSONObject> upExamineResponseListener = new Response.Listener<JSONObject>()
	{

		@Override
		public void onResponse(JSONObject response)
		{
			// Dismissed first, whether the server accepted the request or not.
			if (activity.loadingdataDialog != null
					&& activity.loadingdataDialog.isShowing())
			{
				activity.loadingdataDialog.dismiss();
			}
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK())
			{
				// select and apply_return hold this request's values, restored by the listener
				// passed in upExamineData.
				if (apply_return.equals("1"))
				{
					// Example: a row with code "201" and status "2" that is passed becomes status
					// "1", so the redraw hides its buttons and shows the pass text with the
					// checked icon.
					list.get(select).setMessage_status("1");
				} else
				{
					list.get(select).setMessage_status("0");
				}
				activity.sendBroadcast();
				notifyDataSetChanged();
			} else
			{
				// On a server-side failure the row's status stays unchanged and the server's code
				// and message are shown.
				activity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener()
	{

		@Override
		public void onErrorResponse(VolleyError error)
		{
			// A Volley failure carries no server code, so an empty code is passed along with
			// Volley's message; the dialog is dismissed after the error is shown.
			activity.ShowError("", error.getMessage());
			if (activity.loadingdataDialog != null
					&& activity.loadingdataDialog.isShowing())
			{
				activity.loadingdataDialog.dismiss();
			}
		}
	};
}
