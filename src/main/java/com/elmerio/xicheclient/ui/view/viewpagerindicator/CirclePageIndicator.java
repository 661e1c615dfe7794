/*
 * Draws one outlined dot per ViewPager page in a centered row and fills the dot of the current
 * page. It becomes the pager's page-change listener, records the selected position, and forwards
 * every callback to the optional listener given to setOnPageChangeListener. In loop mode the
 * adapter has an extra page at each end, so the dot count is two less, and the padding pages map
 * to the far dots. setViewPager must be called before setCurrentItem.
 */
package com.elmerio.xicheclient.ui.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页面指示器。循环模式下ViewPager首尾各多一页，圆点只画中间的n页
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	/**
	 * When this is true, the adapter is treated as having one padding page at each end.
	 */
	private boolean mIsLoopViewPager;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The defaults are a 3 dp radius and a 1 dp ring; for example, at density 2 that is a 6 px
		// radius and a 2 px stroke.
		radius = 3 * density;
		// The page fill is transparent by default, so only the ring of each inactive dot shows.
		pagePaint.setColor(0x00000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(0xffdddddd);
		fillPaint.setColor(0xffffffff);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
	}

	public void setmIsLoopViewPager(boolean isLoop) {
		mIsLoopViewPager = isLoop;
		requestLayout();
	}

	private int getCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		int count = viewPager.getAdapter().getCount();
		// For example, a loop adapter with 7 pages gives 5 dots; max keeps the count at 0 when the
		// adapter has fewer than 2 pages.
		return mIsLoopViewPager ? Math.max(0, count - 2) : count;
	}

	private int getDot(int page) {
		if (!mIsLoopViewPager) {
			return page;
		}
		int n = getCount();
		// For example, with n = 5: page 0 is the padding copy of the last page and maps to dot 4,
		// page 6 maps to dot 0, and page 3 maps to dot 2.
		return page == 0 ? n - 1 : page == n + 1 ? 0 : page - 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Centers are 3*radius apart, which leaves a one-radius gap between dots. x is the first
		// center; for example, width 100, 5 dots and radius 6 give step 18 and x = (100 - 72) / 2
		// = 14.
		float step = radius * 3;
		float x = (getWidth() - (count - 1) * step) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// The fill is drawn before the ring, so the ring stays on top.
			canvas.drawCircle(x + i * step, y, radius, pagePaint);
			canvas.drawCircle(x + i * step, y, radius, strokePaint);
		}
		if (count > 0) {
			canvas.drawCircle(x + getDot(currentPage) * step, y, radius, fillPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width is the padding, plus count diameters, plus count-1 one-radius gaps, plus 2 px;
		// for example, 5 dots of radius 6 give 60 + 24 + 2 = 86 plus padding.
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 2);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
		// resolveSize keeps the wanted size within whatever the parent allows.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This replaces the pager's listener, so other code must register through this class's
		// setOnPageChangeListener to keep getting page events.
		viewPager.setOnPageChangeListener(this);
		// The dot starts on the pager's current page, before any selection event has arrived.
		currentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The raw pager position is stored; getDot converts it for loop mode at draw time.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
