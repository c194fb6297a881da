/*
 * A gallery screen that grows a tapped thumbnail into a large header image, then loads the
 * gallery's image list in the background and shows it as a grid below the header. The caller must
 * pass the tapped thumbnail's screen rectangle in the arguments; onCreateView measures the header
 * against it and starts the enter animation. Attaching sets a first-load flag, so
 * onActivityCreated starts GalleryAsync, which retries on failure. On success it fills the adapter
 * through showGalleryExcerpt and addToGalleryList. Scrolling moves and clips the header, hides or
 * shows the action menu, and reports a fade value to the host activity, which must implement all
 * three listener interfaces.
 */
package com.melberel.singlesite;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melberel.singlesite.com.melberel.singlesite.adapters.ThumbRecyclerAdapter;
import com.melberel.singlesite.com.melberel.singlesite.adapters.ThumbViewModel;
import com.melberel.singlesite.util.ClippingRelativeLayout;
import com.melberel.singlesite.util.OnRecyclerViewItemClickListener;
import com.melberel.singlesite.util.Parse;
import com.melberel.singlesite.util.Utils;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailFragment extends Fragment {
    private static final int BACKGROUND = 0xFF262626;
    private static final String PACKAGE = "com.melberel";

    /**
     * Length in milliseconds of the header and background enter animation; the excerpt slide uses
     * twice this.
     */
    final long duration = 300L;
    /**
     * Offsets and scale factors from the full-size header image to the tapped thumbnail, set in
     * the pre-draw pass and read by runEnterAnimation as its starting transform.
     */
    int mLeftDelta;
    int mTopDelta;
    float mWidthScale;
    float mHeightScale;
    ColorDrawable mBackground;

    public static String videoUrl = "null";
    private OnThumbnailClickedListener mListener;
    private OnGalleryFabClickedListener mGalleryFabClickedListener;
    private OnThumbnailScrollListener mThumbnailScrollListener;
    private ImageView mHeroImage;
    private TextView mGalleryExcerpt;
    private ProgressBar mLoadingImage;
    private ClippingRelativeLayout mHeroLayout;
    private RelativeLayout mParentLayout;
    private RelativeLayout fabBackground;
    private RecyclerView mRecyclerView;
    private FloatingActionsMenu FAB;
    /**
     * Running sum of vertical scroll deltas and its value after the previous scroll event;
     * comparing the two gives the scroll direction.
     */
    private int mTotalYScrolled, mTotalYScrolled_prev;
    /**
     * Set true in onAttach and false in onResume, so only the onActivityCreated that follows an
     * attach starts a gallery load.
     */
    private boolean mFirstLoad;
    /**
     * Becomes true once a gallery result is accepted; stops the spinner from fading in if the
     * header animation ends after loading.
     */
    private boolean galleryDoneLoading = false;
    private boolean fragmentCancelled;
    /**
     * Count of retries so far; onPostExecute resets it to zero on success.
     */
    private int loadAttempt = 0;
    /**
     * Header height measured after it switches to wrap-content; used to tell whether the excerpt
     * later made the header taller.
     */
    private int heroLayoutHeight = 0;

    private static final float SCROLL_MULTIPLIER = 0.5f;
    //Strings
    private String[] imageUrls = {"null"};
    private static ThumbnailFragment thumbnailFragment;
    List<ThumbViewModel> items;
    public ThumbRecyclerAdapter adapter;
    GridLayoutManager mLayoutManager;
    OnRecyclerViewItemClickListener clickListener;

    public static ThumbnailFragment newInstance() {
        return new ThumbnailFragment();
    }

    /**
     * Returns one shared instance and creates it on first call, unlike newInstance, which builds a
     * new fragment every time.
     */
    public static ThumbnailFragment getInstance() {
        if (thumbnailFragment == null) {
            thumbnailFragment = new ThumbnailFragment();
        }

        return thumbnailFragment;
    }

    public ThumbnailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_thumbnail, container, false);

        mParentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        mBackground = new ColorDrawable(BACKGROUND);
        mParentLayout.setBackground(mBackground);

        mHeroLayout = (ClippingRelativeLayout) view.findViewById(R.id.hero_layout);

        mHeroImage = (ImageView) view.findViewById(R.id.hero_image);
        // The header shows a still frame of the thumbnail at Constants.listPosition, so that index
        // must be valid for Constants.imageThumbnails before this view is built.
        Ion.with(mHeroImage)
                .animateGif(AnimateGifMode.NO_ANIMATE)
                .error(R.drawable.error_stub)
                .fadeIn(false)
                .load(Constants.imageThumbnails[Constants.listPosition]);

        mGalleryExcerpt = (TextView) view.findViewById(R.id.gallery_excerpt);

        int columns = getResources().getInteger(R.integer.grid_columns);

        mLayoutManager = new GridLayoutManager(getActivity(), columns);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setAddDuration(Constants.RECYCLER_ANIM_SPEED);
        defaultItemAnimator.setRemoveDuration(Constants.RECYCLER_ANIM_SPEED);
        mRecyclerView.setItemAnimator(defaultItemAnimator);
        // Each scroll event moves the header up at half the scroll speed and clips it to match, so
        // the grid slides over it.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mTotalYScrolled += dy;

                // For example, after scrolling 100 px the header moves -50 px and is clipped at
                // -50.
                float translateY = -mTotalYScrolled * SCROLL_MULTIPLIER;
                mHeroLayout.setTranslationY(translateY);
                mHeroLayout.setClipY(Math.round(translateY));

                // Any scroll closes an open action menu.
                if (FAB.isExpanded()) {
                    FAB.collapse();
                }

                // The fade value is scroll distance scaled so scrolling one header height gives
                // 256, by integer division: a 400 px header scrolled 100 px reports 64. It keeps
                // growing past that, and the check skips zero height before layout.
                if (mHeroLayout.getHeight() > 0) {
                    OnThumbnailScrolled(mTotalYScrolled * 256 / mHeroLayout.getHeight());
                }

                // A non-positive change means scrolling up or no movement, so the menu comes back
                // if it was moved away; scrolling down hides it only while it sits at rest.
                if (mTotalYScrolled <= mTotalYScrolled_prev) {
                    if (FAB.getTranslationY() != 0) {
                        Utils.showFab(FAB);
                    }
                } else {
                    if (FAB.getTranslationY() == 0) {
                        Utils.hideFab(FAB);
                    }
                }
                mTotalYScrolled_prev = mTotalYScrolled;
            }
        });

        mLoadingImage = (ProgressBar) view.findViewById(R.id.loading_icon);
        mLoadingImage.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);

        fabBackground = (RelativeLayout) view.findViewById(R.id.fab_background);

        FAB = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);
        // Dims the backdrop behind the menu to 60% when it opens and clears it when it closes,
        // each over 150 ms.
        FAB.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                fabBackground.animate()
                        .setDuration(150L)
                        .alpha(0.6f);
            }

            @Override
            public void onMenuCollapsed() {
                fabBackground.animate()
                        .setDuration(150L)
                        .alpha(0);
            }
        });

        FloatingActionButton openInBrowser = new FloatingActionButton(getActivity());
        openInBrowser.setTitle(getResources().getString(R.string.action_open_in_browser));
        openInBrowser.setSize(FloatingActionButton.SIZE_MINI);
        openInBrowser.setIcon(R.drawable.ic_action_open_in_browser);
        openInBrowser.setColorNormalResId(R.color.theme_base_accent);
        openInBrowser.setColorPressedResId(R.color.theme_base_accent_dark);
        openInBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 4 tells the host to open the gallery in a browser; the menu then closes.
                OnGalleryFabClicked(4);
                if (FAB.isExpanded()) {
                    FAB.collapse();
                }
            }
        });
        FAB.addButton(openInBrowser);

        FloatingActionButton shareButton = new FloatingActionButton(getActivity());
        shareButton.setTitle(getResources().getString(R.string.action_share_gallery));
        shareButton.setSize(FloatingActionButton.SIZE_MINI);
        shareButton.setIcon(R.drawable.ic_action_share);
        shareButton.setColorNormalResId(R.color.theme_base_accent);
        shareButton.setColorPressedResId(R.color.theme_base_accent_dark);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3 tells the host to share the gallery.
                OnGalleryFabClicked(3);
                if (FAB.isExpanded()) {
                    FAB.collapse();
                }
            }
        });
        FAB.addButton(shareButton);

        // The arguments must be present, since they are read without a null check; a missing key
        // gives 0 for that edge of the thumbnail.
        final Bundle extras = getArguments();
        final int thumbnailTop = extras.getInt(PACKAGE + ".top");
        final int thumbnailLeft = extras.getInt(PACKAGE + ".left");
        final int thumbnailWidth = extras.getInt(PACKAGE + ".width");
        final int thumbnailHeight = extras.getInt(PACKAGE + ".height");

        // The enter animation runs only on a fresh creation; after a state restore the header
        // appears without it.
        if (savedInstanceState == null) {
            ViewTreeObserver observer = mHeroImage.getViewTreeObserver();
            observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so the measurement and animation happen on
                        // the first frame only; returning true lets that frame draw.
                        mHeroImage.getViewTreeObserver().removeOnPreDrawListener(this);

                        int[] screenLocation = new int[2];
                        mHeroImage.getLocationOnScreen(screenLocation);
                        // Deltas move the header from its laid-out position to the thumbnail's; a
                        // thumbnail at x=40 with the header at x=0 gives mLeftDelta 40.
                        mLeftDelta = thumbnailLeft - screenLocation[0];
                        mTopDelta = thumbnailTop - screenLocation[1];

                        // Scale factors to make the large version the same size as the thumbnail
                        mWidthScale = (float) thumbnailWidth / mHeroImage.getWidth();
                        mHeightScale = (float) thumbnailHeight / mHeroImage.getHeight();

                        runEnterAnimation();

                        return true;
                    }
                });
        }

        return view;
    }

    public void runEnterAnimation() {
        // The excerpt starts one header height above its place, hidden behind the header, ready
        // for showGalleryExcerpt to slide it down; the grid and spinner start invisible.
        mGalleryExcerpt.setTranslationY(-mHeroLayout.getHeight());
        mHeroImage.bringToFront();
        mLoadingImage.setAlpha(0);
        mRecyclerView.setAlpha(0);

        // Set starting values for properties we're going to animate. These
        // values scale and position the full size version down to the thumbnail
        // size/location, from which we'll animate it back up
        mHeroImage.setPivotX(0);
        mHeroImage.setPivotY(0);
        mHeroImage.setScaleX(mWidthScale);
        mHeroImage.setScaleY(mHeightScale);
        mHeroImage.setTranslationX(mLeftDelta);
        mHeroImage.setTranslationY(mTopDelta);

        // Animate scale and translation to go from thumbnail to full size
        mHeroImage.animate()
                .setDuration(duration)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setInterpolator(MainActivity.sDecelerator)
                .withEndAction(new Runnable() {
                    public void run() {
                        // After the grow animation, the header switches to wrap-content, and its
                        // height is read in a posted runnable, after the next layout has measured
                        // it.
                        ViewGroup.LayoutParams params = mHeroLayout.getLayoutParams();
                        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                        mHeroLayout.setLayoutParams(params);
                        mHeroLayout.post(new Runnable() {
                            public void run() {
                                heroLayoutHeight = mHeroLayout.getHeight();

                                // The grid is padded by the header height so its first row starts
                                // below the header; the spinner sits 48 px below the image.
                                updateRecyclerPadding(heroLayoutHeight);
                                mLoadingImage.setPadding(mLoadingImage.getPaddingLeft(),
                                        mHeroImage.getHeight() + 48,
                                        mLoadingImage.getPaddingRight(),
                                        mLoadingImage.getPaddingBottom());

                                if (!galleryDoneLoading) {
                                    Utils.fadeView(mLoadingImage, true);
                                }
                            }
                        });
                    }
                });

        // Fade in the background
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        bgAnim.setDuration(duration);
        bgAnim.start();
    }

    private void showGalleryExcerpt() {
        // Text shorter than five characters counts as no excerpt.
        Spanned text = Html.fromHtml(Constants.galleryExcerpt);
        // With no excerpt, the first image caption is used when it is at least five characters and
        // the second is shorter than that; the first caption is then set to "null" so it is not
        // used again.
        if (text.length() < 5
                && Constants.galleryImageText.length > 1
                && Constants.galleryImageText[0].length() >= 5
                && Constants.galleryImageText[1].length() < 5) {
            //thumbnail text in first position
            text = Html.fromHtml(Constants.galleryImageText[0]);
            Constants.galleryImageText[0] = "null";
        }
        // With no excerpt, the excerpt view is removed and the grid is padded to the image height
        // alone, then filled at once; otherwise the grid fills after the excerpt has slid into
        // place.
        if (text.length() < 5) {
            mGalleryExcerpt.setVisibility(View.GONE);
            updateRecyclerPadding(mHeroImage.getHeight());
            addToGalleryList();
        } else {
            mGalleryExcerpt.setText(text);

            if (Constants.DEBUG) {
                Log.i(MainActivity.APP_NAME, "translateY gallery excerpt started");
            }

            // Slides the excerpt down from its starting offset to its laid-out place over 600 ms.
            ViewPropertyAnimator animator = mGalleryExcerpt.animate()
                    .setDuration(duration*2)
                    .translationY(0)
                    .setInterpolator(MainActivity.sDecelerator);

            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (Constants.DEBUG) {
                        Log.i(MainActivity.APP_NAME, "translateY gallery excerpt complete");
                    }
                    // If the text made the header taller than measured earlier, the grid padding
                    // is raised on the next layout pass so no thumbnail hides under the text.
                    if (mHeroLayout.getHeight() > heroLayoutHeight) {
                        mHeroLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                updateRecyclerPadding(mHeroLayout.getHeight());
                            }
                        });
                    }
                    addToGalleryList();
                }
            });
        }

        // The menu is shown in both branches, whether or not an excerpt exists.
        Utils.showFab(FAB);
    }

    private void updateRecyclerPadding(int paddingTop) {
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(),
                paddingTop, mRecyclerView.getPaddingRight(),
                mRecyclerView.getPaddingBottom());
    }

    /**
     * While the menu is open, a thumbnail tap only closes it; otherwise the tap goes to the host.
     * Before the view exists nothing happens.
     */
    public void OnThumbnailClicked(int position, Bundle extras) {
        if (FAB != null) {
            if (FAB.isExpanded()) {
                FAB.collapse();
            } else {
                if (mListener != null) {
                    mListener.OnThumbnailClicked(position, extras);
                }
            }
        }
    }

    /**
     * Creates the list only once, so the adapter and emptyAdapter work on the same items list
     * across calls.
     */
    private List<ThumbViewModel> createThumbnailList() {
        if (items == null) {
            items = new ArrayList<>();
        }

        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mFirstLoad) {
            mFirstLoad = false;

            // Resets the shared result to the placeholder before loading, so a stale result from
            // another gallery is treated as a failure unless the parser replaces it.
            Constants.galleryImages = new String[]{"null"};

            new GalleryAsync().execute();
        }

        clickListener = new OnRecyclerViewItemClickListener<ThumbViewModel>() {
            @Override
            public void onItemClick(View view, ThumbViewModel viewModel) {
                // Records the tapped cell's screen rectangle under the same keys onCreateView
                // reads, so the next screen can grow from that cell.
                int[] screenLocation = new int[2];
                view.getLocationOnScreen(screenLocation);
                Bundle bundle = new Bundle();
                bundle.putInt(PACKAGE + ".left", screenLocation[0]);
                bundle.putInt(PACKAGE + ".top", screenLocation[1]);
                bundle.putInt(PACKAGE + ".width", view.getWidth());
                bundle.putInt(PACKAGE + ".height", view.getHeight());
                // The position comes from indexOf, so a view model not in items gives -1.
                OnThumbnailClicked(items.indexOf(viewModel), bundle);
            }
        };

        mRecyclerView.setAdapter(adapter = new ThumbRecyclerAdapter(createThumbnailList(),
                R.layout.item_thumb, this));
        adapter.setOnItemClickListener(clickListener);
    }

    private void emptyAdapter() {
        // The count is taken before the loop because each removal shrinks the adapter; index 0 is
        // removed each time.
        int initSize = adapter.getItemCount();
        for (int i = 0; i < initSize; i++) {
            adapter.remove(items.get(0));
        }
    }

    private void addToGalleryList() {
        int initSize = adapter.getItemCount();
        // Each URL is appended after the current last position, and the same URL fills all three
        // image fields of the view model.
        for (int i = 0; i < imageUrls.length; i++) {
            adapter.add(new ThumbViewModel(initSize + i, imageUrls[i], imageUrls[i], imageUrls[i]), initSize + i);
        }

        // The grid is revealed only after the items are added.
        Utils.circleShowViewTop(mRecyclerView);

        if (Constants.DEBUG) {
            Log.i(MainActivity.APP_NAME, "completed adapter size: " + adapter.getItemCount());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mFirstLoad = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement all three listeners; if any cast fails, the exception
        // is rethrown with a message naming the activity.
        try {
            fragmentCancelled = false;
            mFirstLoad = true;
            mListener = (OnThumbnailClickedListener) activity;
            mGalleryFabClickedListener = (OnGalleryFabClickedListener) activity;
            mThumbnailScrollListener = (OnThumbnailScrollListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listeners here lets the forwarding methods below skip calls after detach.
        mListener = null;
        fragmentCancelled = true;

        mGalleryFabClickedListener = null;
        mThumbnailScrollListener = null;
    }

    public void OnThumbnailScrolled(int alpha) {
        if (mThumbnailScrollListener != null) {
            mThumbnailScrollListener.OnThumbnailScrolled(alpha);
        }
    }

    public void OnGalleryFabClicked(int fab) {
        if (mGalleryFabClickedListener != null) {
            mGalleryFabClickedListener.OnGalleryFabClicked(fab);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnThumbnailClickedListener {
        void OnThumbnailClicked(int position, Bundle extras);
    }

    /**
     * The int is the button code: 4 for open in browser, 3 for share.
     */
    public interface OnGalleryFabClickedListener {
        void OnGalleryFabClicked(int fab);
    }

    /**
     * Receives the fade value from the scroll listener; 256 means one full header height scrolled,
     * and larger scrolls give larger values.
     */
    public interface OnThumbnailScrollListener {
        void OnThumbnailScrolled(int alpha);
    }

    public final class GalleryAsync extends AsyncTask<String, Boolean, String[]> {

        @SuppressLint("DefaultLocale")
        @Override
        protected String[] doInBackground(String... multiple) {
            // Uses the JSON parser when the site offers JSON and the HTML parser otherwise; either
            // one writes into Constants.galleryImages, which is returned.
            if (Parse.isJsonAvailable(MainActivity.BASE_URL)) {
                Parse.getJsonGallery();
            } else {
                Parse.getHtmlGallery();
            }

            return Constants.galleryImages;
        }

        @Override
        protected void onProgressUpdate(Boolean... update) {

        }

        @Override
        protected void onPostExecute(String[] result) {
            // The result is read from the shared array rather than the result argument. An empty
            // array means no images, and a placeholder first entry means the load failed.
            if (Constants.galleryImages.length >= 1) {
                if (Constants.galleryImages[0].contentEquals("drawable://")
                        || Constants.galleryImages[0].contentEquals("null")) {
                    // Retries until four have run: a first load plus four retries gives five runs
                    // before the failure message.
                    if (loadAttempt >= 4) {
                        try {
                            Toast.makeText(getActivity(), R.string.loading_failed, Toast.LENGTH_LONG).show();
                            Utils.fadeView(mLoadingImage,false);
                            Utils.showFab(FAB);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                    {
                        try {
                            Toast.makeText(getActivity(), R.string.loading, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadAttempt++;
                        new GalleryAsync().execute();
                    }
                } else {
                    // On success, the old grid is cleared and the new URLs are shown once the
                    // spinner fades and the excerpt has been handled.
                    galleryDoneLoading = true;
                    loadAttempt = 0;
                    emptyAdapter();
                    imageUrls = Constants.galleryImages;

                    Utils.fadeView(mLoadingImage,false);

                    showGalleryExcerpt();
                }
            } else {
                try {
                    Toast.makeText(getActivity(), R.string.no_images, Toast.LENGTH_LONG).show();
                    Utils.fadeView(mLoadingImage,false);
                    Utils.showFab(FAB);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
