/*
 * Builds ViewPager pages from the IntroModel enum: each position maps to the constant with that
 * ordinal, whose layout is inflated and filled with its title, description and image. The page
 * count is the number of constants, so adding a constant adds a page. The inflated view is itself
 * the page key returned by instantiateItem, compared by identity in isViewFromObject and removed
 * in destroyItem.
 */
package net.ralnovio.viefit.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralnovio.viefit.R;
import net.ralnovio.viefit.models.IntroModel;

public class IntroPagerAdapter extends PagerAdapter{

    private Context mContext;

    public IntroPagerAdapter(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Position stays in range because getCount uses the same values() array; for example,
        // position 2 gives IntroSlide3.
        IntroModel model = IntroModel.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // The view is inflated with attachToRoot false because it is added to the container
        // explicitly below. Its layout must contain titleTv, descTv and imageView.
        ViewGroup layout = (ViewGroup) inflater.inflate(model.getLayoutResId(), container, false);

        TextView titleTv = layout.findViewById(R.id.titleTv);
        titleTv.setText(model.getTitleResId());

        TextView descTv = layout.findViewById(R.id.descTv);
        descTv.setText(model.getDescResId());

        ImageView imageView = layout.findViewById(R.id.imageView);
        imageView.setImageResource(model.getImageResId());

        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return IntroModel.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        IntroModel model = IntroModel.values()[position];
        // The page title is the same string as the slide's heading.
        return mContext.getString(model.getTitleResId());
    }
}
