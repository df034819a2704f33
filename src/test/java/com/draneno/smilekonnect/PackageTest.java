/*
 * Covers My Package, the subscription search, check-out with its quantity and terms, payment
 * through PaymentActivity or the free path, the purchase record and assigning a package to a
 * device. Most tests start from connectedHome() and reach a screen through menu() and follow().
 * checkOut() keeps the SubscriptionActivity it passed through in packages for later steps. Screens
 * are read as text through screenText and rows(), and the server object's calls, last variables
 * and JSON data show what the app sent and stored. Views without ids are found by type with
 * views() or by drawable resource with image().
 */
package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draneno.adapter.MyPackageAdapter;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PackageTest extends AppTestCase {

    /**
     * Collects every view of the type in the subtree, in pre-order and including the root; the
     * list is empty when none match.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Views with no drawable are skipped before their shadow is asked for the source resource.
     * Returns null when no image used that resource.
     */
    private static ImageView image(View root, int drawable) {
        for (ImageView view : views(root, ImageView.class)) {
            if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable) {
                return view;
            }
        }
        return null;
    }

    /**
     * Concatenates the screen text of every row, each built fresh with no recycled view, so rows
     * off screen are included.
     */
    private static String rows(ListAdapter adapter, ViewGroup parent) {
        String text = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            text += screenText(adapter.getView(i, null, parent));
        }
        return text;
    }

    /**
     * Returns only after the app has requested the device's package details, so a test that reads
     * packages can't run ahead of that request.
     */
    private Home connectedHome() throws Exception {
        Home home = loggedInHome();
        waitUntil("the device's packages", () -> server.calls.contains("doGetUserPackageDetail.php"));
        return home;
    }

    /** Home's Subscription panel searches the connected device's packages. */
    private SubscriptionActivity packagesOfTheConnectedDevice(Home home) {
        menu(home, R.string.Subscription);
        assertEquals("Subscription", home.title_bar.getText().toString());
        return follow(home, SubscriptionActivity.class);
    }

    /**
     * Set by checkOut() and read later for its list and history entry. JUnit makes a new instance
     * per test, so this is null in tests that never check out.
     */
    private SubscriptionActivity packages;

    private SubscriptionCheckOut checkOut(String packageName) throws Exception {
        Home home = connectedHome();
        packages = packagesOfTheConnectedDevice(home);
        ListView list = packages.subscription_ListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by prefix because the package name is the first line of the row
            // text, e.g. "Japan 3 days 1GB\n$8.50\n...".
            if (screenText(row).startsWith(packageName)) {
                tap(row);
                return follow(packages, SubscriptionCheckOut.class);
            }
        }
        throw new AssertionError("no package " + packageName);
    }

    private static void agreeAndPay(SubscriptionCheckOut checkout) {
        views(checkout.BaseLayout, CheckBox.class).get(0).setChecked(true);
        tap(shown(checkout.BaseLayout, "Pay"));
    }

    @Test
    public void myPackageListsTheScheduledAndUsedPackagesAndRefreshes() throws Exception {
        Home home = connectedHome();
        // One scheduled package must have loaded before the panel opens.
        waitUntil("the scheduled packages", () -> AppManager.activated_package.size() == 1);
        menu(home, R.string.My_Package);
        ListView list = home.MyPackageListView.getRefreshableView();
        assertEquals("Asia 7 days 2GB\n2026-12-08 to 2026-12-14\n", rows(list.getAdapter(), list));
        assertEquals(View.GONE, home.my_package_no_record_text.getVisibility());

        tap(home.History);
        assertEquals("Japan 3 days 1GB\nData used: 1 GB used\n", rows(list.getAdapter(), list));

        // Adds a third used package on the server. Its used_data of 2048 must appear as 2 MB, that
        // is, divided by 1024.
        server.device("RB1000001").getJSONArray("used_package").put(new org.json.JSONObject()
                .put("begin_date", "20261120").put("end_date", "20261121").put("package_name", "Korea 2 days 500MB")
                .put("used_data", "2048"));
        int before = server.calls.size();
        pull(home.MyPackageListView);
        // Only calls made after the pull count, so the earlier detail request can't end the wait.
        // The list is copied before subList so the slice is read from a snapshot.
        waitUntil("the refresh", () -> new ArrayList<>(server.calls).subList(before, server.calls.size())
                .contains("doGetUserPackageDetail.php") && rows(list.getAdapter(), list).contains("Korea"));
        assertTrue(rows(list.getAdapter(), list).endsWith("Korea 2 days 500MB\nData used: 2 MB used\n"));
    }

    @Test
    public void myPackageWithoutAConnectedDeviceHasNoRecordsAndAsksForOne() throws Exception {
        device.off = true;
        Home home = startApp();
        menu(home, R.string.My_Package);
        assertEquals(View.VISIBLE, home.my_package_no_record_text.getVisibility());
        assertEquals("No records found", home.my_package_no_record_text.getText().toString());

        // Without a device, the pull only shows a toast and sends no detail request.
        pull(home.MyPackageListView);
        waitForToast(home.getString(R.string.Please_connect_to_a_device));
        assertFalse(server.calls.contains("doGetUserPackageDetail.php"));
    }

    @Test
    public void searchTheSnListsTheDevicesPackagesOrNone() throws Exception {
        Home home = connectedHome();
        SubscriptionActivity packages = packagesOfTheConnectedDevice(home);
        ListView list = packages.subscription_ListView;
        assertEquals("Asia 7 days 2GB\n$12.00\n2GB / 7 days\nJapan 3 days 1GB\n$8.50\n1GB / 3 days\n"
                + "Free trial 1 day 100MB\nFree\n100MB / 1 days\n", rows(list.getAdapter(), list));

        // An empty SN must send no search, so the count of search calls is taken before the tap
        // and compared after it.
        int searches = Collections.frequency(server.calls, "doGetAvailablePackageForDevice.php");
        type(home.subscription_input_your_device_sn_edt, "");
        tap(home.subscription_input_your_device_sn_imv);
        assertEquals(searches, Collections.frequency(server.calls, "doGetAvailablePackageForDevice.php"));

        type(home.subscription_input_your_device_sn_edt, "RB1000003");
        tap(home.subscription_input_your_device_sn_imv);
        // Another SN opens a new SubscriptionActivity for that device, and it shows the
        // no-subscription text.
        SubscriptionActivity none = follow(home, SubscriptionActivity.class);
        assertEquals("RB1000003", server.lastVars.get("doGetAvailablePackageForDevice.php").get("device_sn"));
        assertNotNull(shown(none.BaseLayout, none.getString(R.string.No_Subscription_Found)));
    }

    @Test
    public void checkOutShowsTheTermsAsksForAgreementAndCountsTheQuantity() throws Exception {
        SubscriptionCheckOut checkout = checkOut("Asia 7 days 2GB");
        // The title line is removed before comparing, so the expected text covers only the body.
        assertEquals("Asia 7 days 2GB\n$12.00\nTerms and Conditions\nView\nFair Usage Policy\nView\n"
                + "I agree to the terms and conditions\nQty:\n1\nMore\nLess\n$12.00\nPay\n", screenText(checkout.BaseLayout)
                .replace("Check Out\n", ""));

        // The first View link opens WebviewActivity on the terms page under the app's host.
        tap(views(checkout.BaseLayout, TextView.class).stream().filter(v -> v.getText().toString().equals("View"))
                .findFirst().get());
        WebviewActivity terms = follow(checkout, WebviewActivity.class);
        assertEquals("Terms and Conditions", terms.title_bar.getText().toString());
        assertEquals(AppManager.getHost() + "/terms/asia7.html",
                shadowOf(views(terms.BaseLayout, WebView.class).get(0)).getLastLoadedUrl());

        // Paying without agreement shows a toast, turns the agreement text red and sends no
        // invoice request.
        tap(shown(checkout.BaseLayout, "Pay"));
        waitForToast(checkout.getString(R.string.Please_agree_the_terms_and_condition));
        assertEquals(Color.RED, shown(checkout.BaseLayout, "I agree to the terms and conditions").getCurrentTextColor());
        assertFalse(server.calls.contains("prepareForPaymentV2.php"));

        ImageView add = image(checkout.BaseLayout, R.drawable.btn_addqty);
        ImageView subtract = image(checkout.BaseLayout, R.drawable.btn_subqty);
        // Two adds raise the quantity from 1 to 3 and the total to 3 × $12.00 = $36.00. Three
        // subtracts return it to 1 and $12.00, so the third checks that the quantity stops at 1.
        tap(add);
        tap(add);
        assertNotNull(shown(checkout.BaseLayout, "3"));
        assertNotNull(shown(checkout.BaseLayout, "$36.00"));
        tap(subtract);
        tap(subtract);
        tap(subtract);
        assertNotNull(shown(checkout.BaseLayout, "1"));
        assertNotNull(shown(checkout.BaseLayout, "$12.00"));

        agreeAndPay(checkout);
        waitUntil("the invoice", () -> server.calls.contains("prepareForPaymentV2.php"));
        assertEquals("1", server.lastVars.get("prepareForPaymentV2.php").get("qty"));
    }

    @Test
    public void aFreePackageHasAFixedQuantityAlsoWhereACommaSeparatesDecimals() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma. finally restores the default so other
        // tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            SubscriptionCheckOut checkout = checkOut("Free trial 1 day 100MB");
            // On a free package, an add tap leaves the quantity at 1, and Free appears twice on
            // the page.
            tap(image(checkout.BaseLayout, R.drawable.btn_addqty));
            assertNotNull(shown(checkout.BaseLayout, "1"));
            assertNull(shown(checkout.BaseLayout, "2"));
            assertEquals(2, visibleTexts(checkout.BaseLayout).stream()
                    .filter(v -> v.getText().toString().equals("Free")).count());
            ListView list = packages.subscription_ListView;
            assertTrue(rows(list.getAdapter(), list).contains("Free trial 1 day 100MB\nFree\n"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aPaidPackageGoesToPayPalWhichAnswersUnpaid() throws Exception {
        SubscriptionCheckOut checkout = checkOut("Japan 3 days 1GB");
        agreeAndPay(checkout);

        // PaymentActivity is built from the intent the checkout started for a result. It finishes
        // at once with RESULT_CANCELED, and that result is handed back to the checkout.
        ShadowActivity.IntentForResult paypal = startedForResult(checkout, PaymentActivity.class);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, paypal.intent).setup().get();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        shadowOf(checkout).receiveResult(paypal.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        idle();

        // A cancelled payment completes nothing: one purchase record remains, the invoice stays
        // unpaid and the checkout stays open.
        assertFalse(server.calls.contains("completePaymentV2.php"));
        assertEquals(1, server.data.getJSONArray("purchase_records").length());
        assertEquals("unpaid", server.data.getJSONArray("invoices").getJSONObject(0).getString("payment_status"));
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void aPayPalConfirmationCompletesThePurchase() throws Exception {
        SubscriptionCheckOut checkout = checkOut("Japan 3 days 1GB");
        agreeAndPay(checkout);
        ShadowActivity.IntentForResult paypal = startedForResult(checkout, PaymentActivity.class);

        // RESULT_OK with the data from PaymentActivity.confirmation completes the purchase for the
        // connected device and adds a second subscription.
        shadowOf(checkout).receiveResult(paypal.intent, Activity.RESULT_OK,
                PaymentActivity.confirmation(paypal.intent, "PAY-7781"));

        waitForDialog(checkout.getString(R.string.Success));
        assertEquals("RB1000001", server.lastVars.get("completePaymentV2.php").get("device_sn"));
        JSONArray records = server.data.getJSONArray("purchase_records");
        assertEquals("Japan 3 days 1GB", records.getJSONObject(records.length() - 1).getString("plan_name_eng"));
        assertEquals(2, AppManager.subscription_list.size());
    }

    @Test
    public void aFreePackageSkipsPayPalAndShowsInThePurchaseRecord() throws Exception {
        SubscriptionCheckOut checkout = checkOut("Free trial 1 day 100MB");
        agreeAndPay(checkout);

        waitForDialog(checkout.getString(R.string.Success));
        // Robolectric records a plain startActivity with request code -1, so a queue holding only
        // -1 means nothing was started for a result.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(checkout).getNextStartedActivityForResult()) != null; ) {
            assertEquals(-1, started.requestCode);
        }
        assertEquals("RB1000001", server.lastVars.get("completePaymentForRetailCustomer.php").get("device_sn"));
        // Tapping the success dialog's first text closes the checkout with result code 2000.
        textViews(shadowOf(latestDialog()).getView()).get(0).performClick();
        assertTrue(checkout.isFinishing());
        assertEquals(2000, shadowOf(checkout).getResultCode());

        tap(packages.history_rl);
        PurchaseRecordActivity record = follow(packages, PurchaseRecordActivity.class);
        ListView list = record.PurchaseRecord_ListView;
        String shown = rows(list.getAdapter(), list);
        // The free package's record must start today, in the same yyyy-MM-dd form the list shows.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertTrue(shown, shown.startsWith("Japan 3 days 1GB\nAssigned to: RB1000001\nFrom 2026-11-20 to 2027-06-30\n"));
        assertTrue(shown, shown.contains("Free trial 1 day 100MB\nAssigned to: RB1000001\nFrom " + today + " to "));
    }

    @Test
    public void thePurchaseRecordOfNoPurchasesSaysSo() throws Exception {
        device.off = true;
        Home home = startApp();
        menu(home, R.string.Subscription);
        tap(home.history_rl);
        PurchaseRecordActivity record = follow(home, PurchaseRecordActivity.class);
        assertEquals("Purchase Record", record.title_bar.getText().toString());
        assertNotNull(shown(record.BaseLayout, record.getString(R.string.No_Record_Found)));
    }

    /** The row of My Package's pending list opens AssignPackage, as MyPackageAdapter gives it. */
    private static AssignPackage assignScreen(Home home) {
        // Builds the Pending adapter from the current subscriptions and taps its first row.
        MyPackageAdapter pending = new MyPackageAdapter(home, "Pending", null, AppManager.subscription_list, home.deviceName);
        tap(pending.getView(0, null, home.MyPackageListView.getRefreshableView()));
        ShadowActivity.IntentForResult next = startedForResult(home, AssignPackage.class);
        // AssignPackage must be started for a result with request code 3000; it is then built from
        // that intent.
        assertEquals(3000, next.requestCode);
        return Robolectric.buildActivity(AssignPackage.class, next.intent).setup().get();
    }

    private static void pick(int position) {
        // Child 1 of the picker dialog's view is its ListView; idle() lets the choice reach the
        // screen.
        ListView list = (ListView) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(1);
        list.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void assignAPackageToADeviceFromADate() throws Exception {
        // Gives the user a second device with a name, which becomes choice 1 and is shown as the
        // name followed by the SN in brackets.
        server.device("RB1000002").put("owner", "amy@example.com").put("name", "Travel Box");
        Home home = connectedHome();
        AssignPackage assign = assignScreen(home);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertEquals("RB1000001(RB1000001)", assign.AssignPackage_spinner.getText().toString());
        assertEquals(today, assign.Date_spinner.getText().toString());
        assertEquals("Japan 3 days 1GB", assign.Package_spinner.getText().toString());

        tap(assign.AssignPackage_spinner);
        pick(1);
        assertEquals("Travel Box(RB1000002)", assign.AssignPackage_spinner.getText().toString());
        tap(assign.Package_spinner);
        pick(0);
        assertEquals("Japan 3 days 1GB", assign.Package_spinner.getText().toString());

        tap(assign.Date_spinner);
        AlertDialog calendar = latestDialog();
        GridView days = views(shadowOf(calendar).getView(), GridView.class).get(0);
        Calendar in3Days = Calendar.getInstance();
        // DAY_OF_WEEK - 1 is today's column with Sunday as 0. Cell firstDay + 3 is three days
        // ahead only if the grid starts on the Sunday of today's week; on a Wednesday, firstDay is
        // 3 and cell 6 is tapped.
        int firstDay = in3Days.get(Calendar.DAY_OF_WEEK) - 1;
        in3Days.add(Calendar.DAY_OF_MONTH, 3);
        days.performItemClick(null, firstDay + 3, 0);
        // The date is taken only on the positive button, and idle() lets the date field update.
        calendar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String begin = new SimpleDateFormat("yyyy-MM-dd").format(in3Days.getTime());
        assertEquals(begin, assign.Date_spinner.getText().toString());

        tap(shown(assign.BaseLayout, "Apply now"));
        waitForDialog(assign.getString(R.string.Success));
        assertEquals(begin, server.lastVars.get("assignPackageToDevice.php").get("begin_date"));
        // The request carries the chosen begin date and subscription record S1001. Afterwards the
        // package is activated on the second device and no unassigned subscription remains.
        assertEquals("S1001", server.lastVars.get("assignPackageToDevice.php").get("roaming_plan_subscribe_record_id"));
        assertEquals("Japan 3 days 1GB", server.device("RB1000002").getJSONArray("activated_package")
                .getJSONObject(0).getString("package_name"));
        assertEquals(0, AppManager.subscription_list.size());
    }

    @Test
    public void assigningWithoutADeviceSaysYouHaveNone() throws Exception {
        // Clearing the first device's owner leaves the user with no device, so the screen says so
        // and Apply now sends no request.
        server.device("RB1000001").put("owner", "");
        device.off = true;
        Home home = loggedInHome();
        AssignPackage assign = assignScreen(home);
        assertEquals("You have no device", assign.AssignPackage_spinner.getText().toString());

        tap(shown(assign.BaseLayout, "Apply now"));
        waitForToast(assign.getString(R.string.You_have_no_device));
        assertFalse(server.calls.contains("assignPackageToDevice.php"));
    }
}
