/*
 * Robolectric tests that drive a signed-in doctor through the profile screen and its chooser
 * screens against the in-process stub server, checking both what the screens show and what ends up
 * in the server's doctor record. openProfile signs in, seeds that record, opens the me tab and
 * then the profile, and waits for the name to arrive. The tests then walk into the province,
 * hospital, department, title, school and certification screens, often calling pause().resume() on
 * the profile controller so the profile reloads from the server. The doctor, main, profile and
 * profileIntent fields are filled by openProfile, so the helpers and assertions that read them
 * need that call first. runPicker plays the camera, gallery and crop apps that the photo picker
 * launches.
 */
package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.activity.DepartmentActivity;
import com.prilavia.baiheyisheng.activity.DoctorAuthActivity;
import com.prilavia.baiheyisheng.activity.HospitalActivity;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.activity.MeInfoActivity;
import com.prilavia.baiheyisheng.activity.PositionActivty;
import com.prilavia.baiheyisheng.activity.ProvinceActivity;
import com.prilavia.baiheyisheng.activity.SchoolActivity;
import com.prilavia.baiheyisheng.activity.SelectPicPopupWindow_Upload;
import com.prilavia.baiheyisheng.activity.SelectSchoolActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;
import com.prilavia.baiheyisheng.widget.GuideCaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import stubserver.ProfileApi;
import stubserver.StubServer;
import stubserver.Store;

public class ProfileTest extends TestSupport {
    /**
     * The server's live record for the signed-in doctor: tests put keys into it to seed what the
     * profile loads, and read it back to see what the screens saved.
     */
    private JSONObject doctor;
    private MainActivity main;
    /**
     * Kept so tests can call pause().resume() on the profile, which makes it fetch the profile
     * again.
     */
    private ActivityController<MeInfoActivity> profile;
    /**
     * The intent main started, kept so the profile's result can later be handed back to main as if
     * the profile had returned.
     */
    private Intent profileIntent;

    /** FileProvider keeps the first test's cache folder in a static map; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is static, hence get(null). Clearing it makes the next FileProvider lookup
        // rebuild its roots under this test's cache folder, where runPicker writes the camera
        // file.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /** A new doctor (with extra key/value pairs in the server's record) opens the profile from the me tab. */
    private MeInfoActivity openProfile(Object... extra) {
        main = newDoctorSignedIn("李医生");
        // The record is looked up by the id the app stored locally at sign-in, so edits to it are
        // what the profile will load.
        doctor = server.store.doctor(LocalUserInfo.getInstance(main).getUserInfoInt("id"));
        // extra is read as key/value pairs, two items per step; an odd count throws on the missing
        // value. For example ("zhicheng", "主治医师", "zhicheng_id", 3) puts two keys. They must be
        // put before the profile opens, so that its first load sees them.
        for (int i = 0; i < extra.length; i += 2) {
            doctor.put((String) extra[i], extra[i + 1]);
        }
        click(main, R.id.main_tab_me);
        // Drains the main looper so the me tab has switched in before its row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.me_doctorinfo_rl);
        profileIntent = nextStarted(main, MeInfoActivity.class);
        // setup() takes the activity through create, start and resume, which starts the profile
        // load.
        profile = Robolectric.buildActivity(MeInfoActivity.class, profileIntent).setup();
        final MeInfoActivity a = profile.get();
        // The name arrives asynchronously from the server; once it shows, the whole profile has
        // loaded and the rows respond.
        idleUntil(() -> "李医生".equals(text(a, R.id.meinfo_name_et)));
        return a;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Waits for a list to fill, then taps the row whose text contains label. */
    private static void pick(Activity a, int listId, String label) {
        final ListView lv = (ListView) a.findViewById(listId);
        // The adapter is filled only after the server answers, so the wait needs at least one row.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A fresh row is built from the adapter with no recycled view, so rows that are not
            // laid out on screen can be matched too.
            View row = lv.getAdapter().getView(i, null, lv);
            // Matching uses contains and the first hit wins, so a label shared by several rows
            // picks the earliest one.
            if (String.valueOf(((TextView) row.findViewById(rowText(row))).getText()).contains(label)) {
                lv.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static int rowText(View row) {
        // Hospital and school rows carry hs_item_name; other lists fall back to item_position_tv.
        // A row with neither id makes pick fail with a null view.
        return row.findViewById(R.id.hs_item_name) != null ? R.id.hs_item_name : R.id.item_position_tv;
    }

    /** Waits for the screens' progress dialogs to close (the photo view and the main screen's guide stay). */
    private static void awaitNoDialog() {
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Any other dialog still showing keeps the wait going; the two excluded kinds may
                // stay open without blocking.
                if (d.isShowing() && !(d instanceof ViewPhotoDialog || d instanceof GuideCaseDialog)) return false;
            }
            return true;
        });
    }

    /** A small real image file, as the camera or gallery of the host would write it. */
    private static void writePng(OutputStream os) throws Exception {
        // 0x3366CC is the colour the avatar test later looks for in the portrait.
        os.write(Store.placeholderPng(0x3366CC, 16));
        // Closed here so the whole file is written before the picker reads it.
        os.close();
    }

    /**
     * Runs the picker the host started: takes a photo (camera) or picks one (gallery), answers the
     * crop request with nothing usable, and returns the picker's result after its upload.
     */
    private static Intent runPicker(Activity host, boolean camera) throws Exception {
        final SelectPicPopupWindow_Upload picker = follow(host, SelectPicPopupWindow_Upload.class);
        if (camera) {
            click(picker, R.id.nupic_btn_take);
            // The camera request is read only after the tap that starts it; the picker is expected
            // to name its output location in EXTRA_OUTPUT.
            Intent cam = shadowOf(picker).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
            Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes to the picker's cache folder "photo", under the last segment of the output
            // Uri, which is where the camera would have put the image.
            writePng(new FileOutputStream(new File(picker.getCacheDir(), "photo/" + out.getLastPathSegment())));
            // The camera writes to the output Uri, so its result carries no data intent.
            shadowOf(picker).receiveResult(cam, Activity.RESULT_OK, null);
        } else {
            click(picker, R.id.nupic_btn_pick);
            Intent gallery = shadowOf(picker).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
            File f = File.createTempFile("gallery", ".png");
            writePng(new FileOutputStream(f));
            // Unlike the camera, the gallery answers with the chosen image's Uri as the data of
            // the result.
            shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }
        // The crop request is started only after the capture or pick result, and only when the
        // host asked for isCROP, so it is read afterwards.
        if (picker.getIntent().getBooleanExtra("isCROP", false)) {
            Intent crop = shadowOf(picker).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);
        }
        // The upload runs asynchronously; the picker finishes only once it is done, and its result
        // then carries photoUrl.
        idleUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    private static void assertStored(String name) {
        // Checked first because an empty name would only test that the uploads prefix is a key.
        assertTrue(name.length() > 0);
        assertTrue(server.files.containsKey(StubServer.UPLOADS + name));
    }

    @Test
    public void profileShowsFieldsAndSavesNameOnLeaving() {
        // Seeds a title, so its marker is hidden along with the name's, while hospital, avatar
        // prompt and certification stay flagged as missing.
        MeInfoActivity a = openProfile("zhicheng", "主治医师", "zhicheng_id", 3);
        assertEquals("主治医师", text(a, R.id.meinfo_zhicheng_et));
        assertEquals(View.INVISIBLE, visibility(a, R.id.meinfo_zhicheng_point));
        assertEquals(View.INVISIBLE, visibility(a, R.id.meinfo_name_point));
        assertEquals(View.VISIBLE, visibility(a, R.id.meinfo_hosptial_point));
        assertEquals(View.VISIBLE, visibility(a, R.id.meinfo_prompt_point));
        assertEquals(View.VISIBLE, visibility(a, R.id.meinfo_renzheng_point));

        type(a, R.id.meinfo_name_et, "李明");
        // a chooser opened and closed before leaving: the reload keeps the typed name
        click(a, R.id.meinfo_school_rl);
        // Opening the school chooser pauses the profile; pause().resume() stands in for coming
        // back from it.
        nextStarted(a, SelectSchoolActivity.class);
        profile.pause().resume();
        awaitNoDialog();
        assertEquals("李明", text(a, R.id.meinfo_name_et));
        // Leaving through the back button is what saves the name; the save is asynchronous, hence
        // the wait on the server record.
        click(a, R.id.bar_back_btn);
        idleUntil(() -> "李明".equals(doctor.getString("name")));
        // The title seeded earlier survives the name save unchanged.
        assertEquals(3, doctor.getIntValue("zhicheng_id"));
        assertEquals("主治医师", doctor.getString("zhicheng"));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isRefresh", false));
        // Hands main the profile's result so the me tab shows the new name.
        shadowOf(main).receiveResult(profileIntent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("李明", text(main, R.id.me_doctor_name));
    }

    /** Offline the profile does not load, and its rows wait for it. */
    @Test
    public void profileRowsWaitForTheProfile() {
        main = newDoctorSignedIn("李医生");
        // A null active network makes the app see itself offline before the profile screen is
        // created.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MeInfoActivity a = Robolectric.buildActivity(MeInfoActivity.class, new Intent(main, MeInfoActivity.class)).setup().get();
        assertEquals("当前网络不可用...", ShadowToast.getTextOfLatestToast());
        for (int row : new int[]{R.id.meinfo_portrait_rl, R.id.meinfo_name_rl, R.id.meinfo_school_rl,
                R.id.meinfo_hosptial_rl, R.id.meinfo_keshi_rl, R.id.meinfo_zhicheng_rl}) {
            click(a, row);
        }
        // One check covers all six taps: none of them started any activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Native graphics give the portrait real pixels, so the colour check can see the uploaded
     * image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsTakenCroppedAndUploaded() throws Exception {
        MeInfoActivity a = openProfile();
        click(a, R.id.meinfo_portrait_rl);
        // peek leaves the request queued so runPicker can still follow it; what 1 is the value
        // this screen sends for the avatar.
        Intent request = shadowOf(a).peekNextStartedActivity();
        assertEquals(1, request.getIntExtra("what", 0));
        Intent result = runPicker(a, true);
        String photo = result.getStringExtra("photoUrl");
        assertStored(photo);
        // The server record already holds the new picture before the profile receives the picker's
        // result.
        assertEquals(photo, doctor.getString("picture"));

        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
        // Waits until the portrait view shows the 0x3366CC image written by runPicker.
        idleUntil(() -> shows(a.findViewById(R.id.meinfo_img_portrait), 0x3366CC));
        profile.pause().resume();
        // After a reload with a picture on record, the avatar prompt marker hides and the local
        // user info holds the same name.
        idleUntil(() -> visibility(a, R.id.meinfo_prompt_point) == View.INVISIBLE);
        assertEquals(photo, LocalUserInfo.getInstance(a).getUserInfo("avatar"));
    }

    @Test
    public void hospitalIsPickedFromProvinceList() {
        MeInfoActivity a = openProfile();
        click(a, R.id.meinfo_hosptial_rl);
        ProvinceActivity provinces = follow(a, ProvinceActivity.class);
        pick(provinces, R.id.meinfo_position_lv, "北京");
        HospitalActivity hospitals = follow(provinces, HospitalActivity.class);
        final ListView lv = (ListView) hospitals.findViewById(R.id.meinfo_hospital_lv);
        // The Beijing list in the seed has four hospitals.
        idleUntil(() -> lv.getAdapter().getCount() == 4);

        View bar = hospitals.findViewById(R.id.sidrbar);
        // 18.5/27 puts the touch in the middle of the 19th of 27 equal bands of the side bar,
        // which the bar maps to "S", as the dialog text confirms.
        float y = bar.getHeight() * (18.5f / 27);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("S", text(hospitals, R.id.dialog));
        shadowOf(Looper.getMainLooper()).idle();
        // Jumping to "S" selects position 3, the first hospital filed under that letter.
        assertEquals(3, lv.getSelectedItemPosition());

        pick(hospitals, R.id.meinfo_hospital_lv, "朝阳区中心医院");
        awaitToast("选择医院成功...");
        // Choosing a listed hospital writes its seeded id and name to the server and closes both
        // choosers.
        assertEquals(102, doctor.getIntValue("hospital_id"));
        assertEquals("朝阳区中心医院", doctor.getString("hospital"));
        assertTrue(hospitals.isFinishing() && provinces.isFinishing());

        profile.pause().resume();
        idleUntil(() -> "朝阳区中心医院".equals(text(a, R.id.meinfo_hosptial_et)));
        assertEquals(View.INVISIBLE, visibility(a, R.id.meinfo_hosptial_point));
    }

    @Test
    public void hospitalNameIsTypedAndMustHaveFourToTwentyCharacters() {
        MeInfoActivity a = openProfile();
        click(a, R.id.meinfo_hosptial_rl);
        ProvinceActivity provinces = follow(a, ProvinceActivity.class);
        pick(provinces, R.id.meinfo_position_lv, "四川");
        HospitalActivity hospitals = follow(provinces, HospitalActivity.class);
        // For this province the screen shows a row for typing a hospital name.
        assertEquals(View.VISIBLE, visibility(hospitals, R.id.hospital_edit_rl));

        // " 卫生院 " is 5 characters with its spaces but 3 once trimmed; it is refused, so the 4 to
        // 20 check counts the trimmed text.
        type(hospitals, R.id.hospital_edit_et, " 卫生院 ");
        click(hospitals, R.id.hospital_edit_submit);
        assertEquals("医院名称应不小于四个字符且不大于20个字符...", ShadowToast.getTextOfLatestToast());
        // A refused name leaves the server record without a hospital.
        assertNull(doctor.getString("hospital"));

        type(hospitals, R.id.hospital_edit_et, "光明社区卫生服务中心");
        click(hospitals, R.id.hospital_edit_submit);
        awaitToast("选择医院成功...");
        assertEquals("光明社区卫生服务中心", doctor.getString("hospital"));
        assertEquals("光明社区卫生服务中心", LocalUserInfo.getInstance(a).getUserInfo("hospital"));
        // the new hospital joins 四川's list with an id of its own: the department can be chosen next
        JSONArray sichuan = server.area(ProfileApi.class).seed.getJSONObject("hospitals").getJSONArray("4");
        assertEquals("光明社区卫生服务中心", sichuan.getJSONObject(sichuan.size() - 1).getString("name"));
        assertEquals(sichuan.getJSONObject(sichuan.size() - 1).getIntValue("id"), doctor.getIntValue("hospital_id"));
        profile.pause().resume();
        idleUntil(() -> "光明社区卫生服务中心".equals(text(a, R.id.meinfo_hosptial_et)));
        click(a, R.id.meinfo_keshi_rl);
        // Now that the record has a hospital id, the department row opens its chooser instead of
        // refusing.
        nextStarted(a, DepartmentActivity.class);
    }

    @Test
    public void departmentAndTitleAreRefusedBeforeHospitalAndDepartment() {
        MeInfoActivity a = openProfile();
        click(a, R.id.meinfo_keshi_rl);
        // With no hospital both rows give the same refusal; the title row checks for the hospital
        // before it checks for the department.
        assertEquals("请先选择医院...", ShadowToast.getTextOfLatestToast());
        click(a, R.id.meinfo_zhicheng_rl);
        assertEquals("请先选择医院...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Seeding the server record and reloading gives the profile a hospital without going
        // through the choosers.
        doctor.put("hospital_id", 101);
        doctor.put("hospital", "北京市第一人民医院");
        profile.pause().resume();
        idleUntil(() -> "北京市第一人民医院".equals(text(a, R.id.meinfo_hosptial_et)));
        click(a, R.id.meinfo_zhicheng_rl);
        assertEquals("请先选择科室...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void departmentIsPickedFromTopLevelThenChildren() {
        MeInfoActivity a = openProfile("hospital_id", 101, "hospital", "北京市第一人民医院");
        click(a, R.id.meinfo_keshi_rl);
        final DepartmentActivity d = follow(a, DepartmentActivity.class);
        // With a hospital already set, the department type row stays hidden.
        assertEquals(View.GONE, visibility(d, R.id.deparment_type_rl));
        pick(d, R.id.meinfo_department_lv, "外科");
        final ListView lv = (ListView) d.findViewById(R.id.meinfo_department_lv);
        // Tapping a top-level department replaces the list with its children; the first row's
        // parent_id of 2 shows the new list has loaded.
        idleUntil(() -> ((com.prilavia.baiheyisheng.Bean.DepartmentBean) lv.getAdapter().getItem(0)).getParent_id() == 2);
        pick(d, R.id.meinfo_department_lv, "骨科");
        awaitToast("选择科室成功...");
        assertEquals(202, doctor.getIntValue("keshi_id"));
        assertEquals("骨科", doctor.getString("keshi"));
        // The chosen department is written both to the server and to the local user info.
        assertEquals(202, LocalUserInfo.getInstance(a).getUserInfoInt("keshi_id"));
        assertTrue(d.isFinishing());
    }

    @Test
    public void titleIsPicked() {
        // Hospital and department are seeded so the title row gets past both checks.
        MeInfoActivity a = openProfile("hospital_id", 101, "hospital", "北京市第一人民医院", "keshi_id", 101, "keshi", "心血管内科");
        click(a, R.id.meinfo_zhicheng_rl);
        PositionActivty p = follow(a, PositionActivty.class);
        pick(p, R.id.meinfo_position_lv, "副主任医师");
        awaitToast("选择职称成功...");
        assertEquals("副主任医师", doctor.getString("zhicheng"));
        assertEquals(2, doctor.getIntValue("zhicheng_id"));
        // Saving a title leaves the seeded department id as it was.
        assertEquals(101, doctor.getIntValue("keshi_id"));
        assertTrue(p.isFinishing());
    }

    @Test
    public void schoolAndEntryYearAreSaved() {
        MeInfoActivity a = openProfile();
        click(a, R.id.meinfo_school_rl);
        // Built here rather than through follow so the test has a controller to pause and resume
        // after the nested choosers.
        ActivityController<SelectSchoolActivity> ssc = Robolectric.buildActivity(SelectSchoolActivity.class,
                nextStarted(a, SelectSchoolActivity.class)).setup();
        SelectSchoolActivity ss = ssc.get();
        click(ss, R.id.ss_school_rl);
        ProvinceActivity provinces = follow(ss, ProvinceActivity.class);
        pick(provinces, R.id.meinfo_position_lv, "北京");
        SchoolActivity schools = follow(provinces, SchoolActivity.class);
        pick(schools, R.id.school_lv, "首都医学院");
        assertTrue(schools.isFinishing() && provinces.isFinishing());
        // Returning from the choosers is simulated by pause().resume(); the chosen school then
        // shows in the field.
        ssc.pause().resume();
        assertEquals("首都医学院", text(ss, R.id.ss_school_et));

        click(ss, R.id.ss_school_year_rl);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 8 is September, as the label "2008年9月1日" shows.
        picker.updateDate(2008, 8, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2008年9月1日", text(ss, R.id.ss_school_year_et));
        click(ss, R.id.ss_submit);
        idleUntil(ss::isFinishing);
        assertEquals(1002, doctor.getIntValue("school_id"));
        assertEquals("首都医学院", doctor.getString("school"));
        // Only the year of the chosen date is saved.
        assertEquals(2008, doctor.getIntValue("school_year"));
    }

    @Test
    public void schoolFilterYearLeavesTheProfileYear() {
        main = newDoctorSignedIn("王医生");
        LocalUserInfo info = LocalUserInfo.getInstance(main);
        info.setUserInfo("school_year", 2001);
        // With both flags false, the chooser acts as a filter rather than a profile editor.
        Intent i = new Intent(main, SelectSchoolActivity.class).putExtra("isHospital", false).putExtra("isMeinfo", false);
        SelectSchoolActivity ss = Robolectric.buildActivity(SelectSchoolActivity.class, i).setup().get();
        click(ss, R.id.ss_school_year_rl);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January.
        picker.updateDate(2012, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ss, R.id.ss_submit);
        // No server call is awaited: submitting in this mode finishes at once.
        assertTrue(ss.isFinishing());
        // The filter year goes to school_year_temp, and the profile's year of 2001 is left
        // untouched.
        assertEquals(2012, info.getUserInfoInt("school_year_temp"));
        assertEquals(2001, info.getUserInfoInt("school_year"));
    }

    @Test
    public void certificationDocumentsAreUploadedViewedAndDeleted() throws Exception {
        MeInfoActivity a = openProfile();
        click(a, R.id.meinfo_renzheng_rl);
        DoctorAuthActivity auth = follow(a, DoctorAuthActivity.class);
        awaitNoDialog();
        // With no licence uploaded yet, the first licence thumbnail is hidden.
        assertEquals(View.GONE, visibility(auth, R.id.auth_vocational_iv_one));

        // The sample image opens in the photo dialog, which is dismissed so later dialog checks
        // start clean.
        click(auth, R.id.auth_vocational_simple_one_iv);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewPhotoDialog);
        ShadowDialog.getLatestDialog().dismiss();

        click(auth, R.id.auth_vocational_rl_one);
        Intent request = shadowOf(auth).peekNextStartedActivity();
        // what 2 is the value sent for this slot; runPicker then takes the gallery route.
        assertEquals(2, request.getIntExtra("what", 0));
        Intent result = runPicker(auth, false);
        String licence = result.getStringExtra("photoUrl");
        assertStored(licence);
        assertEquals(licence, doctor.getString("license1"));
        // An upload sets is_approved to 1 on the server.
        assertEquals(1, doctor.getIntValue("is_approved"));
        shadowOf(auth).receiveResult(request, Activity.RESULT_OK, result);
        // Only after the result is delivered does the slot show the thumbnail and its delete
        // button.
        assertEquals(View.VISIBLE, visibility(auth, R.id.auth_vocational_iv_one));
        assertEquals(View.VISIBLE, visibility(auth, R.id.auth_vocational_ib_one_delpic));
        click(auth, R.id.auth_vocational_iv_one);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewPhotoDialog);
        ShadowDialog.getLatestDialog().dismiss();

        click(auth, R.id.auth_vocational_ib_one_delpic);
        awaitToast("图片删除成功");
        // Deleting clears the licence and sets is_approved back to 0.
        assertNull(doctor.getString("license1"));
        assertEquals(0, doctor.getIntValue("is_approved"));
        assertEquals(View.GONE, visibility(auth, R.id.auth_vocational_iv_one));

        click(auth, R.id.doctor_auth_rl_chestcard);
        // Tapping the tab shows the chest card view; its slot sends what 4 and uses the camera
        // route.
        assertEquals(View.VISIBLE, visibility(auth, R.id.doctor_auth_v_chestcard));
        click(auth, R.id.auth_chestcard_rl);
        request = shadowOf(auth).peekNextStartedActivity();
        assertEquals(4, request.getIntExtra("what", 0));
        result = runPicker(auth, true);
        assertEquals(result.getStringExtra("photoUrl"), doctor.getString("ecard"));
        assertEquals(1, doctor.getIntValue("is_approved"));
        shadowOf(auth).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, visibility(auth, R.id.auth_chestcard_ib_one_delpic));

        auth.onBackPressed();
        // Going back returns RESULT_OK; the profile's reload then reads is_approved 1 into the
        // local user info.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        profile.pause().resume();
        awaitNoDialog();
        assertEquals(1, LocalUserInfo.getInstance(a).getUserInfoInt("is_approved"));
    }

    /** Recreated (e.g. rotated), the certification screen keeps its two tabs, back on the first. */
    @Test
    public void certificationScreenRecreatedKeepsOneFragmentPerTab() {
        MeInfoActivity a = openProfile();
        click(a, R.id.meinfo_renzheng_rl);
        ActivityController<DoctorAuthActivity> c = Robolectric.buildActivity(DoctorAuthActivity.class,
                nextStarted(a, DoctorAuthActivity.class)).setup();
        awaitNoDialog();
        click(c.get(), R.id.doctor_auth_rl_chestcard);
        // recreate() destroys the screen and builds a new one, which restores the fragments the
        // old one held.
        DoctorAuthActivity auth = c.recreate().get();
        awaitNoDialog();
        // Two fragments after recreation means the restored tabs were reused rather than added
        // again.
        assertEquals(2, auth.getSupportFragmentManager().getFragments().size());
        // The recreated screen shows the first tab even though the chest card tab was open before.
        assertTrue(auth.findViewById(R.id.auth_vocational_rl_one).isShown());
        assertFalse(auth.findViewById(R.id.auth_chestcard_rl).isShown());
        click(auth, R.id.doctor_auth_rl_chestcard);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(auth.findViewById(R.id.auth_chestcard_rl).isShown());
        assertFalse(auth.findViewById(R.id.auth_vocational_rl_one).isShown());
    }

    @Test
    public void approvedDoctorCanNoLongerChangeProfileOrDocuments() {
        MeInfoActivity a = openProfile("license1", "old.png");
        // Approval happens on the server side; the reload that follows hides the certification
        // marker.
        approve(doctor.getString("phone"));
        profile.pause().resume();
        idleUntil(() -> visibility(a, R.id.meinfo_renzheng_point) == View.INVISIBLE);
        click(a, R.id.meinfo_hosptial_rl);
        // Once approved, the hospital row only shows a toast and starts nothing.
        assertEquals("如修改个人资料请联系示例助手", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        click(a, R.id.meinfo_renzheng_rl);
        DoctorAuthActivity auth = follow(a, DoctorAuthActivity.class);
        awaitNoDialog();
        // On the certification screen the submit button and the delete buttons are hidden, while
        // the existing licence still shows.
        assertEquals(View.GONE, visibility(auth, R.id.auth1_submit));
        assertEquals(View.VISIBLE, visibility(auth, R.id.auth_vocational_iv_one));
        assertEquals(View.GONE, visibility(auth, R.id.auth_vocational_ib_one_delpic));
        click(auth, R.id.auth_vocational_rl_two);
        assertNull(shadowOf(auth).getNextStartedActivity());
        // A tap on an empty slot starts no picker, and the approval status stays 2.
        assertEquals(2, doctor.getIntValue("is_approved"));
    }
}
