/*
 * The start: runs the app on its host, Robolectric, against the site stand-in. It launches
 * MainActivity, lets it load the recent posts and prints the titles the grid shows.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.melberel.singlesite.site;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melberel.singlesite.MainActivity;
import com.melberel.singlesite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs the main looper (and the app's clock) until the condition holds, for 20 s at most.
     */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The item at this position of the list, as its adapter binds it. */
    public static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** What the grid's card at this position shows. */
    public static String cardTitle(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        SiteServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        System.out.println(activity.getTitle() + ": " + list.getAdapter().getItemCount() + " posts");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("  " + cardTitle(list, i));
        }
    }
}
