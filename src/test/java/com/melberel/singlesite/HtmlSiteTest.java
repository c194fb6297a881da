/*
 * Tests the HTML scraping path against pages registered with SiteServer. The before-hook points
 * MainActivity.BASE_URL at the site and serves a first listing page and a page/2/ page, and the
 * after-hook puts BASE_URL back from the base_url resource. Each test calls Parse.getFullHtmlPage
 * or Parse.getHtmlGallery and then reads the results from the static arrays in Constants. The
 * notification tests run the service through NotificationServiceTest's static helpers.
 */
package com.melberel.singlesite;

import android.app.Notification;
import android.content.Context;

import com.melberel.singlesite.util.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The scraping path, for a site without the JSON API, on pages served by the site stand-in.
 */
public class HtmlSiteTest extends SiteTestBase {

    private static final String SITE = "http://thechive.com/";

    /**
     * Builds one listing entry: the title link sits in h1.post-title, a single image in
     * div.post-content and the date in a time element. The image host is fixed, so a thumbnail can
     * be asserted as a whole URL.
     */
    private static String article(String title, String href, String image, String date) {
        return "<article><h1 class=\"post-title\"><a href=\"" + href + "\">" + title + "</a></h1>"
                + "<div class=\"post-content\"><img src=\"http://thechive.files.example/" + image + "\"></div>"
                + "<time>" + date + "</time></article>";
    }

    @Before
    public void serveSite() {
        MainActivity.BASE_URL = SITE;
        // The test expects only the three entries with dated paths to be kept. It expects the
        // links post, the roundup, the off-site wp.me link and the article with no image to be
        // dropped.
        site.page(SITE, "<html><body>"
                + article("Hot Air Balloons", "/2026/11/20/balloons/", "a.jpg", "Nov 20, 2026")
                + article("Weekend Links You Missed", "/links/", "b.jpg", "Nov 19, 2026")
                + article("Cats Who Own The Place", "/2026/11/18/cats/", "c.jpg", "Nov 18, 2026")
                + article("Friday Roundup", "/roundup/", "d.jpg", "Nov 17, 2026")
                + article("Bridges At Night", "/2026/11/16/bridges/", "e.jpg", "Nov 16, 2026")
                + article("Sponsored", "http://wp.me/p1", "f.jpg", "Nov 15, 2026")
                + "<article><p>no picture here</p></article></body></html>");
        // The next listing page is SITE plus "page/2/". It holds one entry, so listing it should
        // append a fourth title.
        site.page(SITE + "page/2/", "<html><body>"
                + article("Old Cars Still Running", "/2026/11/10/old-cars/", "g.jpg", "Nov 10, 2026")
                + "</body></html>");
    }

    @After
    public void restoreSite() {
        // BASE_URL is static, so it is restored here or later tests would still point at this
        // site.
        MainActivity.BASE_URL = RuntimeEnvironment.getApplication().getString(R.string.base_url);
    }

    /**
     * currentPage and oldPostCount are static and are not reset by SiteTestBase, so they are set
     * here to make the listing start from page 1 with nothing kept.
     */
    private static void listFirstPage() {
        Constants.currentPage = 1;
        Constants.oldPostCount = 0;
        Parse.getFullHtmlPage();
    }

    /** Runs one notification check for this site, with this last post seen. */
    private static Notification notifyFrom(String site, String newestSeen) throws Exception {
        // Storing baseURL in the "PREFERENCE" file is what tells the service which site to check.
        // get(0) throws if no notification was posted.
        NotificationServiceTest.turnNotificationsOn();
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_MULTI_PROCESS)
                .edit().putString("baseURL", site).commit();
        return NotificationServiceTest.check(newestSeen).get(0);
    }

    @Test
    public void theListingKeepsPostsDropsRoundupsLinksAndAffiliatesAndPages() {
        listFirstPage();
        assertArrayEquals(new String[]{"Hot Air Balloons", "Cats Who Own The Place", "Bridges At Night"},
                Constants.titleArray);
        // Relative hrefs are resolved against SITE, so "/2026/11/18/cats/" becomes SITE +
        // "2026/11/18/cats/".
        assertArrayEquals(new String[]{SITE + "2026/11/20/balloons/", SITE + "2026/11/18/cats/",
                SITE + "2026/11/16/bridges/"}, Constants.galleryLinks);
        // Index 1 is the cats entry: it is the second kept post, although it is third on the page.
        assertEquals("http://thechive.files.example/c.jpg", Constants.imageThumbnails[1]);
        // The date is expected in lower case here: "Nov 18, 2026" becomes "nov 18, 2026".
        assertEquals("nov 18, 2026", Constants.galleryDates[1]);

        Constants.currentPage = 2;
        Parse.getFullHtmlPage();
        // Page 2 appends rather than replaces: the three kept page-1 posts stay at 0 to 2, and
        // page 2's only post lands at 3.
        assertEquals(4, Constants.titleArray.length);
        assertEquals("Old Cars Still Running", Constants.titleArray[3]);
        assertEquals("Bridges At Night", Constants.titleArray[2]);
    }

    @Test
    public void aSiteOnTheSharedSelectorListListsItsPostsAndNotifies() throws Exception {
        // This site uses different markup: article.post, an a.media-link around the image,
        // h2.post-title and span.post-date.
        String bro = "http://www.bromygod.com/";
        String[] titles = {"Best Beach Bars", "Garage Builds That Rule", "Old School Arcades"};
        StringBuilder page = new StringBuilder("<html><body>");
        // Post i gets href /post{i}/, image /uploads/{i}.jpg and date "Nov 2{i}, 2026", so i = 1
        // gives "Nov 21, 2026".
        for (int i = 0; i < titles.length; i++) {
            page.append("<article class=\"post\"><a class=\"media-link\" href=\"/post").append(i)
                    .append("/\"><img src=\"/uploads/").append(i).append(".jpg\"></a><h2 class=\"post-title\"><a href=\"/post")
                    .append(i).append("/\">").append(titles[i]).append("</a></h2><span class=\"post-date\">Nov 2")
                    .append(i).append(", 2026</span></article>");
        }
        site.page(bro, page + "</body></html>");
        MainActivity.BASE_URL = bro;
        listFirstPage();
        assertArrayEquals(titles, Constants.titleArray);
        // On this site the date keeps its case, unlike the lower-cased dates of the first site.
        assertEquals(bro + "uploads/1.jpg", Constants.imageThumbnails[1]);
        assertEquals("Nov 21, 2026", Constants.galleryDates[1]);

        // post2/ is the last and oldest post, so post0 and post1 are newer and the count is "2".
        Notification posted = notifyFrom(bro, bro + "post2/");
        assertEquals("2", posted.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
    }

    @Test
    public void theGalleryTakesItemsWithCaptionsOrElseEveryImage() {
        // A gallery page with two dl.gallery-item entries, only the first of which has a caption.
        String withItems = SITE + "2026/11/20/balloons/";
        site.page(withItems, "<html><body><div class=\"post-content\">"
                + "<dl class=\"gallery-item\"><dt><img src=\"http://img.example/1.jpg\"></dt>"
                + "<dd class=\"gallery-caption\">Up we go</dd></dl>"
                + "<dl class=\"gallery-item\"><dt><img src=\"http://img.example/2.jpg\"></dt></dl>"
                + "</div></body></html>");
        // This page has no gallery items, so every img inside post-content is expected to be
        // taken.
        String plain = SITE + "2026/11/18/cats/";
        site.page(plain, "<html><body><div class=\"post-content\"><p>Cats.</p>"
                + "<img src=\"http://img.example/3.jpg\"><img src=\"http://img.example/4.jpg\"></div></body></html>");
        // getHtmlGallery is expected to fetch the galleryLinks entry at listPosition.
        Constants.galleryLinks = new String[]{withItems, plain};

        Constants.listPosition = 0;
        Parse.getHtmlGallery();
        assertArrayEquals(new String[]{"http://img.example/1.jpg", "http://img.example/2.jpg"}, Constants.galleryImages);
        // An item without a caption gives an empty string.
        assertArrayEquals(new String[]{"Up we go", ""}, Constants.galleryImageText);

        Constants.listPosition = 1;
        Parse.getHtmlGallery();
        assertArrayEquals(new String[]{"http://img.example/3.jpg", "http://img.example/4.jpg"}, Constants.galleryImages);
        // In the every-image case each caption is the string "null", not an empty string.
        assertArrayEquals(new String[]{"null", "null"}, Constants.galleryImageText);
    }

    @Test
    public void theNotificationScrapesTheFrontPage() throws Exception {
        // Bridges is the third kept post. Only the two kept posts above it count, because the
        // links and roundup entries between them are filtered, so the count is "2" and not "4".
        Notification posted = notifyFrom(SITE, SITE + "2026/11/16/bridges/");
        assertEquals("2", posted.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        // The expanded text joins the new titles with the platform line separator, newest first.
        assertEquals("Hot Air Balloons" + System.getProperty("line.separator") + "Cats Who Own The Place",
                posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
