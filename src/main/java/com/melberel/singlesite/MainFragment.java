/*
 * Shows a grid of gallery entries in a RecyclerView that loads further pages as the user scrolls
 * and reloads from page one on a pull-to-refresh. Each load runs MainListAsync, whose background
 * step fills the static Constants arrays through Parse; onPostExecute copies those arrays into
 * this fragment's fields and then either appends the new entries to the adapter or retries. Paging
 * state lives in Constants (currentPage, nextPageLoading, oldPostCount), and the adapter and its
 * item list are static, so every instance of this fragment shares them. The lifecycle order
 * matters: onAttach sets mFirstLoad, onCreateView builds the views, and onActivityCreated creates
 * the adapter and starts the first load.
 */
package com.melberel.singlesite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melberel.singlesite.com.melberel.singlesite.adapters.MainRecyclerAdapter;
import com.melberel.singlesite.com.melberel.singlesite.adapters.MainViewModel;
import com.melberel.singlesite.util.OnRecyclerViewItemClickListener;
import com.melberel.singlesite.util.Parse;
import com.melberel.singlesite.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent activity must implement both listener interfaces below, or onAttach throws.
 */
public class MainFragment extends Fragment {

    private static final String PACKAGE = "com.melberel";

    private OnGalleryClickedListener mListener;
    private OnContentLoadedListener mLoadedListener;

    GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Static, so it outlives any one fragment instance; emptyAdapter and addToGalleryList work on
     * whichever adapter onActivityCreated created most recently.
     */
    private static MainRecyclerAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True from onAttach until onActivityCreated or onResume clears it; while true, the grid
     * starts invisible and the first page load is triggered.
     */
    private boolean mFirstLoad;

    /**
     * These two flags let a refresh end only after both the load and the minimum spinner delay
     * have finished, whichever comes second.
     */
    private boolean refreshComplete;
    private boolean refreshDelayComplete = true;
    private int loadAttempt = 0;
    private boolean fragmentCancelled;

    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItems;

    /**
     * Each holds the placeholder "null" until the first load copies in the arrays from Constants.
     */
    private String[] imageUrls = {"null"};
    private String[] titles = {"null"};
    private String[] dates = {"null"};

    OnRecyclerViewItemClickListener clickListener;

    /**
     * Static backing list handed to the adapter; click positions are looked up in it with indexOf.
     */
    private static List<MainViewModel> items;
    private static MainFragment mainFragment;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Lazily creates one shared instance, whereas newInstance returns a new fragment on every
     * call.
     */
    public static MainFragment getInstance() {
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        return mainFragment;
    }


    public interface OnGalleryClickedListener {
        void OnGalleryClicked(int galleryId, Bundle bundle);
    }

    public interface OnContentLoadedListener {
        void OnContentLoaded();
    }

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_base_dark);

        final int columns = getResources().getInteger(R.integer.grid_columns_with_text);

        mLayoutManager = new GridLayoutManager(getActivity(), columns);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(Constants.RECYCLER_ANIM_SPEED);
        itemAnimator.setRemoveDuration(Constants.RECYCLER_ANIM_SPEED);
        mRecyclerView.setItemAnimator(itemAnimator);

        // Load the next page when the end of the list is nearly reached
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Worked example: with 6 children on screen, the first at position 10 and 17 items
                // in all, 10 + 6 = 16 >= 16, so the next page is requested.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                if ((firstVisibleItems + visibleItemCount) >= totalItemCount - 1) {
                    loadNextPage();
                }
            }
        };

        mRecyclerView.setOnScrollListener(onScrollListener);

        if (mFirstLoad) {
            mRecyclerView.setAlpha(0);
        }
        return view;
    }

    public void OnGalleryClicked(int galleryId, Bundle bundle) {

        if (mListener != null) {
            mListener.OnGalleryClicked(galleryId,bundle);
        }
    }

    public void OnContentLoaded() {
        if (mLoadedListener != null) {
            mLoadedListener.OnContentLoaded();
        }
    }

    /**
     * Reuses the static list if it exists, so a recreated fragment starts with the entries already
     * loaded.
     */
    private List<MainViewModel> createGalleryList() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    private void addToGalleryList() {
        // Appends only the entries past what the adapter already holds: with 20 items shown and 30
        // thumbnails loaded, indices 20 to 29 are added at those positions. titles must be at
        // least as long as imageThumbnails here, or indexing throws.
        int initSize = adapter.getItemCount();
        for (int i = initSize; i < Constants.imageThumbnails.length; i++) {
            adapter.add(new MainViewModel(i, titles[i], imageUrls[i], imageUrls[i]), i);
        }
    }

    private void initiateRefresh() {
        refreshComplete = false;
        refreshDelayComplete = false;

        if (mRecyclerView != null) {
            Utils.circleHideViewTop(mRecyclerView);
        }

        // A refresh restarts paging at page one, so onRefreshComplete will clear the old entries
        // before adding the new ones.
        Constants.currentPage = 1;
        Constants.oldPostCount = 0;

        new MainListAsync().execute();

        // Delay refresh dismissal until minimum refresh time has passed (so it doesn't flash across the screen)
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (refreshComplete) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    Utils.circleShowViewTop(mRecyclerView);
                }
                refreshDelayComplete = true;
            }
        }.execute();
    }

    private void onRefreshComplete() {

        // Only a pull-to-refresh shows the spinner while on page one, so only that path clears the
        // list; a later page just appends.
        if (mSwipeRefreshLayout.isRefreshing() && Constants.currentPage == 1) {
            emptyAdapter();
        }
        addToGalleryList();

        if (Constants.currentPage == 1) {
            if (refreshDelayComplete) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.circleShowViewTop(mRecyclerView);
            }
            refreshComplete = true;
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Repeats once per adapter item, each time passing the current first element of items, so the
     * count is taken before the loop starts.
     */
    private static void  emptyAdapter() {
        int initSize = adapter.getItemCount();
        for(int i = 0; i < initSize; i++) {
            adapter.remove(items.get(0));
        }
    }

    public void loadNextPage() {
        // Constants.nextPageLoading is cleared only when a load ends, with a usable result or
        // after its last retry, so scrolling cannot start overlapping page loads.
        if(!Constants.nextPageLoading && !fragmentCancelled) {
            Constants.currentPage++;
            Constants.nextPageLoading = true;
            new MainListAsync().execute();
            // The spinner call is guarded so a load requested while the swipe layout is
            // unavailable cannot crash the scroll callback.
            try {
                mSwipeRefreshLayout.setRefreshing(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Constants.DEBUG) Log.i(MainActivity.APP_NAME, "MainFrag onCreate mFirstLoad: " + mFirstLoad);
        // A fresh attach resets the shared thumbnails and paging so the first load starts from
        // page one.
        if (mFirstLoad) {
            Constants.imageThumbnails = new String[]{"null"};
            Constants.currentPage = 1;
            Constants.oldPostCount = 0;
            new MainListAsync().execute();
        }

        clickListener = new OnRecyclerViewItemClickListener<MainViewModel>() {
            @Override
            public void onItemClick(View v, MainViewModel item) {

                // The clicked view's screen position and size go to the listener under keys
                // prefixed with PACKAGE.
                int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                Bundle bundle = new Bundle();
                bundle.putInt(PACKAGE + ".left", startingLocation[0]);
                bundle.putInt(PACKAGE + ".top", startingLocation[1]);
                bundle.putInt(PACKAGE + ".width", v.getWidth());
                bundle.putInt(PACKAGE + ".height", v.getHeight());

                OnGalleryClicked(items.indexOf(item), bundle);
            }
        };

        adapter = new MainRecyclerAdapter(getActivity(), createGalleryList(), R.layout.item_vert, this);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(clickListener);
        // Clears entries kept from an earlier instance in the static list, since the load started
        // above will add page one again.
        if (mFirstLoad) {
            mFirstLoad = false;
            emptyAdapter();
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initiateRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirstLoad = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts share one handler, so a failure of either one is rethrown with the same
        // message.
        try {
            fragmentCancelled = false;
            mFirstLoad = true;
            mListener = (OnGalleryClickedListener) activity;
            mLoadedListener = (OnContentLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mLoadedListener = null;
        // Blocks loadNextPage once the fragment is detached, so scrolling cannot start new loads.
        fragmentCancelled = true;
    }

    // ********************* ASYNC Task Class *********************
    public final class MainListAsync extends AsyncTask<String, Boolean, String[]> {

        @SuppressLint("DefaultLocale")
        @Override
        protected String[] doInBackground(String... params) {

            // Chooses JSON parsing when Parse reports it available at BASE_URL and falls back to
            // HTML otherwise; either way the results land in Constants.
            if(Parse.isJsonAvailable(MainActivity.BASE_URL)) {
                Parse.getFullJsonPage();
            } else {
                Parse.getFullHtmlPage();
            }
            return Constants.titleArray;
        }

        @Override
        protected void onProgressUpdate(Boolean... b) {

        }

        @Override
        protected void onPostExecute(String[] result) {
            publishProgress(false);

            // The result parameter goes unread; the fields come straight from Constants, so all
            // three arrays reflect the same parse.
            imageUrls = Constants.imageThumbnails;
            titles = Constants.titleArray;
            dates = Constants.galleryDates;

            try {
                // Accept the result only if a usable title was loaded, otherwise retry
                if (titles[0] != null && !"null".equals(titles[0]) && titles[0].length() >= 4) {

                    loadAttempt = 0;
                    Constants.nextPageLoading = false;
                    onRefreshComplete();
                    OnContentLoaded();

                    // Stores the newest gallery link only for a first-page load in navigation
                    // group 0.
                    if (Constants.currentPage == 1 && Constants.navGroupPosition == 0) {
                        SharedPreferences.Editor spe = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_MULTI_PROCESS).edit();
                        spe.putString("newest_post", Constants.galleryLinks[0]);
                        spe.apply();
                    }
                } else {
                    // A failed load is retried until loadAttempt reaches 4: the first try plus
                    // four retries makes five tasks in all before the load gives up.
                    if (loadAttempt >= 4) {
                        // Giving up ends this load as a result would, so that a later scroll or
                        // pull starts afresh and retries the same page.
                        loadAttempt = 0;
                        Constants.nextPageLoading = false;
                        if (Constants.currentPage > 1) {
                            // Undoes the increment made by loadNextPage, but never goes below page
                            // one.
                            Constants.currentPage--;
                        }
                        if (refreshDelayComplete) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            Utils.circleShowViewTop(mRecyclerView);
                        }
                        refreshComplete = true;
                        // The toast is guarded because getActivity returns null once the fragment
                        // is detached.
                        try {
                            Toast.makeText(getActivity(), R.string.loading_failed, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        loadAttempt++;
                        // Retries the same page, since currentPage has not changed.
                        new MainListAsync().execute();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    Toast.makeText(getActivity(), R.string.error_connecting, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
