/*
 * UI tests of the device side. They cover Home's battery, signal, client count and usage, the My
 * Device list and its row menu, and adding a device by serial number or by scanning its QR code
 * through CameraActivity. They also cover linking a device up as its primary user, renaming it and
 * removing it. Tests change what the device answers through its fields (sn, pow, hotAmount,
 * sim1Signal, oneSim, off), then check the screens, the server's records and the values the app
 * sent.
 */
package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class DeviceTest extends AppTestCase {

    private Home connectedHome() throws Exception {
        Home home = loggedInHome();
        // Home has reached the device once its deviceName equals the serial the device reports.
        waitUntil("the device", () -> home.deviceName.equals(device.sn));
        return home;
    }

    /** "+" on My Device, the device SN typed, "Add Device" tapped. */
    private static void addBySn(Home home, String sn) {
        // The plus button opens a dialog. Its EditText is found by scanning the dialog's children,
        // and the last EditText wins; the button is then found by its visible "Add Device" text.
        tap(home.my_device_plus_rl);
        View dialog = shadowOf(latestDialog()).getView();
        EditText field = null;
        for (int i = 0; i < ((ViewGroup) dialog).getChildCount(); i++) {
            if (((ViewGroup) dialog).getChildAt(i) instanceof EditText) {
                field = (EditText) ((ViewGroup) dialog).getChildAt(i);
            }
        }
        type(field, sn);
        tap(shown(dialog, home.getString(R.string.Add_Device)));
    }

    /** The row's menu of My Device's list: Setting, Subscription or Cancel. */
    private static void deviceMenu(Home home, int row, int item) {
        View view = home.MyDeviceAdapter.getView(row, null, home.MyDeviceListView.getRefreshableView());
        // Child 0 of the row carries the click that opens the row's menu.
        tap(((ViewGroup) view).getChildAt(0));
        ListView list = (ListView) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(0);
        // The menu must list Setting, Buy Package and Cancel in that order, so item 0 is Setting,
        // 1 is Buy Package and 2 is Cancel.
        assertEquals("Setting\nBuy Package\nCancel\n", screenText(list.getAdapter().getView(0, null, list))
                + screenText(list.getAdapter().getView(1, null, list)) + screenText(list.getAdapter().getView(2, null, list)));
        // A null view is enough here, because the click is dispatched by position.
        list.performItemClick(null, item, item);
        idle();
    }

    private AddDevice linkUpScreen(String sn) throws Exception {
        // The device answers with this serial, so the phone counts as being on that device's
        // network.
        device.sn = sn;
        Home home = connectedHome();
        menu(home, R.string.My_Device);
        addBySn(home, sn);
        AddDevice add = follow(home, AddDevice.class);
        // With the primary switch on, the button reads Next; the caller still has to type the
        // Wi-Fi password.
        add.primary_switch.setChecked(true);
        assertEquals("Next", add.add_device_Add_Device_text.getText().toString());
        type(add.add_device_device_name_edt, "Travel Box");
        type(add.add_device_SSID_edt, "Travel-Box5G");
        return add;
    }

    @Test
    public void homeShowsTheDeviceBatterySignalClientsAndUsage() throws Exception {
        Home home = startApp();
        // The first values come from the device's defaults: 76% battery, 2 clients and the
        // signal_3 icon.
        waitUntil("the battery", () -> home.percentage.getText().toString().equals("76%"));
        assertEquals("Device: 2 connected", home.connection.getText().toString());
        assertEquals(R.drawable.signal_3, shadowOf(home.wifi.getDrawable()).getCreatedFromResId());

        waitUntil("the usage", () -> home.data.getText().toString().equals("512"));
        assertEquals("MB used", home.data_used.getText().toString());
        assertEquals("RB1000001", server.lastVars.get("doCheckDataUsage.php").get("device_sn"));
        waitUntil("the package detail", () -> server.lastVars.containsKey("doGetUserPackageDetail.php"));
        assertEquals("RB1000001", server.lastVars.get("doGetUserPackageDetail.php").get("device_sn"));

        tap(home.data);
        waitForDialog(home.getString(R.string.Usage_Detail));
        // 524288 KB used is 524288 / 1024 = 512 MB, which matches the grand total and the 512 on
        // Home.
        assertTrue(dialogText().contains("Asia 7 days 2GB: 524288 KB used"));
        assertTrue(dialogText().contains("Grand total: 512 MB"));

        device.pow = 40;
        device.hotAmount = 5;
        // A SIM signal of -70 must show the signal_4 icon after a refresh.
        device.sim1Signal = -70;
        tap(home.home_refresh);
        waitUntil("the new battery", () -> home.percentage.getText().toString().equals("40%"));
        assertEquals("Device: 5 connected", home.connection.getText().toString());
        assertEquals(R.drawable.signal_4, shadowOf(home.wifi.getDrawable()).getCreatedFromResId());

        // A device with one SIM must still have its battery read.
        device.oneSim = true;
        device.pow = 30;
        tap(home.home_refresh);
        waitUntil("the battery of a one-SIM device", () -> home.percentage.getText().toString().equals("30%"));
    }

    @Test
    public void myDeviceListsTheConnectedAndTheUsersDevicesAndOffersTheirSettings() throws Exception {
        Home home = connectedHome();
        // Gives the server a second device owned by the user, so the list has a device of its own
        // beside the connected one.
        server.device("RB1000002").put("owner", "amy@example.com").put("name", "Travel Box")
                .put("create_dt", "2026-12-09 10:00:00");
        menu(home, R.string.My_Device);
        assertEquals("My Device", home.title_bar.getText().toString());

        pull(home.MyDeviceListView);
        // Four rows: the Connected Devices header, the connected device, the My Devices header and
        // the user's device.
        waitUntil("the device list", () -> home.MyDeviceAdapter.getCount() == 4);
        assertEquals("amy@example.com", server.lastVars.get("doGetDeviceList.php").get("username"));
        ListView list = home.MyDeviceListView.getRefreshableView();
        String rows = "";
        for (int i = 0; i < 4; i++) {
            rows += screenText(home.MyDeviceAdapter.getView(i, null, list));
        }
        assertEquals("Connected Devices\nAmy RoamBox\nRB1000001\nOwned at 2026-03-02\n"
                + "My Devices\nTravel Box\nRB1000002\nOwned at 2026-12-09\n", rows.replace("\n\n", "\n"));

        // Row 1 is the connected device, and its Setting item opens AddDevice filled with that
        // device's serial and name.
        deviceMenu(home, 1, 0);
        AddDevice add = follow(home, AddDevice.class);
        assertEquals("SN: RB1000001", add.add_device_sn_text.getText().toString());
        assertEquals("Amy RoamBox", add.add_device_device_name_edt.getText().toString());
    }

    @Test
    public void recentlyConnectedDevicesHaveTheirOwnHeader() throws Exception {
        // A serial saved as recently connected before start adds a Recently Connected header, at
        // row 2.
        AppManager.recentdevice.edit().putString("recentdevice", "RB1000003").commit();
        Home home = connectedHome();
        menu(home, R.string.My_Device);
        ListView list = home.MyDeviceListView.getRefreshableView();
        assertEquals(4, home.MyDeviceAdapter.getCount());
        assertEquals("Recently Connected\n", screenText(home.MyDeviceAdapter.getView(2, null, list)));
    }

    @Test
    public void homesServerForTheDeviceClosesEachConnectionAndStopsWhenClosed() throws Exception {
        Home home = startApp();
        // Connects to Home's listener on local port 55556 and sends 8 bytes. A read of -1 shows
        // Home closed the connection from its side.
        try (Socket roamBox = new Socket("127.0.0.1", 55556)) {
            roamBox.setSoTimeout(5000);
            roamBox.getOutputStream().write(new byte[8]);
            assertEquals(-1, roamBox.getInputStream().read());
        }
        // Closing t must end the thread within 5 seconds.
        home.t.close();
        home.t.join(5000);
        assertFalse(home.t.isAlive());
    }

    @Test
    public void addADeviceByItsSn() throws Exception {
        Home home = connectedHome();
        menu(home, R.string.My_Device);
        addBySn(home, "RB1000002");

        AddDevice add = follow(home, AddDevice.class);
        // The typed serial is first checked with doCheckDeviceSN.php before AddDevice opens with
        // it.
        assertEquals("RB1000002", server.lastVars.get("doCheckDeviceSN.php").get("device_sn"));
        assertEquals("SN: RB1000002", add.add_device_sn_text.getText().toString());
        assertEquals(View.VISIBLE, add.primary_switch.getVisibility());
    }

    @Test
    public void addingRefusesAnEmptyAndAnUnknownSn() throws Exception {
        Home home = connectedHome();
        menu(home, R.string.My_Device);
        // An empty serial is refused before any request is made.
        addBySn(home, "");
        waitForToast(home.getString(R.string.please_fill_in_necessary_information));
        assertFalse(server.calls.contains("doCheckDeviceSN.php"));

        // The first dialog is dismissed so the plus button opens a fresh one for the second try.
        latestDialog().dismiss();
        addBySn(home, "RB0000000");
        // An unknown serial reaches the server, which refuses it, and the Incorrect_SN toast is
        // shown.
        waitForToast(home.getString(R.string.Incorrect_SN));
        assertEquals("RB0000000", server.lastVars.get("doCheckDeviceSN.php").get("device_sn"));
    }

    @Test
    public void addADeviceByScanningItsQrCode() throws Exception {
        Home home = startApp();
        menu(home, R.string.My_Device);
        tap(home.my_device_plus_rl);
        tap(shown(shadowOf(latestDialog()).getView(), home.getString(R.string.Scan_your_QR_code)));

        // Scanning first asks for the camera permission. The test grants it in the application and
        // delivers the result by hand, as Robolectric shows no prompt.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();

        ShadowActivity.IntentForResult scan = startedForResult(home, CameraActivity.class);
        // Home starts the scanner for a result with request code 1235.
        assertEquals(1235, scan.requestCode);
        // Drains the starts still queued, so the later follow sees only AddDevice.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request and the scanner, taken above
        }
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, scan.intent).setup().get();
        // The camera was opened by onResume during setup and is read straight from the field.
        Camera preview = camera.camera;
        Camera.Parameters parameters = preview.getParameters();
        // With a 240 × 240 preview, each NV21 frame is 240 × 240 × 3 / 2 = 86400 bytes: the full
        // luminance plane plus half as much chroma.
        parameters.setPreviewSize(240, 240);
        preview.setParameters(parameters);
        // A blank frame holds no code, so the scanner keeps running.
        shadowOf(preview).invokePreviewCallback(new byte[240 * 240 * 3 / 2]);
        assertFalse(camera.isFinishing());
        shadowOf(preview).invokePreviewCallback(qrFrame("RB1000002", 240));
        assertTrue(camera.isFinishing());

        // The scanner's result code and intent are handed back to Home by hand, as the system
        // would on return.
        shadowOf(home).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AddDevice add = follow(home, AddDevice.class);
        assertEquals("SN: RB1000002", add.add_device_sn_text.getText().toString());
    }

    /** A camera preview frame (NV21) that shows the QR code of the text. */
    private static byte[] qrFrame(String text, int size) throws Exception {
        // The code is encoded at the frame's size, so each matrix cell maps to one pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Only the luminance plane is filled, row by row at index y × size + x: dark
                // modules become 0 and light ones 255. The chroma bytes stay 0, since the reader
                // uses luminance only.
                frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void linkUpADeviceAsItsPrimaryUser() throws Exception {
        // A primary link-up must set the owner and name on the server and the SSID and password on
        // the device. It then shows the restarting dialog and goes on to Loading.
        AddDevice add = linkUpScreen("RB1000002");
        type(add.add_device_WIFI_Password_edt, "travel1234");
        tap(add.add_device_Add_Device_text);

        waitForDialog(add.getString(R.string.Restarting_device));
        assertEquals("amy@example.com", server.device("RB1000002").getString("owner"));
        assertEquals("Travel Box", server.device("RB1000002").getString("name"));
        assertEquals("Travel-Box5G", device.ssid);
        assertEquals("travel1234", device.password);
        follow(add, Loading.class);
    }

    /** Runs the main looper for a while, as the user waits. */
    private static void aWhile() {
        // Gives the app 1.5 seconds of looper time, so a late reply would have shown its dialog by
        // then.
        long until = System.currentTimeMillis() + 1500;
        waitUntil("a while", () -> System.currentTimeMillis() > until);
    }

    @Test
    public void linkingUpClaimsNothingOfASilentDeviceAndSetsNothingOnAnotherOne() throws Exception {
        AddDevice add = linkUpScreen("RB1000002");
        type(add.add_device_WIFI_Password_edt, "travel1234");
        // The server link-up still happens, but a silent device must not bring up the restarting
        // dialog.
        device.off = true; // the device answers nothing
        tap(add.add_device_Add_Device_text);
        waitUntil("the link-up", () -> server.calls.contains("doLinkupDevice.php"));
        aWhile();
        assertFalse(dialogText().contains(add.getString(R.string.Restarting_device)));

        device.off = false;
        // The device now reports a different serial, so the phone is on another device's network.
        device.sn = "RB1000001"; // the phone is on another device's Wi-Fi
        tap(add.add_device_Add_Device_text);
        // lastIndexOf exceeds indexOf only once doLinkupDevice.php has been called a second time.
        waitUntil("the second link-up", () -> server.calls.lastIndexOf("doLinkupDevice.php") > server.calls.indexOf("doLinkupDevice.php"));
        aWhile();
        // The device keeps the SSID it already had, so nothing was set on it.
        assertEquals("RoamBox0001", device.ssid);
        assertFalse(dialogText().contains(add.getString(R.string.Restarting_device)));
    }

    @Test
    public void linkingUpRefusesAShortOrLongWifiPasswordAndAPhoneOffTheDeviceWifi() throws Exception {
        AddDevice add = linkUpScreen("RB1000002");
        // "short" has 5 characters and "seventeen-chars!!" has 17, both outside 8 to 16, so both
        // are refused before any request.
        type(add.add_device_WIFI_Password_edt, "short");
        tap(add.add_device_Add_Device_text);
        waitForToast(add.getString(R.string.Password_should_be_eight_to_sixteen_character));
        type(add.add_device_WIFI_Password_edt, "seventeen-chars!!");
        tap(add.add_device_Add_Device_text);
        waitForToast(add.getString(R.string.Password_should_be_eight_to_sixteen_character));
        assertFalse(server.calls.contains("doLinkupDevice.php"));

        // With an address outside the device's network, the app asks the user to connect and
        // retry. Choosing the negative button warns that the new SSID and password are not yet in
        // effect.
        phoneAddress("10.0.0.23");
        type(add.add_device_WIFI_Password_edt, "travel1234");
        tap(add.add_device_Add_Device_text);
        waitForDialog(add.getString(R.string.Please_connect_the_device_and_press_Retry));
        AlertDialog retry = latestDialog();
        assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForToast(add.getString(R.string.The_new_SSID_and_password_are_not_yet_effective));
    }

    @Test
    public void renameADeviceItsOwnerHolds() throws Exception {
        Home home = connectedHome();
        menu(home, R.string.My_Device);
        deviceMenu(home, 1, 0);
        AddDevice add = follow(home, AddDevice.class);
        // Opening an existing device's Setting shows "Apply Change" instead of Next.
        assertEquals("Apply Change", add.add_device_Add_Device_text.getText().toString());

        type(add.add_device_device_name_edt, "Amy Travel");
        type(add.add_device_WIFI_Password_edt, "roambox88");
        tap(add.add_device_Add_Device_text);

        waitUntil("the screen to close", add::isFinishing);
        assertEquals("Amy Travel", server.device("RB1000001").getString("name"));
        // The new name must reach both the server and the app's in-memory device list.
        assertEquals("Amy Travel", AppManager.device_list.get(0).device_name);
    }

    @Test
    public void removeADevice() throws Exception {
        Home home = connectedHome();
        menu(home, R.string.My_Device);
        deviceMenu(home, 1, 0);
        AddDevice add = follow(home, AddDevice.class);

        tap(add.add_device_romove_Device_text);

        // Removal closes the screen, clears the owner on the server and empties
        // AppManager.device_list.
        waitUntil("the screen to close", add::isFinishing);
        assertEquals("", server.device("RB1000001").getString("owner"));
        assertEquals(0, AppManager.device_list.size());
    }
}
