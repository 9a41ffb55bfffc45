/*
 * Feeds a ViewPager with four tour pages, each showing an image above a caption in the light font.
 * The page count comes from the drawable array. The captions are read from string resources once,
 * in the constructor. The two arrays are indexed by the same position, so they must keep the same
 * length and order. instantiateItem returns the page view itself as the page's key object.
 */
package io.elteren.shutapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.elteren.shutapp.App;
import io.elteren.shutapp.R;

public class SplashAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * The caption at index i is shown with the drawable mResources[i].
     */
    String[] mTexts;

    int[] mResources = {
            R.drawable.tour_graphic_1,
            R.drawable.tour_graphic_2,
            R.drawable.tour_graphic_3,
            R.drawable.tour_graphic_4
    };

    public SplashAdapter(Context context){
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTexts= new String[]{
                mContext.getString(R.string.first_tour_text),
                mContext.getString(R.string.second_tour_text),
                mContext.getString(R.string.third_tour_text),
                mContext.getString(R.string.fourth_tour_text)
        };
    }

    @Override
    public int getCount() {
        // Four drawables give 4 pages. A drawable added without a matching string would make
        // instantiateItem throw for the new page.
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough because instantiateItem returns the inflated view
        // itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated unattached and then added to the container by hand, as the pager
        // expects.
        View itemView = mLayoutInflater.inflate(R.layout.item_splah_pager, container, false);

        ImageView image = (ImageView) itemView.findViewById(R.id.image);
        image.setImageResource(mResources[position]);
        TextView text = (TextView) itemView.findViewById(R.id.text);
        text.setTypeface(App.fontRobotoLight);
        text.setText(mTexts[position]);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of the page layout is a RelativeLayout. The object is the view
        // that instantiateItem added.
        container.removeView((RelativeLayout) object);
    }
}
