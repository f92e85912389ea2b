/*
 * Runs the app on this machine as a phone would, driven from standard input and reporting what a
 * user would see. A Deque of activity controllers stands in for the task's back stack, with the
 * front screen on top. After every command the loop lets loads and frames run, follows any
 * activity that was started, pops the screens that finished and shows the one in front.
 */
package com.tallarix.livefootballresults;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import results.ResultsServer;

/**
 * The README's start: plays the phone's part under Robolectric. It starts the stub results server
 * on this machine, points the app at it, launches the manifest's launcher activity and shows the
 * screen (its visible texts, and a PNG in target/screens/). Then it takes a tap a line from
 * standard input: a visible text, "back", "leave" (leave the app and come back), "pull" (pull
 * the list down) or "wait N" (seconds).
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The run happens as a JUnit test so that Robolectric's runner sets up the Android
        // environment, and any failure's trace goes to standard error.
        for (Failure failure : JUnitCore.runClasses(Phone.class).getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 whether or not the run failed, which also ends any threads that are still
        // running.
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    public static class Phone {

        /**
         * Controllers rather than activities are kept, so the lifecycle can be driven step by step
         * when screens go back and forth; the top is the screen in front.
         */
        private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        /**
         * Counts the screenshots, so files are numbered from 1 and never overwrite each other
         * within a run.
         */
        private int shots;

        @Test
        public void run() throws Exception {
            // The world cup build gets the server's group tables; the data file is the stub
            // itself, not a copy, so a run does not change it.
            ResultsServer server = new ResultsServer(new File("stubs/server/league.json"), Target.target == Targets.WORLDCUP);
            Common.setServerURL(server.url());
            Context context = RuntimeEnvironment.getApplication();
            start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // The session ends when the last screen has closed or standard input reaches its end.
            for (String line; !screens.isEmpty() && (line = in.readLine()) != null; ) {
                line = line.trim();
                Activity activity = screens.peek().get();
                System.out.println("> " + line);
                // While an ad or another dialog is showing, back closes the dialog instead of the
                // screen behind it.
                if (line.equals("back") && dialog() != null) {
                    dialog().onBackPressed();
                } else if (line.equals("back")) {
                    activity.onBackPressed();
                } else if (line.equals("leave")) {
                    screens.peek().pause().stop().restart().resume();
                } else if (line.equals("pull")) {
                    pull(root());
                } else if (line.startsWith("wait ")) {
                    // "wait 3" moves the main looper's clock on by three seconds; a count that is
                    // not a number makes parseLong throw, which ends the run as a failure.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(line.substring(5).trim())));
                } else if (!line.isEmpty() && !tap(root(), line)) {
                    System.out.println("(no visible \"" + line + "\")");
                }
                settle();
                // Only an activity started by the screen that was in front when the command was
                // read is followed; the old screen is paused and stopped, and start already shows
                // the new one.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null) {
                    screens.peek().pause().stop();
                    start(started);
                    continue;
                }
                // A loop, because the screen brought back may itself be finishing, and each one
                // under it is restarted and resumed before it is checked in turn.
                while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                    screens.pop().pause().stop().destroy();
                    if (!screens.isEmpty()) {
                        screens.peek().restart().resume();
                    }
                }
                show();
            }
            server.stop();
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) throws Exception {
            // The intent must name its component, because only the class name is used to build the
            // activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screens.push(Robolectric.buildActivity(type, intent).setup());
            settle();
            show();
        }

        /** A dialog that shows, if any: an ad stays in front of the screens until it is closed. */
        private Dialog dialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        }

        /** The window in front. */
        private View root() {
            return (dialog() != null ? dialog().getWindow() : screens.peek().get().getWindow()).getDecorView();
        }

        /** Lets the background loads answer, and the pagers scroll, in steps of a frame. */
        private void settle() throws Exception {
            // Each of the 40 steps sleeps 10 ms of real time so that background loads can answer,
            // then runs 16 ms of main-thread time and draws a frame, which is about 0.4 s real and
            // 0.64 s on the looper in all.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                draw(root());
            }
        }

        private Bitmap draw(View root) {
            // A view that has not been laid out yet has a size of zero, and createBitmap rejects
            // that, so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            return bitmap;
        }

        private void show() throws Exception {
            if (screens.isEmpty()) {
                System.out.println("== the app closed");
                return;
            }
            System.out.println("== " + screens.peek().get().getClass().getSimpleName());
            List<String> lines = new ArrayList<>();
            texts(root(), lines);
            lines.forEach(System.out::println);
            File png = new File("target/screens/screen-" + (++shots) + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                draw(root()).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot " + png + ")");
        }

        private static boolean onScreen(View view) {
            // isShown requires the view and all its parents to be visible, and the visible rect is
            // false for a view that is scrolled or clipped fully out, such as a pager's page that
            // is off screen.
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }

        /** A line for each group of texts side by side; [x] marks what is selected. */
        private static void texts(View view, List<String> lines) {
            if (!onScreen(view)) {
                return;
            }
            if (view instanceof TextView text && text.getText().length() > 0) {
                lines.add(view.isSelected() ? "[" + text.getText() + "]" : text.getText().toString());
            } else if (view instanceof ImageView image && image.getDrawable() != null) {
                lines.add("(image)");
            } else if (view instanceof ViewGroup group) {
                List<String> cells = new ArrayList<>();
                // A group becomes one line only if it has more than one child and every child is a
                // TextView or hidden; for example, three texts "1", "Ha Noi" and "3" give "1 | Ha
                // Noi | 3", and a group that holds another group lists its lines one by one.
                boolean row = group.getChildCount() > 1;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    row &= child instanceof TextView || !onScreen(child);
                    texts(child, cells);
                }
                if (row) {
                    lines.add(String.join(" | ", cells));
                } else {
                    lines.addAll(cells);
                }
            }
        }

        /** Taps the first text on screen that reads so, as a finger would: the nearest view that takes it. */
        private static boolean tap(View view, String text) {
            if (!onScreen(view)) {
                return false;
            }
            if (view instanceof TextView textView && textView.getText().toString().equals(text)) {
                // Walks up from the matching text until one view's performClick reports a
                // listener, so tapping a row's cell reaches the row; if none takes the tap, the
                // search goes on among the rest of the tree.
                for (View v = view; v != null; v = v.getParent() instanceof View parent ? parent : null) {
                    if (v.performClick()) {
                        return true;
                    }
                }
            }
            if (view instanceof ViewGroup group) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (tap(group.getChildAt(i), text)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Pulls down the list on screen: the spinner shows and the list's listener reloads. */
        private static boolean pull(View view) throws Exception {
            if (view instanceof SwipeRefreshLayout swipe && onScreen(swipe)) {
                // A real drag is not replayed, so the layout's private listener is read by
                // reflection and called directly, after the spinner is turned on just as a pull
                // would do.
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                swipe.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
                return true;
            }
            // Depth-first through the groups; the first visible layout that is found is the only
            // one pulled.
            for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
                if (pull(group.getChildAt(i))) {
                    return true;
                }
            }
            return false;
        }
    }
}
