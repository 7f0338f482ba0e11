package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmevik.android.models.VideoSegment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vehicle detail screen, its edit screen and archiving. */
@Config(qualifiers = "w400dp-h2000dp")
public class VehicleDetailTest extends AppTestBase {

    @Test
    public void detailShowsTheVehicleItsImagesAndWhichVideosAreUploaded() {
        SellingActiveVehicleDetailActivity detail = openDetail(logIn(), 0);
        assertEquals("2018 Honda Accord", text(detail, R.id.tv_ymm));
        assertEquals("42150", text(detail, R.id.tv_miles));
        assertEquals("NSM-000001-A", text(detail, R.id.tv_cr_number));
        assertEquals("One owner, clean interior.", text(detail, R.id.tv_notes));

        assertEquals("Retake", text(detail, R.id.btn_pre_record));
        assertEquals(R.drawable.green_btn_bg, background(detail, R.id.btn_pre_play));
        assertEquals(R.drawable.green_btn_bg, background(detail, R.id.btn_pre_record));
        assertEquals("Record Post", text(detail, R.id.btn_post_record));
        assertEquals(R.drawable.gray_btn_bg, background(detail, R.id.btn_post_play));
        assertEquals(R.drawable.gray_btn_bg, background(detail, R.id.btn_post_record));

        ImageView pre = (ImageView) detail.findViewById(R.id.car_imageview_pre);
        ImageView post = (ImageView) detail.findViewById(R.id.car_imageview_post);
        waitForImages(pre, post);
        // The served thumbnail is 96 px wide, the placeholder 48.
        assertEquals(96, ((BitmapDrawable) pre.getDrawable()).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) post.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void detailStartedWithoutAVehicleSaysSoAndCloses() {
        SellingActiveVehicleDetailActivity detail = Robolectric.buildActivity(SellingActiveVehicleDetailActivity.class).setup().get();
        assertTrue(detail.isFinishing());
        assertEquals("No Vehicle Details found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editSavesOnTheServerAndTheDetailShowsTheNewValues() throws Exception {
        SellingActiveVehicleDetailActivity detail = openDetail(logIn(), 0);
        detail.findViewById(R.id.btn_details).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        EditVehicleDetailActivity edit = next(EditVehicleDetailActivity.class);
        ((TextView) edit.findViewById(R.id.et_odometer)).setText("");
        edit.findViewById(R.id.btn_finish).performClick();
        assertEquals("Please fill all the Details.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((TextView) edit.findViewById(R.id.et_odometer)).setText("43500");
        ((TextView) edit.findViewById(R.id.et_notes)).setText("New tyres.");
        ((Spinner) edit.findViewById(R.id.spinner)).setSelection(1);
        edit.findViewById(R.id.btn_finish).performClick();
        waitFor(edit::isFinishing);

        assertEquals("43500", backend.vehicle("1").getString("miles"));
        assertEquals("New tyres.", backend.vehicle("1").getString("notes"));
        shadowOf(detail).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        detail.onResume(); // as the system resumes the screen after the result
        assertEquals("43500", text(detail, R.id.tv_miles));
        assertEquals("New tyres.", text(detail, R.id.tv_notes));

        // A second edit, from the menu, starts from the first one's values and keeps them.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.mEdit_Listing));
        request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        EditVehicleDetailActivity again = next(EditVehicleDetailActivity.class);
        assertEquals("New tyres.", text(again, R.id.et_notes));
        assertEquals("kilometers", ((Spinner) again.findViewById(R.id.spinner)).getSelectedItem());
        ((TextView) again.findViewById(R.id.et_cr)).setText("NSM-000001-B");
        again.findViewById(R.id.btn_finish).performClick();
        waitFor(again::isFinishing);
        assertEquals("NSM-000001-B", backend.vehicle("1").getString("cr_number"));
        assertEquals("43500", backend.vehicle("1").getString("miles"));
        assertEquals("New tyres.", backend.vehicle("1").getString("notes"));
        assertEquals("kilometers", backend.vehicle("1").getString("odometr_type"));
    }

    @Test
    public void editOfAVehicleWithNoRecordedSegmentOpensTheRetakeScreen() {
        SellingActiveVehicleDetailActivity detail = openDetail(logIn(), 1);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.mEdit_Listing));
        next(EditVehicleDetailActivity.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        RetakeVehicleVideoActivity retake = next(RetakeVehicleVideoActivity.class);
        List<VideoSegment> segments = (List<VideoSegment>) retake.getIntent().getSerializableExtra("video_segment");
        assertEquals(6, segments.size());
    }

    @Test
    public void archiveMovesTheVehicleFromTheActiveToTheArchivedTab() throws Exception {
        UserListActivity list = logIn();
        SellingActiveVehicleDetailActivity camry = openDetail(list, 1);
        camry.findViewById(R.id.btn_archive).performClick();
        waitFor(camry::isFinishing);
        assertEquals("Vehicle Archived Successfully!!!", ShadowToast.getTextOfLatestToast());
        swipe(list, UserListActiveFragment.class);
        swipe(list, UserListArchiveFragment.class);
        assertEquals("2018 Honda Accord", text(rows(list, R.id.active_car_list, 1).getChildAt(0), R.id.tv_ymm));
        assertEquals("2019 Toyota Camry", text(rows(list, R.id.archive_car_list, 2).getChildAt(0), R.id.tv_ymm));

        SellingActiveVehicleDetailActivity accord = openDetail(list, 0);
        accord.onOptionsItemSelected(new RoboMenuItem(R.id.mArchive_Vehicle));
        waitFor(accord::isFinishing);
        assertEquals("1", backend.vehicle("1").getString("archived"));
    }

    private static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
