package com.belnelia.photoweaver.view.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.MyLayerView;
import com.belnelia.photoweaver.view.MyTextView;
import com.belnelia.photoweaver.view.main.MyApplication;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

	private static final String LAYER_LIMIT = "已经达到最大图层数，无法继续添加图层了";

	@Test
	public void firstRunShowsTheTutorialWhichMovesOnWithItsStepsAndCanBeSkipped() throws Exception {
		EditorDriver editor = EditorDriver.start(true);
		// Step 1: two sample layers, a pointer at the drawer's add button, the other adds locked.
		assertEquals(2, editor.layers().size());
		assertEquals(View.VISIBLE, editor.find(R.id.lesson_add_photo).getVisibility());
		assertEquals(View.VISIBLE, editor.find(R.id.lesson_skip).getVisibility());
		assertFalse(editor.find(R.id.menudrawer_text).isClickable());

		editor.click(R.id.menudrawer_add);
		assertEquals(View.INVISIBLE, editor.find(R.id.lesson_add_photo).getVisibility());
		assertEquals(View.VISIBLE, editor.find(R.id.lesson_take_photo).getVisibility());
		assertEquals(editor.activity.getString(R.string.lesson_text_2),
				((TextView) editor.find(R.id.lesson_text_layer)).getText().toString());

		// The camera hands its photo back: the next step points at the grab cut.
		MyApplication.getInstance().setCameraFile(editor.file(EditorDriver.picture(40, 20, Color.RED)).getPath());
		MyApplication.getInstance().setCameraFlag(true);
		editor.comeBack();
		assertEquals(3, editor.layers().size());
		assertEquals(View.INVISIBLE, editor.find(R.id.lesson_take_photo).getVisibility());
		assertEquals(View.VISIBLE, editor.find(R.id.lesson_grabcut).getVisibility());

		editor.click(R.id.lesson_skip_button);
		assertEquals(View.INVISIBLE, editor.find(R.id.lesson_grabcut).getVisibility());
		assertEquals(View.INVISIBLE, editor.find(R.id.lesson_skip).getVisibility());
		assertEquals(View.INVISIBLE, editor.find(R.id.lesson_text_layer).getVisibility());
		assertTrue(editor.find(R.id.menudrawer_text).isClickable());
		assertTrue(editor.find(R.id.photo_eraser).isClickable());

		// Skipped for good: the next editor starts empty, without the tutorial.
		EditorDriver next = EditorDriver.open();
		assertEquals(0, next.layers().size());
		assertEquals(View.INVISIBLE, next.find(R.id.lesson_add_photo).getVisibility());
	}

	@Test
	public void textLayerIsTypedPreviewedStyledAndCleared() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		editor.add(R.id.menudrawer_text);
		assertEquals(MyLayer.MYTEXTVIEW, editor.layers().get(0).viewMode);
		assertEquals(View.VISIBLE, editor.find(R.id.textScrollView).getVisibility());
		MyTextView text = (MyTextView) editor.views().get(0);

		// Typing previews at once; confirm keeps the text, cancel goes back to it.
		EditText input = openInput(editor);
		input.setText("i\nWWWW");
		assertEquals("i\nWWWW", text.getText());
		PopupWindow popup = EditorDriver.popup();
		popup.getContentView().findViewById(R.id.text_popup_confirm).performClick();
		assertFalse(popup.isShowing());
		assertTrue(text.getBitmap().sameAs(editor.layers().get(0).bitmap));
		openInput(editor).setText("xyz");
		assertEquals("xyz", text.getText());
		EditorDriver.inPopup(R.id.text_popup_cancel).performClick();
		assertEquals("i\nWWWW", text.getText());

		// The colour bar recolours the letters: colour 5 of the bar is (10, 177, 242).
		editor.click(R.id.photo_text_color);
		editor.slide(R.id.seekBar_color, 5);
		assertTrue(countColour(text.getBitmap(), Color.rgb(10, 177, 242)) > 0);

		// Align cycles left, centre, right, left: the short first line moves across.
		Bitmap left = text.getBitmap();
		int width = left.getWidth();
		assertTrue(firstInkColumn(left) < width / 4);
		editor.click(R.id.photo_text_align);
		assertTrue(firstInkColumn(text.getBitmap()) > width / 4);
		assertTrue(firstInkColumn(text.getBitmap()) < width * 3 / 4);
		editor.click(R.id.photo_text_align);
		assertTrue(firstInkColumn(text.getBitmap()) > width * 3 / 4);
		editor.click(R.id.photo_text_align);
		assertTrue(left.sameAs(text.getBitmap()));

		// The font strip lists the default font and the five asset fonts; a tapped one redraws.
		editor.click(R.id.photo_text_font);
		assertEquals(6, tapStripItem(editor, 1));
		assertFalse(left.sameAs(text.getBitmap()));
		Bitmap plain = text.getBitmap();

		// A bubble is drawn under the text, the reverse button mirrors it.
		Bitmap bubble = BitmapFactory.decodeStream(editor.activity.getAssets().open("bubble/1.png"));
		editor.click(R.id.photo_text_bubble);
		assertEquals(12, tapStripItem(editor, 0));
		assertTrue(editor.find(R.id.photo_text_reverse).isEnabled());
		assertEquals(bubble.getPixel(20, 20), text.getBitmap().getPixel(20, 20));
		editor.click(R.id.photo_text_reverse);
		assertTrue(text.reverseFlag);
		Bitmap reversed = text.getBitmap();
		assertEquals(bubble.getPixel(bubble.getWidth() - 21, 20), reversed.getPixel(20, 20));

		// A label replaces the bubble; clear takes the texture off and leaves the plain text.
		editor.click(R.id.photo_text_label);
		assertEquals(12, tapStripItem(editor, 0));
		assertFalse(text.reverseFlag);
		assertFalse(reversed.sameAs(text.getBitmap()));
		assertTrue(Color.alpha(text.getBitmap().getPixel(20, 20)) > 0);
		editor.click(R.id.bubble_clear);
		assertTrue(plain.sameAs(text.getBitmap()));
		assertFalse(editor.find(R.id.photo_text_reverse).isEnabled());
	}

	@Test
	public void alignBeforeAnyTextKeepsTheHintOnTheCanvas() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		editor.add(R.id.menudrawer_text);
		assertTrue(inkOnCanvas(editor) > 0);
		editor.click(R.id.photo_text_align);
		assertTrue(inkOnCanvas(editor) > 0);
	}

	@Test
	public void colourChosenBeforeTypingColoursTheTypedText() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		MyTextView text = addText(editor);
		assertTrue(typedInColour5(editor, text) > 0);
	}

	@Test
	public void colourChosenOnABubbleColoursTheTextResizedToFitIt() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		MyTextView text = addTextOn(editor, R.id.photo_text_bubble);
		assertTrue(typedInColour5(editor, text) > 0);
	}

	@Test
	public void aBubbleMirroredTwiceLooksAsBefore() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		MyTextView text = addTextOn(editor, R.id.photo_text_bubble);
		openInput(editor).setText("WW");
		editor.click(R.id.photo_text_reverse);
		editor.click(R.id.photo_text_reverse);
		Bitmap twice = text.getBitmap();
		// The bubble chosen again draws it plain at the text size that mirroring settled on.
		editor.click(R.id.photo_text_bubble);
		tapStripItem(editor, 0);
		assertTrue(twice.sameAs(text.getBitmap()));
	}

	@Test
	public void textTypedOnAMirroredLabelSizesTheLabelAsMirroringItWould() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		MyTextView text = addTextOn(editor, R.id.photo_text_label);
		EditText input = openInput(editor);
		input.setText("W");
		editor.click(R.id.photo_text_reverse);
		input.setText("WWWWWWWWWWWW");
		Bitmap typed = text.getBitmap();
		editor.click(R.id.photo_text_reverse);
		editor.click(R.id.photo_text_reverse);
		assertTrue(typed.sameAs(text.getBitmap()));
	}

	@Test
	public void aTextOfLineBreaksAloneIsTypedWithoutACrash() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		MyTextView text = addText(editor);
		openInput(editor).setText("\n");
		assertEquals("\n", text.getText());
	}

	@Test
	public void theWidestLineOfATextSetsItsWidth() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		MyTextView text = addText(editor);
		EditText input = openInput(editor);
		input.setText("WW");
		int wide = text.getBitmap().getWidth();
		input.setText("WW\niii");
		assertTrue(text.getBitmap().getWidth() >= wide);
	}

	@Test
	public void layerDrawerShowsThumbnailsSelectsHidesAndOpensItsHelp() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		editor.addPicture(Color.RED);
		editor.addPicture(Color.GREEN);
		editor.addPicture(Color.BLUE);
		List<MyLayer> layers = editor.layers();
		for (int i = 0; i < 3; i++) {
			ImageView thumb = (ImageView) editor.row(i).findViewById(R.id.item_layer);
			assertSame(layers.get(i).bitmap, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
		}
		assertEquals(Color.BLUE, layers.get(0).bitmap.getPixel(0, 0));

		// The middle layer becomes the active one; the layer above it is dimmed.
		editor.tapRow(1);
		assertActive(editor, 1);

		// The eye: the active layer stays shown with a toast, another one hides and shows again.
		editor.clickInRow(1, R.id.item_visible);
		assertEquals("选中状态下不能隐藏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, editor.views().get(1).getVisibility());
		editor.clickInRow(0, R.id.item_visible);
		assertFalse(layers.get(0).visible);
		assertEquals(View.INVISIBLE, editor.views().get(0).getVisibility());
		editor.clickInRow(0, R.id.item_visible);
		assertTrue(layers.get(0).visible);
		assertEquals(View.VISIBLE, editor.views().get(0).getVisibility());

		// Help: five pages; its cancel closes it.
		editor.click(R.id.menudrawer_layer_help);
		PopupWindow help = EditorDriver.popup();
		assertTrue(help.isShowing());
		assertEquals(5, ((ViewPager) help.getContentView().findViewById(R.id.layer_help_viewPager)).getAdapter().getCount());
		help.getContentView().findViewById(R.id.layer_help_cancel).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void touchMovesScalesAndRotatesTheLayerAndUndoRedoStepThroughCommittedTools() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		editor.addPicture(Color.RED);
		MyLayer layer = editor.layers().get(0);
		MyLayerView view = (MyLayerView) editor.views().get(0);
		Matrix expected = new Matrix(layer.getMatrix());

		// One finger drags the picture 30 px right and 20 px down.
		float[] corner = mapped(expected, 0, 0);
		assertEquals(Color.RED, canvasPixel(editor, corner[0] + 1, corner[1] + 1));
		EditorDriver.drag(editor.activity.photoMain, 100, 150, 115, 160, 130, 170);
		expected.postTranslate(30, 20);
		assertMatrix(expected, layer.getMatrix());
		assertMatrix(expected, view.getMatrix());
		assertEquals(Color.RED, canvasPixel(editor, corner[0] + 31, corner[1] + 21));
		assertEquals(0, Color.alpha(canvasPixel(editor, corner[0] + 29, corner[1] + 19)));

		// Two fingers turned a quarter and spread to twice their distance about their midpoint.
		editor.touch(MotionEvent.ACTION_DOWN, 100, 150);
		editor.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 200, 150);
		editor.touch(MotionEvent.ACTION_MOVE, 150, 50, 150, 250);
		editor.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 50, 150, 250);
		editor.touch(MotionEvent.ACTION_UP, 150, 50);
		expected.postScale(2, 2, 150, 150);
		expected.postRotate(90, 150, 150);
		assertMatrix(expected, layer.getMatrix());
		assertMatrix(expected, view.getMatrix());

		// An eraser stroke through the picture's middle, confirmed, is one step of the layer's history.
		float[] middle = mapped(expected, 20, 10);
		editor.click(R.id.photo_eraser);
		EditorDriver.drag(editor.activity.photoMain, middle[0] - 20, middle[1], middle[0], middle[1], middle[0] + 20, middle[1]);
		editor.click(R.id.photo_confirm);
		assertEquals(0, Color.alpha(view.getBitmap().getPixel(20, 10)));
		assertTrue(editor.find(R.id.photo_back).isEnabled());
		assertFalse(editor.find(R.id.photo_forward).isEnabled());

		editor.click(R.id.photo_back);
		assertEquals(Color.RED, view.getBitmap().getPixel(20, 10));
		assertFalse(editor.find(R.id.photo_back).isEnabled());
		assertTrue(editor.find(R.id.photo_forward).isEnabled());

		editor.click(R.id.photo_forward);
		assertEquals(0, Color.alpha(view.getBitmap().getPixel(20, 10)));
		assertSame(view.getBitmap(), layer.bitmap);
	}

	@Test
	public void saveToMineWritesTheMergedPngAndItsRowAndSaysSo() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		editor.addPicture(Color.RED);
		saveToMine(editor);
		assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());

		File mine = new File(FileManager.getImgPath("", "mine", editor.activity));
		File[] saved = mine.listFiles((dir, name) -> name.matches("photoweaver_\\d+\\.png"));
		assertEquals(1, saved.length);
		FileInputStream in = new FileInputStream(saved[0]);
		Bitmap merged = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(editor.activity.photoMain.getHeight(), merged.getHeight());
		assertEquals(Color.RED, merged.getPixel(merged.getWidth() / 2, merged.getHeight() / 2));
		assertEquals(0, Color.alpha(merged.getPixel(merged.getWidth() / 2, 0)));

		// The database file is shared by every run on this machine, so only this picture's row is looked for.
		Cursor rows = MyDB.getInstance(editor.activity).db.rawQuery("select src from myimage where src = ?",
				new String[] { MyDB.sqliteEscape(saved[0].getPath()) });
		assertEquals(1, rows.getCount());
		rows.close();

		// Where the picture can't be written the save says it failed and stores no row.
		for (File file : mine.listFiles()) {
			file.delete();
		}
		mine.delete();
		mine.createNewFile();
		long before = DatabaseUtils.queryNumEntries(MyDB.getInstance(editor.activity).db, "myimage");
		saveToMine(editor);
		assertEquals("图片发生未知错误", ShadowToast.getTextOfLatestToast());
		assertEquals(before, DatabaseUtils.queryNumEntries(MyDB.getInstance(editor.activity).db, "myimage"));
	}

	/** The save button, and the wait until the save has reported back. */
	private static void saveToMine(EditorDriver editor) throws InterruptedException {
		editor.click(R.id.photo_save);
		View save = editor.find(R.id.photo_save);
		for (int i = 0; i < 500 && !save.isClickable(); i++) {
			Thread.sleep(20);
			EditorDriver.idle();
		}
		assertTrue(save.isClickable());
	}

	@Test
	public void returnAsksWhenThereAreLayersAndLayersOutliveADestroyedEditor() throws Exception {
		// With nothing to lose the return leaves at once.
		EditorDriver empty = EditorDriver.start(false);
		empty.click(R.id.photo_return_main);
		assertTrue(empty.activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		EditorDriver editor = EditorDriver.open();
		editor.addPicture(Color.RED);
		editor.add(R.id.menudrawer_text);
		editor.click(R.id.photo_return_main);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃当前操作图片？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		EditorDriver.idle();
		assertFalse(editor.activity.isFinishing());

		// The system destroys the editor; the next one shows the same layers, the text layer on top.
		List<MyLayer> layers = new ArrayList<MyLayer>(editor.layers());
		List<View> views = new ArrayList<View>(editor.views());
		editor.controller.pause().stop().destroy();
		EditorDriver next = EditorDriver.open();
		assertEquals(layers, next.layers());
		assertEquals(views, next.views());
		assertEquals(2, next.activity.photoMain.getChildCount());
		assertEquals(View.VISIBLE, next.find(R.id.textScrollView).getVisibility());

		// Leaving on purpose keeps nothing for the editor after.
		next.click(R.id.photo_return_main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EditorDriver.idle();
		assertTrue(next.activity.isFinishing());
		next.controller.pause().stop().destroy();
		assertEquals(0, EditorDriver.open().layers().size());
	}

	@Test
	public void addMoveUpDragAndDeleteKeepTheListsParallelAndOneActiveLayerUnderTheDimmedOnes() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		editor.addPicture(Color.RED);
		editor.add(R.id.menudrawer_text);
		editor.addPicture(Color.BLUE);
		MyLayer blue = editor.layers().get(0);
		MyLayer text = editor.layers().get(1);
		MyLayer red = editor.layers().get(2);
		assertOrder(editor, blue, text, red);
		assertActive(editor, 0);
		editor.tapRow(1);
		assertActive(editor, 1);

		editor.clickInRow(2, R.id.item_move_up);
		assertOrder(editor, blue, red, text);
		assertActive(editor, 2);

		// What dragging the top row to the bottom drops.
		((DragSortListView) editor.find(R.id.layer_listview)).moveItem(0, 2);
		EditorDriver.idle();
		assertOrder(editor, red, text, blue);
		assertActive(editor, 1);

		// Delete asks first; "取消" keeps the layer. After it the top layer is the active one.
		editor.clickInRow(2, R.id.item_delete);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图层删除后不可恢复，继续？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		EditorDriver.idle();
		assertOrder(editor, red, text, blue);
		editor.clickInRow(2, R.id.item_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EditorDriver.idle();
		assertOrder(editor, red, text);
		assertActive(editor, 0);

		// A file that is no picture adds no layer and leaves no view behind.
		File notAPicture = new File(editor.activity.getCacheDir(), "not-a-picture");
		Files.writeString(notAPicture.toPath(), "text");
		MyApplication.getInstance().setMaterialPath(notAPicture.getPath());
		MyApplication.getInstance().singleMaterial();
		MyApplication.getInstance().setType(1);
		editor.comeBack();
		assertOrder(editor, red, text);
	}

	@Test
	public void sixPictureLayersAndTwoTextLayersAreTheMost() throws Exception {
		EditorDriver editor = EditorDriver.start(false);
		for (int i = 0; i < 5; i++) {
			editor.addPicture(Color.rgb(40 * i, 0, 0));
		}
		editor.add(R.id.menudrawer_photo);
		assertEquals(CameraActivity.class.getName(),
				shadowOf(editor.activity).getNextStartedActivity().getComponent().getClassName());

		editor.addPicture(Color.WHITE);
		assertEquals(6, editor.layers().size());
		editor.click(R.id.menudrawer_add);
		for (int id : new int[] { R.id.menudrawer_photo, R.id.menudrawer_method, R.id.menudrawer_album }) {
			ShadowToast.reset();
			editor.click(id);
			assertEquals(LAYER_LIMIT, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(editor.activity).getNextStartedActivity());
		}

		editor.add(R.id.menudrawer_text);
		editor.add(R.id.menudrawer_text);
		editor.add(R.id.menudrawer_text);
		assertEquals("已经达到最大文字图层数，无法继续添加文字图层了", ShadowToast.getTextOfLatestToast());
		assertEquals(8, editor.layers().size());
		assertEquals(8, editor.views().size());
	}

	/** Layers top first; the views list and the canvas's children (drawn bottom first) follow. */
	private static void assertOrder(EditorDriver editor, MyLayer... expected) {
		List<MyLayer> layers = editor.layers();
		List<View> views = editor.views();
		assertEquals(expected.length, layers.size());
		assertEquals(expected.length, views.size());
		assertEquals(expected.length, editor.activity.photoMain.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			assertSame(expected[i], layers.get(i));
			assertSame(expected[i].getMyLayerView(), views.get(i));
			assertSame(views.get(i), editor.activity.photoMain.getChildAt(expected.length - 1 - i));
		}
	}

	/** Only layer index is active; the views of the layers above it are dimmed, the others not. */
	private static void assertActive(EditorDriver editor, int index) {
		for (int i = 0; i < editor.layers().size(); i++) {
			assertEquals(i == index, editor.layers().get(i).active);
			assertEquals(i < index ? 0.6f : 1f, editor.views().get(i).getAlpha(), 0f);
		}
	}

	private static MyTextView addText(EditorDriver editor) {
		editor.add(R.id.menudrawer_text);
		return (MyTextView) editor.views().get(0);
	}

	/** Adds a text layer with the first item of the bubble or label strip (button) under it. */
	private static MyTextView addTextOn(EditorDriver editor, int button) {
		MyTextView text = addText(editor);
		editor.click(button);
		tapStripItem(editor, 0);
		return text;
	}

	/** Colour 5 of the bar, (10, 177, 242), is chosen, then "WW" typed: how many pixels show it. */
	private static int typedInColour5(EditorDriver editor, MyTextView text) {
		editor.click(R.id.photo_text_color);
		editor.slide(R.id.seekBar_color, 5);
		openInput(editor).setText("WW");
		return countColour(text.getBitmap(), Color.rgb(10, 177, 242));
	}

	private static EditText openInput(EditorDriver editor) {
		editor.click(R.id.photo_text_text);
		return (EditText) EditorDriver.inPopup(R.id.text_popup_input);
	}

	/** Taps an item of the open bubble, label or font strip; returns how many items it lists. */
	private static int tapStripItem(EditorDriver editor, int position) {
		AdapterView<?> strip = (AdapterView<?>) editor.find(R.id.bubble_listview);
		editor.layOut();
		strip.performItemClick(strip.getChildAt(position), position, position);
		EditorDriver.idle();
		return strip.getChildCount();
	}

	private static int countColour(Bitmap bitmap, int colour) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == colour) {
					count++;
				}
			}
		}
		return count;
	}

	/** The leftmost column with ink in the upper half, which holds the first line only. */
	private static int firstInkColumn(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight() / 2; y++) {
				if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
					return x;
				}
			}
		}
		return -1;
	}

	/** How many pixels of the canvas, as it is drawn now, show anything. */
	private static int inkOnCanvas(EditorDriver editor) {
		Bitmap shown = shownCanvas(editor);
		return shown.getWidth() * shown.getHeight() - countColour(shown, Color.TRANSPARENT);
	}

	private static float[] mapped(Matrix matrix, float x, float y) {
		float[] point = { x, y };
		matrix.mapPoints(point);
		return point;
	}

	private static int canvasPixel(EditorDriver editor, float x, float y) {
		return shownCanvas(editor).getPixel((int) x, (int) y);
	}

	private static Bitmap shownCanvas(EditorDriver editor) {
		View canvas = editor.activity.photoMain;
		Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(shown));
		return shown;
	}

	private static void assertMatrix(Matrix expected, Matrix actual) {
		float[] e = new float[9];
		float[] a = new float[9];
		expected.getValues(e);
		actual.getValues(a);
		for (int i = 0; i < 9; i++) {
			assertEquals(e[i], a[i], 0.01f);
		}
	}
}
