/*
 * Holds fixed label lists for a category navigation drawer, one set per name prefix: a _parents
 * array of top-level entries, plus child arrays named _one through _four. Every _parents array
 * begins with the same four entries, "Banner", "Settings", "About" and "Submit Photo", which are
 * the values of Constants.defaultParentGroup. All but theBrigade_parents then have "Categories"
 * and group titles. Nothing here is computed; the arrays are plain static data.
 */
package com.melberel.singlesite;

/**
 * Every field is public static final, which fixes only the array reference. Any code holding an
 * array can still reassign its elements, and every later reader would see that change.
 */
public class Categories {
    // Category Navigation Drawer

    public static final String[] LastLaughGroup_parents = new String[]{"Banner", "Settings", "About", "Submit Photo", "Categories", "Cheap Thrills", "Entertainment", "Ladies (SFW)", "Ladies (NSFW)"};
    /**
     * For most prefixes, the number of titles after "Categories" in _parents equals the number of
     * child arrays. Here there are four titles, at indices 5 to 8, and four arrays, _one to _four.
     */
    public static final String[] LastLaughGroup_one = new String[]{"Animals", "Art", "Awesome", "Cars & Tech", "Daily Dump", "DIY", "Feels", "GIF's", "Interesting", "Monday Madness", "Motivation", "Truth", "WTF"};
    public static final String[] LastLaughGroup_two = new String[]{"Movies", "Music", "Sports", "Videos"};
    /**
     * Labels are not unique across arrays: "Yoga Pants" appears here and in LastLaughGroup_four,
     * so a label alone does not tell which array it came from.
     */
    public static final String[] LastLaughGroup_three = new String[]{"Beautiful", "Bikinis", "Dress", "Fitness", "Yoga Pants"};
    public static final String[] LastLaughGroup_four = new String[]{"Bikini", "Glasses", "HCOG", "Hot Women", "Hottie O' The Day", "Hump", "LLG's", "Selfies", "Sexy Legs", "Southern Girls", "Stockings", "Tight Dresses", "Tushy Tuesday ", "Yoga Pants"};


    /**
     * Same layout as LastLaughGroup_parents: the four shared entries, "Categories" at index 4,
     * then four titles at indices 5 to 8, as many as there are theChive child arrays.
     */
    public static final String[] theChive_parents = new String[]{"Banner", "Settings", "About", "Submit Photo", "Categories", "Funny", "Girls", "Random", "Tech"};
    public static final String[] theChive_one = new String[]{"Animate Gifs", "Awesome", "Captions", "Cat Saturday", "College", "Doin it Wrong", "Dopamine Dump", "Douchebags", "FAIL", "Foreigners", "Idiot", "Meme", "Merica", "Motivational", "Nailed It", "Oh Shit", "Owned", "Photobombers", "Sports", "Tapiture", "Work Shenanigans", "WTF"};
    public static final String[] theChive_two = new String[]{"Bikinis", "Burn Bra", "Chivette of the Week", "College Girls", "FB Girls", "Find Her", "Fit Girls", "FLBP", "Girls in Mirror", "Hot Women", "Hump Day", "Lingerie", "Mail Order Brides", "Mind the Gap", "Redheads", "Sexy Chivers", "Tan Lines", "Things That Bounce", "Yoga Pants"};
    public static final String[] theChive_three = new String[]{"Animals", "Bachelor Pads", "Beautiful", "Celebrity", "Chive Everywhere", "Crazy Food", "Creepy", "DAR", "DIY", "Facebook", "Facts", "Kids", "Low Down Dirty", "Mind Blowing", "Morning Awesomeness", "Movies", "Nature", "Nostalgia", "Tattoos", "Top Photos", "Travel", "Want vs Need"};
    public static final String[] theChive_four = new String[]{"Architecture", "Auto", "Design", "Gaming"};


    public static final String[] BroMyGod_parents = new String[]{"Banner", "Settings", "About", "Submit Photo", "Categories", "Awesome", "Girls", "Funny", "Entertainment"};
    public static final String[] BroMyGod_one = new String[]{"Art", "Cars", "Booze", "Fun Facts", "Food", "Inspiration", "Nostalgia", "Man Caves"};
    /**
     * "Videos" appears here and again in BroMyGod_three, another label shared between arrays of
     * the same prefix. Unlike the LastLaughGroup lists, these entries are not in alphabetical
     * order.
     */
    public static final String[] BroMyGod_two = new String[]{"Bikinis", "Self Shot", "Fit Girls", "Hump Day", "HTOL", "Lingerie", "Girls with Glasses", "Girls with Tattoos", "Twitter", "Sexy Gifs", "Videos", "Hottie of the Week"};
    public static final String[] BroMyGod_three = new String[]{"Afternoon Break", "America", "Animals", "College", "Demotivational Posters", "Fails", "Nailed It", "Seems Legit", "Memes", "Social Media", "WTF", "Videos"};
    public static final String[] BroMyGod_four = new String[]{"Movies", "Music", "Television", "Video Games", "Sports"};

    public static final String[] RadAss_parents = new String[]{"Banner", "Settings", "About", "Submit Photo", "Categories", "Funny", "Girls", "Awesome", "Other"};
    public static final String[] RadAss_one = new String[]{"Did You See That", "WTF", "Fail", "Caption Contests", "Rednecks", "Photobombs"};
    public static final String[] RadAss_two = new String[]{"Hump Day", "Summer Time", "Cuties", "I would date you but", "Mirror Pics", "Fill my cup", "Redheads", "Girls in Nature"};
    public static final String[] RadAss_three = new String[]{"Home Improvement", "Art", "Celebrities", "Kids", "Crafty Stuff", "Things I want"};
    public static final String[] RadAss_four = new String[]{"Beautiful Places", "Photoshop", "Fan Submitted", "Photography", "Vehicles", "Animals", "Sports", "Tats", "Back in the day"};

    /**
     * Only three titles follow "Categories" here, at indices 5 to 7, and only three child arrays
     * exist, BadSentinel_one to _three. There is no BadSentinel_four, so code that reads a fourth
     * child array for every prefix has nothing to read for this one.
     */
    public static final String[] BadSentinel_parents = new String[]{"Banner", "Settings", "About", "Submit Photo", "Categories", "Funny", "Girls", "Random"};
    public static final String[] BadSentinel_one = new String[]{"Animals", "Cats", "Comments", "DAFUQ", "Doing it Wrong", "Escalated Quickly", "iDGAF", "Fails", "Kids", "Meme", "Morning Madness", "Motivational", "Nailed it", "Photobombs", "Redneck Repairs", "Saturday Awesomeness"};
    public static final String[] BadSentinel_two = new String[]{"Afternoon Delights", "Bikinis", "CosPlay", "Fit Girls", "Flavor of the week", "Dat Gap", "Hump Day", "Selfies", "Nerdy Girls", "Redheads", "Tan Lines", "Tattoos", "Tig ol Bitties", "Tight Dresses", "Womans POV", "Yoga Pants"};
    public static final String[] BadSentinel_three = new String[]{"Architecture", "Art", "Autos", "Celebrities", "Facts", "Food", "Interesting", "Kicks", "Life Hacks", "Mental Escape", "Mind Blowing", "Nature", "Nostalgia", "Photography", "Sports", "The Modern Genius", "Travel", "Want Vs. Need"};

    /**
     * Keeps the usual layout: "Categories" at index 4 and four titles at indices 5 to 8, alongside
     * four child arrays.
     */
    public static final String[] theBerry_parents = new String[]{"Banner", "Settings", "About", "Submit Photo", "Categories", "Funny", "Cute", "Celebrity", "Random"};
    public static final String[] theBerry_one = new String[]{"Animate Gifs", "Awesome", "Fail", "Photoshop", "WTF"};
    public static final String[] theBerry_two = new String[]{"HMOTB", "Animals", "Beautiful", "Inspirational", "Kids"};
    public static final String[] theBerry_three = new String[]{"Gossip", "Movies", "Music", "TV"};
    public static final String[] theBerry_four = new String[]{"Daily Motivation", "Morning Coffee", "BERRY Break", "Sunday Brunch", "Best Photos", "Food", "Nature", "Travel", "Post Secret", "Sports", "Crafty", "Design", "High-Res", "Photography"};


    /**
     * Stops after the four shared entries, with no "Categories" entry and no titles, yet four
     * child arrays follow. The title-count pairing seen for the other prefixes does not hold here.
     */
    public static final String[] theBrigade_parents = new String[]{"Banner", "Settings", "About", "Submit Photo"};
    public static final String[] theBrigade_one = new String[]{"Firefighters", "Guardsmen", "NASA", "Police", "U.S. Air Force", "U.S. Army", "U.S. Marines", "U.S. Navy"};
    public static final String[] theBrigade_two = new String[]{"FN Off", "FNG", "Fubar", "Military News", "Motivational", "Random", "Shore Leave", "Training", "WTF"};
    public static final String[] theBrigade_three = new String[]{"Hot Brigaders", "Sexy Uniform", "Why We Fight"};
    public static final String[] theBrigade_four = new String[]{"Inspirational", "Reunion", "Stories", "Vintage Photos"};


}
