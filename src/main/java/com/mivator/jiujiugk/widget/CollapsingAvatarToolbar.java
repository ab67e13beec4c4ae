/*
 * Moves and resizes an avatar and title inside an AppBarLayout as it collapses. When attached, it
 * finds the parent AppBarLayout, a sibling Toolbar, and its own avatar, title and optional extra
 * children, then registers for offset callbacks. On the first callback it measures the collapsible
 * distance once. Each later offset becomes an expanded fraction from 1 (open) to 0 (collapsed),
 * and every attribute pair read in the constructor is blended by that fraction and applied to
 * translation, padding, avatar size and title text. In the layout editor no offsets arrive, so the
 * expanded state is drawn once instead.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CompatUtils;

public class CollapsingAvatarToolbar extends FrameLayout implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Last expanded fraction applied; it starts at 0, so a first callback that is already fully
     * collapsed does not trigger an update.
     */
    private float mCurrentExpandedPercentage;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private View avatarView;
    private View extraView;
    private TextView titleView;

    private float collapsedHeight;
    private float expandedHeight;

    /**
     * Set on the first offset callback so heights are read once, after layout has given the
     * toolbar and app bar real sizes; later size changes are only seen if calculateValues is
     * called again.
     */
    private boolean valuesCalculatedAlready = false;

    /**
     * Scroll distance over which the fraction goes from 1 to 0: app bar height minus toolbar
     * height.
     */
    private float maxOffset;
    /**
     * When false, offsets are still tracked but the views keep their current look; turning it back
     * on changes nothing until the fraction next changes.
     */
    private boolean canUpdateView = true;
    private float collapsedPaddingLeft;
    private float expandedPaddingLeft;
    private float collapsedPaddingBottom;
    private float expandedPaddingBottom;
    private float collapsedPaddingTop;
    private float expandedPaddingTop;
    private float collapsedImageSize;
    private float expandedImageSize;
    private float collapsedTextSize;
    private float expandedTextSize;

    private int collapsedTextColor;
    private int expandedTextColor;
    private float collapsedTextAlpha;
    private float expandedTextAlpha;
    private float collapsedExtraAlpha;
    private float expandedExtraAlpha;

    public CollapsingAvatarToolbar(Context context) {
        this(context, null);
        init();
    }

    private void init() {

    }

    /**
     * Unset dimensions come back as -1 and are replaced below by resource defaults, so any value
     * below zero falls back to the default, even one given explicitly. Top padding defaults to 0
     * and text alpha to 1 with no fallback step, and text colors default to -1, which as an ARGB
     * int is opaque white.
     */
    public CollapsingAvatarToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        TypedArray attr = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CollapsingAvatarToolbar, 0, 0);

        try {
            collapsedPaddingLeft = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_collapsed_padding_left, -1);
            expandedPaddingLeft = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_expanded_padding_left, -1);
            collapsedPaddingBottom = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_collapsed_padding_bottom, -1);
            expandedPaddingBottom = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_expanded_padding_bottom, -1);
            collapsedPaddingTop = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_collapsed_padding_top, 0);
            expandedPaddingTop = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_expanded_padding_top, 0);
            collapsedImageSize = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_collapsed_image_size, -1);
            expandedImageSize = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_expanded_image_size, -1);
            collapsedTextSize = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_collapsed_text_size, -1);
            expandedTextSize = attr.getDimension(R.styleable.CollapsingAvatarToolbar_cat_expanded_text_size, -1);
            collapsedTextColor = attr.getColor(R.styleable.CollapsingAvatarToolbar_cat_collapsed_text_color, -1);
            expandedTextColor = attr.getColor(R.styleable.CollapsingAvatarToolbar_cat_expanded_text_color, -1);
            collapsedTextAlpha = attr.getFloat(R.styleable.CollapsingAvatarToolbar_cat_collapsed_text_alpha, 1f);
            expandedTextAlpha = attr.getFloat(R.styleable.CollapsingAvatarToolbar_cat_expanded_text_alpha, 1f);
        } finally {
            // Recycled in finally so the styled attributes are released even if a read throws.
            attr.recycle();
        }
        Resources resources = getResources();
        if (collapsedPaddingLeft < 0) {
            collapsedPaddingLeft = resources.getDimension(R.dimen.default_collapsed_padding);
        }
        if (expandedPaddingLeft < 0) {
            expandedPaddingLeft = resources.getDimension(R.dimen.default_expanded_padding);
        }
        if (collapsedImageSize < 0) {
            collapsedImageSize = resources.getDimension(R.dimen.default_collapsed_image_size);
        }
        if (expandedImageSize < 0) {
            expandedImageSize = resources.getDimension(R.dimen.default_expanded_image_size);
        }
        if (collapsedTextSize < 0) {
            collapsedTextSize = resources.getDimension(R.dimen.default_collapsed_text_size);
        }
        if (expandedTextSize < 0) {
            expandedTextSize = resources.getDimension(R.dimen.default_expanded_text_size);
        }

        // Bottom paddings have no dimension resource; they fall back to 13 passed through
        // CompatUtils.dp2px.
        if (collapsedPaddingBottom < 0) {
            collapsedPaddingBottom = CompatUtils.dp2px(context, 13f);
        }
        if (expandedPaddingBottom < 0) {
            expandedPaddingBottom = CompatUtils.dp2px(context, 13f);
        }
        collapsedExtraAlpha = 0f;
        expandedExtraAlpha = 1;

    }

    /**
     * Accepts the AppBarLayout as the direct parent or the grandparent, for example when this view
     * sits inside an intermediate container; any deeper nesting throws.
     */
    @NonNull
    private AppBarLayout findParentAppBarLayout() {
        AppBarLayout appBarLayout;
        ViewParent viewParent = getParent();
        if (viewParent instanceof AppBarLayout) {
            appBarLayout = (AppBarLayout) viewParent;
        } else if (viewParent.getParent() instanceof AppBarLayout) {
            appBarLayout = (AppBarLayout) viewParent.getParent();
        } else {
            throw new IllegalStateException("Must be inside an AppBarLayout");
        }
        return appBarLayout;
    }

    ///// END   INIT

    public void setExpandedPaddingLeft(float expandedPadding) {
        this.expandedPaddingLeft = expandedPadding;
    }

    public void setExpandedPaddingBottom(float expandedPadding) {
        this.expandedPaddingBottom = expandedPadding;
    }

    /// START LIFE CYCLE

    @Override
    protected void onAttachedToWindow() {
        // Views are looked up here rather than in the constructor because parent and siblings are
        // only reachable once attached; appBarLayout must be set here before onDetachedFromWindow
        // can use it.
        super.onAttachedToWindow();
        findViews();

        if (!isInEditMode()) {
            // Offsets drive every later update, and the first callback also triggers
            // calculateValues.
            appBarLayout.addOnOffsetChangedListener(this);
        } else {
            setExpandedValuesForEditMode();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // In edit mode this removes a listener that was never added.
        appBarLayout.removeOnOffsetChangedListener(this);
        super.onDetachedFromWindow();
    }

    private void setExpandedValuesForEditMode() {
        calculateValues();
        if (canUpdateView) {
            // Fraction 1 with offset 0 gives the full expanded state: translation equals the
            // toolbar height and all sizes take their expanded values.
            updateViews(1, 0);
        }
    }

    private void findViews() {
        appBarLayout = findParentAppBarLayout();
        toolbar = findSiblingToolbar();
        avatarView = findAvatar();
        titleView = findTitle();
        // The extra view is optional and may be null; it is only stored.
        extraView = findExtra();
    }

    @NonNull
    private View findAvatar() {
        View avatarView = findViewById(R.id.cat_avatar);
        if (avatarView == null) {
            throw new IllegalStateException("View with id ta_avatar not found");
        }
        return avatarView;
    }

    @NonNull
    private TextView findTitle() {
        TextView titleView = (TextView) findViewById(R.id.cat_title);
        if (titleView == null) {
            throw new IllegalStateException("TextView with id ta_title not found");
        }
        return titleView;
    }
    private View findExtra() {
        return  findViewById(R.id.cat_extra);
    }

    @NonNull
    private Toolbar findSiblingToolbar() {
        // Searches the direct parent's children, which need not be the AppBarLayout found above,
        // and returns the first Toolbar; the parent must be a ViewGroup or the cast throws.
        ViewGroup parent = (ViewGroup) getParent();
        for (int c = 0, size = parent.getChildCount(); c < size; c++) {
            View child = parent.getChildAt(c);
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            }
        }
        throw new IllegalStateException("No toolbar found as sibling");
    }


    /// END OF LIFE CYCLE SECTION

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int currentOffset) {
        if (!valuesCalculatedAlready) {
            calculateValues();
            valuesCalculatedAlready = true;
        }

        // AppBarLayout offsets are zero or negative while collapsing, so negating gives the
        // distance scrolled.
        float currentOffsetAbsValue = -currentOffset;
        // Example: an app bar of 300 px and a toolbar of 100 px give maxOffset 200, and offset -50
        // yields 1 - 50/200 = 0.75. maxOffset must be positive, so the app bar must be taller than
        // the toolbar.
        float currExpandedPercentage = 1 - currentOffsetAbsValue / maxOffset;
        // Skips work when the fraction is unchanged, such as repeated callbacks at the same
        // offset.
        if (currExpandedPercentage != mCurrentExpandedPercentage) {

            mCurrentExpandedPercentage = currExpandedPercentage;

            if (canUpdateView) {
                updateViews(currExpandedPercentage, currentOffset);
            }

        }
    }

    /// VALUES CALCULATION SECTION

    public void calculateValues() {
        // Reads sizes from the live views, so it yields zeros if called before layout.
        collapsedHeight = toolbar.getHeight();
        expandedHeight = appBarLayout.getHeight() - toolbar.getHeight();
        maxOffset = expandedHeight;
    }

    /// VIEW UPDATE SECTION
    public void updateViews(float expandedPercentage, int currentOffset) {
        // Each value is a linear blend between its collapsed and expanded attribute. Left padding
        // and text alpha are written from the expanded end using the collapsed fraction, which
        // gives the same line.
        float collapsedPercentage = 1 - expandedPercentage;
        // Adds back the scrolled distance, then shifts down by the toolbar height scaled by the
        // fraction. With offset -50, toolbar 100 and fraction 0.75: 50 + 75 = 125 px; fully
        // collapsed, it is just the scrolled distance.
        float translation = -currentOffset + toolbar.getHeight() * expandedPercentage;
        // Example: expanded 40, collapsed 10, expanded fraction 0.75 (collapsed 0.25): 40 + (10 -
        // 40) * 0.25 = 32.5, truncated to 32 px when applied.
        float currentPaddingLeft = expandedPaddingLeft + (collapsedPaddingLeft - expandedPaddingLeft) * collapsedPercentage;
        float currentImageSize = collapsedImageSize + (expandedImageSize - collapsedImageSize) * expandedPercentage;
        float currentTextSize = collapsedTextSize + (expandedTextSize - collapsedTextSize) * (expandedPercentage);
        // Color is not blended here; both end colors and the fraction are passed to
        // CommonMethod.getGradientColor.
        int currentTextColor = CommonMethod.getGradientColor(collapsedTextColor, expandedTextColor, expandedPercentage);
        float currentTextAlpha = expandedTextAlpha + (collapsedTextAlpha - expandedTextAlpha) * collapsedPercentage;
        float currentPaddingBottom = collapsedPaddingBottom + (expandedPaddingBottom - collapsedPaddingBottom) * expandedPercentage;
        float currentPaddingTop = collapsedPaddingTop + (expandedPaddingTop - collapsedPaddingTop) * expandedPercentage;

        setContainerOffset(translation);
        // Values are truncated to whole pixels, and the current right padding is kept.
        setPadding((int) currentPaddingLeft, (int) currentPaddingTop,(int) currentPaddingBottom);
        setAvatarSize((int) currentImageSize);
        setTextSize(currentTextSize);
        setTextColor(currentTextColor);
        setTextAlpha(currentTextAlpha);
    }

    /**
     * Public switch read by both onOffsetChanged and the edit-mode path before they call
     * updateViews.
     */
    public void canUpdateView(boolean canUpdate) {
        this.canUpdateView = canUpdate;
    }


    /// SETTERS FOR VIEW PROPERTIES

    private void setContainerOffset(float translation) {
        setTranslationY(translation);
    }

    private void setContainerHeight(int currHeight) {
        getLayoutParams().height = currHeight;
    }

    private void setPadding(int currentPaddingLeft, int currentPaddingTop,int currentPaddingBottom) {
        setPadding(currentPaddingLeft, currentPaddingTop, getPaddingRight(), currentPaddingBottom);
    }

    private void setTextSize(float currentTextSize) {
        // Sizes came from getDimension and are already in pixels, so the unit must be PX rather
        // than the default SP.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
    }

    /**
     * Set the width and height of the avatar view, in pixels.
     *
     * @param currentImageSize The size to set
     */
    private void setAvatarSize(int currentImageSize) {
        avatarView.getLayoutParams().height = currentImageSize;
        avatarView.getLayoutParams().width = currentImageSize;
    }


    private void setTextAlpha(float currentTextAlpha) {
        // Alpha applies to the whole title view, on top of any alpha carried in the text color.
        titleView.setAlpha(currentTextAlpha);
    }
    private void setTextColor(int color) {
        titleView.setTextColor(color);
    }


}
