/*
 * Scrapes post listings and single-post image galleries, either from HTML pages with Jsoup using
 * per-site CSS selectors or from a JSON API parsed with Gson, and stores the results in static
 * arrays on Constants. isJsonAvailable picks which pair of methods applies. The listing methods
 * fill parallel per-post lists that share an index, drop filtered posts, then build new Constants
 * arrays: the first oldPostCount entries are carried over from earlier pages, the new posts are
 * appended, and oldPostCount is advanced. The gallery methods read the entry at
 * Constants.listPosition from those arrays, so a listing must be loaded first. They then replace
 * galleryImages, galleryImageLinks and galleryImageText. All state is static, so each call
 * overwrites the lists and arrays of the previous call.
 */
package com.melberel.singlesite.util;

import android.util.Log;

import com.melberel.singlesite.Constants;
import com.melberel.singlesite.MainActivity;
import com.melberel.singlesite.R;
import com.melberel.singlesite.ThumbnailFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
 * Static-only helper holding the scrape results; every method reads and writes Constants and the
 * public lists below instead of returning values.
 */
public class Parse {

	/**
	 * Parallel per-post lists rebuilt by each listing call; index i in one list belongs to the
	 * same post in the others, so any removal must hit every list at the same index.
	 */
	public static List<String> galleryImageList;
	public static List<String> galleryTitleList;
	public static List<String> galleryLinkList;
	public static List<String> galleryDateList;
	/**
	 * The id and filter lists are created only by getFullJsonPage, so after an HTML-only run they
	 * still hold whatever an earlier JSON run left, or are null.
	 */
	public static List<String> galleryIdList;
	public static List<String> galleryFilterList;

	/**
	 * Private so the class cannot be instantiated.
	 */
	private Parse() {

	}

	// is site served through the json api
	public static boolean isJsonAvailable(String baseURL) {
		// A plain substring test on the base URL decides between the JSON methods and the HTML
		// scraping methods.
		return baseURL.contains("lastlaughgroup");
	}

	/**
	 * Reads the play_filter string resource and treats it as on when the text contains "true". Any
	 * exception, such as a missing context or resource, leaves it off.
	 */
	private static boolean hasPlayFilter() {
		boolean hasPlayFilter = false;
		try {
			String play_filter = MainActivity.getContext().getResources().getString(R.string.play_filter);
			if (play_filter.contains("true")) {
				hasPlayFilter = true;
			}
		} catch (Exception e) {
		}
		return hasPlayFilter;
	}

	/*******************************/
	/** get post data from website */
	/*******************************/

	public static void getFullHtmlPage() {

		// Listing URL: for nav group 0 the lowercased base URL, otherwise the category URL as
		// stored. From page 2 on, "page/N/" is appended, so currentPage 3 gives url + "page/3/",
		// which expects url to end in a slash.
		String url;

		// first entry is always recent posts
		if (Constants.navGroupPosition == 0) {
			url = MainActivity.BASE_URL.toLowerCase(Locale.US);
		} else {
			url = MainActivity.CATEGORY_URL;
		}

		// append page path when paging
		if (Constants.currentPage > 1) {
			url = url + "page/" + Constants.currentPage + "/";
		}

		// Any exception not caught by the per-field try blocks below ends the whole page in the
		// outer catch. Because the Constants arrays are rebuilt only after parsing, a failure
		// during parsing leaves the previously shown listing untouched.
		try {

			Document doc;

			// acquiring main website contents
			doc = Jsoup
					.connect(url)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com").timeout(Constants.CONNECTION_TIMEOUT).get();

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Website Loaded: " + url);
			}

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Old Post Count: " + Constants.oldPostCount);
			}

			// Selector that matches one container element per post; every later lookup is scoped
			// to postArticle.eq(i).
			String galleryTag = getArticleTags(url);

			// getting Thumbnail URL, Gallery Title, Gallery Link and Gallery
			// Date
			Elements postArticle = doc.body().select(galleryTag);

			// grab wordpress post count
			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Post Count: " + postArticle.size());
			}

			// Only these four lists are recreated here; they must stay the same length because the
			// removal and copy steps index them together.
			galleryImageList = new ArrayList<String>();
			galleryTitleList = new ArrayList<String>();
			galleryLinkList = new ArrayList<String>();
			galleryDateList = new ArrayList<String>();

			for (int i = 0; i < postArticle.size(); i++) {

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "________________________________________________________");
				}
				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "i index: " + i);
				}

				// Gallery Title and Link
				Element postTitle;
				// The title element depends on which host substring the URL holds, and the first
				// matching branch wins. If the selector finds nothing, first() returns null, the
				// next call throws, and the whole page falls to the outer catch.
				if (url.contains("badsentinel")) {
					postTitle = postArticle.eq(i).select(".entry-thumbnail a").first();
					galleryTitleList.add(i, postTitle.attr("title"));
				} else if (url.contains("bromygod")) {
					postTitle = postArticle.eq(i).select("h2 > a").first();
					galleryTitleList.add(i, postTitle.text());
				} else if (url.contains("fosilfueled")) {
					postTitle = postArticle.eq(i).select("h2 > a").first();
					galleryTitleList.add(i, postTitle.text());
				} else if (url.contains("lettherebep")) {
					postTitle = postArticle.eq(i).select("a.navlink-text").first();
					galleryTitleList.add(i, postTitle.text());
				} else if (url.contains("big10tens")) {
					postTitle = postArticle.eq(i).select("h2 > a").first();
					galleryTitleList.add(i, postTitle.text());
				} else if (url.contains("rebelandlace")) {
					postTitle = postArticle.eq(i).select("h2").first();
					galleryTitleList.add(i, postTitle.text());
				} else if (url.contains("yourdailygirls")) {
					postTitle = postArticle.eq(i).select("a").first();
					galleryTitleList.add(i, postTitle.attr("title"));
				} else if (url.contains("coedcherry")) {
					postTitle = postArticle.eq(i).select("a").first();
					galleryTitleList.add(i, postTitle.attr("title"));
				} else if (url.contains("acidcow")) {
					postTitle = postArticle.eq(i).select("a").first();
					galleryTitleList.add(i, postTitle.text());
				} else if (url.contains("thethrottle") || url.contains("thebrigade")) {
					postTitle = postArticle.eq(i).select("a.media-link:has(img[src])").first();

					// The title attribute may carry a read-more prefix, which is removed:
					// "Continue Reading: Summer Trip" becomes "Summer Trip".
					String titleTemp = postTitle.attr("title");

					// strip the read-more prefix
					if (titleTemp.contains("Continue Reading: ")) {
						titleTemp = titleTemp.replace("Continue Reading: ", "");
					}

					galleryTitleList.add(i, titleTemp);
				} else if (url.contains("theberry.com")) {
					postTitle = postArticle.eq(i).select("h1.post-title > a, h2.post-title > a").first();
					galleryTitleList.add(i, postTitle.text());
				} else if (url.contains("thechive.com")) {
					postTitle = postArticle.eq(i).select("h1.post-title > a, h2.post-title > a").first();
					galleryTitleList.add(i, postTitle.text());
				} else if (url.contains("radass")) {
					postTitle = postArticle.eq(i).select(".post-title a[href]").first();
					galleryTitleList.add(i, postTitle.text());
				} else {
					postTitle = postArticle.eq(i).select("a:has(img[title])").first();
					galleryTitleList.add(i, postTitle.text());
				}

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "Title: " + galleryTitleList.get(i));
				}

				// Set only when the thumbnail lookup throws, which then switches the link lookup
				// to the embedded-video path.
				boolean isVideo = false;

				if (galleryTitleList.get(i) != null) {

					// Gallery Thumbnail URL
					try {
						// Thumbnail selector per host. One branch stores its value itself because
						// it builds the URL from a style attribute instead of an img src.
						Element postThumbnail;
						if (url.contains("badsentinel")) {
							postThumbnail = postArticle.eq(i).select(".entry-thumbnail img").first();
						} else if (url.contains("lettherebep")) {
							postThumbnail = postArticle.eq(i).select("img").first();
						} else if (url.contains("big10tens")) {
							postThumbnail = postArticle.eq(i).select("img").first();
						} else if (url.contains("rebelandlace")) {
							postThumbnail = postArticle.eq(i).select("img.wide-shade").first();
						} else if (url.contains("yourdailygirls")) {
							postThumbnail = postArticle.eq(i).select(".homepage-thumbnail").first();

							// Turns an inline background style into an absolute URL. "background:
							// url(img/a.jpg) no-repeat" gets the host prefix in place of
							// "background: url(" and is cut at the first ")", leaving prefix +
							// "img/a.jpg". With no ")", endIndex is -1 and substring throws into
							// the catch below.
							String tempTitle = postThumbnail.attr("style");
							tempTitle = tempTitle.replace("background: url(",
									"http://www.yourdailygirls.com/");
							int endIndex = tempTitle.indexOf(")");

							// needs its own because using substring method
							galleryImageList.add(i, tempTitle.substring(0, endIndex));

						} else if (url.contains("coedcherry")) {
							postThumbnail = postArticle.eq(i).select("img").first();
						} else if (url.contains("acidcow")) {
							postThumbnail = postArticle.eq(i).select("img[title]").first();
						} else if (url.contains("thethrottle") || url.contains("thebrigade")) {
							postThumbnail = postArticle.eq(i)
									.select(".post-content img, .wp-post-image-link img").first();
						} else if (url.contains("theberry.com")) {
							postThumbnail = postArticle.eq(i)
									.select(".post-content img, .wp-post-image-link img").first();
						} else if (url.contains("thechive.com")) {
							postThumbnail = postArticle.eq(i)
									.select(".post-content img, .wp-post-image-link img").first();
						} else {
							postThumbnail = postArticle
									.eq(i)
									.select(
											".media-link > img, .featured-image img, img[title],.post-featured-image img")
									.first();
						}
						if (!url.contains("yourdailygirls")) {

							// "abs:src" resolves the src against the page URL. When it is shorter
							// than 3 characters, for example empty because the attribute is
							// missing, the img's title attribute is used instead.
							String imageTemp = postThumbnail.attr("abs:src");

							if (imageTemp.length() < 3) {
								imageTemp = postThumbnail.attr("title");
							}

							galleryImageList.add(i, imageTemp);
						}

					} catch (Exception e) {

						// A missing thumbnail element surfaces here as an exception. The post is
						// then treated as a video and the string "null" keeps the image list
						// aligned at index i.
						isVideo = true;
						galleryImageList.add(i, "null");
					}

					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "Thumbnail: " + galleryImageList.get(i));
					}

					// Gallery Link URL
					if (isVideo) {
						// video is attached, get link from alternate div
						try {

							// The video link comes from the first iframe src. For YouTube the src
							// is cut at "?" and its last path segment taken:
							// ".../embed/abc123?rel=0" gives "abc123" and then a watch URL. The
							// other recognized host cuts one character before "?", dropping a
							// trailing slash: ".../xyz/?f=1" gives "xyz". A src without "?" makes
							// substring throw into the fallback.
							Element postLink = postArticle.eq(i).select("iframe").first();
							String videoLink = postLink.attr("src");

							if (videoLink.toLowerCase(Locale.US).contains("youtube.c")) {
								int index = videoLink.indexOf("?");
								String videoID = videoLink.substring(0, index);
								videoID = videoID.substring(videoID.lastIndexOf("/") + 1);
								galleryLinkList.add(i, "http://www.youtube.com/watch?v=" + videoID);
							} else if (videoLink.toLowerCase(Locale.US).contains("viddler.c")) {
								String videoID = videoLink.substring(0, videoLink.indexOf("?") - 1);
								videoID = videoID.substring(videoID.lastIndexOf("/") + 1);
								galleryLinkList.add(i, "http://www.viddler.com/v/" + videoID + "/");
							} else {
								galleryLinkList.add(i, "null");
							}
						} catch (Exception e) {
							// With no iframe or an unparsable src, the post link is the title
							// element's absolute href, the same as for image posts.
							galleryLinkList.add(i, postTitle.attr("abs:href"));
						}

					} else if (url.contains("rebelandlace")) {
						// scrape link for slideshow
						Element postLink = postArticle.eq(i).select("a").first();
						// For this host the link is the first anchor in the post container, not
						// the title element.
						galleryLinkList.add(i, postLink.attr("abs:href"));
					} else {
						// picture was attached as thumbnail with a link to post
						galleryLinkList.add(i, postTitle.attr("abs:href"));
					}

					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "Link: " + galleryLinkList.get(i));
					}

					// Gallery Date
					try {

						// Dates are text slices around "|". This branch keeps what comes before
						// the first "|" minus the space in front of it: "May 3, 2013 | by Ann"
						// gives "May 3, 2013". Without a "|", the end index goes negative and
						// substring throws into the catch.
						if (url.contains("erry.com")) {
							// scrape date and remove stuff we dont need
							Element postDate = postArticle.eq(i).select("p.post-meta, .entry-meta")
									.first();
							int endDate = postDate.text().indexOf("|");
							galleryDateList.add(i, postDate.text().substring(0, endDate - 1));
						} else if (url.contains("rigade") || url.contains("hrottle")) {
							// scrape date and remove stuff we dont need
							Element postDate = postArticle.eq(i).select("p.post-meta").first();
							// Keeps the text between the first and second "|", surrounding spaces
							// included: "by Ann | May 3 | 4 comments" gives " May 3 ". A missing
							// second "|" makes substring throw.
							int startDate = postDate.text().indexOf("|");
							String dateTemp = postDate.text().substring(startDate + 1);
							int endDate = dateTemp.indexOf("|");
							dateTemp = dateTemp.substring(0, endDate);
							galleryDateList.add(i, dateTemp);
						} else if (url.contains("thechive") || url.contains("badsentinel")) {
							// scrape date and remove stuff we dont need
							Element postDate = postArticle.eq(i).select("time").first();
							// The text of the time element, lowercased.
							galleryDateList.add(i, postDate.text().toLowerCase(Locale.US));
						} else if (url.contains("radass")) {
							// scrape date and remove stuff we dont need
							Element postDate = postArticle.eq(i).select("span.info").first();
							int endDate = postDate.text().indexOf("|");
							galleryDateList.add(i, postDate.text().substring(0, endDate - 1));
						} else if (url.contains("big10tens")) {
							// scrape date and remove stuff we dont need
							Element postDate = postArticle.eq(i).select(".heading-date").first();
							galleryDateList.add(i, postDate.text());
						} else if (url.contains("rebelandlace")) {
							// scrape date and remove stuff we dont need
							Element postDate = postArticle.eq(i).select("span.widget-info").first();
							// Keeps everything after the first "|". With no "|", indexOf gives -1
							// and the whole text is kept.
							int startDate = postDate.text().indexOf("|");
							galleryDateList.add(i, postDate.text().substring(startDate + 1));
						} else if (url.contains("acidcow")) {
							// scrape date and remove stuff we dont need
							Element postDate = postArticle.eq(i).select("div.silver").first();
							// Same middle-segment slicing as the branch above, using the
							// div.silver text.
							int startDate = postDate.text().indexOf("|");
							String dateTemp = postDate.text().substring(startDate + 1);
							int endDate = dateTemp.indexOf("|");
							dateTemp = dateTemp.substring(0, endDate);
							galleryDateList.add(i, dateTemp);
						} else {
							Element postDate = postArticle.eq(i).select(".post-date").first();
							galleryDateList.add(i, postDate.text());
						}

					} catch (Exception e) {

						// we dont need the date anymore so pass over it.
						galleryDateList.add(i, " ");
					}

					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "Date: " + galleryDateList.get(i));
					}

				} // end null check
			} // end for loop

			// remove roundup/links stuff
			for (int i = 0; i < galleryTitleList.size(); i++) {
				// The test is case-insensitive, so "Weekend Links" or "Friday Roundup" drop the
				// post from all four lists. Decrementing i makes the loop re-check the index that
				// the next post has just shifted into.
				if (galleryTitleList.get(i).toLowerCase(Locale.US).contains("roundup")
						|| galleryTitleList.get(i).toLowerCase(Locale.US).contains("links")) {
					// remove everything for this post
					galleryImageList.remove(i);
					galleryTitleList.remove(i);
					galleryLinkList.remove(i);
					galleryDateList.remove(i);

					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "removed [" + i + "] for link post");
					}

					// adjust for removed post
					i--;
				}
			}

			// remove affiliate posts
			for (int i = 0; i < galleryLinkList.size(); i++) {
				// Posts whose link contains "wp.me" are removed the same way, with i stepped back
				// after each removal.
				if (galleryLinkList.get(i).toLowerCase(Locale.US).contains("wp.me")) {
					// remove everything for this post
					galleryImageList.remove(i);
					galleryTitleList.remove(i);
					galleryLinkList.remove(i);
					galleryDateList.remove(i);

					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "removed [" + i + "] for affiliate post");
					}

					// adjust for removed post
					i--;
				}
			}

			// store values in old arrays
			Constants.oldimageThumbnails = Constants.imageThumbnails;
			Constants.oldtitleArray = Constants.titleArray;
			Constants.oldgalleryLinks = Constants.galleryLinks;
			Constants.oldgalleryDates = Constants.galleryDates;
			Constants.oldgalleryImageText = Constants.galleryImageText;

			// create new arrays
			Constants.imageThumbnails = new String[Constants.oldPostCount + galleryImageList.size()];
			Constants.titleArray = new String[Constants.oldPostCount + galleryImageList.size()];
			Constants.galleryLinks = new String[Constants.oldPostCount + galleryImageList.size()];
			Constants.galleryDates = new String[Constants.oldPostCount + galleryImageList.size()];

			// store old values pre paging to new array
			for (int i = 0; i < Constants.oldPostCount; i++) {
				Constants.imageThumbnails[i] = Constants.oldimageThumbnails[i];
				Constants.titleArray[i] = Constants.oldtitleArray[i];
				Constants.galleryLinks[i] = Constants.oldgalleryLinks[i];
				Constants.galleryDates[i] = Constants.oldgalleryDates[i];
			}

			// add new values post paging to new array
			for (int i = 0; i < galleryImageList.size(); i++) {
				Constants.imageThumbnails[Constants.oldPostCount + i] = galleryImageList.get(i);
				Constants.titleArray[Constants.oldPostCount + i] = galleryTitleList.get(i);
				Constants.galleryLinks[Constants.oldPostCount + i] = galleryLinkList.get(i);
				Constants.galleryDates[Constants.oldPostCount + i] = galleryDateList.get(i);
			}

			// update values
			Constants.oldPostCount = Constants.oldPostCount + galleryImageList.size();

		} catch (Exception e) {

			// On failure the error is printed and "null" is inserted at the head of the title
			// list. If that list was never created, the add throws and is only printed.
			String errorReport = "MainHttpTask_AllPosts failed: " + e;
			System.out.println("Exception: " + errorReport);
			try {
				galleryTitleList.add(0, "null");
			} catch (Exception s) {
				s.printStackTrace();
			}

		}
	}

	public static void getFullJsonPage() {

		// JSON listing URL, e.g. base +
		// "get_recent_posts/?page=2&count=10&exclude=content,attachments", or get_category_posts
		// with the category URL as the slug. Content and attachments are excluded because
		// getJsonGallery fetches them per post.
		String url = MainActivity.BASE_URL.toLowerCase(Locale.US);
		BufferedReader in;

		// first entry is always recent posts
		if (Constants.navGroupPosition == 0) {
			url = url + "get_recent_posts/?page=" + Constants.currentPage
					+ "&count=10&exclude=content,attachments";
		} else {
			url = url + "get_category_posts/?page=" + Constants.currentPage + "&slug="
					+ MainActivity.CATEGORY_URL + "&count=10&exclude=content,attachments";
		}

		try {

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Website Loading: " + url);
			}

			JsonArray postCnt;
			JsonObject rootObj;

			// A plain URLConnection with default settings, so CONNECTION_TIMEOUT does not apply
			// here. The body is joined line by line, which drops line breaks but leaves the JSON
			// valid.
			URL u = new URL(url);
			URLConnection yc = u.openConnection();

			in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

			String json;
			StringBuilder sb = new StringBuilder();

			while ((json = in.readLine()) != null) {
				sb.append(json);
			}
			json = sb.toString();

			try {
				// A failure to close is only printed; the body has already been read.
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			JsonParser parser = new JsonParser();
			// The root must be an object with a "posts" array. If the member is missing,
			// getAsJsonArray returns null, postCnt.size() throws, and the page ends in the outer
			// catch.
			rootObj = parser.parse(json).getAsJsonObject(); // parses string -> jsonObject
			postCnt = rootObj.getAsJsonArray("posts");

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Website Loaded!");
			}
			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Old Post Count: " + Constants.oldPostCount);
			}
			// grab wordpress post count
			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Post Count: " + postCnt.size());
			}

			// All six lists are recreated so they start at equal length. Every branch below adds
			// exactly one entry per post to each list.
			galleryImageList = new ArrayList<String>();
			galleryTitleList = new ArrayList<String>();
			galleryLinkList = new ArrayList<String>();
			galleryDateList = new ArrayList<String>();
			galleryIdList = new ArrayList<String>();
			galleryFilterList = new ArrayList<String>();

			for (int i = 0; i < postCnt.size(); i++) {

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "________________________________________________________");
				}

				JsonObject postData = postCnt.get(i).getAsJsonObject(); // gets
				// element

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "i index: " + i);
				}

				// One filter value per post: "true" when any category slug contains "link", or
				// contains "nsfw" while the play_filter resource is on, and "false" otherwise.
				// Missing or malformed categories give "null", which the removal step keeps.
				try {
					// check for link post
					JsonArray categCnt = postData.getAsJsonArray("categories");
					// one filter entry per post
					String filter = "false";
					for (int j = 0; j < categCnt.size(); j++) {
						JsonObject categData = categCnt.get(j).getAsJsonObject();

						if (categData.get("slug").getAsString().toLowerCase(Locale.US)
								.contains("link")) {
							if (Constants.DEBUG) {
								Log.i(MainActivity.APP_NAME, "found link post: " + i);
							}
							filter = "true";
							break;
						}
						// hasPlayFilter reads the resource again for every category checked; it is
						// only consulted after the "link" test fails.
						if (hasPlayFilter()
								&& categData.get("slug").getAsString().toLowerCase(Locale.US)
										.contains("nsfw")) {
							if (Constants.DEBUG) {
								Log.i(MainActivity.APP_NAME, "found nsfw post: " + i);
							}
							filter = "true";
							break;
						}
					}
					galleryFilterList.add(i, filter);
				} catch (Exception e) {
					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "no categories found in gallery");
					}
					galleryFilterList.add(i, "null");
				}

				// Gallery Title
				try {
					// Every field repeats the host check and writes a placeholder when it fails,
					// so each list gains exactly one entry per post.
					if (url.contains("lastlaughgroup")) {
						galleryTitleList.add(i, postData.get("title").getAsString());
					} else {
						galleryTitleList.add(i, "null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					galleryTitleList.add(i, " ");
				}

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "Title: " + galleryTitleList.get(i));
				}

				// Gallery Thumbnail URL
				try {
					if (url.contains("lastlaughgroup")) {
						galleryImageList.add(i, postData.get("thumbnail").getAsString());
					} else {
						galleryImageList.add(i, "null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					galleryImageList.add(i, "drawable://" + R.drawable.error_stub);

				}

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "Thumbnail: " + galleryImageList.get(i));
				}

				// Gallery Link URL
				try {
					if (url.contains("lastlaughgroup")) {
						galleryLinkList.add(i, postData.get("url").getAsString());
					} else {
						galleryLinkList.add(i, "null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					galleryLinkList.add(i, "null");
				}

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "Link: " + galleryLinkList.get(i));
				}

				// Gallery Date
				try {

					if (url.contains("lastlaughgroup")) {
						galleryDateList.add(i, postData.get("date").getAsString());
					} else {
						galleryDateList.add(i, " ");
					}

				} catch (Exception e) {
					e.printStackTrace();
					// we dont need the date anymore so pass over it.
					galleryDateList.add(i, " ");
				}

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "Date: " + galleryDateList.get(i));
				}

				// Gallery Post ID
				if (url.contains("lastlaughgroup")) {
					// Unlike the other fields this lookup has no try, so a post without "id"
					// aborts the whole page into the outer catch.
					galleryIdList.add(i, postData.get("id").getAsString());
				} else {
					galleryIdList.add(i, "null");
				}

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "ID: " + galleryIdList.get(i));
				}

			} // end for loop

			// remove links stuff
			for (int i = 0; i < galleryFilterList.size(); i++) {
				// Only "true" entries are removed, from all six lists. "false" and "null" posts
				// stay, and i is stepped back to re-check the shifted index.
				if (galleryFilterList.get(i).contains("true")) {
					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "removed post: " + galleryTitleList.get(i));
					}
					// remove everything for this post
					galleryImageList.remove(i);
					galleryTitleList.remove(i);
					galleryLinkList.remove(i);
					galleryDateList.remove(i);
					galleryIdList.remove(i);
					galleryFilterList.remove(i);

					// adjust for removed post
					i--;
				}
			}

			// store values in old arrays
			Constants.oldimageThumbnails = Constants.imageThumbnails;
			Constants.oldtitleArray = Constants.titleArray;
			Constants.oldgalleryLinks = Constants.galleryLinks;
			Constants.oldgalleryDates = Constants.galleryDates;
			Constants.oldgalleryPostID = Constants.galleryPostID;

			// create new arrays
			Constants.imageThumbnails = new String[Constants.oldPostCount + galleryImageList.size()];
			Constants.titleArray = new String[Constants.oldPostCount + galleryImageList.size()];
			Constants.galleryLinks = new String[Constants.oldPostCount + galleryImageList.size()];
			Constants.galleryDates = new String[Constants.oldPostCount + galleryImageList.size()];
			// Sized from the id list, which matches the other lists' length because removals hit
			// all six lists together.
			Constants.galleryPostID = new String[Constants.oldPostCount + galleryIdList.size()];

			// store old values pre paging to new array
			for (int i = 0; i < Constants.oldPostCount; i++) {
				Constants.imageThumbnails[i] = Constants.oldimageThumbnails[i];
				Constants.titleArray[i] = Constants.oldtitleArray[i];
				Constants.galleryLinks[i] = Constants.oldgalleryLinks[i];
				Constants.galleryDates[i] = Constants.oldgalleryDates[i];
				Constants.galleryPostID[i] = Constants.oldgalleryPostID[i];
			}

			// add new values post paging to new array
			for (int i = 0; i < galleryImageList.size(); i++) {
				Constants.imageThumbnails[Constants.oldPostCount + i] = galleryImageList.get(i);
				Constants.titleArray[Constants.oldPostCount + i] = galleryTitleList.get(i);
				Constants.galleryLinks[Constants.oldPostCount + i] = galleryLinkList.get(i);
				Constants.galleryDates[Constants.oldPostCount + i] = galleryDateList.get(i);
				Constants.galleryPostID[Constants.oldPostCount + i] = galleryIdList.get(i);
			}

			// update values
			Constants.oldPostCount = Constants.oldPostCount + galleryImageList.size();

		} catch (Exception e) {

			String errorReport = "MainHttpTask_AllPosts failed: " + e;
			System.out.println("Exception: " + errorReport);
			try {
				// Same failure marker as the HTML path: "null" at the head of the title list.
				galleryTitleList.add(0, "null");
			} catch (Exception s) {
				s.printStackTrace();
			}

		}
	}

	/**
	 * Returns the Jsoup selector that picks one container per post for the host found in the URL;
	 * the first matching substring wins. In the fallback, comma-separated selectors are a union,
	 * so a post matches through a media link, an iframe, an embed script or a featured-image div.
	 */
	public static String getArticleTags(String url) {
		String tags;
		if (url.contains("badsentinel")) {
			tags = "article:has(.entry-thumbnail)";
		} else if (url.contains("lettherebe")) {
			tags = "td:has(a:has(img[src]))";
		} else if (url.contains("big10tens")) {
			tags = "div.post:has(h2:has(a[title]))";
		} else if (url.contains("rebelandlace")) {
			tags = "li.infinite-post";
		} else if (url.contains("yourdailygi")) {
			tags = "div.centerContent li:has(a[title])";
		} else if (url.contains("coedcherry")) {
			tags = "li:has(a:has(img))";
		} else if (url.contains("acidcow")) {
			tags = "div.post:has(div.titl:has(a[href*=acidcow.com/]))"; // acidcow
		} else if (url.contains("radass")) {
			tags = "div.post:has(h2.post-title:has(a[href*=radass.com/]))"; // radass
		} else if (url.contains("thethrottle") || url.contains("thebrigade")) {
			tags = "article:has(.media-link), article:has(iframe), article:has(script[src*=kaltura.c]), post:has(h2.post-title:not(:contains(store))), div.post:has(div.post-featured-image:not(:has(ul))";
		} else if (url.contains("theberry.com")) {
			tags = "article:has(img[src*=shechive.files.])";
		} else if (url.contains("thechive.com")) {
			tags = "article:has(img[src*=thechive.files.])";
		} else {
			tags = "article:has(.media-link), article:has(iframe), article:has(script[src*=kaltura.c]), post:has(h2.post-title:not(:contains(store))), div.post:has(div.post-featured-image:not(:has(ul))";
		}
		return tags;
	}

	public static void getHtmlGallery() {

		try {

			// Link to post, lowercased for the site checks; the page is fetched at the link as given
			String url = Constants.galleryLinks[Constants.listPosition].toLowerCase(Locale.US);

			Document doc;
			// doc now holds website content
			doc = Jsoup.connect(Constants.galleryLinks[Constants.listPosition]).timeout(Constants.CONNECTION_TIMEOUT).get();

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Gallery Page Loaded!!!");
			}

			// pick the element holding the post content
			Element containerBody;
			if (url.contains("lettherebep")) {
				// The element holding the post body is chosen per host. If nothing matches,
				// containerBody is null, galleryBody is set to null, and the later select calls
				// throw into the outer catch, leaving the earlier gallery arrays unchanged.
				containerBody = doc.body().select("#main").first();
			} else if (url.contains("big10tens")) {
				containerBody = doc.body().select(".post-entry").first();
			} else if (url.contains("rebelandlace")) {
				containerBody = doc.body().select("#content-area").first();
			} else if (url.contains("yourdailygirls")) {
				containerBody = doc.body().select(".bigRightItem:has(.galThumbList)").first();
			} else if (url.contains("coedcherry")) {
				containerBody = doc.body().select("ul.thumbs").first();
			} else if (url.contains("acidcow")) {
				containerBody = doc.body().select("div.post").first();
			} else if (url.contains("bromygod")) {
				containerBody = doc.select("div.post-content").first();
			} else {
				containerBody = doc.body().select(".post-content, table, #gallery-1").first();
			}
			// Only a hint to the VM to run garbage collection; it does not change the result.
			System.gc();
			Constants.galleryBody = containerBody;

			List<String> postImageList = new ArrayList<String>();
			List<String> postImageUrlList = new ArrayList<String>();
			List<String> galleryCaptionList = new ArrayList<String>();
			Elements picCount;
			// picMethod picks how each match becomes an image entry. 1: WordPress gallery items
			// with their captions. 2: every img in the container. 3: anchors around images,
			// keeping both the image and the link. 4: img elements read directly as absolute URLs.
			int picMethod;

			// selects used to get picture
			try {
				if (url.contains("yourdailygirls")) {
					picCount = containerBody.select("a:has(img[src])");
					picMethod = 3;
				} else if (url.contains("radass")) {
					picCount = containerBody
							.select("a:has(img[src]):not(:has(img[src*=150x150]))");
					picMethod = 3;
				} else if (url.contains("lettherebep")) {
					picCount = containerBody.select("img[title]");
					picMethod = 4;
				} else if (url.contains("big10tens")) {
					picCount = containerBody.select("img[src]");
					picMethod = 4;
				} else if (url.contains("rebelandlace")) {
					picCount = containerBody.select("img[src]");
					picMethod = 4;
				} else if (url.contains("acidcow")) {
					picCount = containerBody.select("img[title]");
					picMethod = 4;
				} else if (url.contains("bromygod")) {
					picCount = containerBody.select("img[src*=/uploads/]");
					picMethod = 4;
				} else if (url.contains("coedcherry")) {
					picCount = containerBody.select("a:has(img[src])");
					picMethod = 3;
				} else {
					picCount = containerBody.select("dl.gallery-item");
					picMethod = 1;
					// Gallery item markup is tried first. When none exists, the method falls back
					// to all images in the container.
					if (picCount.size() == 0) {
						picCount = containerBody.select("img");
						picMethod = 2;
					}
				}
			} catch (Exception e) {
				// Any selector failure also falls back to plain images.
				picCount = containerBody.select("img");
				picMethod = 2;
			}

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "containerBody: " + containerBody.html());
			}
			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "picCount.size(): " + picCount.size());
			}
			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "picMethod: " + picMethod);
			}

			try {
				if (url.contains("bromygod")) {
					// Only this host stores the container's full text as the excerpt; the others
					// get the string "null".
					Constants.galleryExcerpt = containerBody.text();
				} else {
					Constants.galleryExcerpt = "null";
				}
			} catch (Exception exce) {
				// just so we have something
				Constants.galleryExcerpt = "null";
			}

			for (int i = 0; i < picCount.size(); i++) {

				if (picMethod == 1) {
					// Method 1 keeps the img src as written, not resolved. The caption is the text
					// of dd.gallery-caption, which is empty rather than an exception when the item
					// has none.
					Element postThumbnail = picCount.eq(i).select("img").first();
					postImageList.add(i, postThumbnail.attr("src"));
					postImageUrlList.add(i, "null");
					// this can be blank, lets try/catch it to be safe
					try {
						galleryCaptionList.add(i, picCount.eq(i).select("dd.gallery-caption").text());
					} catch (Exception e) {
						// just give us something
						galleryCaptionList.add(i, "null");
					}
				} else if (picMethod == 2) {
					// Method 2 picks the i-th image of the container. This is the same list that
					// picCount holds in that mode, so i is always in range.
					Element postThumbnail = containerBody.select("img").get(i);
					postImageList.add(i, postThumbnail.attr("src"));
					postImageUrlList.add(i, "null");
					galleryCaptionList.add(i, "null");
				} else if (picMethod == 3) {
					// Method 3 pairs the i-th img of the whole container with the i-th matched
					// anchor, storing the image src and the anchor href, both made absolute.
					Element postThumbnail = containerBody.select("img").get(i);
					Element imageLink = picCount.get(i);
					postImageList.add(i, postThumbnail.attr("abs:src"));
					postImageUrlList.add(i, imageLink.attr("abs:href"));
					galleryCaptionList.add(i, "null");
				} else if (picMethod == 4) {
					// Method 4 reads the absolute src straight from the matched img.
					postImageList.add(i, picCount.get(i).attr("abs:src"));
					postImageUrlList.add(i, "null");
					galleryCaptionList.add(i, "null");
				}
				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "galleryImages[" + i + "]: " + postImageList.get(i));
				}
				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "galleryImageText[" + i + "]: "
							+ galleryCaptionList.get(i));
				}
			}

			// prepare URL arrays for later use
			Constants.galleryImages = new String[postImageList.size()];
			Constants.galleryImageLinks = new String[postImageList.size()];
			Constants.galleryImageText = new String[postImageList.size()];

			for (int i = 0; i < postImageList.size(); i++) {
				Constants.galleryImages[i] = postImageList.get(i);
				Constants.galleryImageLinks[i] = postImageUrlList.get(i);
				Constants.galleryImageText[i] = galleryCaptionList.get(i);
			}

		} catch (Exception e) {

			// connection failed!
			Log.i("connect to website", "failed", e);
		} catch (Error er) {

			// connection failed!
			Log.i("connect to website", "failed", er);

		}
	}

	/**
	 * Requires galleryPostID to have been filled by getFullJsonPage. The post id at listPosition
	 * is appended to the get_post URL, e.g. base + "get_post/?id=42".
	 */
	public static void getJsonGallery() {

		try {

			// Link to post
			String url = MainActivity.BASE_URL.toLowerCase(Locale.US) + "get_post/?id="
					+ Constants.galleryPostID[Constants.listPosition];

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Gallery Loading: " + url);
			}

			URL u = new URL(url);
			URLConnection yc = u.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
			String json;
			StringBuilder sb = new StringBuilder();
			while ((json = in.readLine()) != null) {
				sb.append(json);
			}
			json = sb.toString();

			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			JsonParser parser = new JsonParser();
			// The root must contain a "post" object with content, categories and attachments. A
			// missing attachments array makes picCnt null, and the size call below ends in the
			// outer catch.
			JsonObject rootObj = parser.parse(json).getAsJsonObject(); // parses string -> jsonObject
			JsonObject postObj = rootObj.getAsJsonObject("post"); // gets
			// element
			JsonElement contElm = postObj.get("content"); // grabbing content
			// portion of json
			JsonArray categCnt = postObj.getAsJsonArray("categories");
			JsonArray picCnt = postObj.getAsJsonArray("attachments");

			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Gallery Page Loaded!!!");
			}
			if (Constants.DEBUG) {
				Log.i(MainActivity.APP_NAME, "Attachment Count: " + picCnt.size());
			}

			List<String> postImageList = new ArrayList<String>();
			List<String> postImageUrlList = new ArrayList<String>();
			List<String> galleryCaptionList = new ArrayList<String>();

			// pull entire body as a string
			// we use this to cleanly grab <p> text exerpt
			Document doc;
			// The content element's string value is the post's markup, its quotes and escapes
			// already decoded by the JSON parser.
			String html = contElm.getAsString();
			// Jsoup wraps the fragment in a full document, so the selects below search the whole
			// post body.
			doc = Jsoup.parse(html);

			// use the second <p> text as excerpt
			try {
				// Reset first so a post with fewer than two paragraphs keeps "null" instead of the
				// previous post's excerpt; get(1) throws in that case.
				Constants.galleryExcerpt = "null";
				Constants.galleryExcerpt = doc.select("p").get(1).text();
				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "first <p>: " + Constants.galleryExcerpt);
				}
			} catch (Exception e) {
				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "no <p> found in gallery content");
				}
			}

			// check gallery category for youtube link
			ThumbnailFragment.videoUrl = "null"; // initializing in case video galleries type
			// A category slug containing "video" makes videoUrl the src of the first element
			// pointing at youtube.com. If there is none, first() returns null, the throw is
			// caught, and videoUrl stays "null".
			try {
				for (int i = 0; i < categCnt.size(); i++) {
					JsonObject categData = categCnt.get(i).getAsJsonObject();
					if (categData.get("slug").getAsString().toLowerCase(Locale.US).contains("video")) {
						String stringVideo = doc.select("[src*=youtube.com]").first().attr("src");
						ThumbnailFragment.videoUrl = stringVideo;
						if (Constants.DEBUG) {
							Log.i(MainActivity.APP_NAME, "found video post: " + stringVideo);
						}
						break;
					}
				}
			} catch (Exception e) {
				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "no categories found in gallery");
				}
			}

			// check content for images
			// grab gallery image tags
			if (picCnt.size() < 2 && ThumbnailFragment.videoUrl.contains("null")) {
				Elements imgParent;
				imgParent = doc.select(".album-image:has(img)");

				if (Constants.DEBUG) {
					Log.i(MainActivity.APP_NAME, "img Tag Count: " + imgParent.size());
				}

				// get gallery image links
				for (int i = 0; i < imgParent.size(); i++) {

					if (url.contains("lastlaughgroup")) {
						// Each album block gives its first img src and uses the block's whole text
						// as the caption.
						Element imgTag = imgParent.get(i).select("img").first();

						postImageList.add(i, imgTag.attr("src"));
						postImageUrlList.add(i, "null");
						galleryCaptionList.add(i, imgParent.get(i).text());
					} else {
						postImageList.add(i, "null");
						postImageUrlList.add(i, "null");
						galleryCaptionList.add(i, "null");
					}

					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "galleryImages[" + i + "]: " + postImageList.get(i));
					}
					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "galleryImageText[" + i + "]: "
								+ galleryCaptionList.get(i));
					}

				}
			} else {
				// grab gallery image attachments
				for (int i = 0; i < picCnt.size(); i++) {

					JsonObject postData = picCnt.get(i).getAsJsonObject(); // gets
					// element

					if (url.contains("lastlaughgroup")) {
						// Attachment url and caption. A missing member makes get return null, and
						// the getAsString call throws into the outer catch, abandoning the whole
						// gallery.
						postImageList.add(i, postData.get("url").getAsString());
						postImageUrlList.add(i, "null");
						galleryCaptionList.add(i, postData.get("caption").getAsString());
					} else {
						postImageList.add(i, "null");
						postImageUrlList.add(i, "null");
						galleryCaptionList.add(i, "null");
					}

					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "galleryImages[" + i + "]: " + postImageList.get(i));
					}
					if (Constants.DEBUG) {
						Log.i(MainActivity.APP_NAME, "galleryImageText[" + i + "]: "
								+ galleryCaptionList.get(i));
					}
				}
			}

			// prepare URL arrays for later use
			Constants.galleryImages = new String[postImageList.size()];
			Constants.galleryImageLinks = new String[postImageList.size()];
			Constants.galleryImageText = new String[postImageList.size()];

			for (int i = 0; i < postImageList.size(); i++) {
				Constants.galleryImages[i] = postImageList.get(i);
				Constants.galleryImageLinks[i] = postImageUrlList.get(i);
				Constants.galleryImageText[i] = galleryCaptionList.get(i);
			}
		} catch (Exception e) {

			// connection failed!
			Log.i("connect to website", "failed", e);
		} catch (Error er) {

			// connection failed!
			Log.i("connect to website", "failed", er);

		}
	}
}
