package com.brimevan.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A row of icon tabs, one per pager page, with an indicator line under the current tab that
 * follows the pager while it scrolls. The pager adapter supplies the icons as a TabBoundsProvider:
 * getTabLeft for a tab that is not selected, getTabRight for the selected one.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    ViewPager pager;
    LinearLayout tabsContainer;
    ViewPager.OnPageChangeListener delegatePageListener;
    boolean pageEventsDisabled;
    boolean saveActiveTab;
    int currentPosition;
    float currentPositionOffset;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorPaint.setColor(0xff3b5998);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds one tab per page and takes over the pager's page listener. Page events reach the
     * listener given to setOnPageChangeListener through the strip.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new TabPageChangeListener(this));

        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            ImageButton tab = new ImageButton(getContext());
            tab.setBackgroundColor(0x00000000);
            tab.setOnClickListener(new TabClickHandler(this, i));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        currentPosition = pager.getCurrentItem();
        for (int child = 0; child < tabsContainer.getChildCount(); child++) {
            tabsContainer.getChildAt(child).setSelected(child == currentPosition);
        }
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * Gives each tab its icon for its selected state.
     */
    void updateTabs() {
        if (!(pager.getAdapter() instanceof TabBoundsProvider)) {
            return;
        }
        TabBoundsProvider provider = (TabBoundsProvider) pager.getAdapter();
        int selected = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ImageButton tab = (ImageButton) tabsContainer.getChildAt(i);
            tab.setImageResource(i == selected ? provider.getTabRight(i) : provider.getTabLeft(i));
        }
    }

    /**
     * Scrolls the strip so the tab at position, moved on by offset pixels, is at its left edge.
     */
    void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + offset, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // While the pager moves to the next page, the line slides part way towards the next tab.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentPositionOffset > 0f) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
