// Plain stand-in for a device: starts the stand-in server, launches SplashActivity in Robolectric, runs the
// main looper, prints each screen and dialog that comes up and writes a PNG of it under target/screens/.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false   (-Drun.seconds=N, default 20)
package com.lanviren.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lanviren.stub.StubServer;
import com.lanviren.user.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File dir = new File("target/screens");
    private int shots;

    @Test
    public void run() throws Exception {
        StubServer.start(0).setProperties();
        dir.mkdirs();
        Application app = ApplicationProvider.getApplicationContext();
        // the device stands at Liuzhou station with location allowed
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.3264);
        fix.setLongitude(109.4281);
        fix.setTime(System.currentTimeMillis());
        Bundle where = new Bundle();
        where.putString("address", "柳州火车站");
        where.putString("city", "柳州市");
        where.putString("adCode", "450202");
        where.putString("province", "广西壮族自治区");
        where.putString("district", "城中区");
        fix.setExtras(where);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        stack.add(Robolectric.buildActivity(SplashActivity.class).setup());
        Set<Object> seen = new HashSet<>();
        Object pending = null;
        long pendingAt = 0, end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 20);
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
                String cls = next.getComponent() != null ? next.getComponent().getClassName() : ri == null ? null : ri.activityInfo.name;
                if (cls == null) { System.out.println("screen: no activity for " + next); continue; }
                if (pending != null) shot(pending, stack.get(stack.size() - 1).get());
                stack.get(stack.size() - 1).pause();
                stack.add(Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), next).setup());
            }
            for (int i = stack.size() - 1; i >= 0; i--)
                if (stack.get(i).get().isFinishing()) { System.out.println("screen closed: " + name(stack.get(i).get())); stack.remove(i).pause().stop().destroy(); }
            if (stack.isEmpty()) break;
            Activity top = stack.get(stack.size() - 1).get();
            Object screen = top;
            if (top instanceof FragmentActivity)
                for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments())
                    if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) screen = f;
            if (seen.add(screen)) {
                System.out.println("screen: " + name(screen));
                if (pending != null && pending != screen) shot(pending, top);
                pending = screen;
                pendingAt = System.currentTimeMillis();
            }
            if (pending != null && System.currentTimeMillis() - pendingAt > 1500) {
                shot(pending, top);
                if (name(pending).equals("UserRuleDialog")) accept(((DialogFragment) pending).getDialog().getWindow().getDecorView());
                if (name(pending).equals("BannerDialog")) ((DialogFragment) pending).dismiss(); // the user closes the ad
                pending = null;
            }
        }
        if (pending != null && !stack.isEmpty()) shot(pending, stack.get(stack.size() - 1).get());
        System.out.println("screens written to " + dir.getAbsolutePath());
    }

    private static String name(Object o) { return o.getClass().getSimpleName(); }

    private void shot(Object screen, Activity top) throws Exception {
        Bitmap b;
        try {
            b = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
        } catch (Throwable e) { // Robolectric 4.18.1 calls List.getFirst() (Java 21) when one window is shown
            View v = top.getWindow().getDecorView();
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
        }
        File f = new File(dir, String.format("%02d-%s.png", ++shots, name(screen)));
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("screenshot: " + f);
    }

    /** Plays the user accepting the agreement: clicks the view whose text starts with 同意. */
    private static boolean accept(View v) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("同意")) {
            System.out.println("click: " + ((TextView) v).getText());
            return v.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (accept(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }
}
