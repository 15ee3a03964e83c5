/*
 * Full-screen, swipeable viewer for chat images passed in as the ImageUrlsInChat extra "imgurls".
 * The pager's page count comes from that extra. Each page is a PicturePlaceFragment that knows
 * only its index and reads its URL from the same extra on the host activity's intent. Each page
 * loads its image with xUtils BitmapUtils into a PhotoView. After the image arrives, the page adds
 * pinch zoom, closes the viewer on a single tap and opens a long-press menu backed by the cached
 * image file. The activity must be started with "imgurls", because the adapter, the starting page
 * and every fragment depend on it.
 */
package com.galdarix.staff.client.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdarix.staff.client.entity.ImageUrlsInChat;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;
import com.galdarix.staff.client.views.ImageLongClickMenuHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.orhanobut.logger.Logger;

import java.io.File;

import org.talleren.baselibrary.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowAllPicturesActivity extends BaseActionBarActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    ImageUrlsInChat urlsInChat;

    @Override
    public void getMessage(TranObject msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_pictures);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The adapter reads the intent extra in its field initializer, so the extra is read as
        // soon as this constructor runs.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The activity's own copy is used only to pick the starting page.
        urlsInChat = (ImageUrlsInChat) getIntent().getSerializableExtra("imgurls");

        ActionBar actionBar = getSupportActionBar();
        // The toolbar was just installed as the support action bar, so this hides it and the
        // pictures fill the screen.
        actionBar.hide();
        // The adapter is already set at this point, so the page index from the extra is applied
        // against the real page count.
        mViewPager.setCurrentItem(urlsInChat.getCurrentImagePositionInArray());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Inner (non-static) class, so its field initializer can read the outer activity's intent.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        ImageUrlsInChat urlsInChat = (ImageUrlsInChat) getIntent().getSerializableExtra("imgurls");

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the index is passed. The fragment resolves the URL itself, which lets
            // FragmentStatePagerAdapter rebuild pages from saved arguments.
            return PicturePlaceFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The page count is the number of URLs in the extra.
            return urlsInChat.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
    public static class PicturePlaceFragment extends Fragment {
        ImageUrlsInChat urlsInChat;
        private static final String ARG_SECTION_NUMBER = "section_number";
        private PhotoView photoplace;
        int sectionNum;
        private BitmapUtils bitmapUtils;
        public PicturePlaceFragment() {

        }

        /**
         * The index goes into the arguments bundle so it survives the fragment being recreated
         * through the empty constructor.
         */
        public static PicturePlaceFragment newInstance(int sectionNumber) {
            PicturePlaceFragment fragment = new PicturePlaceFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the URLs from the host activity's intent rather than its arguments, so this
            // fragment depends on being hosted by an activity started with "imgurls".
            urlsInChat = (ImageUrlsInChat) getActivity().getIntent().getSerializableExtra("imgurls");
            sectionNum = getArguments().getInt(ARG_SECTION_NUMBER);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The PhotoView is looked up before any loading starts, since the load callback writes
            // into it.
            View rootView = inflater.inflate(R.layout.fragment_show_all_pictures, container, false);
            photoplace = (PhotoView) rootView.findViewById(R.id.photo_place);

            String imgUrl = urlsInChat.get(sectionNum);
            bitmapUtils = new BitmapUtils(getActivity());
            // The broken-image drawable must be configured before display is called to take effect
            // for this load.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_broken_image_black_48dp);
            bitmapUtils.display(photoplace, imgUrl, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The callback sets the bitmap itself, and zoom setup follows only once an
                    // image is present.
                    photoplace.setImageBitmap(bitmap);
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(photoplace);
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            // A single tap anywhere on the picture closes the whole viewer.
                            getActivity().finish();
                        }
                    });
                    // Recomputes the zoom matrix now that the bitmap has been set.
                    mAttacher.update();
                    ImageLongClickMenuHelper helper = new ImageLongClickMenuHelper();

                    // A failure here is only logged; the cache file and long-click listener are
                    // still wired up.
                    try {
                        helper.setImageView(photoplace);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Looks up the downloaded file for this uri in BitmapUtils' disk cache and
                    // gives it to the long-press menu helper.
                    File cacheFile = bitmapUtils.getBitmapFileFromDiskCache(uri);
                    Logger.d(" cached file is: " + cacheFile);
                    helper.setRetrieveFile(ImageLongClickMenuHelper.getRF(photoplace, cacheFile));
                    // The long-press listener goes on the attacher, since it now receives the
                    // view's touch events.
                    mAttacher.setOnLongClickListener(helper);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                }
            });
            return rootView;
        }
    }
}
