/*
 * Fills a list of forum posts with rows. Each row shows the author, date, text, an image grid, a
 * like toggle, up to two reply previews and, for leaders, a delete icon. getView builds each row
 * from the shared post list and attaches click handlers. These either open other screens or, after
 * a login check on the hosting BaseActivity, send like or delete requests through its Volley
 * helper. A like changes the row at once, and setLike's callbacks undo it with revertLike when the
 * server refuses or the request fails; a delete changes the list only when the reply is OK, after
 * the post is found again by forum id with indexOfPost. The post list, its AllPostInfo objects and
 * selectItem are shared by getView, the click handlers and the network callbacks.
 */
package com.action.hzzq.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.AllPostInfo;
import com.action.hzzq.sporter.AllPostDetialsActivity;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FriendsMessageActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.LookImageListActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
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

/**
 * Row count and items come straight from the list given to the constructor, so a caller's changes
 * to that list show up only after notifyDataSetChanged.
 */
public class AllPostAdapter extends BaseAdapter {

	/**
	 * The context must be a BaseActivity, because every click path and request casts it; any other
	 * Context type fails with ClassCastException the first time it is used.
	 */
	private Context context;
	private Tool tool;
	private LayoutInflater layoutInflater;
	/**
	 * This is the same list object the caller passed in. Deletes remove from it and like toggles
	 * change its items, so the caller sees those changes.
	 */
	private ArrayList<AllPostInfo> list;
	/**
	 * The image loader singleton is shared with the rest of the app; only the avatar is loaded
	 * through it here.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener serves every avatar load; it fades in each URI only the first time that URI is
	 * shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();
	private DisplayImageOptions options;
	/**
	 * When true, the delete icon is shown on every row, and the flag is handed on to the details
	 * screen.
	 */
	private boolean is_leader;
	/**
	 * Not used for display here; it is only handed on to the details screen.
	 */
	private boolean is_member;
	/**
	 * Index of the row a delete works on; it is -1 until a delete is confirmed. The delete reply
	 * listener overwrites it with the post's current index before it is used.
	 */
	private int selectItem = -1;

	/**
	 * The two role flags stay fixed for the adapter's life. The Tool helper is built from the same
	 * context and used for dp-to-pixel conversion.
	 */
	public AllPostAdapter(Context context, ArrayList<AllPostInfo> list,
			boolean is_member, boolean is_leader) {
		super();
		this.is_member = is_member;
		this.is_leader = is_leader;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		tool = new Tool(context);

		// Avatar options: the no_user_head drawable is shown while loading, for an empty URI and
		// on failure, and loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheOnDisc(true)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it shifts for the rows that follow when a post is
		// removed.
		return position;
	}

	/**
	 * Builds a new row on every call. convertView is replaced by a fresh inflation and the holder
	 * is not stored on the view, so every view is looked up and every listener attached again. The
	 * listeners capture position and call list.get(position) only when clicked.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		// Inflated against parent for its layout params but not attached, because the ListView
		// attaches the returned view itself.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.team_post_item, parent, false);
		holder.textView_post_item_username = (TextView) convertView
				.findViewById(R.id.textView_post_item_username);
		holder.textView_post_item_postdate = (TextView) convertView
				.findViewById(R.id.textView_post_item_postdate);
		holder.imageView_post_item_userimage = (CircleImageView) convertView
				.findViewById(R.id.imageView_post_item_userimage);
		holder.textView_post_item_postcontent = (TextView) convertView
				.findViewById(R.id.textView_post_item_postcontent);
		holder.gridView_post_item_postimage = (GridView) convertView
				.findViewById(R.id.gridView_post_item_postimage);
		holder.imageView_post_item_like = (ImageView) convertView
				.findViewById(R.id.imageView_post_item_like);
		holder.textView_post_item_like_num = (TextView) convertView
				.findViewById(R.id.textView_post_item_like_num);
		holder.textView_post_item_follow_num = (TextView) convertView
				.findViewById(R.id.textView_post_item_follow_num);
		holder.textView_post_item_follow_username01 = (TextView) convertView
				.findViewById(R.id.textView_post_item_follow_username01);
		holder.textView_post_item_follow_date01 = (TextView) convertView
				.findViewById(R.id.textView_post_item_follow_date01);
		holder.textView_post_item_follow_content01 = (TextView) convertView
				.findViewById(R.id.textView_post_item_follow_content01);
		holder.textView_post_item_follow_username02 = (TextView) convertView
				.findViewById(R.id.textView_post_item_follow_username02);
		holder.textView_post_item_follow_date02 = (TextView) convertView
				.findViewById(R.id.textView_post_item_follow_date02);
		holder.textView_post_item_follow_content02 = (TextView) convertView
				.findViewById(R.id.textView_post_item_follow_content02);
		holder.imageView_post_item_delete = (ImageView) convertView
				.findViewById(R.id.imageView_post_item_delete);
		holder.linearLayout_post_item_follow_layout01 = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_post_item_follow_layout01);
		holder.linearLayout_post_item_follow_layout02 = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_post_item_follow_layout02);
		holder.linearLayout_post_item_follow_layout03 = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_post_item_follow_layout03);
		holder.linearLayout_post_item_like_click = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_post_item_like_click);
		holder.linearLayout_post_item_user_background = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_post_item_user_background);
		holder.linearLayout_post_item_follow_click = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_post_item_follow_click);
		holder.textView_post_item_follow_more = (TextView) convertView
				.findViewById(R.id.textView_post_item_follow_more);
		holder.textView_post_item_username.setText(list.get(position)
				.getNick_name());
		holder.textView_post_item_postdate.setText(list.get(position)
				.getForum_dtime());
		// Loads the avatar asynchronously with the placeholder options; the shared listener adds
		// the fade.
		imageLoader.displayImage(list.get(position).getUser_logo(),
				holder.imageView_post_item_userimage, options,
				animateFirstListener);
		holder.textView_post_item_postcontent.setText(list.get(position)
				.getForum_content());
		// A post with images gets its own PostListAdapter over its image list; a post with none
		// has the grid hidden.
		if (list.get(position).getForum_imgs().size() != 0) {
			PostListAdapter adapter = new PostListAdapter(context, list.get(
					position).getForum_imgs());
			holder.gridView_post_item_postimage.setAdapter(adapter);

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.gridView_post_item_postimage
					.getLayoutParams();
			// Grid height is one 95 dp row for every three images, rounded up, then converted to
			// pixels. For example, 4 images give 4/3=1 plus 1, so 2 rows or 190 dp; 6 images give
			// exactly 2 rows.
			linearParams
					.height = tool.dip2px((list.get(position).getForum_imgs()
					.size() % 3 == 0) ? (list.get(position).getForum_imgs()
					.size() / 3 * 95) : ((list.get(position).getForum_imgs()
					.size() / 3 + 1) * 95));
			// The width of 285 dp is three 95 dp columns.
			linearParams.width = tool.dip2px(285);
			holder.gridView_post_item_postimage
					.setLayoutParams(linearParams);

			// Tapping an image opens the viewer with the post's whole image list and the index of
			// the tapped image, so the viewer can start at that image.
			holder.gridView_post_item_postimage
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int imagePosition, long id) {

							Intent intent = new Intent(context,
									LookImageListActivity.class);
							intent.putExtra("Forum_imgs", list.get(position)
									.getForum_imgs());
							intent.putExtra("list_position", imagePosition);
							context.startActivity(intent);
						}
					});
		} else {
			// Every row is inflated fresh, so hiding the grid here cannot carry over to another
			// row.
			holder.gridView_post_item_postimage.setVisibility(View.GONE);
		}
		// Only leaders see the delete icon; the delete handler itself makes no further role check.
		if (is_leader) {
			holder.imageView_post_item_delete.setVisibility(View.VISIBLE);
		} else {
			holder.imageView_post_item_delete.setVisibility(View.GONE);
		}
		// A value of "1" marks a post the current user likes, and any other value shows the
		// unliked icon. A null value would throw here.
		if (list.get(position).getIs_liked().equals("1")) {
			holder.imageView_post_item_like
					.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
		} else {
			holder.imageView_post_item_like
					.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
		}
		holder.textView_post_item_like_num.setText(list.get(position)
				.getLikes_num());
		holder.textView_post_item_follow_num.setText(list.get(position)
				.getForum_follows_num());
		// The reply total arrives as a string; a non-numeric value throws NumberFormatException
		// and the row is not built.
		final int followNum = Integer.parseInt(list.get(position)
				.getForum_follows_num());
		// At most two reply previews come from the follow array. The third layout, the
		// more-replies line, appears only with two previews and a total above two. With two
		// previews and a total below two, or with more than two previews, no branch runs and the
		// three layouts keep their inflated visibility.
		if (list.get(position).getFollow_array().size() == 0) {
			holder.linearLayout_post_item_follow_layout01.setVisibility(View.GONE);
			holder.linearLayout_post_item_follow_layout02.setVisibility(View.GONE);
			holder.linearLayout_post_item_follow_layout03.setVisibility(View.GONE);
		} else if (list.get(position).getFollow_array().size() == 1) {
			holder.linearLayout_post_item_follow_layout01.setVisibility(View.VISIBLE);
			holder.linearLayout_post_item_follow_layout02.setVisibility(View.GONE);
			holder.linearLayout_post_item_follow_layout03.setVisibility(View.GONE);
			holder.textView_post_item_follow_username01.setText(list
					.get(position).getFollow_array().get(0).getNick_name()
					+ "：");
			holder.textView_post_item_follow_date01.setText(list
					.get(position).getFollow_array().get(0)
					.getForum_follow_dtime());
			holder.textView_post_item_follow_content01.setText(list
					.get(position).getFollow_array().get(0)
					.getForum_follow_content());
		} else if (list.get(position).getFollow_array().size() == 2
				&& followNum == 2) {
			holder.linearLayout_post_item_follow_layout01.setVisibility(View.VISIBLE);
			holder.linearLayout_post_item_follow_layout02.setVisibility(View.VISIBLE);
			holder.linearLayout_post_item_follow_layout03.setVisibility(View.GONE);
			holder.textView_post_item_follow_username01.setText(list
					.get(position).getFollow_array().get(0).getNick_name()
					+ "：");
			holder.textView_post_item_follow_date01.setText(list
					.get(position).getFollow_array().get(0)
					.getForum_follow_dtime());
			holder.textView_post_item_follow_content01.setText(list
					.get(position).getFollow_array().get(0)
					.getForum_follow_content());
			holder.textView_post_item_follow_username02.setText(list
					.get(position).getFollow_array().get(1).getNick_name()
					+ "：");
			holder.textView_post_item_follow_date02.setText(list
					.get(position).getFollow_array().get(1)
					.getForum_follow_dtime());
			holder.textView_post_item_follow_content02.setText(list
					.get(position).getFollow_array().get(1)
					.getForum_follow_content());
		} else if (list.get(position).getFollow_array().size() == 2
				&& followNum > 2) {
			holder.linearLayout_post_item_follow_layout01.setVisibility(View.VISIBLE);
			holder.linearLayout_post_item_follow_layout02.setVisibility(View.VISIBLE);
			holder.linearLayout_post_item_follow_layout03.setVisibility(View.VISIBLE);
			holder.textView_post_item_follow_username01.setText(list
					.get(position).getFollow_array().get(0).getNick_name()
					+ "：");
			holder.textView_post_item_follow_date01.setText(list
					.get(position).getFollow_array().get(0)
					.getForum_follow_dtime());
			holder.textView_post_item_follow_content01.setText(list
					.get(position).getFollow_array().get(0)
					.getForum_follow_content());
			holder.textView_post_item_follow_username02.setText(list
					.get(position).getFollow_array().get(1).getNick_name()
					+ "：");
			holder.textView_post_item_follow_date02.setText(list
					.get(position).getFollow_array().get(1)
					.getForum_follow_dtime());
			holder.textView_post_item_follow_content02.setText(list
					.get(position).getFollow_array().get(1)
					.getForum_follow_content());
			// Counts the replies that are not previewed: a total of 5 with two shown gives 3.
			holder.textView_post_item_follow_more.setText("更多"
					+ (followNum - 2) + "条回复..");
		}
		// Liking needs a signed-in user, which the hosting activity reports as a non-empty user
		// GUID; without one, a dialog offers the login screen.
		holder.linearLayout_post_item_like_click
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(((BaseActivity) context)
								.getUserGUID())) {
							// The icon, flag and count update immediately, without waiting for the
							// server. A failed or refused request puts the old state back.
							if (list.get(position).getIs_liked().equals("1")) {
								// The cancel request goes out before the local flip. Its callbacks
								// look the post up by forum id and undo the change only if the
								// post still shows the state set here.
								setLike("cancel", list.get(position).getForum_id());
								holder.imageView_post_item_like
										.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
								list.get(position).setIs_liked("0");
								list.get(position).setLikes_num(
										String.valueOf(Integer.parseInt(list
												.get(position).getLikes_num()) - 1));
								holder.textView_post_item_like_num.setText(list
										.get(position).getLikes_num());
							} else {
								setLike("likes", list.get(position).getForum_id());
								holder.imageView_post_item_like
										.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
								list.get(position).setIs_liked("1");
								list.get(position).setLikes_num(
										String.valueOf(Integer.parseInt(list
												.get(position).getLikes_num()) + 1));
								holder.textView_post_item_like_num.setText(list
										.get(position).getLikes_num());
							}
						}else{
							// The login prompt reuses the delete-dialog type; confirming opens
							// LoginActivity and closes the dialog.
							DialogHelper dh = new DialogHelper(context);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(context, LoginActivity.class);
									context.startActivity(intent);
									dialog.cancel();
								}
							});
							dh.show(context.getResources().getString(R.string.dialog_login_text));
						}
					}
				});
		// Opening the post details also needs sign-in; the details screen gets the post object and
		// both role flags.
		holder.linearLayout_post_item_follow_click
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(((BaseActivity) context)
								.getUserGUID())) {
							Intent intent = new Intent(context,
									AllPostDetialsActivity.class);
							intent.putExtra("is_member", is_member);
							intent.putExtra("is_leader", is_leader);
							intent.putExtra("info", list.get(position));
							context.startActivity(intent);
						}else{
							DialogHelper dh = new DialogHelper(context);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(context, LoginActivity.class);
									context.startActivity(intent);
									dialog.cancel();
								}
							});
							dh.show(context.getResources().getString(R.string.dialog_login_text));
						}
					}
				});
		// Tapping the author area opens that user's profile screen by user GUID, again only when
		// signed in.
		holder.linearLayout_post_item_user_background
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(((BaseActivity) context)
								.getUserGUID())) {
							Intent intent = new Intent(context,
									FriendsMessageActivity.class);
							intent.putExtra("userId", list.get(position)
									.getUser_guid());
							context.startActivity(intent);
						}else{
							DialogHelper dh = new DialogHelper(context);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(context, LoginActivity.class);
									context.startActivity(intent);
									dialog.cancel();
								}
							});
							dh.show(context.getResources().getString(R.string.dialog_login_text));
						}
					}
				});
		// Deletion asks for confirmation first; nothing is sent unless the positive button is
		// pressed.
		holder.imageView_post_item_delete
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogHelper dh = new DialogHelper(context);
						dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
						dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The position is stored before the request is sent. Each reply
								// looks its post up again by forum id, so several deletes can be
								// pending at once.
								selectItem = position;
								deletePost(list.get(position).getForum_id());
							}
						});
						dh.show(context
								.getResources()
								.getString(
										R.string.dialog_delete_actionpost_text));
					}
				});
		// The more-replies line opens the same details screen as the reply area, with the same
		// sign-in check.
		holder.linearLayout_post_item_follow_layout03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(((BaseActivity) context)
						.getUserGUID())) {
					Intent intent = new Intent(context,
							AllPostDetialsActivity.class);
					intent.putExtra("is_member", is_member);
					intent.putExtra("is_leader", is_leader);
					intent.putExtra("info", list.get(position));
					context.startActivity(intent);
				}else{
					DialogHelper dh = new DialogHelper(context);
					dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
					dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							dialog.cancel();
						}
					});
					dh.show(context.getResources().getString(R.string.dialog_login_text));
				}
			}
		});
		return convertView;
	}

	/**
	 * A plain holder for the row's views; getView fills a new one on every call and does not keep
	 * it.
	 */
	public class ViewHolder {
		public TextView textView_post_item_username;
		public TextView textView_post_item_postdate;
		public CircleImageView imageView_post_item_userimage;
		public TextView textView_post_item_postcontent;
		public GridView gridView_post_item_postimage;
		public ImageView imageView_post_item_like;
		public TextView textView_post_item_like_num;
		public TextView textView_post_item_follow_num;
		public TextView textView_post_item_follow_username01;
		public TextView textView_post_item_follow_date01;
		public TextView textView_post_item_follow_content01;
		public TextView textView_post_item_follow_username02;
		public TextView textView_post_item_follow_date02;
		public TextView textView_post_item_follow_content02;
		public ImageView imageView_post_item_delete;
		public LinearLayout linearLayout_post_item_follow_layout01;
		public LinearLayout linearLayout_post_item_follow_layout02;
		public LinearLayout linearLayout_post_item_follow_layout03;
		public LinearLayout linearLayout_post_item_like_click;
		public LinearLayout linearLayout_post_item_user_background;
		public LinearLayout linearLayout_post_item_follow_click;
		public TextView textView_post_item_follow_more;
	}

	/**
	 * 删除帖子
	 */
	private void deletePost(final String forumid) {

		// Request fields are the action code, the user's GUID, the post's forum id and a
		// timestamp.
		HashMap<String, String> setLikeMap = new HashMap<String, String>();
		setLikeMap.put("actioncode", "forum_delete");
		setLikeMap.put("user_guid", ((BaseActivity) context).getUserGUID());
		setLikeMap.put("forum_id", forumid);
		String timeStamp = TimeInfo.getTimeString();
		setLikeMap.put("timestamp", timeStamp);
		// The same timestamp string goes into the map and into the token, and the token is then
		// combined with the user GUID, so the two stay paired within this one request.
		String token = MessageTokenEncode.getTimeStampToken(timeStamp);
		setLikeMap.put(
				"token",
				MessageTokenEncode.getUserGuidToken(token,
						((BaseActivity) context).getUserGUID()));
		// Wraps the shared delete listener so the row index is looked up by forum id when the
		// reply arrives, rather than taken from the moment the dialog was confirmed.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// This must run before deletePostListener, which removes the row at selectItem.
				// Both run in this one callback, one after the other, so selectItem holds this
				// reply's index when it is used.
				selectItem = indexOfPost(list, forumid);
				// If the post is already gone and the server reports success, there is nothing to
				// remove or show. A missing post with an error reply still reaches the shared
				// listener, which takes its error branch and only shows the message.
				if (selectItem < 0 && new ResponseHelper(response).isResponseOK()) {
					return;
				}
				deletePostListener.onResponse(response);
			}
		};
		((BaseActivity) context).mUtilVolley.onRequestPost(setLikeMap, (BaseActivity) context,
				URLString.URL_FORUM, listener,
				deletePostErrorListener);
	}

	/**
	 * Shared handler for delete replies. It relies on selectItem holding a valid index when the
	 * reply is OK, which the wrapping listener in deletePost ensures.
	 */
	Response.Listener<JSONObject> deletePostListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// This removes the row that the request's listener found for its forum id and then
				// refreshes the list. An
				// error response leaves the list untouched and shows the server's code and
				// message.
				list.remove(selectItem);
				AllPostAdapter.this.notifyDataSetChanged();
			} else {
				((BaseActivity) context).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}
		}

	};

	/**
	 * A network failure leaves the list unchanged and shows the Volley error message with an empty
	 * error code.
	 */
	Response.ErrorListener deletePostErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			((BaseActivity) context).ShowError("", error.getMessage());
		}
	};

	/**
	 * 点赞
	 */
	private void setLike(final String command, final String forumid) {

		HashMap<String, String> setLikeMap = new HashMap<String, String>();
		setLikeMap.put("actioncode", "forum_likes");
		setLikeMap.put("user_guid", ((BaseActivity) context).getUserGUID());
		setLikeMap.put("forum_id", forumid);
		setLikeMap.put("todo", command);
		String timeStamp = TimeInfo.getTimeString();
		setLikeMap.put("timestamp", timeStamp);
		String token = MessageTokenEncode.getTimeStampToken(timeStamp);
		setLikeMap.put(
				"token",
				MessageTokenEncode.getUserGuidToken(token,
						((BaseActivity) context).getUserGUID()));
		((BaseActivity) context).mUtilVolley.onRequestPost(setLikeMap, (BaseActivity) context,
				URLString.URL_FORUM, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A refused reply first restores the post's like state, then the shared
						// listener shows the server's error. An OK reply passes through that
						// listener with no change.
						if (!new ResponseHelper(response).isResponseOK()) {
							revertLike(command, forumid);
						}
						setLikeResponseListener.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport failure undoes the like the same way before the error is
						// shown.
						revertLike(command, forumid);
						setLikePostErrorListener.onErrorResponse(error);
					}
				});
	}

	/**
	 * Refreshes the rows only when a post was actually flipped back. A reply for a post the user
	 * has toggled again, or one that was deleted, changes nothing.
	 */
	private void revertLike(String command, String forumid) {
		if (revertLike(list, command, forumid)) {
			notifyDataSetChanged();
		}
	}

	/** Position of the post with this forum id in the list, or -1 once it is gone. */
	static int indexOfPost(List<AllPostInfo> list, String forumid) {
		// Scans in list order and returns the first post with a matching id. TextUtils.equals lets
		// either id be null.
		for (int i = 0; i < list.size(); i++) {
			if (TextUtils.equals(forumid, list.get(i).getForum_id())) {
				return i;
			}
		}
		return -1;
	}

	/** Puts back the like that a failed "likes" or "cancel" request set on the post; true if one was put back. */
	static boolean revertLike(List<AllPostInfo> list, String command, String forumid) {
		// The request set is_liked to "1" for likes and to "0" for cancel, so only a post still in
		// that state is flipped. For example, liking a post with 4 likes showed "1" and 5, and a
		// failed reply sets "0" and 4 again. Any command other than likes is treated as cancel,
		// and forumid and command must be non-null.
		boolean liked = command.equals("likes");
		for (AllPostInfo info : list) {
			if (forumid.equals(info.getForum_id()) && info.getIs_liked().equals(liked ? "1" : "0")) {
				info.setIs_liked(liked ? "0" : "1");
				// Returns at the first matching post, so at most one post changes per call.
				info.setLikes_num(String.valueOf(Integer.parseInt(info.getLikes_num()) + (liked ? -1 : 1)));
				return true;
			}
		}
		return false;
	}


	/**
	 * Only reports errors. The like state was already set by the click, and any undo is done
	 * before this runs.
	 */
	Response.Listener<JSONObject> setLikeResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			ResponseHelper rh = new ResponseHelper(response);

			if (!rh.isResponseOK()) {

				((BaseActivity) context).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}
		}

	};

	/**
	 * Shows the Volley message with an empty error code; the caller has already done the undo.
	 */
	Response.ErrorListener setLikePostErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			((BaseActivity) context).ShowError("", error.getMessage());
		}
	};

	/**
	 * Fades in each image URI the first time it loads while the process runs; later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance. Each URI is added once and never
		 * removed, so the list grows with each new image shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			// A null bitmap leaves nothing to animate and records no URI, so a later successful
			// load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms, and the URI is recorded right after so it never fades
					// again.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
