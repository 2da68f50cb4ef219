package com.pridalio.android.gamebase;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.Utility;

/**
 * The class manages Webview style.
 */
public class GamebaseWebViewConfiguration {
    /**
     * The Builder class for GamebaseWebViewConfiguration
     */
    public static class Builder {
        /**
         * Defaults used when a setter is never called: style and orientation 0, white background
         * and bar, back button shown, height NOT_SET, no title, and image resource ids 0.
         */
        private int mStyle = 0;
        private int mScreenOrientation = 0;
        private int mBackgroundColor = Color.WHITE;
        private int mNavigationBarColor = Color.WHITE;
        private boolean mBackButtonVisible = true;
        /**
         * -1 marks a height the caller never chose, distinct from 0 and any positive height.
         */
        private int mNavigationBarHeight = GamebaseWebViewConfiguration.NOT_SET;
        private String mTitleText = null;
        /**
         * 0 is never a valid Android resource id, so it stands for no custom image.
         */
        @DrawableRes
        private int mBackButtonImageResource = 0;
        @DrawableRes
        private int mCloseButtonImageResource = 0;

        /**
         * Create the GamebaseWebViewConfiguration with Builder
         *
         * @return GamebaseWebViewConfiguration object
         */
        public GamebaseWebViewConfiguration build() {
            // The constructor copies every field, so changing or reusing the builder afterwards
            // does not affect configurations already built.
            return new GamebaseWebViewConfiguration(this);
        }

        /**
         * Set the style of Webview
         *
         * @param style Webview style
         * @return Builder
         */
        public Builder setStyle(int style) {
            // Stored unchecked; the meaning of the value is decided by whoever reads getStyle.
            mStyle = style;
            return this;
        }

        /**
         * Set the screen orientation of the Activity
         * which makes WebView
         *
         * @param orientation Screen orientation
         * @return Builder
         */
        public Builder setScreenOrientation(int orientation) {
            // Stored unchecked; no conversion to Activity orientation constants is done here.
            mScreenOrientation = orientation;
            return this;
        }

        /**
         * Set the background color of Webview
         *
         * @param backgroundColor Background color of Webview
         * @return Builder
         * @see Color
         */
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * Set the background color of title bar
         *
         * @param color color of title bar
         * @return Builder
         */
        public Builder setNavigationBarColor(@ColorInt int color) {
            mNavigationBarColor = color;
            return this;
        }

        /**
         * Set if back button is visible or not
         *
         * @param visible Visibility for back button
         * @return Builder
         */
        public Builder setBackButtonVisible(boolean visible) {
            mBackButtonVisible = visible;
            return this;
        }

        /**
         * Set navigation bar height for touch area.
         *
         * @param height navigation bar height.
         * @return Builder
         */
        public Builder setNavigationBarHeight(int height) {
            // Any int is accepted. Passing -1 is indistinguishable from never calling this setter.
            mNavigationBarHeight = height;
            return this;
        }

        /**
         * Set title text of title bar
         *
         * @param text to be displayed in title bar
         * @return Builder
         */
        public Builder setTitleText(String text) {
            mTitleText = text;
            return this;
        }

        /**
         * Set the resource id of the back button image
         *
         * @param id Resource id
         * @return Builder
         */
        public Builder setBackButtonImageResource(@DrawableRes int id) {
            mBackButtonImageResource = id;
            return this;
        }

        /**
         * Set the resource id of the back button image
         *
         * @param context Context
         * @param name Name of the back button image resource
         * @return Builder
         */
        public Builder setBackButtonImageResource(@NonNull Context context,
                                                  @NonNull String name) {
            // The name is looked up among drawable resources once, at call time. A later call to
            // either overload replaces the stored id.
            mBackButtonImageResource = Utility.getResourceId(
                    context, name, "drawable");
            return this;
        }

        /**
         * Set the resource id of the close button image
         *
         * @param id Resource id
         * @return Builder
         */
        public Builder setCloseButtonImageResource(@DrawableRes int id) {
            mCloseButtonImageResource = id;
            return this;
        }

        /**
         * Set the resource id of the close button image
         *
         * @param context Context
         * @param name Name of the close button image resource
         * @return Builder
         */
        public Builder setCloseButtonImageResource(@NonNull Context context,
                                                   @NonNull String name) {
            mCloseButtonImageResource = Utility.getResourceId(
                    context, name, "drawable");
            return this;
        }
    }

    /**
     * Sentinel shared with Builder for a navigation bar height that was never set.
     */
    private static final int NOT_SET = -1;

    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final int mNavigationBarHeight;
    private final String mTitleText;
    @DrawableRes
    private final int mBackButtonImageResource;
    @DrawableRes
    private final int mCloseButtonImageResource;

    /**
     * Instances come only from Builder.build, and every field is final, so a built configuration
     * never changes.
     */
    private GamebaseWebViewConfiguration(GamebaseWebViewConfiguration.Builder builder) {
        mStyle = builder.mStyle;
        mScreenOrientation = builder.mScreenOrientation;
        mBackgroundColor = builder.mBackgroundColor;
        mNavigationBarColor = builder.mNavigationBarColor;
        mBackButtonVisible = builder.mBackButtonVisible;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mTitleText = builder.mTitleText;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
    }

    /**
     * Returns the style of Webview
     *
     * @return Webview style
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * Get the screen orientation of the Activity
     * which shows WebView
     *
     * @return Screen orientation
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Returns the background color of Webview
     *
     * @return Background color of Webview
     * @see Color
     */
    @ColorInt
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     *
     * @return color of title bar
     */
    @ColorInt
    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * Returns if back button is visible or not
     *
     * @return True if back button is visible
     */
    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    /**
     *
     * @return navigation bar height
     */
    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    /**
     *
     * @return title text of title bar
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Get the resource id of the back button image
     *
     * @return ResourceId
     */
    @DrawableRes
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    /**
     * Get the resource id of the close button image
     *
     * @return ResourceId
     */
    @DrawableRes
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }
}
