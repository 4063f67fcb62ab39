/*
 * Places its first and last child side by side when both fit the offered width, or stacks them
 * otherwise, and widens the first child to at least the widest sibling in the parent. Attaching
 * caches the children, the last child's margins and the parent, and pre-measures siblings.
 * onMeasure measures once for natural widths, picks an orientation, sets the first child's width
 * and measures again. The parent is read only at attach time, so the layout must be attached
 * before it is measured.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BBMMessageAndDateLayout extends LinearLayout {
    private View firstChild;
    private int lastChildMarginEnd;
    private int lastChildMarginStart;
    private View lastChild;
    private ViewGroup parentLayout;

    public BBMMessageAndDateLayout(Context context) {
        super(context);
    }

    public BBMMessageAndDateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.firstChild = getChildAt(0);
        this.lastChild = getChildAt(getChildCount() - 1);
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) this.lastChild.getLayoutParams();
        // getMarginStart and getMarginEnd exist only from API 17; older versions fall back to left
        // and right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.lastChildMarginStart = marginLayoutParams.getMarginStart();
            this.lastChildMarginEnd = marginLayoutParams.getMarginEnd();
        } else {
            this.lastChildMarginStart = marginLayoutParams.leftMargin;
            this.lastChildMarginEnd = marginLayoutParams.rightMargin;
        }
        this.parentLayout = (ViewGroup) getParent();
        for (int i = 0; i < this.parentLayout.getChildCount(); i++) {
            View child = this.parentLayout.getChildAt(i);
            // Siblings are told apart by id, so a child sharing this layout's id, including when
            // neither has one, is skipped.
            if (child.getId() != getId()) {
                // measure(0, 0) is an UNSPECIFIED spec, so each sibling reports its natural width
                // for getMaxWidthFromParentChildren.
                child.measure(0, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass runs vertically so each child is measured against the full width, not
        // what another child left over.
        setOrientation(LinearLayout.VERTICAL);
        if (this.firstChild == null) {
            this.firstChild = getChildAt(0);
        }
        ViewGroup.LayoutParams firstChildlayoutParams = this.firstChild.getLayoutParams();
        // Clears the width set by an earlier pass so the natural width is measured again.
        firstChildlayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.firstChild.setLayoutParams(firstChildlayoutParams);
        if (this.lastChild == null) {
            this.lastChild = getChildAt(getChildCount() - 1);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidthForParentChildren = getMaxWidthFromParentChildren();
        int firstChildWidth = this.firstChild.getMeasuredWidth();
        int lastChildWidth = this.lastChild.getMeasuredWidth();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int extraHorizontalChildPadding = (this.lastChildMarginStart + lastChildWidth) + this.lastChildMarginEnd;
        int totalHorizontalPadding = horizontalPadding + extraHorizontalChildPadding;
        int widthOfChildLayouts = firstChildWidth + totalHorizontalPadding;
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: padding 8+8, a last child 60 wide with margins 4 and 4, and a first child 200
        // wide give a needed row width of 200 + 16 + 68 = 284. When 260 is offered, the children
        // stack and the first child gets max(widest sibling, 260) - 16.
        if (widthOfChildLayouts > availableWidth) {
            applyLayout(1, Math.max(maxWidthForParentChildren, availableWidth), horizontalPadding);
        } else {
            // Here widthOfChildLayouts is at most availableWidth, so the first child keeps its
            // natural width unless a wider sibling stretches it; with 320 offered and a 300-wide
            // sibling, it gets 300 - 84 = 216.
            applyLayout(0, Math.max(maxWidthForParentChildren, Math.min(widthOfChildLayouts, availableWidth)), horizontalPadding + extraHorizontalChildPadding);
        }
        // Measures again so the new orientation and first-child width take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyLayout(int orientation, int maxWidthForParentChildren, int horizontalPadding) {
        // In LinearLayout, orientation 1 is VERTICAL and 0 is HORIZONTAL.
        setOrientation(orientation);
        LayoutParams firstChildLayoutParams = (LayoutParams) this.firstChild.getLayoutParams();
        firstChildLayoutParams.width = maxWidthForParentChildren - horizontalPadding;
        this.firstChild.setLayoutParams(firstChildLayoutParams);
    }

    private int getMaxWidthFromParentChildren() {
        int maxWidth = 0;
        for (int i = 0; i < this.parentLayout.getChildCount(); i++) {
            View child = this.parentLayout.getChildAt(i);
            if (child.getId() != getId()) {
                int childWidth = child.getMeasuredWidth();
                if (maxWidth < childWidth) {
                    maxWidth = childWidth;
                }
            }
        }
        return maxWidth;
    }
}
