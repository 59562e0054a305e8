/*
 * Binds a list of AllPostInfo forum posts to feed rows: each getView call inflates a row, fills
 * author, date, source, text, image grid and like/follow counts, and wires click handlers that
 * read the post from list when tapped. Handlers that need a signed-in user read the GUID from the
 * hosting BaseActivity; when it is empty they show a dialog whose confirm button opens
 * LoginActivity. Liking changes the shared list at once, then posts a forum_likes request whose
 * failure paths call revertLike. Deleting posts forum_delete, and the row is removed only after
 * the server reports success, using the selectItem field that the request's listener sets just
 * before calling deletePostListener. The Context must be a BaseActivity for the login checks and
 * requests to work.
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
import com.action.hzzq.sporter.ActionDetailsActivity;
import com.action.hzzq.sporter.AllPostDetialsActivity;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.FriendsMessageActivity;
import com.action.hzzq.sporter.LoginActivity;
import com.action.hzzq.sporter.LookImageListActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.TeamDetailActivity;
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

public class CirclePageListAdapter extends BaseAdapter {
	/**
	 * Holds the widgets looked up from one inflated row so getView can fill them; a new holder is
	 * built on every call and is not stored on the view.
	 */
	public class ViewHolder {
		public TextView textView_circlepage_list_item_username;
		public TextView textView_circlepage_list_item_postdate;
		public TextView textView_circlepage_list_item_posttype;
		public TextView textView_circlepage_list_item_postcontent;
		public TextView textView_circlepage_list_item_like_num;
		public TextView textView_circlepage_list_item_follow_num;
		public CircleImageView imageView_circlepage_list_item_userimage;
		public ImageView imageView_circlepage_list_item_delete;
		public ImageView imageView_circlepage_list_item_like;
		public LinearLayout linearLayout_circlepage_list_item_user_background;
		public LinearLayout linearLayout_circlepage_list_item_follow_click;
		public LinearLayout linearLayout_circlepage_list_item_like_click;
		public LinearLayout linearLayout_circlepage_list_item_fromtype_click;
		public GridView gridView_circlepage_list_item_postimage;
	}
	private LayoutInflater layoutInflater;
	/**
	 * The caller's list, held by reference: like toggles and deletes edit it in place, and
	 * getCount reads its current size.
	 */
	private ArrayList<AllPostInfo> list;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Tool tool;
	private DisplayImageOptions options;
	/**
	 * Shared by every avatar load, so an avatar fades in only the first time its URI is displayed.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateDisplayListener();
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. displayedImages is
	 * static and synchronized, so the record spans every adapter instance and can be touched from
	 * loader threads; a URI already in it is shown without animation. A null bitmap adds nothing,
	 * so a later successful load can still fade in.
	 */
	private static class AnimateDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * is_leader is written by each detail click just before it goes into the intent, so its value
	 * between clicks has no meaning.
	 */
	private boolean is_member;
	private boolean is_leader;
	public CirclePageListAdapter(final Context context,ArrayList<AllPostInfo> list) {
		this.context=context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list=list;
		tool = new Tool(context);
		// Loading, an empty URI and a failed load all show the same no_user_head placeholder, and
		// loaded avatars are cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_user_head)
		.showImageForEmptyUri(R.drawable.no_user_head)
		.showImageOnFail(R.drawable.no_user_head)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.build();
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

	/**
	 * Inflates a fresh row on every call instead of reusing convertView, so no visibility or
	 * listener set for one position carries over to another. The anonymous listeners capture the
	 * final position and read list only when clicked, so they see the post's state at click time.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		final View view=LayoutInflater.from(context).inflate(R.layout.activity_circlepage_list_item, parent, false);
		holder.imageView_circlepage_list_item_userimage = (CircleImageView) view.findViewById(R.id.imageView_circlepage_list_item_userimage);
		holder.imageView_circlepage_list_item_delete=(ImageView) view.findViewById(R.id.imageView_circlepage_list_item_delete);
		holder.imageView_circlepage_list_item_like=(ImageView) view.findViewById(R.id.imageView_circlepage_list_item_like);
		holder.gridView_circlepage_list_item_postimage=(GridView) view.findViewById(R.id.gridView_circlepage_list_item_postimage);
		holder.linearLayout_circlepage_list_item_user_background=(LinearLayout) view.findViewById(R.id.linearLayout_circlepage_list_item_user_background);
		holder.linearLayout_circlepage_list_item_follow_click=(LinearLayout) view.findViewById(R.id.linearLayout_circlepage_list_item_follow_click);
		holder.linearLayout_circlepage_list_item_like_click=(LinearLayout) view.findViewById(R.id.linearLayout_circlepage_list_item_like_click);
		holder.linearLayout_circlepage_list_item_fromtype_click=(LinearLayout) view.findViewById(R.id.linearLayout_circlepage_list_item_fromtype_click);
		
		holder.textView_circlepage_list_item_username = (TextView) view.findViewById(R.id.textView_circlepage_list_item_username);
		holder.textView_circlepage_list_item_postdate = (TextView) view.findViewById(R.id.textView_circlepage_list_item_postdate);
		holder.textView_circlepage_list_item_posttype = (TextView) view.findViewById(R.id.textView_circlepage_list_item_posttype);
		holder.textView_circlepage_list_item_postcontent = (TextView) view.findViewById(R.id.textView_circlepage_list_item_postcontent);
		holder.textView_circlepage_list_item_like_num=(TextView) view.findViewById(R.id.textView_circlepage_list_item_like_num);
		holder.textView_circlepage_list_item_follow_num=(TextView) view.findViewById(R.id.textView_circlepage_list_item_follow_num);
		
		// The source label is the resource prefix, a space, then the post's target name.
		holder.textView_circlepage_list_item_posttype.setText(context.getResources().getString(R.string.textView_circlepage_list_item_posttype_text)+" "+list.get(position).getTarget_from());
		holder.textView_circlepage_list_item_username.setText(list.get(position).getNick_name());
		holder.textView_circlepage_list_item_postdate.setText(list.get(position).getForum_dtime());
		imageLoader.displayImage(list.get(position).getUser_logo(), holder.imageView_circlepage_list_item_userimage,options, animateFirstListener);
		holder.textView_circlepage_list_item_postcontent.setText(list.get(position).getForum_content());
		PostListAdapter adapter;
		// A post with no images hides the grid with GONE so it takes no room; otherwise the grid
		// gets its own PostListAdapter over that post's image list.
		if (list.get(position).getForum_imgs().size()!=0) {
			adapter=new PostListAdapter(context,list.get(position).getForum_imgs());
			holder.gridView_circlepage_list_item_postimage.setAdapter(adapter);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.gridView_circlepage_list_item_postimage.getLayoutParams();
			// three images per row, 95dp per row
			linearParams.height =tool.dip2px((list.get(position).getForum_imgs().size()%3==0?list.get(position).getForum_imgs().size()/3:(list.get(position).getForum_imgs().size()/3)+1)*95);
			linearParams.width =tool.dip2px(285.0F);
			holder.gridView_circlepage_list_item_postimage.setLayoutParams(linearParams);
			holder.gridView_circlepage_list_item_postimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter,
						View view, int position_image, long id) {
					// Opens the viewer on this post's whole image list, starting at the tapped
					// cell; position is the row, position_image the cell within the grid.
					Intent intent=new Intent(context, LookImageListActivity.class);
					intent.putExtra("Forum_imgs", list.get(position).getForum_imgs());
					intent.putExtra("list_position", position_image);
					context.startActivity(intent);
				}
			});
		}else {
			holder.gridView_circlepage_list_item_postimage.setVisibility(View.GONE);
		}
		// is_liked is compared as a string: only "1" shows the filled praise icon, and any other
		// value shows the empty one.
		if(list.get(position).getIs_liked().equals("1")){
			holder.imageView_circlepage_list_item_like.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
		}else {
			holder.imageView_circlepage_list_item_like.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
		}
		holder.textView_circlepage_list_item_like_num.setText(list.get(position).getLikes_num());
		holder.textView_circlepage_list_item_follow_num.setText(list.get(position). getForum_follows_num());
		// Tapping the follow area opens the post detail screen with the post as the info extra,
		// the same as tapping the post text; the viewer counts as leader when their GUID equals
		// the author's.
		holder.linearLayout_circlepage_list_item_follow_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(((BaseActivity)context).getUserGUID())) {
					is_leader=((BaseActivity)context).getUserGUID().equals(list.get(position).getUser_guid());/*判断是否是领队*/
					Intent intent=new Intent(context, AllPostDetialsActivity.class);
					intent.putExtra("is_member", is_member);
					intent.putExtra("is_leader", is_leader);
					intent.putExtra("info", list.get(position));
					context.startActivity(intent);
				}else {
					// Not signed in: the dialog's confirm button opens LoginActivity, then cancels
					// the dialog.
					DialogHelper dh=new DialogHelper(context);
					dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
					dh.setPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							Intent intent=new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							dialog.cancel();
						}
					});
					dh.show(context.getResources().getString(R.string.dialog_login_text));
				}
			}
		});
		holder.linearLayout_circlepage_list_item_like_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(((BaseActivity)context).getUserGUID())) {
					// 先更新图标和点赞数，再通知服务器
					boolean liked=list.get(position).getIs_liked().equals("1");
					setLike(liked?"cancel":"likes", list.get(position).getForum_id());
					list.get(position).setIs_liked(liked?"0":"1");
					list.get(position).setLikes_num(String.valueOf(Integer.parseInt(list.get(position).getLikes_num())+(liked?-1:1)));
					notifyDataSetChanged();
				}else {
					DialogHelper dh=new DialogHelper(context);
					dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
					dh.setPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							Intent intent=new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							dialog.cancel();
						}
					});
					dh.show(context.getResources().getString(R.string.dialog_login_text));
				}
			}
		});
		holder.textView_circlepage_list_item_postcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(((BaseActivity)context).getUserGUID())) {
					is_leader=((BaseActivity)context).getUserGUID().equals(list.get(position).getUser_guid());/*判断是否是领队*/
					Intent intent=new Intent(context, AllPostDetialsActivity.class);
					intent.putExtra("is_member", is_member);
					intent.putExtra("is_leader", is_leader);
					intent.putExtra("info", list.get(position));
					context.startActivity(intent);
				}else {
					DialogHelper dh=new DialogHelper(context);
					dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
					dh.setPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							Intent intent=new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							dialog.cancel();
						}
					});
					dh.show(context.getResources().getString(R.string.dialog_login_text));
				}
			}
		});
		// Tapping the author area opens that user's profile screen, identified by the author's
		// GUID.
		holder.linearLayout_circlepage_list_item_user_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(((BaseActivity)context).getUserGUID())) {
					Intent intent=new Intent(context, FriendsMessageActivity.class);
					intent.putExtra("userId", list.get(position).getUser_guid());
					context.startActivity(intent);
				}else {
					DialogHelper dh=new DialogHelper(context);
					dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
					dh.setPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							Intent intent=new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							dialog.cancel();
						}
					});
					dh.show(context.getResources().getString(R.string.dialog_login_text));
				}
			}
		});
		// forum_type "1" opens team details with target_id sent as team_id; any other type opens
		// activity details with target_id sent as activity_id.
		holder.linearLayout_circlepage_list_item_fromtype_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.get(position).getForum_type().equals("1")){
					Intent intent=new Intent(context, TeamDetailActivity.class);
					intent.putExtra("team_id", list.get(position).getTarget_id());
					context.startActivity(intent);
				}else {
					Intent intent=new Intent(context, ActionDetailsActivity.class);
					intent.putExtra("activity_id", list.get(position).getTarget_id());
					context.startActivity(intent);
				}
			}
		});
		// Deletion asks for confirmation first, and only the dialog's confirm button sends the
		// request.
		holder.imageView_circlepage_list_item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper dh=new DialogHelper(context);
				dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
				dh.setPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id){
						// The position is stored as the last confirmed delete; the request's own
						// listener finds the row to remove by its forum id.
						selectItem=position;
						deletePost(list.get(position).getForum_id());
					}
				});
				dh.show(context.getResources().getString(R.string.dialog_delete_actionpost_text));
			}
		});
		return view;
	}
	/**
	 * The row that deletePostListener removes: each delete request's listener sets it to its post's
	 * current position, found by forum id, just before the response is handled.
	 */
	private int selectItem=-1;
	/**删除活动动态*/
	private void deletePost(final String id) {
		// The request body holds the action code, the current user's GUID, the forum_id, a
		// timestamp, and a token built from that timestamp and the GUID; it is posted to URL_FORUM
		// through the activity's Volley helper.
		HashMap<String, String> setLikeMap = new HashMap<String, String>();
		setLikeMap.put("actioncode","forum_delete");
		setLikeMap.put("user_guid", ((BaseActivity)context).getUserGUID());
		setLikeMap.put("forum_id", id);
		// One timestamp string goes into both the body and the token, so the two always match.
		String timeStamp = TimeInfo.getTimeString();
		setLikeMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		setLikeMap.put("token", MessageTokenEncode.getUserGuidToken(
				tokenString, ((BaseActivity)context).getUserGUID()));
		((BaseActivity)context).mUtilVolley.onRequestPost(setLikeMap, (BaseActivity)context,URLString.URL_FORUM,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The post is looked up again by forum id because the list may change
						// between the tap and the response; for example, removing a row above it
						// shifts its index. A success for a post no longer present stops here,
						// while a failure still reaches deletePostListener so its error is shown.
						selectItem=AllPostAdapter.indexOfPost(list, id);
						if (selectItem<0 && new ResponseHelper(response).isResponseOK()) {
							return;
						}
						deletePostListener.onResponse(response);
					}
				}, deletePostErrorListener);
	}
	/**
	 * Delete responses reach this handler only after selectItem is set. A success with selectItem
	 * still -1 would make list.remove throw, which is why the caller returns early in that case.
	 */
	Response.Listener<JSONObject> deletePostListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh=new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// This removes the row at selectItem, found by forum id when the response arrived,
				// and runs only when the server reports success; on failure the list is left
				// unchanged.
				list.remove(selectItem);
				notifyDataSetChanged();
			}else {
				((BaseActivity)context).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	/**
	 * A transport failure shows the Volley message with an empty error code and leaves the list
	 * untouched, because removal waits for a server success.
	 */
	com.android.volley.Response.ErrorListener deletePostErrorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity)context).ShowError("", error.getMessage());
		}
	};
	
	/**
	 * Asks AllPostAdapter.revertLike to undo the click's toggle for the post with this forum id,
	 * and refreshes the rows only when it reports a change.
	 */
	private void revertLike(String command, String id) {
		if (AllPostAdapter.revertLike(list, command, id)) {
			notifyDataSetChanged();
		}
	}
	private void setLike(final String command, final String id) {
		HashMap<String, String> setLikeMap = new HashMap<String, String>();
		setLikeMap.put("actioncode","forum_likes");
		setLikeMap.put("user_guid", ((BaseActivity)context).getUserGUID());
		setLikeMap.put("forum_id", id);
		setLikeMap.put("todo", command);
		String timeStamp = TimeInfo.getTimeString();
		setLikeMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		setLikeMap.put("token", MessageTokenEncode.getUserGuidToken(
				tokenString, ((BaseActivity)context).getUserGUID()));
		((BaseActivity)context).mUtilVolley.onRequestPost(setLikeMap, (BaseActivity)context,URLString.URL_FORUM,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (!new ResponseHelper(response).isResponseOK()) {
							revertLike(command, id);
						}
						setLikeResponseListener.onResponse(response);
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						revertLike(command, id);
						setLikePostErrorListener.onErrorResponse(error);
					}
				});
	}
	/**
	 * Success needs no UI work because the click already updated the row; only failures are
	 * reported.
	 */
	Response.Listener<JSONObject> setLikeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh=new ResponseHelper(response);
			if (!rh.isResponseOK()) {
				((BaseActivity)context).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};
	/**
	 * Reached after revertLike in setLike's error path; it only shows the Volley message with an
	 * empty code.
	 */
	com.android.volley.Response.ErrorListener setLikePostErrorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity)context).ShowError("", error.getMessage());
		}
	};
}
