/*
 * Extends ListView with two stretchable edges: the layout height of the header and the bottom
 * margin of the footer content both grow with finger drags in onTouchEvent, damped by
 * OFFSET_RADIO. On release, the same method decides whether to start a refresh or a load. One
 * shared Scroller then animates the header or the footer back, and computeScroll applies each step
 * according to mScrollBack. onScroll can also start a load when the list reaches the footer, and
 * it forwards every scroll callback to the listener given through setOnScrollListener.
 * mPullRefreshing and mPullLoading stay set until stopRefresh or stopLoadMore and block repeated
 * starts.
 */
package com.widget.listview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.action.hzzq.sporter.R;

/**
 * ListView with a pull-down refresh header and a load-more footer.
 * Pulling the header down past its height and releasing calls onRefresh; pulling up at the end,
 * scrolling the footer into view, or clicking the footer calls onLoadMore. The caller ends each
 * with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新、上拉加载的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	// 上拉超过此距离（px）松开即加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// 拖动阻尼
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means there is no reference y yet. onTouchEvent then seeds it from the current event, so
	 * a move that arrives without an earlier down starts from a delta of 0.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Holds either SCROLLBACK_HEADER or SCROLLBACK_FOOTER. Because the Scroller is shared,
	 * whichever reset started last decides what computeScroll drives.
	 */
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	/**
	 * Full header height: pulling beyond it arms the refresh, and while a refresh runs the header
	 * settles back to this height.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterViewContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	// 上次由滚动触发加载时的条目总数，数据未变化时不再重复触发
	private int mLastAutoLoadCount = -1;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registers this view through super because the overridden setOnScrollListener only stores
		// the caller's listener, which onScroll then forwards to.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		// header：外层高度随下拉变化，内容固定在底部
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// A zero height keeps the header invisible until it is pulled. This layout height is the
		// value that getHeaderVisibleHeight and setHeaderVisibleHeight read and write.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderTimeView.setText(formatNow());
		// 60dp in pixels: at density 3 this is 180 px, which the finger must exceed with about 324
		// px of travel under the 1.8 damping.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView, null, false);

		// The arrow turns up (0 to -180 degrees) on entering READY and back down on leaving it;
		// fillAfter keeps the final angle.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);

		// footer
		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer content stays hidden until setPullLoadEnable(true) or setFooterViewVisibility
		// shows it.
		mFooterViewContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// footer 只加一次，并且放在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// The footer is added before the adapter reaches ListView, so the wrapped adapter
			// includes it.
			addFooterView(mFooterView, null, false);
		}
		// A new adapter clears the auto-load marker, so its first scroll to the bottom can start a
		// load even at the same item count.
		mLastAutoLoadCount = -1;
		super.setAdapter(adapter);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderViewContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	/** 是否允许上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.GONE);
			// Clearing the click listener stops footer taps from loading while loading is
			// disabled.
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears the loading flag, so loading can start again even if stopLoadMore
			// was never called.
			mPullLoading = false;
			mFooterViewContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 隐藏底部加载更多 */
	public void setFooterViewGone() {
		mFooterViewContent.setVisibility(View.GONE);
	}

	/** 显示底部加载更多 */
	public void setFooterViewVisibility() {
		mFooterViewContent.setVisibility(View.VISIBLE);
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		// Only an active refresh is ended; otherwise the time label and the header stay as they
		// are.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTimeView.setText(formatNow());
			// Because mPullRefreshing is now false, resetHeaderHeight animates the header all the
			// way to 0.
			resetHeaderHeight();
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private String formatNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private void setHeaderState(int state) {
		// Move events call this on every step, and ignoring repeats keeps them from restarting the
		// arrow animation.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// Only a change from READY to NORMAL animates the arrow back; coming from LOADING just
			// clears any rotation.
			if (mHeaderState == STATE_READY) {
				mHeaderArrow.startAnimation(mRotateDownAnim);
			}
			if (mHeaderState == STATE_LOADING) {
				mHeaderArrow.clearAnimation();
			}
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mHeaderState != STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_LOADING:
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintView.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			// Only the normal and ready hints exist. The footer becomes READY once it is dragged
			// past PULL_LOAD_MORE_DELTA.
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights are clamped to 0, so dragging further up once the header is closed
		// leaves it closed.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		return lp.bottomMargin;
	}

	private void setFooterBottomMargin(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		lp.bottomMargin = height;
		mFooterViewContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Example: a move of 90 px downward adds 90 / 1.8 = 50 px. The int cast drops fractions,
		// so very small moves add nothing.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Readiness is recomputed only when no refresh is running, so dragging an open
			// refreshing header keeps its loading state.
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// Pins the list to its first row so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// 刷新中且头部未完全显示时不收起
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// Example with a 180 px header: released at 250 px during a refresh, it scrolls back to
		// 180; in every other case it scrolls to 0.
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// The Scroller runs y from the current height to the target over 400 ms, and computeScroll
		// copies each value into the header height.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The caller passes the negated finger delta, so upward drags grow the margin. A single
		// 100 px upward move adds (int)(100 / 1.8) = 55 px, which is past the 50 px threshold, so
		// the footer reads READY.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		// A zero margin needs no animation; otherwise the footer scrolls back to 0 while the load
		// goes on.
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		// The flag is set before the callback, so a stopRefresh called from inside onRefresh still
		// takes effect.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A disabled or already-loading state returns at once, so the footer click, the release in
		// onTouchEvent and onScroll cannot start a second load before stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move when the top row is showing and the header is either
			// already open or the finger moves down, so an upward move first shrinks an open
			// header. Only when that test fails does the footer branch get the move, and only at
			// the last row.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 底部上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up, cancel and every other non-down, non-move action reset the reference y and
			// settle both edges.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Starting the refresh before resetHeaderHeight makes the header settle at its
				// full height instead of closing.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// A footer margin over 50 px at release starts a load, and startLoadMore itself
				// refuses a second one.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// ListView still receives every event, so ordinary scrolling and clicks keep working
		// during pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Runs once per frame while the Scroller is active; postInvalidate requests the next frame
		// until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 列表滚动到底部（footer 可见）且确有数据时自动加载更多；
		// 整页能放下的短列表（首项仍是 header）不自动加载，点 footer 加载
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// Example: 1 header, 20 data rows and the footer make 22 items. With firstVisibleItem 12
		// and 10 rows visible, 22 >= 22 and 22 differs from the stored count, so a load starts and
		// 22 is stored. Further callbacks at 22 items do nothing until rows are added or the
		// adapter is replaced.
		if (mEnablePullLoad && !mPullLoading && dataCount > 0 && firstVisibleItem > 0
				&& mFooterViewContent.getVisibility() == View.VISIBLE
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != mLastAutoLoadCount) {
			mLastAutoLoadCount = totalItemCount;
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
