/*
 * Lists the intro slides in display order, and each constant ties together a title, description,
 * image and layout resource id. A constant's ordinal is its page position in the pager. All six
 * slides use the same layout and differ only in text and image.
 */
package net.ralnovio.viefit.models;

import net.ralnovio.viefit.R;

public enum IntroModel {
    IntroSlide1(R.string.intro_title_1, R.string.intro_desc_1, R.drawable.introslide_1, R.layout.view_intro_1),
    IntroSlide2(R.string.intro_title_2, R.string.intro_desc_2, R.drawable.introslide_2, R.layout.view_intro_1),
    IntroSlide3(R.string.intro_title_3, R.string.intro_desc_3, R.drawable.introslide_3, R.layout.view_intro_1),
    IntroSlide4(R.string.intro_title_4, R.string.intro_desc_4, R.drawable.introslide_4, R.layout.view_intro_1),
    IntroSlide5(R.string.intro_title_5, R.string.intro_desc_5, R.drawable.introslide_5, R.layout.view_intro_1),
    IntroSlide6(R.string.intro_title_6, R.string.intro_desc_6, R.drawable.introslide_6, R.layout.view_intro_1);

    /**
     * These resource ids are set only by the constructor and are read through the getters.
     */
    private int mTitleResId;
    private int mDescResId;
    private int mImageResId;
    private int mLayoutResId;

    IntroModel(int titleResId, int descResId, int imageResId, int layoutResId) {
        this.mTitleResId = titleResId;
        this.mDescResId = descResId;
        this.mImageResId = imageResId;
        this.mLayoutResId = layoutResId;

    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getDescResId() {
        return mDescResId;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
