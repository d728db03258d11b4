/*
 * Drives MainActivity under Robolectric with native graphics and checks the folder picker, the
 * compress job, its input checks and the exit button. Each test calls start() to set up a fresh
 * activity, then works through its views: it sets the text fields, clicks buttons found by their
 * label text, and reads list rows straight from the adapter. Some tests write pictures into a
 * temporary folder and run a compress job. finish() waits for that job and returns the toast it
 * showed. Settings are read from the same preferences file the activity fills in, and the progress
 * dialog from MainActivity's static field.
 */
package selmevio.picturetest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest
{
	/**
	 * A new folder for each test, deleted afterwards, so that pictures and Compress folders never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	private void start()
	{
		// setup() runs the activity through create, start and resume, so its fields already hold
		// any saved settings.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private static void idle()
	{
		// Runs everything queued on the main looper, such as dialog button handlers and posted UI
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText field(int id)
	{
		return activity.findViewById(id);
	}

	private void press(int label)
	{
		ArrayList<View> found = new ArrayList<View>();
		// The match is on the view's text, so the first view whose text contains the label is the
		// one clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static SharedPreferences settings()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("JPGCompress", Context.MODE_PRIVATE);
	}

	private static View row(ListView list, int position)
	{
		// With no view to reuse, each call builds a fresh row that shows the adapter's current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> labels(ListView list)
	{
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			labels.add(((TextView)row(list, i).findViewById(R.id.text)).getText().toString());
		}
		return labels;
	}

	private static Bitmap icon(ListView list, int position)
	{
		return ((BitmapDrawable)((ImageView)row(list, position).findViewById(R.id.icon)).getDrawable()).getBitmap();
	}

	private static void tap(ListView list, String label)
	{
		// Passing the label as the message makes a missing entry name itself when the test fails.
		int position = labels(list).indexOf(label);
		assertTrue(label, position >= 0);
		list.performItemClick(null, position, position);
	}

	private static void open(ListView list, File dir)
	{
		// Strips the leading slash and taps each part from the picker's root, e.g. /tmp/x/Pics
		// taps tmp, x, Pics; this needs a canonical path with no symlinks along it.
		for (String name : dir.getPath().substring(1).split("/"))
		{
			tap(list, name);
		}
	}

	/** A noisy picture, written at full quality. */
	private static File picture(File file, Bitmap.CompressFormat format) throws Exception
	{
		// A fixed seed gives the same pixels on every run, and random opaque colours compress
		// poorly, so quality changes show up in the output.
		Random random = new Random(7);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 30; y++)
		{
			for (int x = 0; x < 40; x++)
			{
				bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
			}
		}
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(format, 100, out);
		}
		// Robolectric's native graphics set up their JNI classes at the first decode, which two
		// compress threads at once can break (a device has them from boot), so decode once here.
		BitmapFactory.decodeFile(file.getPath());
		return file;
	}

	/** A 3x2 24-bit BMP: bottom row first, each row padded to 12 bytes. */
	private static File bmp(File file) throws Exception
	{
		// 78 bytes is a 14-byte file header, a 40-byte info header and 24 pixel bytes, which is 2
		// rows of 12.
		ByteBuffer bmp = ByteBuffer.allocate(78).order(ByteOrder.LITTLE_ENDIAN);
		// Signature, file size 78, reserved 0, pixel data at offset 54, info header size 40, width
		// 3, then height 2, whose positive sign means rows are stored bottom-up.
		bmp.put((byte)'B').put((byte)'M').putInt(78).putInt(0).putInt(54).putInt(40).putInt(3).putInt(2);
		// One plane, 24 bits per pixel, no compression, 24 bytes of image data, then zero for the
		// resolution and palette fields.
		bmp.putShort((short)1).putShort((short)24).putInt(0).putInt(24).putInt(0).putInt(0).putInt(0).putInt(0);
		for (int i = 0; i < 24; i++)
		{
			// The first 9 bytes of each row hold 3 pixels of i*10 (the largest is 200 at i=20) and
			// the last 3 are zero padding.
			bmp.put((byte)(i % 12 < 9 ? i * 10 : 0));
		}
		Files.write(file.toPath(), bmp.array());
		return file;
	}

	/** Presses 开始压缩 with 2 threads; returns the progress dialog, not yet idled. */
	private ProgressDialog compress(File dir)
	{
		// The trailing slash matches the form the picker writes and the form the settings are
		// checked against afterwards.
		field(R.id.compresspath).setText(dir.getPath() + "/");
		field(R.id.compressThread).setText("2");
		press(R.string.compresspicture);
		return MainActivity.progressDialog;
	}

	/** Waits for the compress threads, then idles until the dialog closes, and returns the toast. */
	private static String finish(ProgressDialog progress) throws Exception
	{
		// Joins every thread whose name starts with JPGCompress, waiting at most 20 s for each.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getName().startsWith("JPGCompress"))
			{
				thread.join(20000);
			}
		}
		long end = System.currentTimeMillis() + 20000;
		// Idles the looper over and over until the dialog hides or 20 s pass; if time runs out,
		// the assertion below fails the test.
		while (progress.isShowing() && System.currentTimeMillis() < end)
		{
			idle();
		}
		assertFalse(progress.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startRefillsBothFieldsFromSettings()
	{
		// commit() writes before start(), so the activity sees both values when it is created.
		settings().edit().putString("path", "/sdcard/DCIM/").putString("Threadnum", "3").commit();
		start();
		assertEquals("/sdcard/DCIM/", field(R.id.compresspath).getText().toString());
		assertEquals("3", field(R.id.compressThread).getText().toString());
	}

	@Test
	public void pickerBrowsesFoldersAndPutsTheChosenOneInThePathField() throws Exception
	{
		// Canonical, so that open() can walk the same path that the picker lists.
		File dir = temp.newFolder("Pics").getCanonicalFile();
		new File(dir, "beta").mkdir();
		new File(dir, "Gamma").mkdir();
		new File(dir, "apple.jpg").createNewFile();
		new File(dir, "Alpha.txt").createNewFile();
		start();
		press(R.string.selectpath);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.findViewById(R.id.dirlist);
		List<String> root = labels(list);
		// The entry that returns to the root only appears below the root.
		assertFalse(root.contains("返回根目录..."));

		open(list, dir);
		// Folders first, then files, each group by name without case.
		assertEquals(Arrays.asList("返回根目录...", "返回上一层...", "beta", "Gamma", "Alpha.txt", "apple.jpg"), labels(list));
		// Rows 0 and 3 are the root entry and the folder Gamma, while rows 4 and 5 are the two
		// files, so folder rows share one bitmap and file rows share another.
		Bitmap folder = icon(list, 0);
		assertSame(folder, icon(list, 3));
		assertNotSame(folder, icon(list, 4));
		assertSame(icon(list, 4), icon(list, 5));

		// beta is empty, so only the two navigation entries remain.
		tap(list, "beta");
		assertEquals(Arrays.asList("返回根目录...", "返回上一层..."), labels(list));
		tap(list, "返回上一层...");
		assertEquals(6, labels(list).size());
		tap(list, "返回根目录...");
		assertEquals(root, labels(list));
		open(list, dir);

		// Tapping a file only shows a toast, and the picker stays in the same folder.
		tap(list, "apple.jpg");
		assertEquals("暂不支持打开文件", ShadowToast.getTextOfLatestToast());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(dir.getPath() + "/", field(R.id.compresspath).getText().toString());

		press(R.string.selectpath);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling closes the picker and leaves the field as it was.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(dir.getPath() + "/", field(R.id.compresspath).getText().toString());
	}

	@Test
	public void compressWritesEachPictureOfTheFolderIntoCompress() throws Exception
	{
		File dir = temp.newFolder("photos");
		File jpg = picture(new File(dir, "a.JPG"), Bitmap.CompressFormat.JPEG);
		picture(new File(dir, "b.png"), Bitmap.CompressFormat.PNG);
		picture(new File(dir, "c.jpeg"), Bitmap.CompressFormat.JPEG);
		File bmp = bmp(new File(dir, "f.bmp"));
		new File(dir, "notes.txt").createNewFile();
		new File(dir, "d.jpg.txt").createNewFile();
		File sub = new File(dir, "sub");
		sub.mkdir();
		picture(new File(sub, "e.jpg"), Bitmap.CompressFormat.JPEG);
		start();
		ProgressDialog progress = compress(dir);
		assertTrue(progress.isShowing());
		// Four pictures: a.JPG shows that extensions match without case, the two .txt files are
		// skipped, and e.jpg in sub is not counted because subfolders are not searched.
		assertEquals(4, progress.getMax());
		// Turning the device keeps the activity, whose onDestroy would end the process mid-job.
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		assertSame(activity, controller.get());
		String toast = finish(progress);
		// The toast gives the elapsed seconds, and the failure part is missing because nothing
		// failed.
		assertTrue(toast, toast.matches("耗时:[0-9.]+秒"));

		File compressed = new File(dir, "Compress");
		assertEquals(new HashSet<String>(Arrays.asList("a.JPG", "b.png", "c.jpeg", "f.bmp")), new HashSet<String>(Arrays.asList(compressed.list())));
		assertFalse(new File(sub, "Compress").exists());
		// The BMP copy decodes to exactly the same pixels as the source.
		assertTrue(BitmapFactory.decodeFile(bmp.getPath()).sameAs(BitmapFactory.decodeFile(new File(compressed, "f.bmp").getPath())));
		for (String name : Arrays.asList("a.JPG", "b.png", "c.jpeg"))
		{
			Bitmap copy = BitmapFactory.decodeFile(new File(compressed, name).getPath());
			assertEquals(name, 40, copy.getWidth());
			assertEquals(name, 30, copy.getHeight());
		}
		ByteArrayOutputStream quality47 = new ByteArrayOutputStream();
		BitmapFactory.decodeFile(jpg.getPath()).compress(Bitmap.CompressFormat.JPEG, 47, quality47);
		// The compressed a.JPG must be byte for byte the decoded source re-encoded as JPEG at
		// quality 47.
		assertArrayEquals(quality47.toByteArray(), Files.readAllBytes(new File(compressed, "a.JPG").toPath()));
		// Both inputs are saved once a job has started.
		assertEquals(dir.getPath() + "/", settings().getString("path", null));
		assertEquals("2", settings().getString("Threadnum", null));
	}

	@Test
	public void compressCountsAPictureThatFailsAndStillClosesTheDialog() throws Exception
	{
		File dir = temp.newFolder("photos");
		// These bytes cannot be decoded, so this file adds one to the failure count while good.png
		// is still written.
		Files.write(new File(dir, "bad.jpg").toPath(), "not a picture".getBytes());
		picture(new File(dir, "good.png"), Bitmap.CompressFormat.PNG);
		start();
		String toast = finish(compress(dir));
		assertTrue(toast, toast.matches("耗时:[0-9.]+秒，失败:1个"));
		assertEquals(Arrays.asList("good.png"), Arrays.asList(new File(dir, "Compress").list()));

		// A file named Compress leaves nowhere to write.
		File blocked = temp.newFolder("blocked");
		picture(new File(blocked, "a.jpg"), Bitmap.CompressFormat.JPEG);
		new File(blocked, "Compress").createNewFile();
		toast = finish(compress(blocked));
		assertTrue(toast, toast.matches("耗时:[0-9.]+秒，失败:1个"));
	}

	@Test
	public void compressRefusesAnEmptyOrZeroThreadCountOrAFolderWithoutPictures() throws Exception
	{
		File dir = temp.newFolder("photos");
		picture(new File(dir, "a.jpg"), Bitmap.CompressFormat.JPEG);
		start();
		// Saved so the test can show that neither rejected press creates a new progress dialog.
		ProgressDialog before = MainActivity.progressDialog;
		field(R.id.compresspath).setText(dir.getPath());
		field(R.id.compressThread).setText("");
		press(R.string.compresspicture);
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		field(R.id.compressThread).setText("0");
		press(R.string.compresspicture);
		assertEquals("输入的数字不能为0", ShadowToast.getTextOfLatestToast());
		assertSame(before, MainActivity.progressDialog);
		// Rejected input saves no settings and creates no output folder.
		assertFalse(settings().contains("path"));
		assertFalse(new File(dir, "Compress").exists());

		// A folder with no pictures is refused with a toast, and no dialog is left showing.
		compress(temp.newFolder("empty"));
		assertEquals("文件夹中没有图片", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.progressDialog.isShowing());
	}

	@Test
	public void exitFinishesTheActivity()
	{
		start();
		press(R.string.exitapp);
		// The exit button calls finish on the activity.
		assertTrue(activity.isFinishing());
	}
}
