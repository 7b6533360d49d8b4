/*
 * Draws its drawable cut to a circle or a rounded rectangle. The constructor reads the type and
 * radius from the RoundImageView attributes. onDraw turns the drawable into a bitmap and scales it
 * centerCrop-style into the padded content area through the matrix of a BitmapShader. It then
 * fills a circle or round rect with that shader instead of calling super.onDraw, so ImageView's
 * own scaleType plays no part.
 */
package zw.app.core.base.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zw.snail.aibaoshuo.activity.R;

/**
 * 圆形或圆角图片（头像、封面）。
 * 属性 RoundImageView: type 为 circle（默认）或 round，borderRadius 为圆角半径（默认10dp）。
 * 图片按 centerCrop 缩放后裁剪成圆形或圆角矩形。
 */
public class CustomImageView extends ImageView {

	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;

	private static final int DEFAULT_RADIUS_DP = 10;

	private int type = TYPE_CIRCLE;
	private int borderRadius;

	/**
	 * Paint, matrix and rect are reused on each draw; only the shader is rebuilt.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();

	public CustomImageView(Context context) {
		this(context, null);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The 10dp default is turned into pixels first, so the borderRadius attribute, when given,
		// overrides it.
		borderRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS_DP, getResources()
						.getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.RoundImageView);
			borderRadius = a.getDimensionPixelSize(
					R.styleable.RoundImageView_borderRadius, borderRadius);
			// Any value other than TYPE_ROUND draws a circle.
			type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		Bitmap bmp = drawableToBitmap(drawable, width, height);
		if (bmp == null) {
			return;
		}

		// centerCrop: 按较大的比例缩放，居中
		float scale = Math.max(width * 1.0f / bmp.getWidth(), height * 1.0f
				/ bmp.getHeight());
		float dx = left + (width - bmp.getWidth() * scale) / 2f;
		float dy = top + (height - bmp.getHeight() * scale) / 2f;
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);

		if (type == TYPE_ROUND) {
			rect.set(left, top, left + width, top + height);
			canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
		} else {
			// The radius is half the shorter side, centred in the content area, so a non-square
			// view still gets a full circle.
			float r = Math.min(width, height) / 2f;
			canvas.drawCircle(left + width / 2f, top + height / 2f, r, paint);
		}
	}

	/**
	 * BitmapDrawable 直接取位图，其他 drawable（颜色、动画、渐变等）画到一张位图上
	 */
	private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			if (b != null) {
				return b;
			}
		}
		// Drawables with no intrinsic size, such as colours, report -1 and are drawn at the
		// content size instead.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = width;
			h = height;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// The old bounds are restored so drawing into the temporary bitmap leaves the drawable's
		// position unchanged.
		Rect old = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		drawable.setBounds(old);
		return bitmap;
	}

}
