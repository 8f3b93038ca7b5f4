/*
 * ListView with a pull-to-refresh header that is measured once, hidden by a negative top padding
 * of its own height and added as the first row. onScroll keeps the index of the first visible row,
 * and onTouchEvent starts tracking a pull only while that index is 0. A pull moves through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and changeHeaderViewByState redraws the
 * arrow, spinner and tip text for each state. After onRefresh the list stays in REFRESHING and
 * ignores pulls until onRefreshComplete sets DONE.
 */
package com.fenlazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.ui.R;

/**
 * 下拉刷新列表. Pulling the first row down shows the header; releasing it past the header's
 * height calls onRefresh(), and onRefreshComplete(label) hides the header again. Callers that
 * set their own OnScrollListener forward its events to onScrollStateChanged and onScroll.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	// 手指移动距离与头部移动距离之比
	private final static int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Measured height of the header: both the pull distance that arms a refresh and the padding
	 * that hides the header.
	 */
	private int headContentHeight;
	private int firstItemIndex;
	/**
	 * Whether startY holds the y where the current pull began; it is set at most once per gesture
	 * and cleared on up or cancel.
	 */
	private boolean isRecored;
	private int startY;
	private int state = DONE;
	/**
	 * Set when the pull passes the threshold, so that dropping back below it plays the reverse
	 * arrow animation once.
	 */
	private boolean isBack;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is not laid out yet, so it is measured by hand to learn its height.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		// Not selectable, and with no data object.
		addHeaderView(headView, null, false);
		// The list listens to its own scrolling to keep firstItemIndex; a listener set later
		// replaces this one.
		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release before the threshold hides the header, and a release after it starts a
			// refresh; in REFRESHING or DONE a release changes nothing.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// The list may reach its top during the move, so the start point can also be taken
			// here.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// Finger travel is divided by RATIO: moving 300px gives a pull of 100, which arms
				// a refresh with a 60px header, and the padding becomes 100 - 60 = 40.
				int pull = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the header row at the top while it is pulled.
					setSelection(0);
					if (pull < headContentHeight && pull > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (pull <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (pull >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (pull <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE) {
					if (pull > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// The padding grows from -headContentHeight at a pull of 0 to 0 when the
					// header shows in full.
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(R.string.pull_refresh);
			break;
		case REFRESHING:
			// While refreshing, the header stays fully shown with a padding of 0.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_refresh);
			break;
		}
	}

	/**
	 * 刷新完成: hides the header and shows when the list was last updated.
	 */
	public void onRefreshComplete(String lastUpdated) {
		state = DONE;
		lastUpdatedTextView.setText(lastUpdated);
		changeHeaderViewByState();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A zero parent spec leaves the header's width unconstrained; only its height is used.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed height in the layout params is used exactly; otherwise the header takes its
		// natural height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
