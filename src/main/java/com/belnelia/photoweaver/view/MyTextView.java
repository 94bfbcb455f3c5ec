/*
 * Renders an editable caption as a bitmap layer in one of three looks: plain text on a transparent
 * canvas, text fitted inside a bubble image loaded from assets, or text on a nine-patch label
 * stretched to the text's size. getTextLayer turns the current text, size, colour, typeface and
 * alignment into a bitmap. The setters (setText, setColor, setFont, setAlign, setHint) change one
 * of those fields and then repaint, through setTexture for a fresh textured look or through
 * redrawReversed while the texture is mirrored. Repaints draw onto a mutable copy of the base
 * bitmap or onto a new bitmap at least as wide, so the base must exist before any setter runs.
 * reverseBackground mirrors the texture and flips reverseFlag, which later repaints read to keep
 * the mirror and to pick the side margin for the text.
 */
package com.belnelia.photoweaver.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.LocalBubbleData;
import com.belnelia.photoweaver.model.LocalBubbleData.Remark;
import com.belnelia.photoweaver.model.MyLayer;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.tool.Common;
import com.belnelia.photoweaver.view.photo.PhotoActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A focusable layer view whose image is redrawn from its text fields rather than set directly.
 * Only the two-size constructor fully prepares it; the AttributeSet constructors leave context,
 * sizes and the base bitmap unset.
 */
public class MyTextView extends MyLayerView {

	private static final int ANIMATION_SPEED = 270;
	private static final int DRAG = 1;
	private static final int NONE = 0;
	private static final int ZOOM = 2;

	private CharSequence mText;//文字
	private int textSize;//字体大小
	private Typeface globalTypeface;//字体
	private Paint.Align align;//对齐方式
	
	private int backgroundFlag;//背景类型
	private CharSequence hintText;//默认文字
	private int hintColor;//默认文字颜色
	private SpannableStringBuilder editableText;
	/**
	 * Text that cancelText returns to; setHint and confirmText set it.
	 */
	private CharSequence backUpText;
	private int textColor;//字体颜色
	
	/**
	 * Wrap width in pixels for bubble text; getSingleLineTextNum measures against it too.
	 */
	private int maxWidth;//文本框最大宽度
	/**
	 * Segments between newline characters, rebuilt by getTextLine each time multi-row text is
	 * measured.
	 */
	private List<String> textList;//分行后的文字list
	private Context context;//上下文
	
	//气泡纹理属性
	private int maxHeight;//气泡文字框高度
	
	/**
	 * Asset path for bubbles, or the resArray index as text for labels.
	 */
	private String path;//背景路径
	
	private long lastClick;
	/**
	 * Bubble texture as loaded, or as mirrored by reverseBackground; the label branches overwrite
	 * it with the label they drew.
	 */
	private Bitmap textureBitmap;
	private View view;
	private Matrix matrix = new Matrix();
	/**
	 * Base canvas that repaints copy; setBackgroundBitmap builds it blank and setMyImage replaces
	 * it with an image.
	 */
	private Bitmap bitmap = null;
	boolean flag = true;
	int newTop = 0;
	int newbottom = 0;
	int newLeft = 0;
	int newRight = 0;
	int x1 = 0;
	int y1 = 0;
	int x2 = 0;
	int y2 = 0;
	float scale = 1.0f;
	float rotation = 0.0f;
	float tempScale = 1.0f;
	int tempRotation = 0;
	int backgroundHeight = 0;
	int backgroundWidth = 0;
	/**
	 * Margins, alpha and label text colour for the current texture; bubble code reads the margins
	 * as fractions of the texture size, label code as pixels.
	 */
	private Remark remark = null;
	private int mCurrentDegree = 0;
	private int mStartDegree = 0;
	private int mTargetDegree = 0;
	private boolean mClockwise = false;
	private boolean mEnableAnimation = true;
	private long mAnimationStartTime = 0L;
	private long mAnimationEndTime = 0L;
	int mode = 0;
	InputMethodManager input = null;
	//可选文字颜色
	private int[] colorList = {Color.rgb(194, 255, 58), Color.rgb(117, 224, 37), Color.rgb(0, 178, 17),
			Color.rgb(0, 211, 128), Color.rgb(0, 242, 211), Color.rgb(10, 177, 242), Color.rgb(14, 120, 240),
			Color.rgb(11, 54, 193), Color.rgb(5, 36, 138), Color.rgb(78, 79, 253), Color.rgb(110, 69, 192),
			Color.rgb(150, 91, 253), Color.rgb(209, 129, 253), Color.rgb(255, 158, 253), Color.rgb(255, 108, 150),
			Color.rgb(230, 63, 86), Color.rgb(180, 1, 1), Color.rgb(232, 63, 45), Color.rgb(247, 106, 61),
			Color.rgb(254, 184, 61), Color.rgb(251, 254, 54), Color.rgb(253, 254, 158), Color.rgb(96, 96, 139),
			Color.rgb(152, 152, 152), Color.rgb(59, 59, 59), Color.rgb(0, 0, 0), Color.rgb(255, 255, 255)};
	/**
	 * Text area inside a bubble texture: its pixel size less the Remark margin fractions, set by
	 * setTexture.
	 */
	private int textureHeight = 0;
	private int textureWidth = 0;
	/**
	 * Position that would centre the bubble texture on the base; setTexture computes it but draws
	 * the texture at the origin.
	 */
	private int bubbleLocationX = 0;
	private int bubbleLocationY = 0;
	private MyLayer layer = null;
	/**
	 * Mutable copy of the base made by setHint; init reads its size to centre the hint layer.
	 */
	private Bitmap backgroundBitmap = null;
	/**
	 * True while the texture is shown mirrored. reverseBackground toggles it, setTexture clears
	 * it, and while it holds the setters repaint through redrawReversed.
	 */
	public boolean reverseFlag = false;
	/**
	 * Last hint layer drawn by setHint in plain mode; init needs its size for centring.
	 */
	private Bitmap textBitmap = null;
	
	/**
	 * Values of backgroundFlag; TEXTURE_NONE draws the text with no texture behind it.
	 */
	public final static int TEXTURE_BUBBLE = 0;//气泡选图
	public final static int TEXTURE_LABEL = 1;//气标选图
	public final static int TEXTURE_NONE = 2;//无图状态
	
	/**
	 * Asset-relative font file paths, kept as public static data.
	 */
	public static String[] typeFaceList={"fonts/JJianzi.TTF","fonts/JKATON.TTF","fonts/Maruko.ttf","fonts/ruixianthinGB.TTF","fonts/YanSong.otf"};
	
	/**
	 * Nine-patch resources for label mode; path is parsed as an index into this array, so 0 to 11
	 * are valid.
	 */
	public static int[] resArray={
		R.drawable._1, R.drawable._2, R.drawable._3, R.drawable._4, R.drawable._5, 
		R.drawable._6, R.drawable._7, R.drawable._8, R.drawable._9, R.drawable._10, 
		R.drawable._11, R.drawable._12
	};
	
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Context and sizes are set before init, because init builds the base bitmap from
	 * backgroundWidth and backgroundHeight and measures text through the context. The context must
	 * be a PhotoActivity or the cast throws ClassCastException.
	 */
	public MyTextView(Context context, int height, int width){
		super(context);
		this.context = context;
		this.backgroundHeight = height;//设置文字框高度
		this.backgroundWidth = width;//设置文字框宽度
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Wrap width is 90% of the display width, e.g. 972 px on a 1080 px display; setTexture
		// lowers it for bubbles and restores it for labels.
		maxWidth = (int) (((PhotoActivity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.9);
		this.init();
		
	}
	
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Resets the text state to plain mode and paints the hint. The base bitmap is built first
	 * because setHint copies it, and setHint must run in plain mode so that textBitmap exists for
	 * the centring step.
	 */
	public void init(){
		this.mText = "";//默认文字为空
		this.textSize = 26;//设置初始字体大小
		this.globalTypeface = Typeface.DEFAULT;
		this.align = Align.LEFT;
		
		backgroundFlag = TEXTURE_NONE;
		editableText = (SpannableStringBuilder)Editable.Factory.getInstance().newEditable("");
		hintColor = Color.BLACK;
		textColor = Color.BLACK;
		setBackgroundBitmap();//初始化背景图
		this.setHint("点击文字按钮输入...");
		// Centres the hint layer on the base: for a 400×200 base and a 60×40 layer the translation
		// is (170, 80), with integer division dropping half pixels.
		super.getMatrix().setTranslate(
				(backgroundBitmap.getWidth() - textBitmap.getWidth()) / 2, 
				(backgroundBitmap.getHeight() - textBitmap.getHeight()) / 2);
	}
	
/**
 * Stores the layer and hands it the result of super.getMatrix(), which init also used for
 * centring.
 */
public void setMyLayer(MyLayer layer) {
		
		this.layer = layer;
		
		layer.setMatrix(super.getMatrix());
	}
	
	/**
	 * Sets both hintText and backUpText, so cancelText treats this hint as the current state until
	 * confirmText runs.
	 */
	public void setHint(CharSequence cs) {//设置初始文字
		
		// A Canvas needs a mutable bitmap, hence copy with mutable true; the base bitmap itself is
		// never drawn on.
		backgroundBitmap = Bitmap.createBitmap(bitmap).copy(Config.ARGB_8888, true);
		
		this.hintText = cs;
		
		this.backUpText = cs;
		
		// In a textured mode the hint is repainted through setTexture, which shows hintText only
		// while mText is empty.
		if(backgroundFlag != TEXTURE_NONE){//用文字纹理显示
			setTexture(path, remark, backgroundFlag);
		}else{
			Paint paint = new Paint();
			Canvas canvas = new Canvas(backgroundBitmap);			
			// The layer is kept in textBitmap and drawn at the top-left corner of the copy.
			textBitmap = getTextLayer(textSize, hintColor, cs, globalTypeface);			
			canvas.drawBitmap(textBitmap, 0, 0, paint);
			this.setImageBitmap(backgroundBitmap);
		}
	}
	//获取文字layer的图片
	private Bitmap getTextLayer(int textSize, int color, CharSequence cs, Typeface tf) {
		// Builds a transparent bitmap just big enough for the text and draws it with the given
		// colour and the align field. A non-null tf also replaces globalTypeface, so the choice
		// persists for later calls. Bubble mode wraps by pixel width against maxWidth; the other
		// modes break only at newline characters, using textList filled by getTextLine.
		Bitmap bitmap = null;
		Paint paint = new Paint();		
		// Size in pixels from the sp value, e.g. 26 sp at scaled density 3.0 gives 78 px.
		paint.setTextSize(sp2px(textSize, context));
		int lineNum = 1;//行数
		
		if(tf != null){
			globalTypeface = tf;
		}
		paint.setTypeface(globalTypeface);
		Paint.FontMetrics fm = paint.getFontMetrics();	
		float fontHeight = fm.bottom - fm.top;		//文字字符串高度
		float fontSpace = Math.abs(fm.ascent);
		
		int width;//文字块宽度
		int height;//文字块高度
		int startY;//开始写字高度
		int topY;//行top
		int ascentY;//行ascent
		int descentY;//行descent
		int bottomY;//行bottom
		int leftX = 0;//文字X坐标
		int lineWidth;
		int lineHeight;
		
		if(cs.toString().length() > 0){//如果有文字输入
			width = cs.length() * sp2px(textSize, context);
			// startY is a fixed baseline two text sizes down; topY and bottomY add the font's top
			// and bottom offsets, so bottomY - topY is the row height used for every row.
			startY = sp2px(textSize, context) * 2;
			lineHeight = sp2px(textSize, context) * 2;//行间距
			topY = (int) (startY + fm.top);
			ascentY = (int) (startY + fm.ascent);
			descentY = (int) (startY + fm.descent);
			bottomY = (int) (startY + fm.bottom);
			height = bottomY - topY;
			lineWidth = (int) (fm.leading * 2 + fontSpace);
			
			// Bubble text wraps: when the measured width exceeds maxWidth the row count is width /
			// maxWidth + 1, e.g. 2100 px at a maxWidth of 972 gives 3 rows in a maxWidth-wide
			// bitmap; otherwise one row exactly as wide as the text.
			if(backgroundFlag == TEXTURE_BUBBLE){
				if(getTextWidth(paint, cs.toString()) > maxWidth){
					lineNum = getTextWidth(paint, cs.toString()) / maxWidth + 1;
					bitmap = Bitmap.createBitmap(maxWidth, (bottomY - topY) * lineNum, Config.ARGB_8888);//初始化文字背景图
				}else{
					bitmap = Bitmap.createBitmap(getTextWidth(paint, cs.toString()), (bottomY - topY), Config.ARGB_8888);//初始化文字背景图
				}
			}else{
				// Label and plain text take their rows from newline characters; getTextLine leaves
				// textList empty when there is none.
				lineNum = getTextLine(cs.toString());				
				if(textList.size() > 0){
					height = (bottomY - topY) * lineNum;
					// The width follows the widest segment in pixels; line breaks alone still get
					// 1 px, so createBitmap receives a positive width.
					lineWidth = getTextWidth(paint, getLongestString(paint));//width最长的行来计算,lineWidth
					bitmap = Bitmap.createBitmap(Math.max(lineWidth, 1), height, Config.ARGB_8888);//初始化文字背景图
				}else{
					// No newline: one row as wide as the measured text.
					bitmap = Bitmap.createBitmap(getTextWidth(paint, cs.toString()), (bottomY - topY) * lineNum, Config.ARGB_8888);//初始化文字背景图
				}
			}
		}else{//没有文字输入
			// Empty text: a single row whose width comes from the font's leading and ascent, so
			// the bitmap still has a size.
			width = 1 * sp2px(textSize, context);//文字宽度大约一个“我”字宽度
			startY = sp2px(textSize, context) * 2;
			lineHeight = sp2px(textSize, context) * 2;//行间距
			topY = (int) (startY + fm.top);
			ascentY = (int) (startY + fm.ascent);
			descentY = (int) (startY + fm.descent);
			bottomY = (int) (startY + fm.bottom);
			height = bottomY - topY;
			lineWidth = (int) (fm.leading * 2 + fontSpace);
			bitmap = Bitmap.createBitmap(lineWidth, height, Config.ARGB_8888);//初始化文字背景图
		}
		
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(color);
		// With the paint aligned, leftX is the anchor: 0 for LEFT, half the width for CENTER, the
		// full width for RIGHT, which keeps each row flush with the chosen edge.
		paint.setTextAlign(align);
		String line;
		int maxCharNum = 0;
		// Row i is drawn with its baseline at topY plus i row heights.
		if(lineNum != 1){//多行文字
			if(backgroundFlag == TEXTURE_BUBBLE){//对气泡文字分行处理
				for(int i = 0; i < lineNum; i ++){
					// Each pass measures the remaining text, cuts off the characters that fit
					// within maxWidth and shortens cs; once the remainder fits, it is drawn whole.
					maxCharNum = getSingleLineTextNum(paint, cs.toString());
					if(cs.length() > maxCharNum){
						line = cs.subSequence(0, maxCharNum).toString();
						cs = cs.subSequence(maxCharNum, cs.length());
						if(align == Align.CENTER){
							leftX = bitmap.getWidth()/2;
						}else if(align == Align.RIGHT){
							leftX = bitmap.getWidth();
						}			
						canvas.drawText(line, leftX, (topY + (bottomY - topY) * i), paint);
					}else{
						line = cs.toString();
						if(align == Align.CENTER){
							leftX = bitmap.getWidth()/2;
						}else if(align == Align.RIGHT){
							leftX = bitmap.getWidth();
						}					
						canvas.drawText(line, leftX, (topY + (bottomY - topY) * i), paint);
					}
				}
			}else{//对气标文字分行处理
				// Label and plain rows draw one segment of textList per row.
				for(int i = 0; i < textList.size(); i ++){
					if(align == Align.CENTER){
						leftX = bitmap.getWidth()/2;
					}else if(align == Align.RIGHT){
						leftX = bitmap.getWidth();
					}					
					canvas.drawText(textList.get(i), leftX, (topY + (bottomY - topY) * i), paint);
				}
			}
		}else{//单行文字
			if(align == Align.CENTER){
				leftX = bitmap.getWidth()/2;
			}else if(align == Align.RIGHT){
				leftX = bitmap.getWidth();
			}		
			// Single row: the whole text on the first baseline.
			canvas.drawText(cs.toString(), leftX, topY, paint);
		}		
		return bitmap;
	}
	
	//设置背景图
	private void setBackgroundBitmap(){
		// Blank transparent base of backgroundWidth by backgroundHeight; both must be positive or
		// createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Config.ARGB_8888);
		this.bitmap = Bitmap.createBitmap(bitmap).copy(Config.ARGB_8888, true);
	}
	
	/**
	 * num indexes colorList, which holds 27 colours, so 0 to 26 are valid. A textured mode stores
	 * the colour and repaints through setTexture or, while mirrored, redrawReversed.
	 */
	public void setColor(int num) {//设置文字颜色
		
		if(backgroundFlag != TEXTURE_NONE){
			textColor = colorList[num];
			if(reverseFlag){
				redrawReversed();
			}else{
				setTexture(path, remark, backgroundFlag);
			}
		}else{
			Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);
			Paint paint = new Paint();
			Canvas canvas = new Canvas(bitmap);	
			
			Bitmap b;
			
			// With no text yet the hint keeps hintColor; the chosen colour is only stored and
			// shows once text is set.
			if(mText.equals("")){
				b = getTextLayer(textSize, hintColor, hintText, globalTypeface);	
				// Layers here are drawn lowered by the text size of a new default Paint, not by
				// textSize.
				canvas.drawBitmap(b, 0, paint.getTextSize(), paint);
				textColor = colorList[num];
			}else{
				
				if(this.backgroundFlag == TEXTURE_BUBBLE){
					b = getTextLayer(textSize, colorList[num], mText, globalTypeface);
					canvas.drawBitmap(b, 0, paint.getTextSize(), paint);
					
					textColor = colorList[num];
				}else{
					b = getTextLayer(textSize, colorList[num], mText, globalTypeface);
					// The canvas widens to the layer's width when the text is wider than the base,
					// keeping the base height.
					if(b.getWidth() > this.bitmap.getWidth()){
						bitmap = Bitmap.createBitmap(b.getWidth(), this.bitmap.getHeight(), Config.ARGB_8888);
					}else{
						bitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Config.ARGB_8888);
					}
					Canvas cvs = new Canvas(bitmap);
					cvs.drawBitmap(getTextLayer(textSize, colorList[num], mText, globalTypeface), 0, paint.getTextSize(), paint);
					textColor = colorList[num];
				}				
			}
			
			this.setImageBitmap(bitmap);
		}		
	}
	
	/**
	 * Stores the text and repaints; in plain mode the layer goes on a canvas at least as wide as
	 * the text.
	 */
	public void setText(CharSequence cs) {//设置文字text
		
		Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);
		mText = cs;
		if(backgroundFlag != TEXTURE_NONE){
			
			if(!reverseFlag){
				setTexture(path, remark, backgroundFlag);
			}else{
				redrawReversed();
			}
			
		}else{
			
			if(this.backgroundFlag == TEXTURE_BUBBLE){
				Paint paint = new Paint();				
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(getTextLayer(textSize, textColor, cs, globalTypeface), 0, paint.getTextSize(), paint);
				setImageBitmap(bitmap);				
			}else{
				Bitmap b = getTextLayer(textSize, textColor, mText, globalTypeface);
				if(b.getWidth() > this.bitmap.getWidth()){
					bitmap = Bitmap.createBitmap(b.getWidth(), this.bitmap.getHeight(), Config.ARGB_8888);
				}else{
					bitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Config.ARGB_8888);
				}
				Canvas cvs = new Canvas(bitmap);
				// The vertical offset here reads the text size of the inherited paint field.
				cvs.drawBitmap(getTextLayer(textSize, textColor, cs, globalTypeface), 0, this.paint.getTextSize(), this.paint);
				setImageBitmap(bitmap);
			}
			
		}
	}
	
	/**
	 * Stores the typeface and repaints like setText; empty text repaints the hint in hintColor.
	 */
	public void setFont(Typeface tf) {//设置文字字体
		
		Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);
		globalTypeface = tf;
		if(backgroundFlag != TEXTURE_NONE){
			
			if(!reverseFlag){
				setTexture(path, remark, backgroundFlag);
			}else{
				redrawReversed();
			}
			
		}else{
			Paint paint = new Paint();
			Canvas canvas = new Canvas(bitmap);
			Bitmap b;
			
			if(mText.equals("")){
				b = getTextLayer(textSize, hintColor, hintText, globalTypeface);
				canvas.drawBitmap(b, 0, paint.getTextSize(), paint);
			}else{
				if(backgroundFlag == TEXTURE_BUBBLE){
					b = getTextLayer(textSize, textColor, mText, globalTypeface);
					canvas.drawBitmap(b, 0, paint.getTextSize(), paint);					
				}else{
					b = getTextLayer(textSize, textColor, mText, globalTypeface);
					if(b.getWidth() > this.bitmap.getWidth()){
						bitmap = Bitmap.createBitmap(b.getWidth(), this.bitmap.getHeight(), Config.ARGB_8888);
					}else{
						bitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Config.ARGB_8888);
					}
					Canvas cvs = new Canvas(bitmap);
					cvs.drawBitmap(getTextLayer(textSize, textColor, mText, globalTypeface), 0, paint.getTextSize(), paint);	
				}
			}
			this.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Stores the alignment, which getTextLayer reads from the field, and repaints.
	 */
	public void setAlign(Paint.Align a){//设置文字对齐方式
		
		Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);
		align = a;
		if(backgroundFlag != TEXTURE_NONE){
			
			if(!reverseFlag){
				setTexture(path, remark, backgroundFlag);
			}else{
				redrawReversed();
			}
				
		}else{
			Paint paint = new Paint();
			Canvas canvas = new Canvas(bitmap);
			Bitmap b;
			if(backgroundFlag == TEXTURE_BUBBLE){
				if(mText.equals("")){
					b = getTextLayer(textSize, hintColor, hintText, globalTypeface);
					canvas.drawBitmap(b, 0, paint.getTextSize(), paint);
				}else{
					b = getTextLayer(textSize, textColor, mText, globalTypeface);
					canvas.drawBitmap(b, 0, paint.getTextSize(), paint);
				}		
				
			}else{
				// Plain mode: the hint in hintColor while empty, otherwise the text in textColor,
				// on a canvas widened to the layer if needed.
				b = mText.equals("") ? getTextLayer(textSize, hintColor, hintText, globalTypeface) : getTextLayer(textSize, textColor, mText, globalTypeface);
				if(b.getWidth() > this.bitmap.getWidth()){
					bitmap = Bitmap.createBitmap(b.getWidth(), this.bitmap.getHeight(), Config.ARGB_8888);
				}else{
					bitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Config.ARGB_8888);
				}			
				canvas = new Canvas(bitmap);
				canvas.drawBitmap(b, 0, paint.getTextSize(), paint);				
			}		
			this.setImageBitmap(bitmap);
		}
	}
	
	public String getText() {
		return mText.toString();
	}
	
    /**
     * Switches to a bubble or label look and repaints the current text or hint on it, clearing
     * reverseFlag so any mirroring is dropped. Errors such as a missing asset or a label path that
     * is not a valid index are caught and printed, leaving the previous image shown while the new
     * flag, path and remark stay set.
     */
    public void setTexture(String path, Remark remark, int textureType){//设置选图
    	
    	backgroundFlag = textureType;//backgroundFlag为气泡或标签类型
    	reverseFlag = false;
    	this.remark = remark;
    	
    	AssetManager am = getResources().getAssets();

    	if(backgroundFlag == TEXTURE_BUBBLE){//判断类型，记录路径
    		this.path = path.replace("assets://", "");//去掉资源路径前缀(仅气泡)
    	}else if(backgroundFlag == TEXTURE_LABEL){
    		this.path = path;
    	}
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;//设置透明度

        try {
        	
        	if(backgroundFlag == TEXTURE_BUBBLE){//气泡处理
        		InputStream fis;
     			fis = am.open(this.path);//获取文件输入流
     			textureBitmap = BitmapFactory.decodeStream(fis, null, options);	//根据路径输入流获取位图		
    			fis.close();
    			
     			//计算文字驻留框尺寸:纹理高度减去上下边距*纹理高度
    			textureHeight = (int) (textureBitmap.getHeight() - textureBitmap.getHeight() * remark.top - textureBitmap.getHeight() * remark.bottom);
    			// Text area from the margin fractions: a 400×300 texture with left 0.1, right 0.1,
    			// top 0.2 and bottom 0.1 gives 320 by 210, so maxWidth becomes 300 and maxHeight
    			// 210.
    			textureWidth = (int) (textureBitmap.getWidth() - textureBitmap.getWidth() * remark.left - textureBitmap.getWidth() * remark.right);
    			if(backgroundFlag == TEXTURE_BUBBLE){//气泡类型处理
    				maxWidth = textureWidth - 20;//设置文字块最大宽度
    				maxHeight = textureHeight;//设置文字最大高度
    			}
    			
    			Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);
    			
    			bubbleLocationX = (bitmap.getWidth() - textureBitmap.getWidth()) / 2;//气泡定位点X
    			bubbleLocationY = (bitmap.getHeight() - textureBitmap.getHeight()) / 2;//气泡定位点Y  			
    			
    			Paint paint = new Paint();//画笔
    			Canvas canvas = new Canvas(bitmap);
    			//画入纹理
    			canvas.drawBitmap(textureBitmap, 0, 0, paint);
    			
    			// Fitting rule: the layer height must land in (maxHeight/2, maxHeight]. A layer
    			// too tall shrinks textSize, one too short grows it, and a fitting one is drawn
    			// and ends the loop; with maxHeight 210, a 250 px layer shrinks, a 90 px layer
    			// grows and a 150 px layer is drawn.
    			if(!mText.equals("")){//替换纹理后，用已经输入的文字覆盖
    				Bitmap b = getTextLayer(textSize, textColor, mText, globalTypeface);//文字图层					
    				int n = textSize;					
    				
    				// At most as many passes as the starting textSize; if no size fits by then no
    				// text is drawn over the texture. The adjusted textSize stays in the field for
    				// later repaints.
    				for(int i = 0; i < n; i++){//画入文字，设置合适的字体大小

    					if(b.getHeight() > maxHeight || b.getHeight() <= maxHeight / 2){//调节文字框高
    						if(b.getHeight() > maxHeight / 2){
    							// Post-decrement passes the current size and lowers the field
    							// afterwards, so each new layer uses the size from before this
    							// step's change.
    							b = getTextLayer(textSize--, textColor, mText, globalTypeface);
    						}else{
    							b = getTextLayer(textSize++, textColor, mText, globalTypeface);
    						}
    					}else{//文字框高合适，停止缩放
    						// Text goes at the left and top margin fractions of the texture, e.g.
    						// (40, 60) for a 400×300 texture with left 0.1 and top 0.2.
    						canvas.drawBitmap(b, textureBitmap.getWidth() * remark.left, textureBitmap.getHeight() * remark.top, paint);
    						break;
    					}
    				}
    			}else{//用提示文字填满
    				// The hint only ever shrinks until it fits under maxHeight.
    				Bitmap b = getTextLayer(textSize, hintColor, hintText, globalTypeface);
    				int n = textSize;
    				for(int i = 0; i < n; i++){
    					if(b.getHeight() > maxHeight){
    						b = getTextLayer(textSize--, hintColor, hintText, globalTypeface);
    					}else{
    						canvas.drawBitmap(b, textureBitmap.getWidth() * remark.left, textureBitmap.getHeight() * remark.top, paint);
    						break;
    					}	
    				}
    			}
    			this.setImageBitmap(bitmap);//设置bitmap
    			
        	}else if(backgroundFlag == TEXTURE_LABEL){//气标选图
        		
        		// Labels stretch instead of wrapping, so the wrap width goes back to 90% of the
        		// display width.
        		maxWidth = (int) (((PhotoActivity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.9);
        		NinePatchDrawable d = null;
        		// A path that is not a number, or an index outside 0 to 11, throws into the catch
        		// below.
        		int num = Integer.parseInt(path);
        		d = (NinePatchDrawable)getResources().getDrawable(resArray[num]);
        		
        		if(!mText.equals("")){
        			Bitmap b = getTextLayer(textSize, textColor, mText, globalTypeface);	
        			// Here the margins are pixel offsets, and these locals hide the fields of the
        			// same name. The label is at least 300 tall and 150 wide and grows to the text
        			// plus margins: a 200×80 layer with 20 px side and 10 px top and bottom
        			// margins gives 240 wide and 300 tall.
        			int maxHeight = 300;//气标默认宽高
        			int maxWidth = 150;
        			if(b.getHeight() + remark.bottom + remark.top >= maxHeight){//根据文字大小判断气标大小
        				maxHeight = (int) (remark.bottom + remark.top + b.getHeight());//气标高度
        			}
        			if(b.getWidth() + remark.left + remark.right >= maxWidth){
        				maxWidth = (int) (remark.left + remark.right + b.getWidth());//气标宽度
        			}
        			Bitmap bitmap = null;
        			// The canvas is at least backgroundWidth wide and backgroundHeight tall; the
        			// nine-patch is stretched to the label size inside it and the text drawn at
        			// the left and top margins.
        			if(maxWidth < backgroundWidth){
        				bitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Config.ARGB_8888);
        			}else{
        				bitmap = Bitmap.createBitmap(maxWidth, backgroundHeight, Config.ARGB_8888);
        			}
        			Paint paint = new Paint();//画笔
        			Canvas canvas = new Canvas(bitmap);
        			d.setBounds(new Rect(0, 0, maxWidth, maxHeight));
        			d.draw(canvas);
        			canvas.drawBitmap(b, remark.left, remark.top, paint);
        			this.setImageBitmap(bitmap);//设置bitmap
        			
        		}else{//无文字输入，提示文字
        			Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);
        			Paint paint = new Paint();//画笔
        			Canvas canvas = new Canvas(bitmap);
        			// The hint uses remark.textColor, and its size checks compare the layer alone,
        			// without margins, against 300 and 150.
        			Bitmap b = getTextLayer(textSize, remark.textColor, hintText, globalTypeface);
        			int maxHeight = 300;//气标默认宽高
        			int maxWidth = 150;
        			if(b.getHeight() >= maxHeight){
        				maxHeight = (int) (remark.bottom + remark.top + b.getHeight());//气标高度
        			}
        			if(b.getWidth() >= maxWidth){
        				maxWidth = (int) (remark.left + remark.right + b.getWidth());//气标宽度
        			}
        			
        			d.setBounds(new Rect(0, 0, maxWidth, maxHeight));
        			d.draw(canvas);
        			canvas.drawBitmap(b, remark.left, remark.top, paint);
        			this.setImageBitmap(bitmap);//设置bitmap
        		}        		
        	}        	
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Mirrors the current bubble or label left to right and flips reverseFlag, so two calls
     * restore the original. Bubbles flip the stored textureBitmap; labels redraw the nine-patch
     * and mirror it only when entering the mirrored state. The flag flips even when the body
     * throws and the error is caught.
     */
    public void reverseBackground(){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;//设置透明度

        try {
        	if(backgroundFlag == TEXTURE_BUBBLE){//气泡
        		
        		Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);	
    			Paint paint = new Paint();//画笔
    			Canvas canvas = new Canvas(bitmap);
    			
    			Matrix matrix = new Matrix();
    			// A -1 in the x-scale slot mirrors horizontally; Bitmap.createBitmap with a matrix
    			// shifts the result back to the origin, so the size is unchanged.
    			matrix.setValues(new float[]{
    					-1,0,0,
    					0,1,0,
    					0,0,1
    			});
    			
    			// The mirrored texture replaces the stored one, which redrawReversed later draws
    			// as it is.
    			textureBitmap = Bitmap.createBitmap(
    					textureBitmap, 0, 0, 
    					textureBitmap.getWidth(), 
    					textureBitmap.getHeight(), matrix, true);
    			
    			canvas.drawBitmap(textureBitmap, 0, 0, paint);

    			// Text offset example: for a 400 px wide texture with left 0.1 and right 0.2 the
    			// text starts at 80 px when mirroring and at 40 px when restoring.
    			if(!mText.equals("")){//替换纹理后，用已经输入的文字覆盖
    				Bitmap b = getTextLayer(textSize, textColor, mText, globalTypeface);//文字图层					
    				int n = textSize;					
    				
    				for(int i = 0; i < n; i++){//画入文字，设置合适的字体大小
    					// Same fitting rule as setTexture: the height must land in (maxHeight/2,
    					// maxHeight].
    					if(b.getHeight() > maxHeight || b.getHeight() <= maxHeight / 2){
    						if(b.getHeight() > maxHeight / 2){
    							b = getTextLayer(textSize--, textColor, mText, globalTypeface);
    						}else{
    							b = getTextLayer(textSize++, textColor, mText, globalTypeface);
    						}
    					}else{
    						// Mirroring swaps the side margins, so the mirrored texture (reverseFlag
    						// still false here) takes the text at the right margin fraction.
    						canvas.drawBitmap(b, textureBitmap.getWidth() * (reverseFlag ? remark.left : remark.right), textureBitmap.getHeight() * remark.top, paint);
    						break;
    					}
    				}
    			}else{
    				Bitmap b = getTextLayer(textSize, hintColor, hintText, globalTypeface);
    				int n = textSize;
    				for(int i = 0; i < n; i++){
    					if(b.getHeight() > maxHeight){
    						b = getTextLayer(textSize--, hintColor, hintText, globalTypeface);
    					}else{
    						canvas.drawBitmap(b, textureBitmap.getWidth() * (reverseFlag ? remark.left : remark.right), textureBitmap.getHeight() * remark.top, paint);
    						break;
    					}	
    				}
    			}
    			this.setImageBitmap(bitmap);//设置bitmap
    			
        	}else if(backgroundFlag == TEXTURE_LABEL){//气标
        		
        		NinePatchDrawable d = null;
        		// Same index parse as setTexture; a bad path ends in the catch with the image
        		// unchanged.
        		int num = Integer.parseInt(path);
        		
        		d = (NinePatchDrawable)getResources().getDrawable(resArray[num]);

        		if(!mText.equals("")){
        			Bitmap b = getTextLayer(textSize, textColor, mText, globalTypeface);	
        			int maxHeight = 300;//气标默认宽高
        			int maxWidth = 150;
        			if(b.getHeight() + remark.bottom + remark.top >= maxHeight){//根据文字大小判断气标大小
        				maxHeight = (int) (remark.bottom + remark.top + b.getHeight());//气标高度
        			}
        			if(b.getWidth() + remark.left + remark.right >= maxWidth){
        				maxWidth = (int) (remark.left + remark.right + b.getWidth());//气标宽度
        			}
        			
        			Bitmap bitmap = null;
        			if(maxWidth < backgroundWidth){
        				bitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Config.ARGB_8888);
        			}else{
        				bitmap = Bitmap.createBitmap(maxWidth, backgroundHeight, Config.ARGB_8888);
        			}
        			
        			Paint paint = new Paint();//画笔
        			Canvas canvas = new Canvas(bitmap);
        			d.setBounds(new Rect(0, 0, maxWidth, maxHeight));
        			
        			// The nine-patch is first rendered into its own label-sized bitmap so that
        			// bitmap can be mirrored before it is drawn.
        			Bitmap bmp = Bitmap.createBitmap(maxWidth, maxHeight, Config.ARGB_8888);
        			Canvas cvs = new Canvas(bmp);
        			d.draw(cvs);
        			
        			// Not yet mirrored: mirror now and place the text at the right margin. Already
        			// mirrored: go back to the plain label and the left margin.
        			if(!reverseFlag){
        				Matrix matrix = new Matrix();
            			matrix.setValues(new float[]{
            					-1,0,0,
            					0,1,0,
            					0,0,1
            			});
        				
        				textureBitmap = Bitmap.createBitmap(bmp, 0, 0, maxWidth, maxHeight, matrix, true);
        			}else{
        				textureBitmap = bmp;
        			}
        			
        			canvas.drawBitmap(textureBitmap, 0, 0, paint);
        			if(!reverseFlag){
        				canvas.drawBitmap(b, remark.right, remark.top, paint);
        			}else{
        				canvas.drawBitmap(b, remark.left, remark.top, paint);
        			}
        			
        			this.setImageBitmap(bitmap);//设置bitmap
        			
        		}else{//无文字输入，提示文字
        			// Hint variant with the same margins and mirroring, drawn on a copy of the
        			// base, so the base size bounds it.
        			Bitmap b = getTextLayer(textSize, remark.textColor, hintText, globalTypeface);
        			int maxHeight = 300;//气标默认宽高
        			int maxWidth = 150;
        			if(b.getHeight() >= maxHeight){
        				maxHeight = (int) (remark.bottom + remark.top + b.getHeight());//气标高度
        			}
        			if(b.getWidth() >= maxWidth){
        				maxWidth = (int) (remark.left + remark.right + b.getWidth());//气标宽度
        			}
        			
        			Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);
        			Paint paint = new Paint();//画笔
        			Canvas canvas = new Canvas(bitmap);
        			
        			d.setBounds(new Rect(0, 0, maxWidth, maxHeight));
        			
        			Bitmap bmp = Bitmap.createBitmap(maxWidth, maxHeight, Config.ARGB_8888);
        			Canvas cvs = new Canvas(bmp);
        			d.draw(cvs);
        			
        			if(!reverseFlag){
        				Matrix matrix = new Matrix();
            			matrix.setValues(new float[]{
            					-1,0,0,
            					0,1,0,
            					0,0,1
            			});
        				textureBitmap = Bitmap.createBitmap(bmp, 0, 0, maxWidth, maxHeight, matrix, true);
        			}else{
        				textureBitmap = bmp;
        			}
        			
        			canvas.drawBitmap(textureBitmap, 0, 0, paint);         			
        			if(!reverseFlag){
        				canvas.drawBitmap(b, remark.right, remark.top, paint);
        			}else{
        				canvas.drawBitmap(b, remark.left, remark.top, paint);
        			}
        			this.setImageBitmap(bitmap);//设置bitmap
        		}        		
        	}        	
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Toggled last so that the branches above read the state from before this call.
        if(reverseFlag){
        	reverseFlag = false;
        }else{
        	reverseFlag = true;
        }
    }
    
    /**
     * Redraws the text without touching reverseFlag: on the bubble texture as it is, or on a label
     * drawn anew to the text's size and mirrored. setColor, setText, setFont and setAlign call it
     * while reverseFlag is true, so edits keep the mirrored look.
     */
    public void redrawReversed(){
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;//设置透明度

        try {
        	if(backgroundFlag == TEXTURE_BUBBLE){//气泡
        		
        		// Bubble: draws the stored textureBitmap, already mirrored by reverseBackground,
        		// with the text at the right margin fraction.
        		Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);	
    			Paint paint = new Paint();//画笔
    			Canvas canvas = new Canvas(bitmap);
    			canvas.drawBitmap(textureBitmap, 0, 0, paint);
    			
    			if(!mText.equals("")){//替换纹理后，用已经输入的文字覆盖
    				Bitmap b = getTextLayer(textSize, textColor, mText, globalTypeface);//文字图层					
    				
    				// Unlike setTexture this only shrinks, and the bound i < textSize falls with
    				// each shrink.
    				for(int i = 0; i < textSize; i++){//画入文字，设置合适的字体大小
    					if(b.getHeight() > maxHeight){
    						 b = getTextLayer(textSize--, textColor, mText, globalTypeface);
    					}else{
    						canvas.drawBitmap(b, textureBitmap.getWidth() * remark.right, textureBitmap.getHeight() * remark.top, paint);
    						break;
    					}
    				}
    			}else{
    				Bitmap b = getTextLayer(textSize, hintColor, hintText, globalTypeface);
    				for(int i = 0; i < textSize; i++){
    					if(b.getHeight() > maxHeight){
    						b = getTextLayer(textSize--, hintColor, hintText, globalTypeface);
    					}else{
    						canvas.drawBitmap(b, textureBitmap.getWidth() * remark.right, textureBitmap.getHeight() * remark.top, paint);
    						break;
    					}	
    				}
    			}
    			this.setImageBitmap(bitmap);//设置bitmap
    			
        	}if(backgroundFlag ==TEXTURE_LABEL){//气标
        		
        		NinePatchDrawable d = null;
        		int num = Integer.parseInt(path);
        		
        		d = (NinePatchDrawable)getResources().getDrawable(resArray[num]);

        		if(!mText.equals("")){
        			Bitmap b = getTextLayer(textSize, textColor, mText, globalTypeface);	
        			int maxHeight = 300;//气标默认宽高
        			int maxWidth = 150;
        			if(b.getHeight() + remark.bottom + remark.top >= maxHeight){//根据文字大小判断气标大小
        				maxHeight = (int) (remark.bottom + remark.top + b.getHeight());//气标高度
        			}
        			if(b.getWidth() + remark.left + remark.right >= maxWidth){
        				maxWidth = (int) (remark.left + remark.right + b.getWidth());//气标宽度
        			}     			
        			
        			Bitmap bitmap = null;
        			if(maxWidth < backgroundWidth){
        				bitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Config.ARGB_8888);
        			}else{
        				bitmap = Bitmap.createBitmap(maxWidth, backgroundHeight, Config.ARGB_8888);
        			}
        			Paint paint = new Paint();//画笔
        			Canvas canvas = new Canvas(bitmap);
        			d.setBounds(new Rect(0, 0, maxWidth, maxHeight));
        			
        			Bitmap bmp = Bitmap.createBitmap(maxWidth, maxHeight, Config.ARGB_8888);
        			Canvas cvs = new Canvas(bmp);
        			d.draw(cvs);
        			
        			Matrix matrix = new Matrix();
        			// A scale of -1 mirrors, while 1 leaves the label as drawn; the text margin
        			// follows the same choice.
        			matrix.setScale(reverseFlag ? -1 : 1, 1);
        			textureBitmap = Bitmap.createBitmap(bmp, 0, 0, maxWidth, maxHeight, matrix, true);
        			canvas.drawBitmap(textureBitmap, 0, 0, paint);
        			if(!reverseFlag){
        				canvas.drawBitmap(b, remark.left, remark.top, paint);
        			}else{
    					canvas.drawBitmap(b, remark.right, remark.top, paint);
    				}
        			this.setImageBitmap(bitmap);//设置bitmap
        			
        		}else{//无文字输入，提示文字
        			// Hint variant drawn on a copy of the base with the same margin rule.
        			Bitmap b = getTextLayer(textSize, remark.textColor, hintText, globalTypeface);
        			int maxHeight = 300;//气标默认宽高
        			int maxWidth = 150;
        			if(b.getHeight() >= maxHeight){
        				maxHeight = (int) (remark.bottom + remark.top + b.getHeight());//气标高度
        			}
        			if(b.getWidth() >= maxWidth){
        				maxWidth = (int) (remark.left + remark.right + b.getWidth());//气标宽度
        			}
        			
        			Bitmap bitmap = Bitmap.createBitmap(this.bitmap).copy(Config.ARGB_8888, true);
        			Paint paint = new Paint();//画笔
        			Canvas canvas = new Canvas(bitmap);
        			
        			d.setBounds(new Rect(0, 0, maxWidth, maxHeight));
        			
        			Bitmap bmp = Bitmap.createBitmap(maxWidth, maxHeight, Config.ARGB_8888);
        			Canvas cvs = new Canvas(bmp);
        			d.draw(cvs);
        			
        			Matrix matrix = new Matrix();
        			matrix.setScale(reverseFlag ? -1 : 1, 1);
        			textureBitmap = Bitmap.createBitmap(bmp, 0, 0, maxWidth, maxHeight, matrix, true);
        			canvas.drawBitmap(textureBitmap, 0, 0, paint);         			
        			if(!reverseFlag){
        				canvas.drawBitmap(b, remark.left, remark.top, paint);
        			}else{
    					canvas.drawBitmap(b, remark.right, remark.top, paint);
    				}
        			this.setImageBitmap(bitmap);//设置bitmap
        		}        		
        	}        	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns to plain text with a fresh Remark and the starting size of 26, then repaints the
     * text or, when empty, the hint.
     */
    public void cancelTexture(){//撤销纹理效果

    	backgroundFlag = TEXTURE_NONE;
    	Network net = new Network(context);
        // Remark is an inner class, so it is created through the LocalBubbleData singleton
        // instance.
        remark = LocalBubbleData.getInstance().new Remark();
        textSize = 26;//设置初始字体大小
        if(!mText.equals("")){
        	setText(mText);
        }else{
        	setHint(hintText);
        }  
    }
    
    /**
     * Marks the current text as the state cancelText returns to.
     */
    public void confirmText(){
    	backUpText = mText;
    }
    
    /**
     * Restores the last confirmed state. A backup equal to the hint means nothing was confirmed
     * since setHint, so the hint is shown and the text cleared; otherwise the backup is set as the
     * text.
     */
    public void cancelText(){
    	
    	if(backUpText.equals(hintText)){
    		this.setHint(backUpText);
    		this.mText = "";
    	}else{    	
    		setText(backUpText);
    	}
    }
	
	
	/**
	 * Sums per-character widths, each rounded up, so the result can exceed the paint's own
	 * measure: 10.2 and 10.7 give 22. Returns 0 for null or empty input.
	 */
	public int getTextWidth(Paint paint, String str) {//获取文字块宽度
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
	
	/**
	 * Returns one more than the number of newline characters and refills textList with the
	 * segments between them, trailing empty segment included; text with no newline leaves textList
	 * empty. For ab, newline, cd, newline, the list holds "ab", "cd" and "" and the result is 3.
	 */
	public int getTextLine(String str){//返回文字行数并保存分段前的文字
		
		String tempText ;
		int line = 1;
		String s;
		int from = 0, pnt = 0;//pnt是换行符在原文中的位置（换行符本身在长度为1的字符串中位于0的位置），from为上行换行时文字的起始位置
		
		textList = new ArrayList<String>();//初始化文字list
		
		while(true){
			// pnt is where the next search starts and then where the newline was found; from marks
			// the start of the current segment.
			pnt = str.indexOf("\n", pnt);//pnt初始提供子文本在原文中的起始位置，pnt最终返回的是子文本（换行符）在原文中的位置
			if(pnt == -1){
				// The tail after the last newline is stored only when at least one newline was
				// found.
				if(textList.size() > 0){//有换行时存入最后一段文字
					s = str.substring(from);
					textList.add(s);
				}
				break;
			}
			tempText = str.substring(from, str.indexOf("\n", pnt));
			textList.add(tempText);//文字分段保存
			pnt += "\n".length();
			from = pnt;
			line ++;
		}		
		return line;
	}
	
	/**
	 * Requires a non-empty textList. It compares pixel widths as the paint measures them.
	 */
	public String getLongestString(Paint paint){//返回分段文字中最长的一段
		String str = textList.get(0);
		String temp;
		for(int i = 1; i < textList.size(); i++){
			temp = textList.get(i);
			if(getTextWidth(paint, str) < getTextWidth(paint, temp)){
				str = temp;
			}
		}		
		return str;
	}
	
	/**
	 * Returns how many leading characters fit before the rounded-up running width reaches
	 * maxWidth: with 30 px characters and maxWidth 100 the sum hits 120 at index 3, so 3
	 * characters (90 px) fit. Text that never reaches maxWidth returns its full length.
	 */
	public int getSingleLineTextNum(Paint paint, String str) {//气泡单行能显示的最大文字数
		int width = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				width += (int) Math.ceil(widths[j]);
				if(width >= maxWidth){
					return j;
				}
			}
		}
		
		return str.length();
	}

	
	/**
	 * Toggles the soft keyboard through the input field, with no show or hide flags.
	 */
	public void toggleInputMethod() {
		input.toggleSoftInput(0, 0);
	}
	/**
	 * Returning true tells the input method framework that this view accepts text input.
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}
	
	/**
	 * Stores the remark without repainting; it takes effect on the next setBackground or repaint.
	 */
	public void setRemark(Remark remark) {
		this.remark = remark;
	}
	
	/**
	 * Besides setting the drawable, applies the remark: its margin fractions times the background
	 * size become padding, e.g. left 0.1 on a 400 px wide background gives 40 px, and its alpha
	 * becomes the view's alpha. The null check skips this while no remark has been set.
	 */
	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
		if(remark != null){
			int left = (int)(remark.left * backgroundWidth);
			int right = (int)(remark.right * backgroundWidth);
			int top = (int)(remark.top * backgroundHeight);
			int bottom = (int)(remark.bottom * backgroundHeight);
			setAlpha(remark.alpha);
			setPadding(left, top, right, bottom);
		}
	} 
	
	/**
	 * Plain mode returns a freshly rendered text or hint layer sized to the text alone, without
	 * the base canvas; textured modes defer to the superclass.
	 */
	@Override
	public Bitmap getBitmap(){
		Bitmap bitmap; 
		
		if(backgroundFlag == TEXTURE_NONE){
			if(mText.equals("")){
				bitmap = getTextLayer(textSize, hintColor, hintText, globalTypeface);
				backgroundFlag = TEXTURE_NONE;
			}else{
				bitmap = getTextLayer(textSize, textColor, mText, globalTypeface);
				backgroundFlag = TEXTURE_NONE;
			}
		}else{
			bitmap = super.getBitmap();
		}
		
		return bitmap;
	}
	
	/**
	 * Adds 0.5 before truncating to round positive values to the nearest pixel: 26 sp at scaled
	 * density 2.75 gives 71.5 + 0.5, so 72.
	 */
	public static int sp2px(float spValue, Context context) {//根据sp字号计算px高度
	    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	    return (int) (spValue * fontScale + 0.5f);
	}
	
	/**
	 * Renders the drawable at its intrinsic size and returns a horizontally mirrored
	 * BitmapDrawable, using ARGB_8888 unless the drawable reports itself opaque, then RGB_565.
	 * Drawables with no intrinsic size report -1, which createBitmap rejects.
	 */
	public BitmapDrawable reverseBackground(Drawable drawable){
		
		Drawable d = drawable;
	    Bitmap bmp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), 
	            d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 
	                    : Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bmp);
	    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	    d.draw(canvas);
	          
	    Matrix matrix = new Matrix();
		matrix.setValues(new float[]{
				-1,0,0,
				0,1,0,
				0,0,1
		});
	          
	    BitmapDrawable bd = new BitmapDrawable(getResources(), 
	            Bitmap.createBitmap(bmp, 0, 0, 
	            		bmp.getWidth(), 
	            		bmp.getHeight(), matrix, true)
	    );
	          
	    return bd;
    }
	
	@Override
	public void setMyImage(String filepath, String url) {
		// Decodes with the options from Common and delegates, passing filepath as the second path,
		// the one the other overload reads.
		BitmapFactory.Options options = Common.GetImgOptions();

		setMyImage(null, filepath, url, null, options);
	}
	
	//设置背景图
	@Override
	public void setMyImage(String firstPath, String secondPath, String url, String defaultImg, BitmapFactory.Options options) {
		// Loads the file at secondPath as the background; the background size and base bitmap take
		// the image's size, so later repaints start from a canvas that matches it. Any exception,
		// like a null decode, leaves the previous background and sizes in place.
		try {
			if(secondPath != null && secondPath.length() > 0) {
				FileInputStream is = new FileInputStream(secondPath);
				Bitmap bitmap = null;
				if(options == null) {
					bitmap = BitmapFactory.decodeStream(is);
				} else {
					bitmap = BitmapFactory.decodeStream(is, null, options);
				}
				is.close();
				if(bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					this.backgroundHeight = bd.getBitmap().getHeight();
					this.backgroundWidth = bd.getBitmap().getWidth();
					// The base becomes a mutable copy of the image, so repaints draw over it.
					this.bitmap = Bitmap.createBitmap(bitmap).copy(Config.ARGB_8888, true);
					// setBackground runs after the sizes are updated, so the remark padding is
					// computed from the image's size.
					this.setBackground(bd);
				}
			}
		} catch (Exception e) {
		}
	}
}
