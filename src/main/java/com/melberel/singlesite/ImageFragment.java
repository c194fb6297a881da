package com.melberel.singlesite;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberel.singlesite.com.melberel.singlesite.adapters.ImagePagerAdapter;
import com.melberel.singlesite.util.Utils;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * This fragment hosts the Image ViewPager and handles image-related functions
 *
 */
public class ImageFragment extends Fragment {

	private static Handler slideshowHandler = new Handler();

	private static RelativeLayout pagerLayout, fabBackground;
	private RelativeLayout messageLayout;
	private static ViewPager viewPager;
	private static VerticalViewPager viewPagerVert;
	private static final int BACKGROUND = 0xFF262626;

	private static Runnable runnable;
	private TextView messageText;
	private ImageView messageIcon;

	private static final String PACKAGE = "com.melberel";

	public ImagePagerAdapter mPagerAdapter;

	public static boolean isImageLoaded = false;

	private Context mContext;

	/***** RESOURCES ******/

	// Background is needed in order to animate the opacity
	ColorDrawable mBackground;

	// This will hold the image view that has been loaded
	private ImageView mImageView;

	// Offsets and scale factors between the thumbnail and the full size image
	int mLeftDelta;
	int mTopDelta;
	float mWidthScale;
	float mHeightScale;

	// Duration of the caption slide animation, in milliseconds
	private static final long CAPTION_SLIDE_TIME = 900;

	// Reference a floating action button
	private FloatingActionsMenu FAB;

	public View mCurrentView;


	/***** LISTENERS ******/

	// Callback for handling click event when viewing an image fullscreen
	private OnImageClickedListener mImageClickedListener;

	// Callback for handling ViewPager transitions
	private OnImageChangedListener mImageChangedListener;

	// Callback for handeling FAB button clicks
	private OnImageFabClickedListener mImageFabClickedListener;

	// This interface handles the click event inside MainActivity
	public static interface OnImageClickedListener {
		public abstract void OnImageClicked();
	}

	// This interface handles updating the pager title
	public static interface OnImageChangedListener {
		public abstract void OnImageChanged(String title);
	}

	// This interface handles FAB button clicks
	public static interface OnImageFabClickedListener {
		public abstract void OnImageFabClicked(int fab);
	}

	public static ImageFragment newInstance() {
		return new ImageFragment();
	}

	public ImageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view;

		// Only one of viewPager and viewPagerVert is assigned, chosen by this flag, so every later
		// use must test Constants.verticalSwipe the same way.
		if(Constants.verticalSwipe) {
			view = inflater.inflate(R.layout.fragment_image_vert, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_image, container, false);
		}

		// Create listener to handle view pager transitions
		ViewPager.OnPageChangeListener pageChanger = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
				// Hide FAB if it is shown and we are not playing the slideshow
				if(FAB.isExpanded() && !Constants.isSlideshowPlaying) {
					FAB.collapse();
				}

				// Animate the message layout in/out
				if(positionOffset == 0 && pos != Constants.galleryPosition) {
					Constants.galleryPosition = pos;

					OnImageChanged((Constants.galleryPosition+1) + " of " + mPagerAdapter.getCount());
					handleMessage();
				}
			}

			@Override
			public void onPageSelected(int position) {
			}

		};

		if(Constants.verticalSwipe) {

			// Set an instance of ViewPager
			viewPagerVert = (VerticalViewPager) view.findViewById(R.id.pager);

			viewPagerVert.setPageTransformer(true, new VertPageTransformer());

			viewPagerVert.setOnPageChangeListener(pageChanger);

		} else {

			// Set an instance of ViewPager
			viewPager = (ViewPager) view.findViewById(R.id.pager);

			viewPager.setPageTransformer(true, new DepthPageTransformer());

			viewPager.setOnPageChangeListener(pageChanger);

		}

		// This makes sure that we can have a transparent background
		pagerLayout = (RelativeLayout) view.findViewById(R.id.pager_layout);

		// Animate the background of the ViewPager Layout
		mBackground = new ColorDrawable(BACKGROUND);

		pagerLayout.setBackground(mBackground);

		mImageView = (ImageView) view.findViewById(R.id.image);

		// Loads the gallery image
		Ion.with(mImageView)
		.animateGif(AnimateGifMode.NO_ANIMATE)
		.fadeIn(false)
		.load(Constants.galleryImages[Constants.galleryPosition]);

		// We should load the caption

		messageLayout = (RelativeLayout) view.findViewById(R.id.image_message);
		messageText = (TextView) view.findViewById(R.id.image_message_text);
		messageIcon = (ImageView) view.findViewById(R.id.image_message_icon);

		// Handle clicking on the message icon
		messageIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Animate the message off the screen
				animateMessage(false);

				if(!MainActivity.mIsFullscreen) {
					// Animate the FAB button on the screen
					Utils.showFab(FAB);
				}

			}
			
		});

		// Initialize the Floating Action Button
		FAB = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);

		// This is the background of the FAB
		fabBackground = (RelativeLayout) view.findViewById(R.id.fab_background);

		// Create a button to toggle slideshow on/off
		final FloatingActionButton actionSlideshow = new FloatingActionButton(getActivity());

		actionSlideshow.setTitle(getResources().getString(R.string.action_slideshow));

		actionSlideshow.setSize(FloatingActionButton.SIZE_MINI);

		actionSlideshow.setIcon(R.drawable.ic_action_play);

		actionSlideshow.setColorNormalResId(R.color.theme_base);

		actionSlideshow.setColorPressedResId(R.color.theme_base_dark);

		actionSlideshow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggle slideshow on or off
				Constants.isSlideshowPlaying = !Constants.isSlideshowPlaying;

				// Collapse the menu
				FAB.collapse();

				// If the slideshow is playing, then we enter fullscreen automatically
				if(Constants.isSlideshowPlaying) {
					OnImageClicked();
				}

			}

		});

		// We add the button
		FAB.addButton(actionSlideshow);

		// Create a new FloatingActionButton for sharing a gallery image
		final FloatingActionButton actionShare = new FloatingActionButton(mContext);

		actionShare.setTitle(getResources().getString(R.string.action_share));

		actionShare.setSize(FloatingActionButton.SIZE_MINI);

		actionShare.setIcon(R.drawable.ic_action_share);

		actionShare.setColorNormalResId(R.color.theme_base);

		actionShare.setColorPressedResId(R.color.theme_base_dark);

		actionShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Turn off the slideshow if we're sharing an image
				Constants.isSlideshowPlaying = false;

				// Handles the FAB button click (2 = share)
				OnImageFabClicked(2);

				if(FAB.isExpanded()) {
					FAB.collapse();
				}

			}

		});

		// We add the button
		FAB.addButton(actionShare);

		final FloatingActionButton actionSave = new FloatingActionButton(mContext);

		actionSave.setTitle(getResources().getString(R.string.action_save));

		actionSave.setSize(FloatingActionButton.SIZE_MINI);

		actionSave.setIcon(R.drawable.ic_action_save);

		actionSave.setColorNormalResId(R.color.theme_base);

		actionSave.setColorPressedResId(R.color.theme_base_dark);

		actionSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Turn off the slideshow if we are saving an image
				Constants.isSlideshowPlaying = false;

				// Handles the FAB button click (1 = save)
				OnImageFabClicked(1);

				if(FAB.isExpanded()) {
					FAB.collapse();
				}
			}

		});

		// We add the button
		FAB.addButton(actionSave);

		// Simple listener to turn off slideshow and scroll ViewPager
		viewTapListener = new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {

				int vw = view.getWidth();

				// Example: a tap at x 50 on a 1000 wide view gives 0.05, below 0.16, so it scrolls
				// left; above 0.84 scrolls right; anything between counts as an image click.
				float xPercentage = x / vw;

				// Turn off slideshow
				Constants.isSlideshowPlaying = false;

				if(xPercentage < CLICK_MARGIN) {
					scrollLeft();
				} else if(xPercentage > (1-CLICK_MARGIN)) {
					scrollRight();
				} else {
					OnImageClicked();
				}

			}

		};

		// Hide FAB on image click if the FAB menu is currently expanded
		FAB.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

			@Override
			public void onMenuExpanded() {

				// Toggle slideshow icon
				actionSlideshow.setIcon(Constants.isSlideshowPlaying ? R.drawable.ic_action_pause : R.drawable.ic_action_play);

				// The dimming layer fades to 60% opacity over 150 ms and back to 0 on collapse.
				fabBackground.animate().setDuration(150).alpha(0.6f);

			}

			@Override
			public void onMenuCollapsed() {

				fabBackground.animate().setDuration(150).alpha(0.0f);

			}

		});

		// Remove any pending slideshows from the queue
		slideshowHandler.removeCallbacks(runnable);

		// Set new timer for slideshow
		runnable = new Runnable() {

			@Override
			public void run() {

				// We should keep looping in case the user wants to pause the slideshow and resume after...
				slideshowHandler.postDelayed(runnable, (Constants.slideshowTimer * 1000));

				// If the slideshow is set to play, then we run the code
				if (Constants.isSlideshowPlaying) {

					// Slideshow function
					SlideShow();

					// Set to keep screen on while the slideshow is running
					view.setKeepScreenOn(true);

				} else {

					view.setKeepScreenOn(false);

				}

			}

		};

		// Start the slideshow loop
		runnable.run();

		// We get the position and dimensions from the intent arguments
		Bundle getArgs = getArguments();

		// getArguments() must be set before the view is created, since it is used without a null
		// check. A missing key reads as 0 from Bundle.getInt.
		final int thumbnailTop = getArgs.getInt(PACKAGE + ".top");
		final int thumbnailLeft = getArgs.getInt(PACKAGE + ".left");
		final int thumbnailWidth = getArgs.getInt(PACKAGE + ".width");
		final int thumbnailHeight = getArgs.getInt(PACKAGE + ".height");

		// OnPreDrawListener is used for animation of the image
		if(savedInstanceState == null) {
			final ViewTreeObserver observer = mImageView.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public boolean onPreDraw() {
					// Removed first so this runs once, on the first pre-draw, when the view has
					// real size and screen position. Returning true lets that frame draw.
					mImageView.getViewTreeObserver().removeOnPreDrawListener(this);

					// Figure out where the thumbnail and full size versions are, relative
					// to the screen and each other
					int[] screenLocation = new int[2];
					mImageView.getLocationOnScreen(screenLocation);
					mLeftDelta = thumbnailLeft - screenLocation[0];
					// Example: thumbnailTop 500, actionBarHeight 56 and image screen y 80 give 500
					// - 112 - 80 = 308.
					mTopDelta = thumbnailTop - (2*Constants.actionBarHeight) - screenLocation[1]; // We double the action bar height for this to work

					// Scale factors to make the large version the same size as the thumbnail
					mWidthScale = (float) thumbnailWidth / mImageView.getWidth();
					// The cast applies to 2, so the division is done in float. Example: thumbnail
					// height 200 and image height 1000 give 400 / 1000 = 0.4.
					mHeightScale = (float) 2*thumbnailHeight / mImageView.getHeight(); // We double the height since the transformation is scaled to half the size

					runEnterAnimation();

					return true;
				}

			});
		}

		return view;
	}

	private void handleMessage() {

		// We should load the caption
		final String caption = Constants.galleryImageText[Constants.galleryPosition];

		// The message counts as visible only while its translationY is exactly 0.
		boolean messageIsVisible = messageLayout.getTranslationY() == 0;

		// Captions of 4 characters or fewer are treated as no caption.
		if(messageIsVisible && caption.length() > 4) {

			// We load the caption with HTML content included
			messageText.animate()
				.alpha(0)
				.setDuration(300)
				.withEndAction(new Runnable() {

				@Override
				public void run() {
					
					messageText.setText(Html.fromHtml(caption));
					messageText.animate()
						.alpha(1)
						.setDuration(300)
						.start();
					
				}
				
			})
			.start();
		
		} else if (!messageIsVisible && caption.length() > 4) {

			// Set the text before animating the message onto the screen
			messageText.setText(Html.fromHtml(caption));

			// Animate the message layout onto the screen
			animateMessage(true);

			// Hides the FAB button
			Utils.hideFab(FAB);

		} else {

			// Hide the message layout if it is shown
			if(messageIsVisible) {
				// Animate the message off the screen
				animateMessage(false);
			}

			// Show FAB if we are not in fullscreen
			if(!MainActivity.mIsFullscreen && (FAB.getTranslationY() != 0 || !FAB.isShown())) {
				Utils.showFab(FAB);
			}
		}
	}

	private void animateMessage(boolean bool) {

		// true slides the message up to 0 with deceleration; false pushes it down by its own top
		// offset with acceleration.
		messageLayout.animate().setDuration(CAPTION_SLIDE_TIME).setInterpolator(bool ? MainActivity.sDecelerator : MainActivity.sAccelerator)
			.translationY(bool ? 0 : messageLayout.getTop())
			.start();

	}

	// Fraction of the width at each side where a tap scrolls the pager
	private static float CLICK_MARGIN = 0.16f;
	
	public PhotoViewAttacher.OnViewTapListener viewTapListener;

	@SuppressLint("NewApi")
	public void runEnterAnimation() {

		// We turn invisible to prevent the screen from flashing
		if(Constants.verticalSwipe) {
			// The pager stays hidden while the lone mImageView grows from the thumbnail. The end
			// action reveals the pager and fades that image out.
			viewPagerVert.setAlpha(0);
		} else {
			viewPager.setAlpha(0);
		}
		
		// We set the message layout to an invisible start position
		messageLayout.setTranslationY(messageLayout.getTop());

		// Set starting values for properties we're going to animate. These
		// values scale and position the full size version down to the thumbnail
		// size/location, from which we'll animate it back up
		mImageView.setPivotX(0);
		mImageView.setPivotY(0);
		mImageView.setScaleX(mWidthScale);
		mImageView.setScaleY(mHeightScale);
		mImageView.setTranslationX(mLeftDelta);
		mImageView.setTranslationY(mTopDelta);

		// Animate scale and translation to go from thumbnail to full size
		mImageView.animate()
		.setDuration(300)
		.scaleX(1f)
		.scaleY(1f)
		.translationX(0)
		.translationY(0)
		.setInterpolator(MainActivity.sDecelerator)
		.withEndAction(new Runnable() {

			@Override
			public void run() {

				if(Constants.verticalSwipe) {
					viewPagerVert.setAlpha(1);
				} else {
					viewPager.setAlpha(1);
				}
				
				mImageView.animate().setDuration(300).alpha(0);
				
				handleMessage();

			}

		});

		// Animate the background fading in
		ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
		bgAnim.setDuration(300);
		bgAnim.start();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is built here rather than in onCreateView, then the pager jumps without
		// animation to the current gallery position.
		mPagerAdapter = new ImagePagerAdapter(this, Constants.galleryImages);

		// Set the adapter on the ViewPager and scroll to the current position
		if(Constants.verticalSwipe) {
			viewPagerVert.setAdapter(mPagerAdapter);
			viewPagerVert.setCurrentItem(Constants.galleryPosition);
		} else {
			viewPager.setAdapter(mPagerAdapter);
			viewPager.setCurrentItem(Constants.galleryPosition);
		}

	}

	public void OnImageClicked() {

		// While the menu is open, a click only closes it; the fullscreen callback is not called.
		if(FAB.isExpanded()) {

			FAB.collapse();

		} else {

			// Call to our main activity (Fullscreen)
			if(mImageClickedListener != null) {
				mImageClickedListener.OnImageClicked();
			}

			// Animate the FAB
			if(MainActivity.mIsFullscreen) {
				Utils.hideFab(FAB);
			} else if(messageLayout.getTranslationY() != 0) {
				Utils.showFab(FAB);
			}

		}

	}

	public void OnImageChanged(String title) {

		// Call to our main activity
		if(mImageChangedListener != null) {
			mImageChangedListener.OnImageChanged(title);
		}

	}

	public void OnImageFabClicked(int fab) {

		// Call to our main activity
		if(mImageFabClickedListener != null) {
			mImageFabClickedListener.OnImageFabClicked(fab);
		}

	}

	public void SlideShow() {

		// Slide right
		scrollRight();

		// If we are on the last image, we should stop the slideshow
		if((Constants.galleryPosition+1) >= Constants.galleryImages.length) {

			Constants.isSlideshowPlaying = false;

		}

	}

	private void scrollRight() {

		try {

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Scroll Right: " + (Constants.galleryPosition+1) + " of " + Constants.galleryImages.length);
			}

			// Past the last image nothing scrolls; in fullscreen the tap leaves fullscreen
			// instead.
			if((Constants.galleryPosition+1) < Constants.galleryImages.length) {

				if(Constants.verticalSwipe) {
					viewPagerVert.setCurrentItem(Constants.galleryPosition+1, true);
				} else {
					viewPager.setCurrentItem(Constants.galleryPosition+1, true);
				}

			} else {

				// If we are fullscreen, then we return to actionbar
				if(MainActivity.mIsFullscreen) {

					// Call to our main activity
					OnImageClicked();

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void scrollLeft() {

		try {

			// At the first image a left tap acts as an image click.
			if(Constants.galleryPosition > 0) {

				if(Constants.verticalSwipe) {
					viewPagerVert.setCurrentItem(Constants.galleryPosition-1, true);
				} else {
					viewPager.setCurrentItem(Constants.galleryPosition-1, true);
				}

			} else {

				// Call to our main activity
				OnImageClicked();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Check if our parent structure has implemented our specific callback
		try {

			mImageClickedListener = (OnImageClickedListener) activity;
			mImageChangedListener = (OnImageChangedListener) activity;
			mImageFabClickedListener = (OnImageFabClickedListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The slideshow loop started in onCreateView ends with the view it runs on
		slideshowHandler.removeCallbacks(runnable);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Make sure we release these listeners
		mImageClickedListener = null;
		mImageChangedListener = null;
		mImageFabClickedListener = null;

	}

	// Non-linear Depth Page Transformer
	@SuppressLint("NewApi")
	public class DepthPageTransformer implements ViewPager.PageTransformer {

		private static final float MIN_SCALE = 0.66f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}

	}

	// Vertical Page Transformer
	@SuppressLint("NewApi")
	public class VertPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View view, float position) {
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the top.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the previous page
				view.setAlpha(1);
				view.setTranslationY(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationY(pageHeight * -position);

			} else { // (1,+Infinity]
				// This page is way off-screen to the bottom.
				view.setAlpha(0);
			}
		}

	}

}
