/*
 * Checks the photo viewer and the video library under Robolectric. Photos reach ShowPhotoActivity
 * as a "list" extra of paths or server addresses; Glide loads them into PhotoView pages of a
 * ViewPager, so tests lay the screen out and run a pre-draw pass before waiting for the Glide
 * request stored in the view's tag. Gestures are made from real MotionEvents and swipes from a
 * fake drag. The video test follows an intent carrying a Video into PlayVideoActivity and checks
 * the address given to its VideoView.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.bumptech.glide.request.Request;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.communicate.CommunicateActivity;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.entity.Video;
import com.ixnonix.app.widget.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static com.ixnonix.app.activity.PersonalCentreJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerJobTest {

    /** A forum post's photo opens the viewer on that photo, loaded from its address. */
    @Test
    public void forumPhotoOpensViewer() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        StandIn.click(main.findViewById(R.id.ll_communicate));
        final CommunicateActivity forum = StandIn.start(CommunicateActivity.class, StandIn.next(main));
        final RecyclerView posts = (RecyclerView) forum.findViewById(R.id.recycler_view);
        StandIn.waitFor(() -> posts.getAdapter().getItemCount() > 0);
        ViewGroup photos = null;
        // Walks down the posts until one has at least one photo in ll_one_img.
        for (int k = 0; photos == null || photos.getChildCount() == 0; k++)
            photos = (ViewGroup) StandIn.row(posts, k).findViewById(R.id.ll_one_img);
        StandIn.click(photos.getChildAt(0));
        Intent intent = StandIn.next(forum);
        // Forum photos are passed as full server addresses under /media/upload/, not as local
        // paths.
        assertTrue(intent.getStringArrayListExtra("list").get(0).startsWith(StandIn.server().base() + "/media/upload/"));
        final ShowPhotoActivity viewer = StandIn.start(ShowPhotoActivity.class, intent);
        draw(viewer);
        assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.tv_count));
        final PhotoView photo = (PhotoView) pager(viewer).getChildAt(0);
        // The view's tag holds its Glide Request; waiting for it to complete means the load has
        // finished.
        StandIn.waitFor(() -> ((Request) photo.getTag()).isComplete());
        assertTrue(photo.getDrawable().getIntrinsicWidth() > 32); // the picture, not the placeholder
    }

    /** The viewer takes paths and addresses alike, swipes between them, and zooms on a double tap and back. */
    @Test
    public void viewerSwipesAndZooms() throws Exception {
        // A copy of a server picture is written to a local file so the viewer gets one path and
        // one address.
        File local = new File(SysConfig.photo, "t7-view.png");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), StandIn.server().file("/media/sickpet/rice_planthopper.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(local.getPath(),
                        StandIn.server().base() + "/media/sickpet/rice_leaf_blast.png")));
        final ShowPhotoActivity viewer = StandIn.start(ShowPhotoActivity.class, intent);
        StandIn.layout(viewer);
        ViewPager pager = pager(viewer);
        pager.beginFakeDrag();
        // A drag of 300 pixels to the left moves the pager on to the second page.
        pager.fakeDragBy(-300);
        pager.endFakeDrag();
        StandIn.layout(viewer);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.tv_count));
        final PhotoView photo = (PhotoView) pager.getChildAt(1);
        draw(viewer);
        StandIn.waitFor(() -> ((Request) photo.getTag()).isComplete());
        StandIn.layout(viewer);
        // The scale after loading is the fitted scale the zoom is compared against.
        float fitted = scale(photo);
        doubleTap(photo);
        // The first double tap zooms to 2.5 times the fitted scale; a fitted 0.4 would give 1.0.
        assertEquals(2.5f * fitted, scale(photo), 1e-3);
        doubleTap(photo);
        assertEquals(fitted, scale(photo), 1e-3);
    }

    /** 视频 lists the videos; a tap plays the chosen one from its address. */
    @Test
    public void videoLibraryPlaysChosenVideo() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        // ll_bottom is the home entry that opens the video list.
        StandIn.click(main.findViewById(R.id.ll_bottom));
        final VideoActivity videos = StandIn.start(VideoActivity.class, StandIn.next(main));
        final ListView list = (ListView) videos.findViewById(R.id.lv_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        StandIn.layout(videos);
        assertEquals("草地贪夜蛾监测技术", text(list.getChildAt(1), R.id.tv_name));
        // The click uses position 1, the second video, which the assertion above has just checked
        // by title.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = StandIn.next(videos);
        assertEquals("草地贪夜蛾监测技术", ((Video) intent.getSerializableExtra("Video")).name);
        PlayVideoActivity play = StandIn.start(PlayVideoActivity.class, intent);
        assertEquals("草地贪夜蛾监测技术", text(play.getWindow().getDecorView(), R.id.tv_title));
        VideoView video = (VideoView) play.findViewById(R.id.video_view);
        assertEquals(StandIn.server().base() + "/media/video/armyworm.mp4", shadowOf(video).getVideoURIString());
        // Calling the prepared listener by hand shows what happens once playback is ready: the
        // progress view is hidden.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, play.findViewById(R.id.progress).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Lays the screen out and runs the pre-draw pass (where Glide learns its targets' sizes). */
    private static void draw(ShowPhotoActivity viewer) {
        // Glide only starts a load once the target's size is known, which needs layout followed by
        // pre-draw.
        StandIn.layout(viewer);
        viewer.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
    }

    private static ViewPager pager(ShowPhotoActivity viewer) {
        // The ViewPager is the first child of the p_photo container.
        return (ViewPager) ((ViewGroup) viewer.findViewById(R.id.p_photo)).getChildAt(0);
    }

    /**
     * Reads the horizontal scale from the PhotoView's image matrix.
     */
    private static float scale(PhotoView photo) {
        float[] v = new float[9];
        photo.getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private static void doubleTap(View view) {
        // Two taps made of four events at the view's centre, at 0, 50, 150 and 200 ms after t.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] times = {0, 50, 150, 200};
        for (int k = 0; k < 4; k++) {
            // Each UP shares the down time of its own DOWN: events 0 and 1 use t, events 2 and 3
            // use t + 150.
            long down = t + (k < 2 ? 0 : 150);
            MotionEvent e = MotionEvent.obtain(down, t + times[k], actions[k], x, y, 0);
            view.dispatchTouchEvent(e);
            // The event is recycled once dispatched, since MotionEvent.obtain takes it from a
            // shared pool.
            e.recycle();
        }
    }
}
