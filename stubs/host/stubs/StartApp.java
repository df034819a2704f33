/*
 * The host's part of starting the app: Robolectric stands in for the phone. It starts the server
 * and device stand-ins on 127.0.0.1 and points the app's settings at them, launches the app from
 * its launcher (AppManager, then Loading) and runs the main looper while the app's own threads
 * work, until Loading hands over to Home and Home has heard from the device and the server. Then it
 * prints what the screen shows and saves it as target/smilekonnect-home.png.
 * Run it with: mvn -q test -Dtest=StartApp (see the README).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draneno.smilekonnect.Home;
import com.draneno.smilekonnect.Loading;
import com.draneno.smilekonnect.R;

import java.io.FileOutputStream;
import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    static final String SCREENSHOT = "target/smilekonnect-home.png";
    static ServerStandIn server;
    static DeviceStandIn device;

    @BeforeClass
    public static void startStandIns() throws Exception {
        System.setProperty("smilekonnect.host", "http://127.0.0.1:8089/portal");
        System.setProperty("smilekonnect.device", "127.0.0.1");
        server = new ServerStandIn().start(8089);
        device = new DeviceStandIn().start("127.0.0.1");
    }

    @AfterClass
    public static void stopStandIns() {
        server.stop();
        device.stop();
    }

    @Test
    public void start() throws Exception {
        // the phone is on the device's Wi-Fi
        WifiInfo wifi = Shadow.newInstanceOf(WifiInfo.class);
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.43.100"));
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Loading.class.getName());
        // a phone has its framework loaded before an app starts: warm the host's classes up likewise,
        // or Loading's timed threads would run while Robolectric still loads them
        Robolectric.buildActivity(Activity.class).setup().get().getLayoutInflater().inflate(R.layout.loading, null);
        Activity loading = Robolectric.buildActivity(Loading.class, launcher).setup().get();
        Intent next;
        while ((next = shadowOf(loading).getNextStartedActivity()) == null) {
            run(20);
        }
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        for (int waited = 0; waited < 30000 && !(server.calls.contains("doCheckDataUsage.php")
                && server.calls.contains("doGetUserPackageDetail.php")); waited += 20) {
            run(20);
        }
        run(1000);

        View screen = home.getWindow().getDecorView();
        System.out.println("SmileKonnect is showing " + home.getClass().getSimpleName() + ":");
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is saved as " + SCREENSHOT);
    }

    /** Lets the main looper and the app's threads run for a while. */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts and images shown on the screen, the title bar first. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("  [" + (image > 0 ? view.getResources().getResourceEntryName(image) : "picture") + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
