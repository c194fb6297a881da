/*
 * Checks one configured site in the background and posts a notification when the site's newest
 * post link differs from the link stored under "newest_post". onCreate reads the settings and
 * starts a thread that launches one AsyncTask. JsonTask reads a recent-posts JSON feed when the
 * base URL contains "lastlaughgroup"; otherwise HttpTask scrapes the page with jsoup selectors
 * chosen by substrings of the base URL. Both tasks fill the shared titleArray and galleryLinks
 * fields and then call verifyResult. verifyResult uses galleryIndex to count how many posts come
 * before the last viewed link, notifies with that many titles, and stops the service.
 */
package com.melberel.singlesite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The fields are state shared between the task that fills them and verifyResult and getTextStyle,
 * which read them; res and DEBUG are static so the static hasPlayFilter can read the resources.
 */
@SuppressWarnings("deprecation")
public class NotificationService extends Service {

    NotificationManager mNM;
    /**
     * Android vibration patterns alternate off and on durations, so this starts at once, buzzes
     * 200 ms, pauses 200 ms and buzzes 200 ms again.
     */
    long[] pattern = {0, 200, 200, 200};
    static Resources res;
    static Boolean DEBUG;
    Boolean notifications,vibrate;
    PendingIntent contentIntent;
    SharedPreferences prefs;
    Thread thr;
    String baseURL,appName;
    /**
     * Number of fetched posts that come before the last viewed one. It is set from galleryIndex
     * just before showNotification and drives both the count badge and how many titles are listed.
     */
    Integer postIndex;
    /**
     * These are parallel arrays in the order the site returned, so index i holds the title and
     * link of the same post; verifyResult treats index 0 as the newest post.
     */
    String[] titleArray,galleryLinks;
    List<String> titleList,linkList,filterList;
    /**
     * The default literal "null" is only 4 characters long, so verifyResult's length check (at
     * most 5) suppresses any notification until a real link has been stored.
     */
    String lastViewedPost;

    public void onCreate() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        notifications = sharedPref.getBoolean("notifs",false);
        vibrate = sharedPref.getBoolean("notifVibrate", false);

        // MODE_MULTI_PROCESS makes this read see values that another process of the app has
        // written to the same file.
        prefs = getSharedPreferences("PREFERENCE", MODE_MULTI_PROCESS);
        lastViewedPost = prefs.getString("newest_post", "null");
        // The default is a single space, which matches none of the host substrings, so an unset
        // base URL falls through to HttpTask's generic selectors.
        baseURL = prefs.getString("baseURL", " ");
        appName = prefs.getString("appName", " ");
        DEBUG = prefs.getBoolean("DEBUG",false);
        if(DEBUG){Log.i(appName, "Background onCreate last post:" + lastViewedPost);}


        // stopSelf does not return from onCreate, so the rest of the setup still runs; the guard
        // before thr.start is what keeps the task from running.
        if (!notifications){this.stopSelf();}

        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // This is stored statically so that hasPlayFilter, which has no instance, can look up the
        // filter resource.
        res = getResources();

        // Start up the thread while notifications are on
        thr = new Thread(null, mTask, appName +"_NotificationService");
        // The thread only creates and executes an AsyncTask and then ends; the network work runs
        // on the AsyncTask executor.
        if (notifications){thr.start();}
    }

    public void onDestroy() {

        // The runnable returns right after calling execute, so this interrupt does not stop an
        // AsyncTask that is already running.
        thr.interrupt();

    }

    /**
     * The task to retrieve data
     */
    Runnable mTask = new Runnable() {

        public void run() {

            try {
                if(DEBUG){Log.i(appName,"Background Task Started");}

                // The task type is chosen by a substring of the base URL: the JSON API path for
                // that one host, and HTML scraping for every other host.
                if (baseURL.contains("lastlaughgroup")) {

                    new JsonTask().execute();
                } else {
                    new HttpTask().execute();
                }

            } catch (Exception e) {
                // If the task cannot even be created or executed, the service stops without
                // checking for new posts.
                stopSelf();
                if(DEBUG){Log.i(appName,"Background Runnable Exception");}
            }


        }

    };

    /**
     * Fetches posts from the JSON API and drops filtered categories. Results go into the shared
     * fields, not into the return value.
     */
    private class JsonTask extends AsyncTask<String, Boolean, String[]> {


        protected String[] doInBackground(String... params) {

            String json;

            String url = baseURL.toLowerCase(Locale.US);

            // The query is appended directly, so baseURL must already end with the API root and a
            // slash. It asks for page 1 with 10 posts and leaves out the bulky content and
            // attachments fields.
            url = url + "get_recent_posts/?page=1&count=10&exclude=content,attachments";

            try {
                if(DEBUG){Log.i(appName, "Website Loading: " + url);}
                // build the URL via a string
                URL u = new URL(url);
                // open a connection to the site
                URLConnection yc = u.openConnection();

                // buffer the result into a string
                BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                StringBuilder sb = new StringBuilder();


                // readLine removes the line breaks and the lines are joined with no separator,
                // which is harmless for JSON.
                while ((json = in.readLine()) != null) {
                    sb.append(json);
                }
                json = sb.toString();

            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

                    if(DEBUG){Log.i(appName, "Background Website Loaded!!!");}
                    JsonParser parser = new JsonParser();

                    // Any parse error or missing "posts" array throws to the outer catch, which
                    // leaves the one-element "null" result.
                    JsonObject rootObj = parser.parse(json).getAsJsonObject();

                    JsonArray postCnt = rootObj.getAsJsonArray("posts");

                    titleList = new ArrayList<String>();
                    linkList = new ArrayList<String>();
                    filterList = new ArrayList<String>();

                    // Begin Post Title Scrape
                    for (int i = 0; i < postCnt.size(); i++) {

                        if(DEBUG){Log.i(appName, "________________________________________________________");}

                        JsonObject postData = postCnt.get(i).getAsJsonObject();

                        if(DEBUG){Log.i(appName, "i index: " + i);}

                        try {
                            // If a post has no categories array, the exception records "null" for
                            // it; that flag is not "true", so the post is kept.
                            JsonArray categCnt = postData.getAsJsonArray("categories");
                            // one filter flag per post, "true" if any category is filtered
                            String filter = "false";
                            for (int j = 0; j < categCnt.size(); j++) {
                                JsonObject categData = categCnt.get(j).getAsJsonObject();
                                // A category slug containing "link" always filters the post. A
                                // slug containing "nsfw" filters it only when the play-filter
                                // resource says true.
                                if (categData.get("slug").getAsString().toLowerCase(Locale.US).contains("link")) {
                                    filter = "true";
                                    break;
                                }
                                else if (hasPlayFilter() && categData.get("slug").getAsString().toLowerCase(Locale.US).contains("nsfw")) {
                                    filter = "true";
                                    break;
                                }
                            }
                            // Adding at index i is the same as appending, because each list grows
                            // by exactly one entry per post.
                            filterList.add(i, filter);
                        } catch (Exception e) {filterList.add(i, "null");}

                        if (url.contains("lastlaughgroup")) {
                            String titleTemp = postData.get("title").getAsString();
                            // Html.fromHtml decodes entities and strips tags, so the notification
                            // shows plain text.
                            titleList.add(i, Html.fromHtml(titleTemp).toString());
                        } else {titleList.add(i, "null");}
                        if(DEBUG){Log.i(appName, "Title: " + titleList.get(i));}

                        if (url.contains("lastlaughgroup")) {linkList.add(i,postData.get("url").getAsString());}
                        else {linkList.add(i,"null");}
                        if(DEBUG){Log.i(appName, "Link: " + linkList.get(i));}
                    }

                    // The three lists are pruned in step. i-- re-checks the slot that the next
                    // element shifts into; for example, flags [true, true, false] remove index 0
                    // twice and keep the last post.
                    for (int i = 0; i < filterList.size(); i++) {
                        if (filterList.get(i).contains("true")){
                            titleList.remove(i);
                            linkList.remove(i);
                            filterList.remove(i);
                            i--;
                        }
                    }

                    // All three lists have the same length here, so sizing both arrays by linkList
                    // keeps them parallel.
                    galleryLinks = new String[linkList.size()];
                    titleArray = new String[linkList.size()];
                    for (int i = 0; i < titleList.size(); i++){
                        galleryLinks[i] = linkList.get(i);
                        titleArray[i] = titleList.get(i);
                    }
            return null;
            } catch (Exception e) {
                    if(DEBUG){Log.i("connect to website", "failed", e);}
                    // The one-element "null" array makes verifyResult skip the notification,
                    // because the 4-character link fails the length-8 check.
                    galleryLinks = new String[]{"null"};
                    return null;

                }


        }
        protected void onProgressUpdate(Boolean... progress){}

        /**
         * This runs after doInBackground with a result that is always null; the real data arrives
         * through galleryLinks and titleArray.
         */
        protected void onPostExecute(String[] result)

        {
            verifyResult();
        }
    }

    /**
     * Scrapes the site's HTML page itself. Each host substring has its own selectors for post
     * containers, titles, thumbnails and links.
     */
    private class HttpTask extends AsyncTask<String, Boolean, String[]> {

        protected String[] doInBackground(String... params) {

            try {
                // The branches are tested in order and the first substring that matches wins, so
                // their order decides which selectors a URL gets.
                Document doc = Jsoup.connect(baseURL).get();
                if(DEBUG){Log.i(appName, "Background Website Loaded!!!");}

                Elements postArticle;
                if (baseURL.toLowerCase(Locale.US).contains("badsentinel")) {
                    postArticle = doc.body().select("article:has(.entry-thumbnail)");
                } else if (baseURL.toLowerCase(Locale.US).contains("lettherebeporn")) {
                    postArticle = doc.body().select("td:has(a:has(img[src]))");
                } else if (baseURL.toLowerCase(Locale.US).contains("big10tens")) {
                    postArticle = doc.body().select("div.post:has(h2:has(a[title]))");
                } else if (baseURL.toLowerCase(Locale.US).contains("rebelandlace")) {
                    postArticle = doc.body().select("li.infinite-post");
                } else if (baseURL.toLowerCase(Locale.US).contains("acidcow")) {
                    postArticle = doc.body().select("div.post:has(div.titl:has(a[href*=acidcow.com/]))");
                } else if (baseURL.toLowerCase(Locale.US).contains("radass")) {
                    postArticle = doc.body().select("div.post:has(h2.post-title:has(a[href*=radass.com/]))");
                } else if (baseURL.toLowerCase(Locale.US).contains("thethrottle") || baseURL.toLowerCase(Locale.US).contains("thebrigade")) {
                    postArticle = doc.body().select("article:has(.media-link), article:has(iframe), article:has(script[src*=kaltura.c]), post:has(h2.post-title:not(:contains(store))), div.post:has(div.post-featured-image:not(:has(ul))");
                } else if (baseURL.toLowerCase(Locale.US).contains("theberry.com")) {
                    postArticle = doc.body().select("article:has(img[src*=shechive.files.])");
                } else if (baseURL.toLowerCase(Locale.US).contains("thechive.com")) {
                    postArticle = doc.body().select("article:has(img[src*=thechive.files.])");
                } else {
                    postArticle = doc.body().select("article:has(.media-link), article:has(iframe), article:has(script[src*=kaltura.c]), post:has(h2.post-title:not(:contains(store))),div.post:has(div.post-featured-image:not(:has(ul))");
                }
                // This is declared outside the loop because the link step below reads the title
                // element found for the same post.
                Element postTitle = null;

                titleList = new ArrayList<String>();
                linkList = new ArrayList<String>();


                // Begin Post Title Scrape
                for (int i = 0; i < postArticle.size(); i++) {

                    if (baseURL.toLowerCase(Locale.US).contains("badsentinel")) {
                        // If a selector matches nothing, first() returns null and the call on it
                        // throws. The outer catch then discards the whole scrape, not just this
                        // post.
                        postTitle = postArticle.eq(i).select(".entry-thumbnail a").first();
                        titleList.add(i, postTitle.attr("title"));
                    } else if (baseURL.toLowerCase(Locale.US).contains("lettherebeporn")) {
                        postTitle = postArticle.eq(i).select("a.navlink-text").first();
                        titleList.add(i, postTitle.text());
                    } else if (baseURL.toLowerCase(Locale.US).contains("big10tens")) {
                        postTitle = postArticle.eq(i).select("h2 > a").first();
                        titleList.add(i, postTitle.text());
                    } else if (baseURL.toLowerCase(Locale.US).contains("rebelandlace")) {
                        postTitle = postArticle.eq(i).select("h2").first();
                        titleList.add(i, postTitle.text());
                    } else if (baseURL.toLowerCase(Locale.US).contains("acidcow")){
                        postTitle = postArticle.eq(i).select("a").first();
                        titleList.add(i, postTitle.text());
                    } else if (baseURL.toLowerCase(Locale.US).contains("thethrottle") || baseURL.toLowerCase(Locale.US).contains("thebrigade")) {
                        postTitle = postArticle.eq(i).select("a.media-link:has(img[src])").first();
                        titleList.add(i, postTitle.attr("title"));
                        // This removes the "Continue Reading: " prefix that the link's title
                        // attribute carries for these sites.
                        if (titleList.get(i).contains("Continue Reading: ")) {
                            titleList.set(i, titleList.get(i).replace("Continue Reading: ", ""));
                        }
                    } else if (baseURL.toLowerCase(Locale.US).contains("theberry.com")) {
                        postTitle = postArticle.eq(i).select("h1.post-title > a").first();
                        titleList.add(i, postTitle.text());
                    } else if (baseURL.toLowerCase(Locale.US).contains("thechive.com")) {
                        postTitle = postArticle.eq(i).select("h1.post-title > a").first();
                        titleList.add(i, postTitle.text());
                    } else if (baseURL.toLowerCase(Locale.US).contains("radass")) {
                        postTitle = postArticle.eq(i).select(".post-title a[href]").first();
                        titleList.add(i, postTitle.text());

                    } else {
                        postTitle = postArticle.eq(i).select(".post-title > a, a:has(img[title])").first();
                        titleList.add(i, postTitle.text());
                    }

                    // This becomes true only when the title is shorter than 3 characters and no
                    // thumbnail matched, because that is the only call below that can throw on a
                    // null element.
                    boolean isVideo = false;

                    try {
                        Element postThumbnail = null;

                        if (baseURL.toLowerCase(Locale.US).contains("big10tens")) {
                            postThumbnail = postArticle.eq(i).select("img").first();
                        } else if (baseURL.toLowerCase(Locale.US).contains("badsentinel")) {
                            postThumbnail = postArticle.eq(i).select(".entry-thumbnail img").first();
                        } else if (baseURL.toLowerCase(Locale.US).contains("lettherebeporn")) {
                            postThumbnail = postArticle.eq(i).select("img").first();
                        } else if (baseURL.toLowerCase(Locale.US).contains("rebelandlace")) {
                            postThumbnail = postArticle.eq(i).select("img.wide-shade").first();
                        } else if (baseURL.toLowerCase(Locale.US).contains("acidcow")){
                            postThumbnail = postArticle.eq(i).select("img[title]").first();
                        } else if (baseURL.toLowerCase(Locale.US).contains("thethrottle") || baseURL.toLowerCase(Locale.US).contains("thebrigade")){
                            postThumbnail = postArticle.eq(i).select(".media-link > img, .featured-image img, img[title],.post-featured-image img").first();
                        } else if (baseURL.toLowerCase(Locale.US).contains("theberry.com")) {
                            postThumbnail = postArticle.eq(i).select(".post-content img").first();
                        } else if (baseURL.toLowerCase(Locale.US).contains("thechive.com")) {
                            postThumbnail = postArticle.eq(i).select(".post-content img").first();
                        } else {
                            postThumbnail = postArticle.eq(i).select(".media-link > img, .featured-image img,img[title], .post-featured-image img").first();
                        }

                        // An empty or very short title, for example "" or "x", is replaced with
                        // the thumbnail image's title attribute.
                        if (titleList.get(i).length() < 3) {
                            titleList.set(i, postThumbnail.attr("title"));
                        }
                    } catch (Exception e) {
                        isVideo = true;
                    }

                    try {
                        if (!isVideo) {

                            if (baseURL.toLowerCase(Locale.US).contains("rebelandlace")){
                                Element postLink = postArticle.eq(i).select("a").first();
                                // The "abs:" prefix resolves a relative href against the page URL,
                                // so a stored link is always absolute.
                                linkList.add(i, postLink.attr("abs:href"));
                            }
                            else {
                            linkList.add(i, postTitle.attr("abs:href"));
                            }
                        } else {
                            try {
                                String videoLink = postArticle.eq(i).select("iframe").first().attr("src");
                                if (videoLink.toLowerCase(Locale.US).contains("youtube.c")) {
                                    int index = videoLink.indexOf("?");
                                    String videoID = videoLink.substring(0, index);
                                    index = videoID.lastIndexOf("/");
                                    videoID = videoID.substring(index + 1);
                                    linkList.add(i, "http://www.youtube.com/watch?v=" + videoID);
                                } else if (videoLink.toLowerCase(Locale.US).contains("viddler.c")) {
                                    int index = videoLink.indexOf("?");
                                    String videoID = videoLink.substring(0, index - 1);
                                    index = videoID.lastIndexOf("/");
                                    videoID = videoID.substring(index + 1);
                                    linkList.add(i, "http://www.viddler.com/v/" + videoID + "/");
                                } else {
                                    // An iframe from any other host still stores the literal
                                    // "null", so the lists stay aligned.
                                    linkList.add(i, "null");
                                }
                            } catch (Exception e) {
                                // This also covers posts that have no iframe at all, because
                                // first() returns null and attr throws.
                                linkList.add(i, postTitle.attr("abs:href"));
                            }
                        }
                    } catch (Exception e) {
                        // A failure on any single post discards every post collected so far.
                        if(DEBUG){Log.i("connect to website", "failed", e);}
                        galleryLinks = new String[]{"null"};
                        return null;
                    }
                }
                // End Post Title Scrape

                for (int i = 0; i < titleList.size(); i++) {
                    // Titles containing "roundup" or "links" in any case are dropped. The i--
                    // re-checks the element that shifts into slot i.
                    if (titleList.get(i).toLowerCase(Locale.US).contains("roundup") || titleList.get(i).toLowerCase(Locale.US).contains("links")) {
                        titleList.remove(i);
                        linkList.remove(i);
                        i--;
                    }
                }

                for (int i = 0; i < linkList.size(); i++) {
                    // Links containing the "wp.me" host are dropped in the same way; titleList is
                    // pruned in step so the indexes still match.
                    if (linkList.get(i).toLowerCase(Locale.US).contains("wp.me")) {
                        titleList.remove(i);
                        linkList.remove(i);
                        i--;
                    }
                }

                // Build gallery array
                galleryLinks = new String[linkList.size()];
                // Both arrays are sized by linkList, which by now has the same length as
                // titleList.
                titleArray = new String[linkList.size()];
                for (int i = 0; i < titleList.size(); i++) {

                    galleryLinks[i] = linkList.get(i);
                    titleArray[i] = titleList.get(i);
                }
                return null;

            } catch (Exception e) {
                if(DEBUG){Log.i("connect to website", "failed", e);}
                galleryLinks = new String[]{"null"};
                return null;
            }

        }
        protected void onProgressUpdate(Boolean... progress){}

        protected void onPostExecute(String[] result)

        {
            verifyResult();
        }
    }

    /**
     * Clients get a Binder whose onTransact only defers to the default handling.
     */
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new Binder() {

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

    };

    /**
     * Show a notification about new posts.
     */

    public void showNotification() {

        // The PendingIntent to launch our activity if the user selects this notification
        Intent notificationIntent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before
        // creating this one.
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        res = getResources();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // Set the info for the views that show in the notification panel.
        Notification notif = getTextStyle(builder);
        // Send the notification.
        // We use a string id because it is a unique number.
        mNM.notify(R.string.notif_service_name, notif);
    }

    /**
     * Fills the builder and wraps it in a big-text style that lists the titles of the new posts,
     * one per line. It relies on postIndex, titleArray and galleryLinks having been set by
     * verifyResult.
     */
    private Notification getTextStyle(NotificationCompat.Builder builder) {
        // The lights are white, on for 2000 ms and off for 8000 ms; only-alert-once keeps an
        // update of this notification id from buzzing again.
        builder.setContentIntent(contentIntent)
                .setContentTitle(res.getString(R.string.app_name))  // the label of the entry
                .setContentText(res.getString(R.string.notif_text))   // the contents of the entry
                .setWhen(System.currentTimeMillis())                // the time stamp
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLights(0xFFFFFFFF, 2000, 8000)
                .setColor(res.getColor(R.color.theme_base_dark))
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_notify);

        if (vibrate){builder.setVibrate(pattern);}

        // The first title is always shown. With postIndex 3, titles 0, 1 and 2 are joined and the
        // badge reads "3".
        String stringTitles = titleArray[0];
        builder.setContentInfo(Integer.toString(postIndex));

        String lineSep = System.getProperty("line.separator");

        if (postIndex > 1) {
            // postIndex equals the array length only when the last viewed link was not found. For
            // example, with 10 fetched links and no match the badge reads "10+", since more posts
            // may be newer.
            if (postIndex == galleryLinks.length) {
                builder.setContentInfo(Integer.toString(postIndex) + "+");
            }
            for (int i = 1; i < postIndex; i++) {
                stringTitles = stringTitles + lineSep + titleArray[i];
            }
        }

        return new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle(res.getString(R.string.notif_text))
                .setSummaryText(res.getString(R.string.app_name))
                .bigText(stringTitles)
                .build();

    }

    /**
     * Returns the position of lastViewedPost in galleryLinks, which counts the posts ahead of it;
     * a compareTo of 0 means the strings are equal. If the link is not found it returns the array
     * length, and if galleryLinks is null it returns -1 through the catch.
     */
    int galleryIndex() {

        try {

            for (int i = 0; i < galleryLinks.length; i++) {
                if (lastViewedPost.compareTo(galleryLinks[i]) == 0) {
                    return i;
                }
            }
            return galleryLinks.length;
        } catch (Exception e) {
            return -1;
        }
    }
    /** Check if the play filter is enabled in the string resources */
    private static boolean hasPlayFilter() {
        try {
            // Any failure to read the resource, including res still being null, counts as the
            // filter being off.
            return res.getString(R.string.play_filter).contains("true");
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Decides whether to notify, then always stops the service, so each start performs one check.
     */
    private void verifyResult(){
        try {
            // An empty array, for example when every post was filtered, throws here and is caught,
            // so no notification is shown.
            if (galleryLinks[0] != null) {
                if (DEBUG){Log.i(appName, "Background task end newest post: " + galleryLinks[0]);}

                // Links shorter than 8 characters (such as "null") or a stored link of at most 5
                // characters mean there is no usable comparison, so nothing is shown.
                if (galleryLinks[0].length() < 8 || lastViewedPost.length() <= 5){
                }
                else if (galleryLinks[0].compareTo(lastViewedPost) != 0) {

                    // The newest link differs from lastViewedPost, so galleryIndex cannot return 0
                    // here and postIndex is at least 1, which keeps titleArray[0] valid.
                    postIndex = galleryIndex();
                    showNotification();
                }
            }
        } catch (Exception ex) {ex.printStackTrace();}
        this.stopSelf();
    }

}
