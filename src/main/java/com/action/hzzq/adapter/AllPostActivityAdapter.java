/*
 * Binds forum posts to list rows: content, day and month from the post date, follow and like
 * counts, the poster's avatar and a grid of the post's images. Row controls open the image viewer,
 * the post details, the poster's profile, a leader-only delete, and a like toggle that offers
 * login when the activity has no user GUID. Delete and like requests are signed form posts sent
 * through the hosting BaseActivity's Volley helper to the forum URL. A delete removes the post
 * found by its forum id when the server answers OK. A like updates the row at once and is rolled
 * back from saved values if the request fails or is rejected.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.common.URLString;
import com.action.hzzq.model.PostInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FriendsMessageActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.LookImageListActivity;
import com.action.hzzq.sporter.PostDetialsActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AllPostActivityAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<PostInfo> list;
	/**
	 * is_member and is_leader are passed unchanged to the details screen; is_leader also decides
	 * whether the delete button is shown and whether it acts.
	 */
	private String is_member;
	private boolean is_leader;
	/**
	 * The context is cast to BaseActivity for the user GUID, the Volley helper and ShowError, so
	 * it must be a BaseActivity.
	 */
	private Context context;
	private Tool tool;
	/**
	 * Row index removed by the delete response; the per-request listener overwrites it with the
	 * index found by forum id.
	 */
	private int selectItem = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * One listener instance is shared by every avatar load in this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();

	public AllPostActivityAdapter(Context context, ArrayList<PostInfo> list,
			String is_member, boolean is_leader) {
		this.is_member = is_member;
		this.is_leader = is_leader;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;

		tool = new Tool(context);
		// Avatars show the same placeholder while loading, for an empty URI and on failure, and
		// are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_user_head)
				.showImageForEmptyUri(R.drawable.no_user_head)
				.showImageOnFail(R.drawable.no_user_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call and convertView is ignored, so each bind gets fresh
		// views and fresh listeners.
		View itemView = layoutInflater.inflate(R.layout.lookallpost_list_item,
				parent, false);

		holder.textView_lookallpost_item_forum_like_num = (TextView) itemView
				.findViewById(R.id.textView_lookallpost_item_forum_like_num);
		holder.button_lookallpost_item_like = (Button) itemView
				.findViewById(R.id.button_lookallpost_item_like);
		holder.imageView_lookallpost_item_forum_like = (ImageView) itemView
				.findViewById(R.id.imageView_lookallpost_item_forum_like);
		holder.textView_lookallpost_item_delete = (Button) itemView
				.findViewById(R.id.textView_lookallpost_item_delete);
		holder.button_lookallpost_item_details = (Button) itemView
				.findViewById(R.id.button_lookallpost_item_details);
		holder.textView = (TextView) itemView
				.findViewById(R.id.textView_lookallpost_item_content);
		holder.textView_lookallpost_item_forum_follows_num = (TextView) itemView
				.findViewById(R.id.textView_lookallpost_item_forum_follows_num);
		holder.textView_lookallpost_item_date = (TextView) itemView
				.findViewById(R.id.textView_lookallpost_item_date);
		holder.textView_lookallpost_item_month = (TextView) itemView
				.findViewById(R.id.textView_lookallpost_item_month);
		holder.imageView = (CircleImageView) itemView
				.findViewById(R.id.imageView_lookallpost_item_userheard);
		holder.bt = (ImageView) itemView
				.findViewById(R.id.imagebutton_lookallpost_item_discuss);
		holder.gridview = (GridView) itemView
				.findViewById(R.id.gridview_lookallpost_item_uppicture);

		holder.textView.setText(list.get(position).getForum_content());
		// The post date is split on dashes: the third part is shown as the day and the second
		// part, followed by 月, as the month; fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String[] date = list.get(position).getForum_dtime().split("-");
		holder.textView_lookallpost_item_date.setText(date[2]);
		holder.textView_lookallpost_item_month.setText(date[1] + "月");
		holder.textView_lookallpost_item_forum_follows_num.setText(list.get(
				position).getForum_follows_num());
		holder.textView_lookallpost_item_forum_like_num.setText(list.get(
				position).getLikes_num());

		// Only the string "1" counts as liked; any other value shows the unliked icon.
		if (list.get(position).getIs_liked().equals("1")) {
			holder.imageView_lookallpost_item_forum_like
					.setImageResource(R.drawable.post_atlike);
		} else {
			holder.imageView_lookallpost_item_forum_like
					.setImageResource(R.drawable.post_like);
		}

		imageLoader.displayImage(list.get(position).getUser_logo(),
				holder.imageView, options, animateFirstListener);

		// Each row gets its own PostListAdapter over that post's image list.
		PostListAdapter adapter = new PostListAdapter(context, list
				.get(position).getForum_imgs());
		holder.gridview.setAdapter(adapter);

		// grid height: three images per row, 90dp per row
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.gridview
				.getLayoutParams();
		// Partial rows round up: with 4 images, 4 % 3 is 1, so the height is (4 / 3 + 1) * 90 =
		// 180dp; with 6 it is 6 / 3 * 90 = 180dp; with no images it is 0.
		linearParams.height = (list.get(position).getForum_imgs().size() % 3 == 0 ? tool
						.dip2px(list.get(position).getForum_imgs().size() / 3 * 90)
						: tool.dip2px((list.get(position).getForum_imgs()
								.size() / 3 + 1) * 90));
		holder.gridview.setLayoutParams(linearParams);

		// position_1 is the tapped image's index within the grid, while position still names the
		// post, so the viewer gets the post's whole image list plus that index.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position_1, long id) {
				Intent intent = new Intent(context, LookImageListActivity.class);
				intent.putExtra("Forum_imgs", list.get(position)
						.getForum_imgs());
				intent.putExtra("list_position", position_1);
				context.startActivity(intent);
			}
		});
		holder.button_lookallpost_item_details
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								PostDetialsActivity.class);
						// The post is passed as a Serializable and the position as a string.
						intent.putExtra("info", (Serializable) list
								.get(position));
						intent.putExtra("is_member", is_member);
						intent.putExtra("is_leader", is_leader);
						intent.putExtra("position",
								String.valueOf(position));
						context.startActivity(intent);
					}
				});
		if (is_leader) {
			holder.textView_lookallpost_item_delete.setVisibility(View.VISIBLE);
		} else {
			holder.textView_lookallpost_item_delete.setVisibility(View.GONE);
		}

		holder.textView_lookallpost_item_delete
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The leader check is repeated at click time, as well as hiding the button
						// for others.
						if (is_leader) {
							DialogHelper dh = new DialogHelper(context);
							dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
							dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The index is saved before the request is sent. The delete
									// response removes the post found by its forum id.
									selectItem = position;
									deletePost(list.get(position)
											.getForum_id());
									dialog.cancel();
								}
							});
							dh.show("是否删除帖子！");
						}
					}
				});

		holder.imageView
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The profile opens only when a user GUID is set; with an empty GUID the
						// tap does nothing, unlike the like button, which offers login.
						if (!TextUtils.isEmpty(((BaseActivity) context)
								.getUserGUID())) {
							Intent friendMessageIntent = new Intent(context,
									FriendsMessageActivity.class);
							friendMessageIntent.putExtra("userId", list
									.get(position).getUser_guid());
							context.startActivity(friendMessageIntent);
						}
					}
				});

		holder.button_lookallpost_item_like
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(((BaseActivity) context)
								.getUserGUID())) {
							openGotoLoginDialog();
						} else {
							// The icon, flag and count change locally as soon as the request is
							// sent. If the request fails or is rejected, the previous local state
							// is restored.
							if (list.get(position).getIs_liked().equals("1")) {
								// setLike runs before the flag and count change because it saves
								// the current values for rollback; changing them first would make
								// a failure restore the new state.
								setLike(
										"cancel",
										list.get(position).getForum_id());

								holder.imageView_lookallpost_item_forum_like
										.setImageResource(R.drawable.post_like);

								list.get(position).setIs_liked("0");
								// The count is parsed as an int, so a non-numeric likes value
								// throws NumberFormatException; on cancel "5" becomes "4".
								list.get(position).setLikes_num(
										String.valueOf(Integer.parseInt(list
												.get(position).getLikes_num()) - 1));
								holder.textView_lookallpost_item_forum_like_num
										.setText(list.get(position)
												.getLikes_num());
							} else {
								setLike("likes", list
										.get(position).getForum_id());

								holder.imageView_lookallpost_item_forum_like
										.setImageResource(R.drawable.post_atlike);

								list.get(position).setIs_liked("1");
								// Liking adds one, so "5" becomes "6".
								list.get(position).setLikes_num(
										String.valueOf(Integer.parseInt(list
												.get(position).getLikes_num()) + 1));
								holder.textView_lookallpost_item_forum_like_num
										.setText(list.get(position)
												.getLikes_num());
							}
						}
					}
				});

		return itemView;
	}

	/**
	 * The URI list is static, so it is shared by all adapters for the life of the process; it
	 * grows by one entry per distinct URI and is never cleared here.
	 */
	private static class AnimateDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the animation and leaves the URI unrecorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds the row's views so the like listener can update the icon and count of the same row.
	 */
	public class ViewHolder {
		public TextView textView, textView_lookallpost_item_month,
				textView_lookallpost_item_date,
				textView_lookallpost_item_forum_follows_num,
				textView_lookallpost_item_forum_like_num;
		public Button textView_lookallpost_item_delete,
				button_lookallpost_item_details, button_lookallpost_item_like;
		public CircleImageView imageView;
		public GridView gridview;
		public ImageView imageView_lookallpost_item_forum_like, bt;
	}

	/**
	 * Reuses the delete dialog type for the login prompt; confirming opens LoginActivity.
	 */
	private void openGotoLoginDialog() {
		DialogHelper dh = new DialogHelper(context);
		dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
		dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				dialog.cancel();
			}
		});
		dh.show("尚未登录！是否跳转到登录界面");
	}

	Response.Listener<JSONObject> deletePostResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Removes the index of the post whose forum id was sent.
				list.remove(selectItem);
				notifyDataSetChanged();
				Toast.makeText(context, "删帖成功！", Toast.LENGTH_LONG).show();
			} else {
				((BaseActivity) context).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}
		}
	};

	/**
	 * Network failures have no server code, so an empty code is passed.
	 */
	Response.ErrorListener deletePostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) context).ShowError("", error.getMessage());
		}
	};

	/**
	 * Signed like the other requests: the token comes from the timestamp and is then combined with
	 * the user GUID.
	 */
	private void deletePost(String id) {
		HashMap<String, String> deletePostMap = new HashMap<String, String>();
		deletePostMap.put("actioncode", "forum_delete");
		deletePostMap.put("user_guid", ((BaseActivity) context).getUserGUID());
		deletePostMap.put("forum_id", id);

		String timeStamp = TimeInfo.getTimeString();
		deletePostMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		tokenString = MessageTokenEncode.getUserGuidToken(tokenString,
				((BaseActivity) context).getUserGUID());
		deletePostMap.put("token", tokenString);

		final String forumId = id;
		Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The index is looked up at response time, because other deletions may have
				// shifted rows since the click; -1 means the post is no longer listed.
				int index = -1;
				for (int i = 0; i < list.size(); i++) {
					if (forumId.equals(list.get(i).getForum_id())) {
						index = i;
						break;
					}
				}
				// A successful delete of a post no longer listed needs no change. A rejected
				// response still goes on to show its error.
				if (index < 0 && new ResponseHelper(response).isResponseOK()) {
					return;
				}
				selectItem = index;
				deletePostResponseListener.onResponse(response);
			}
		};

		((BaseActivity) context).mUtilVolley.onRequestPost(deletePostMap,
				(BaseActivity) context, URLString.URL_FORUM, deleteListener,
				deletePostErrorListener);
	}

	/**
	 * Only reports rejected like requests, because the row was already updated when the request
	 * was sent.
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

	Response.ErrorListener setLikePostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) context).ShowError("", error.getMessage());
		}
	};

	private void setLike(String command, String id) {
		HashMap<String, String> setLikeMap = new HashMap<String, String>();
		setLikeMap.put("actioncode", "forum_likes");
		setLikeMap.put("user_guid", ((BaseActivity) context).getUserGUID());
		setLikeMap.put("forum_id", id);
		setLikeMap.put("todo", command);

		String timeStamp = TimeInfo.getTimeString();
		setLikeMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		tokenString = MessageTokenEncode.getUserGuidToken(tokenString,
				((BaseActivity) context).getUserGUID());
		setLikeMap.put("token", tokenString);

		// Saves the post and its current flag and count before the caller changes them; if no post
		// has this id, nothing is saved and no rollback happens.
		PostInfo found = null;
		for (PostInfo info : list) {
			if (id.equals(info.getForum_id())) {
				found = info;
				break;
			}
		}
		final PostInfo likedPost = found;
		final String oldLiked = found == null ? null : found.getIs_liked();
		final String oldNum = found == null ? null : found.getLikes_num();
		Response.Listener<JSONObject> likeListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A rejected response is rolled back first and then reported through the shared
				// listener.
				if (!new ResponseHelper(response).isResponseOK()) {
					restoreLike(likedPost, oldLiked, oldNum);
				}
				setLikeResponseListener.onResponse(response);
			}
		};
		Response.ErrorListener likeErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				restoreLike(likedPost, oldLiked, oldNum);
				setLikePostErrorListener.onErrorResponse(error);
			}
		};

		((BaseActivity) context).mUtilVolley.onRequestPost(setLikeMap, (BaseActivity) context,
				URLString.URL_FORUM, likeListener,
				likeErrorListener);
	}

	/**
	 * Restores the saved flag and count on the same PostInfo object and redraws, so the rollback
	 * still applies if the post has moved to another row; a null post is ignored.
	 */
	private void restoreLike(PostInfo post, String liked, String num) {
		if (post != null) {
			post.setIs_liked(liked);
			post.setLikes_num(num);
			notifyDataSetChanged();
		}
	}
}
