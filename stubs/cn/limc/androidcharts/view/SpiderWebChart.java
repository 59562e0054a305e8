// Stand-in for the androidcharts library's SpiderWebChart (cn.limc.androidcharts.view), which no
// registry serves. A plain View that draws a spider (radar) chart: latitudeNum concentric polygons,
// longtitudeNum spokes with their titles, and one filled polygon per data list. Values are drawn
// against a maximum of 10 (or the largest value, if that is larger).
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.limc.androidcharts.entity.TitleValueEntity;

public class SpiderWebChart extends View {

	private static final float DEFAULT_MAX_VALUE = 10f;
	private static final int[] DATA_COLORS = { 0x80FF6600, 0x800099FF, 0x8033CC33 };

	private List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
	private int latitudeNum = 5;
	private int longtitudeNum = 5;

	private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpiderWebChart(Context context) {
		super(context);
		init();
	}

	public SpiderWebChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpiderWebChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		webPaint.setStyle(Paint.Style.STROKE);
		webPaint.setColor(Color.LTGRAY);
		webPaint.setStrokeWidth(1f);
		titlePaint.setColor(Color.DKGRAY);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
		dataPaint.setStyle(Paint.Style.FILL);
	}

	public void setData(List<List<TitleValueEntity>> data) {
		this.data = data == null ? new ArrayList<List<TitleValueEntity>>() : data;
	}

	/** 同心多边形（刻度圈）的个数 */
	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	/** 辐射轴的个数 */
	public void setLongtitudeNum(int longtitudeNum) {
		this.longtitudeNum = longtitudeNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int axes = longtitudeNum;
		if (axes < 3) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - titlePaint.getTextSize() * 2;
		if (radius <= 0) {
			return;
		}

		// 网格
		for (int i = 1; i <= latitudeNum; i++) {
			canvas.drawPath(polygon(cx, cy, radius * i / latitudeNum, axes, null), webPaint);
		}
		for (int i = 0; i < axes; i++) {
			PointF p = point(cx, cy, radius, axes, i);
			canvas.drawLine(cx, cy, p.x, p.y, webPaint);
		}

		float max = DEFAULT_MAX_VALUE;
		for (List<TitleValueEntity> list : data) {
			for (TitleValueEntity entity : list) {
				max = Math.max(max, entity.getValue());
			}
		}

		// 数据
		for (int d = 0; d < data.size(); d++) {
			List<TitleValueEntity> list = data.get(d);
			float[] scale = new float[axes];
			for (int i = 0; i < axes && i < list.size(); i++) {
				scale[i] = Math.max(0f, list.get(i).getValue()) / max;
			}
			dataPaint.setColor(DATA_COLORS[d % DATA_COLORS.length]);
			canvas.drawPath(polygon(cx, cy, radius, axes, scale), dataPaint);
		}

		// 标题（取第一组数据的标题）
		if (!data.isEmpty()) {
			List<TitleValueEntity> list = data.get(0);
			for (int i = 0; i < axes && i < list.size(); i++) {
				PointF p = point(cx, cy, radius + titlePaint.getTextSize(), axes, i);
				String title = list.get(i).getTitle();
				if (title != null) {
					canvas.drawText(title, p.x, p.y + titlePaint.getTextSize() / 3, titlePaint);
				}
			}
		}
	}

	/** 第 index 条轴上距中心 r 的点；第一条轴朝正上方，顺时针排列 */
	private PointF point(float cx, float cy, float r, int axes, int index) {
		double angle = -Math.PI / 2 + 2 * Math.PI * index / axes;
		return new PointF(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)));
	}

	private Path polygon(float cx, float cy, float r, int axes, float[] scale) {
		Path path = new Path();
		for (int i = 0; i < axes; i++) {
			PointF p = point(cx, cy, scale == null ? r : r * scale[i], axes, i);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		path.close();
		return path;
	}
}
