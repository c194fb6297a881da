/*
 * Supplies full-screen zoomable image pages to either a vertical or a standard pager, chosen by
 * Constants.verticalSwipe, which must match the pager the adapter is attached to. instantiateItem
 * inflates a page holding a PhotoView and a spinner, rewrites that page's URL in place toward a
 * full-size image, starts an Ion load and adds the page to the container, while destroyItem
 * removes it again. The page view is itself the key object, and setPrimaryItem hands the visible
 * page to the owning fragment. Load progress is shared with the fragment through the static
 * ImageFragment.isImageLoaded flag.
 */
package com.melberel.singlesite.com.melberel.singlesite.adapters;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melberel.singlesite.Constants;
import com.melberel.singlesite.ImageFragment;
import com.melberel.singlesite.MainActivity;
import com.melberel.singlesite.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {

    public final ImageFragment imageFragment;
    /**
     * URLs indexed by pager position, held by reference, so the in-place rewrites in
     * instantiateItem are visible to whoever passed the array in.
     */
    private String[] images;
    private LayoutInflater inflater;

    public ImagePagerAdapter(ImageFragment imageFragment,
                             String[] images) {
        this.imageFragment = imageFragment;
        this.images = images;
        // Taken from the fragment's activity at construction, so the fragment must already be
        // attached when the adapter is built, or getActivity() returns null.
        inflater = imageFragment.getActivity().getLayoutInflater();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        try {
            // The cast must match the pager type actually in use; a ClassCastException here is
            // only logged, and the page view stays attached.
            if (Constants.verticalSwipe) {
                ((VerticalViewPager) container).removeView((View) object);
            } else {
                ((ViewPager) container).removeView((View) object);
            }
        } catch (Exception e) {
            Log.e(null, "Exception destroying ViewPager object");
            e.printStackTrace();
        } catch (Error er) {
            Log.e(null, "Error destroying ViewPager object");
            er.printStackTrace();
        }
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
            public int getItemPosition (Object object){
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are destroyed and rebuilt.
        return POSITION_NONE;
    }

    @Override
    public int getCount () {
        return images.length;
    }

    @Override
    public void setPrimaryItem (ViewGroup container,int position, Object object){
        // Records the page the pager currently shows so the fragment can act on the visible view.
        imageFragment.mCurrentView = (View) object;
    }

    @SuppressLint("CutPasteId")
    @Override
    public Object instantiateItem (final View view,final int position){
        View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
        PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
        photoView.setOnViewTapListener(imageFragment.viewTapListener);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.spinner);
        photoView.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        // Tints the indeterminate spinner with a fixed opaque color; it stays visible until the
        // load callback hides it.
        spinner.getIndeterminateDrawable().setColorFilter(0xFFCCCCCC, PorterDuff.Mode.SRC_IN);
        try {
            // The flag is static, so it is shared by all pages and reflects the most recent load
            // start or finish.
            ImageFragment.isImageLoaded = false;
            try {
                // Turns a thumbnail URL into its full-size form, e.g. .../thumbs/pic-tn.jpg
                // becomes .../pic.jpg; because the array entry is overwritten, a later call for
                // the same page finds no marker and keeps it.
                if (images[position].toLowerCase(Locale.US).contains("/thumbs/")) {
                    images[position] = images[position].replace("/thumbs/", "/");
                }
                if (images[position].toLowerCase(Locale.US).contains("-tn.")) {
                    images[position] = images[position].replace("-tn.", ".");
                }
                // For one particular base URL the rewritten value is replaced by the link at the
                // same index of Constants.galleryImageLinks, so that array must be at least as
                // long as images.
                if (MainActivity.BASE_URL.toLowerCase(Locale.US).contains("coedcherry")) {
                    images[position] = Constants.galleryImageLinks[position];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ion loads asynchronously into the PhotoView; the callback ignores its exception, so
            // the spinner is hidden and the flag set on failure as well as success.
            Ion.with(imageFragment.getActivity())
                    .load(images[position])
                    .intoImageView(photoView)
                    .setCallback(new FutureCallback<ImageView>() {
                        @Override
                        public void onCompleted(Exception e, ImageView result) {
                            spinner.setVisibility(View.GONE);
                            ImageFragment.isImageLoaded = true;
                        }
                    });

        } catch (Exception e) {
            // Failures while starting the load are shown as a toast, and the page is still added
            // below, so the pager always gets a view back.
            e.printStackTrace();
            try {
                Toast.makeText(imageFragment.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        } catch (OutOfMemoryError OOM) {
            OOM.printStackTrace();
            try {
                Toast.makeText(imageFragment.getActivity(), OOM.toString(), Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        } catch (Error ee) {
            ee.printStackTrace();
            try {
                Toast.makeText(imageFragment.getActivity(), ee.toString(), Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }

        // Inserted at index 0; the returned layout is also the key object that isViewFromObject
        // compares against.
        if (Constants.verticalSwipe) {
            ((VerticalViewPager) view).addView(imageLayout, 0);
        } else {
            ((ViewPager) view).addView(imageLayout, 0);
        }
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject (View view, Object object){
        return view.equals(object);
    }

    @Override
    public void restoreState (Parcelable state, ClassLoader loader){
    }

    @Override
    public Parcelable saveState () {
        // No pager state is saved, and restoreState ignores what it gets, so pages are rebuilt
        // from images after a restore.
        return null;
    }

    @Override
    public void startUpdate (View container){
    }

}
