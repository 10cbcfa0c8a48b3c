/*
 * Wraps a ListView with a header row whose height follows the finger and a clickable footer, both
 * driven from onTouchEvent. Each move updates either the header height or an upward-pull total.
 * Releasing past a threshold sets mPullRefreshing or mPullLoading and calls the listener. While a
 * flag is set, no new refresh or load starts, so the caller must end each one, normally with
 * stopRefresh or stopLoadMore. setPullLoadEnable(true) is needed before the footer shows or any
 * load can start.
 */
package com.ralsalia.ntsmk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 第0行固定是下拉头（不能点），最后是加载更多的底部（上拉或点击它加载下一页）
 */
public class XListView extends ListView {

	/**
	 * Finger distance is divided by this, so a 90 px drag moves the header or the pull total by 50
	 * px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉、上拉时的阻尼
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过这么多松手即加载

	/**
	 * -1 means no last position is known; the next event then becomes the start, so its move
	 * counts as 0.
	 */
	private float mLastY = -1;
	/**
	 * Upward pull since the last down, after damping, and never below 0.
	 */
	private float mPullUp;
	private IXListViewListener mListViewListener;

	// 下拉头
	private View mHeaderView, mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Natural height of the header content, measured once. Dragging past it arms a refresh, and
	 * the header is held at this height while a refresh runs.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Measured unspecified, before any layout, to get the content's full height.
		mHeaderContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		// Height 0 hides the header until it is dragged, and all later sizing goes through
		// setHeaderHeight.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true) is called.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	/** 是否可以下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否可以加载更多（显示底部） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
		} else {
			// Enabling also clears a load that was left in progress.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(R.string.xlistview_footer_hint_normal);
		}
	}

	/** listId：调用处给每个列表的编号，列表本身不用 */
	public void setXListViewListener(IXListViewListener l, int listId) {
		mListViewListener = l;
	}

	/** 刷新完成，收起下拉头 */
	public void stopRefresh() {
		// Acts only on a refresh that is running, and also writes the current time into the
		// header.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			setHeaderState(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	/** 加载完成，底部恢复 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// A load already running, a disabled footer or a missing listener each make both the click
		// and the pull do nothing.
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			setFooterState(0);
			mListViewListener.onLoadMore();
		}
	}

	// hint为0时表示正在加载：只显示转圈
	private void setFooterState(int hint) {
		mFooterProgress.setVisibility(hint == 0 ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(hint == 0 ? View.GONE : View.VISIBLE);
		if (hint != 0) {
			mFooterHint.setText(hint);
		}
	}

	private void setHeaderState(int hint) {
		boolean loading = hint == R.string.xlistview_header_hint_loading;
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mHeaderArrow.setVisibility(loading ? View.GONE : View.VISIBLE);
		// The arrow turns 180 degrees only in the ready state.
		mHeaderArrow.setRotation(hint == R.string.xlistview_header_hint_ready ? 180 : 0);
		mHeaderHint.setText(hint);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderView.getLayoutParams().height;
			// A header that is already showing lets an upward move shrink it back; otherwise only
			// a downward move at the top row starts it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// 在顶部往下拉：拉出下拉头，超过它的高度松手即刷新
				visible += (int) (deltaY / OFFSET_RADIO);
				setHeaderHeight(visible);
				setHeaderState(visible > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to the top row while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || deltaY < 0)) {
				// 到底部往上拉
				mPullUp = Math.max(mPullUp - deltaY / OFFSET_RADIO, 0);
				setFooterState(mPullUp > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture.
			mLastY = -1;
			if (mHeaderView.getLayoutParams().height > 0) {
				if (!mPullRefreshing && mHeaderView.getLayoutParams().height > mHeaderHeight
						&& mListViewListener != null) {
					mPullRefreshing = true;
					setHeaderState(R.string.xlistview_header_hint_loading);
					mListViewListener.onRefresh();
				}
				// A refresh, whether just started or already running, holds the header at its
				// natural height; otherwise the header snaps shut.
				setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The list still scrolls normally from these events.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
