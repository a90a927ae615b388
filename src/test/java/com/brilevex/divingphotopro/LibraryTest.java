/*
 * Checks the app's helper classes one at a time, each against worked values. The helpers are the
 * button-id digest and hex output, tag-id counts, command parsing and the device list, EXIF
 * orientation, camera facing, compass points, time and number texts, the lock views' layout and
 * drag limit, and the seek bar's touch filter. Each test builds the objects it needs directly,
 * apart from the application context that Robolectric supplies.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;

import com.brilevex.divingphotopro.app.App;
import com.brilevex.divingphotopro.app.Command;
import com.brilevex.divingphotopro.app.CompDeviceList;
import com.brilevex.divingphotopro.app.TagId;
import com.brilevex.divingphotopro.view.LockView;
import com.brilevex.divingphotopro.view.LockView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import so.Android;
import so.Java;
import so.android.Compass;
import util.StringUtil;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The application Robolectric creates from the manifest; the first test casts it to App, so it
     * must be that class.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buttonIdDigestIgnoresLetterCaseAndHexKeepsLeadingZeros() {
        App app = (App) context;
        // The digest comes out as 40 lowercase hex digits; "AbC" must give the same digest as
        // "abc", so letter case does not reach the hash.
        assertEquals("5afec2b4fe75a3314e9deb06f362b7950eda1e36", app.buttonIdToAppEncrypt("abc"));
        assertEquals(app.buttonIdToAppEncrypt("abc"), app.buttonIdToAppEncrypt("AbC"));
        // Each byte becomes two lowercase digits, read unsigned and zero-padded: 0 gives "00", -91
        // gives a5 (165), 15 gives "0f" and -1 gives "ff". Both helpers must agree, and an empty
        // array gives an empty string.
        assertEquals("00a50fff", App.bytesToHex(new byte[]{0, -91, 15, -1}));
        assertEquals("00a50fff", Java.byteArrayToHex(new byte[]{0, -91, 15, -1}));
        assertEquals("", App.bytesToHex(new byte[0]));
    }

    @Test
    public void tagIdsCommandsAndDeviceList() {
        TagId tagId = new TagId();
        assertFalse(tagId.isValid("a"));
        tagId.addValidTagId("a");
        assertTrue(tagId.isValid("a"));
        // An unknown tag reports -1; setting the same tag twice keeps the last count, 5 rather
        // than 3.
        assertEquals(-1, tagId.getInvalidCount("b"));
        tagId.setInvalidTagId("b", 3);
        tagId.setInvalidTagId("b", 5);
        assertEquals(5, tagId.getInvalidCount("b"));

        // The button id is read from index 7 and the click id from index 8; the other slots are
        // filler, and a null at index 9 does not get in the way. This is the byte layout
        // Phone.Remote sends.
        Command command = new Command(new Integer[]{9, 9, 9, 9, 9, 9, 9, 255, 1, null});
        assertEquals(255, command.getButtonId());
        assertEquals(1, command.getClickId());

        CompDeviceList devices = new CompDeviceList();
        // The lookup matches only the exact, case-sensitive string with its maker prefix; the bare
        // model name or a lowercase copy gives null.
        assertEquals("black", devices.needComp("LGE.LG G5"));
        assertNull(devices.needComp("LG G5"));
        assertNull(devices.needComp("lge.lg g5"));
    }

    @Test
    public void exifOrientationMapsToDegrees() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.jpg");
        // ImageIO writes a real 8 by 8 JPEG that has no orientation tag.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        CameraManager cameraManager = new CameraManager();
        // A missing file and an untagged file both give 0 degrees.
        assertEquals(0, cameraManager.getExifOrientation(new File(context.getCacheDir(), "none.jpg").getPath()));
        assertEquals(0, cameraManager.getExifOrientation(photo.getPath()));
        int[][] tags = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        // For each tag, getOrientation returns the raw EXIF value and getExifOrientation the
        // degrees; a horizontal flip is not a turn and maps to 0.
        for (int[] tag : tags) {
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(tag[0]));
            exif.saveAttributes();
            assertEquals(tag[0], cameraManager.getOrientation(photo.getPath()));
            assertEquals(tag[1], cameraManager.getExifOrientation(photo.getPath()));
        }
    }

    @Test
    public void cameraFacing() {
        // install(true) registers the back camera as id 0 and the front camera as id 1, so the
        // count is 2. An unregistered id such as 7, or null, answers false rather than throwing.
        Phone.install(true);
        CameraManager cameraManager = new CameraManager();
        assertEquals(2, cameraManager.getNumberOfCameras());
        assertFalse(cameraManager.isFrontFacing(0));
        assertTrue(cameraManager.isFrontFacing(1));
        assertFalse(cameraManager.isFrontFacing(7));
        assertFalse(cameraManager.isFrontFacing(null));
    }

    @Test
    public void compassPointsAndTimeTexts() {
        // Eight points of 45 degrees, each centred on its direction: 22.4 is still N and 40 is
        // already NE. 350, 359 and 360 wrap round to N, and -30 lands on NW, as 330 would.
        assertEquals("N", Compass.degToCompass(0));
        assertEquals("N", Compass.degToCompass(22.4f));
        assertEquals("NE", Compass.degToCompass(45));
        assertEquals("S", Compass.degToCompass(180));
        assertEquals("N", Compass.degToCompass(359));
        assertEquals("N", Compass.degToCompass(360));
        assertEquals("NE", Compass.degToCompass(40));
        assertEquals("N", Compass.degToCompass(350));
        assertEquals("NW", Compass.degToCompass(-30));

        // Under an hour the text is m:ss with two-digit seconds. 3725000 ms is 3725 s, which is 1
        // h 2 min 5 s, giving "1:2:05": the minutes are not padded when hours are shown.
        assertEquals("0:05", new Android().milliSecondToTime(5000));
        assertEquals("1:05", new Android().milliSecondToTime(65000));
        assertEquals("1:2:05", new Android().milliSecondToTime(3725000));
        PlayerControlActivity player = new PlayerControlActivity();
        assertEquals("1:05", player.milliSecondsToTimer(65000));
        assertEquals("1:2:05", player.milliSecondsToTimer(3725000));
        // 2.675 to two places must give 2.68, the halfway digit rounding up.
        assertEquals(2.68f, PlayerControlActivity.round(2.675f, 2), 0);

        // One decimal place: 1.26 gives 1.3, but 2.25, which a float holds exactly, gives 2.2. So
        // a tie goes to the even digit here, unlike round above.
        assertEquals("3.0", StringUtil.floatFormat(3f));
        assertEquals("1.3", StringUtil.floatFormat(1.26f));
        assertEquals("2.2", StringUtil.floatFormat(2.25f));
        // A 40 by 20 box centred on (100, 50) has its top left at 100 - 20 and 50 - 10, that is
        // (80, 40).
        assertArrayEquals(new int[]{80, 40}, Java.centerPointToLeftTop(100, 50, 40, 20));
    }

    @Test
    public void lockViewsLayOutAndLimitTheDrag() {
        LockView lockView = new LockView(context);
        // Zero measure specs, then a 1000 by 1000 layout; after that the second child must be 300
        // px wide and the background red.
        lockView.measure(0, 0);
        lockView.layout(0, 0, 1000, 1000);
        assertEquals(Color.RED, ((ColorDrawable) lockView.getBackground()).getColor());
        assertEquals(300, lockView.getChildAt(1).getWidth());

        LockView2 lockView2 = new LockView2(context);
        // A 3-4-5 triangle: the distance from (0, 0) to (3, 4) is 5.
        assertEquals(5, lockView2.calDistance(0, 0, 3, 4), 0);
        // 300 dp right of and 400 dp above the start: held 250 dp away, 150 right and 200 up.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // The start is 70 dp in pixels. Test offsets are converted with densityDpi / 160, the same
        // scale dpToPx is expected to use.
        int start = LockView2.dpToPx(70, context.getResources().getDisplayMetrics());
        double d = LockView2.dpToPx(500, context.getResources().getDisplayMetrics());
        // The 300 by 400 dp pull is 500 dp long and is cut to half of that on each axis: 70 + 150
        // = 220 dp, and 70 - 200 = -130 dp for the upward offset.
        assertEquals(LockView2.dpToPx(220, context.getResources().getDisplayMetrics()),
                lockView2.calLimit(d, start + 300 * density / 160, start, start));
        assertEquals(LockView2.dpToPx(-130, context.getResources().getDisplayMetrics()),
                lockView2.calLimit(d, start - 400 * density / 160, start, start));
        // Straight above the start: x stays where it started.
        assertEquals(start, lockView2.calLimit(d, start, start, start));
    }

    @Test
    public void protectedSeekBarIgnoresATouchAwayFromItsThumb() {
        // The thumb sits at 100 to 140 px. Touches at 50 and 170 fall outside it and are refused
        // with false; 130 is inside and is taken.
        ProtectedSeekBar seekBar = new ProtectedSeekBar(context);
        Drawable thumb = new ShapeDrawable();
        seekBar.setThumb(thumb);
        seekBar.layout(0, 0, 800, 40);
        thumb.setBounds(100, 0, 140, 40);
        assertFalse(seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0)));
        assertFalse(seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 170, 20, 0)));
        assertTrue(seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 130, 20, 0)));
        // After the thumb moves to 600 to 640, a touch at 620 is taken, so the check follows the
        // thumb's current bounds.
        thumb.setBounds(600, 0, 640, 40);
        assertTrue(seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 620, 20, 0)));
    }

    @Test
    public void bbbRunsThroughFilter() {
        // There is no assertion: the test passes as long as the call throws nothing.
        new Bbb().b();
    }
}
