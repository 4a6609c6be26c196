package com.fenrenex.health.bp;

import static com.fenrenex.health.bp.BPFragment.DIASTOLIC;
import static com.fenrenex.health.bp.BPFragment.SYSTOLIC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenrenex.R;

/**
 * Draws two coloured gauges: a diastolic arc sized from one marker bitmap and a systolic arc sized
 * from the other, with band boundaries taken from BPFragment angle tables.
 */
public class BPView extends View {
    public BPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, onDraw could be skipped for a plain View.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke width also pulls the top edge up, so each arc's box is one stroke taller than
        // it is wide.
        int STROKE = getResources().getDimensionPixelSize(R.dimen.bp_width);

        // Only the bitmap height is used, to size the arc; the bitmap is recycled after use and
        // decoded again on every draw.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.diastolic_point);
        float w = bmp.getHeight();
        // For a 400 px wide view and a 40 px marker: left 160, diameter 80, so the arc is centred
        // horizontally.
        float dis_left = getWidth() / 2 - w;
        float dis_top = dis_left - STROKE;
        float d = w * 2;

        Paint paint1 = getPaint(R.color.bp_red,STROKE);
        paint1.setStrokeCap(Paint.Cap.ROUND);
        Paint paint2 = getPaint(R.color.bp_ligt_red,STROKE);
        Paint paint3 = getPaint(R.color.bp_pink,STROKE);
        Paint paint4 = getPaint(R.color.bp_yellow,STROKE);
        Paint paint5 = getPaint(R.color.bp_green,STROKE);
        paint5.setStrokeCap(Paint.Cap.ROUND);

        // Diastolic bands run counter-clockwise from 0 degrees by negative sweeps; the minus-one
        // terms leave a one-degree gap between bands.
        float angle1 = -DIASTOLIC[0],angle2 = DIASTOLIC[0] - DIASTOLIC[1] - 1,angle3 = DIASTOLIC[1] - DIASTOLIC[2] - 1;
        float angle4 = - DIASTOLIC[3], angle5 = - DIASTOLIC[4],angle6 = DIASTOLIC[2] - DIASTOLIC[3];

        float right = dis_left + d, bottom = dis_top + d - STROKE;
        canvas.drawArc(dis_left, dis_top, right, bottom,0,angle1,false,paint5);
        canvas.drawArc(dis_left, dis_top, right, bottom,-DIASTOLIC[0],angle2,false,paint4);
        canvas.drawArc(dis_left, dis_top, right, bottom,-DIASTOLIC[1],angle3,false,paint3);
        canvas.drawArc(dis_left, dis_top, right, bottom,angle4,angle5,false,paint1);
        canvas.drawArc(dis_left, dis_top, right, bottom,-DIASTOLIC[2],angle6,false,paint2);

        Paint paint6 = new Paint();
        paint6.setTextSize(15);

        drawArcText(canvas,dis_left,dis_top,d,-DIASTOLIC[0],"130",paint6);
        drawArcText(canvas,dis_left,dis_top,d,-DIASTOLIC[1],"140",paint6);
        drawArcText(canvas,dis_left,dis_top,d,-DIASTOLIC[2],"160",paint6);
        drawArcText(canvas,dis_left,dis_top,d,-DIASTOLIC[3],"180",paint6);
        // Fixed at -175 degrees, not taken from the DIASTOLIC table.
        drawArcText(canvas,dis_left,dis_top,d,-175,"200",paint6);

        bmp.recycle();

        bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.systolic_point);
        w = bmp.getHeight();
        dis_left = getWidth() / 2 - w;
        dis_top = dis_left - STROKE;
        d = w * 2;

        // Systolic bands start at -180 and run clockwise; each sweep is the difference between
        // neighbouring table entries, and the last one reaches 180.
        angle1 = SYSTOLIC[0]; angle2 = SYSTOLIC[1] - SYSTOLIC[0]; angle3 = SYSTOLIC[2] - SYSTOLIC[1];
        angle4 = 180 - SYSTOLIC[3]; angle5 = SYSTOLIC[3] - SYSTOLIC[2];
        right = dis_left + d; bottom = dis_top + d - STROKE;
        canvas.drawArc(dis_left,dis_top,right,bottom,-180,angle1,false,paint5);
        canvas.drawArc(dis_left,dis_top,right,bottom,SYSTOLIC[0]-180,angle2,false,paint4);
        canvas.drawArc(dis_left,dis_top,right,bottom,SYSTOLIC[1]-180,angle3,false,paint3);
        canvas.drawArc(dis_left,dis_top,right,bottom,SYSTOLIC[3]-180,angle4,false,paint1);
        canvas.drawArc(dis_left,dis_top,right,bottom,SYSTOLIC[2]-180,angle5,false,paint2);

        drawArcText2(canvas,dis_left,dis_top,d,SYSTOLIC[0],"85",paint6);
        drawArcText2(canvas,dis_left,dis_top,d,SYSTOLIC[1],"90",paint6);
        drawArcText2(canvas,dis_left,dis_top,d,SYSTOLIC[2],"100",paint6);
        drawArcText2(canvas,dis_left,dis_top,d,SYSTOLIC[3],"110",paint6);
        // Fixed at 170, so the label sits ten degrees before the end of the arc.
        drawArcText2(canvas,dis_left,dis_top,d,170,"200",paint6);

        bmp.recycle();
    }

    private Paint getPaint(int colorId,int STROKE){
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(colorId));
        paint.setStrokeWidth(STROKE);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    private void drawArcText(Canvas canvas, float left, float top, float d, float start, String text, Paint paint){
        Path path = new Path();
        // Labels follow a 20-degree arc starting 2 degrees before the boundary and are lifted 20
        // px off the path.
        path.addArc(left,top,left + d,top + d,start - 2,20);
        canvas.drawTextOnPath(text,path,0,-20,paint);
    }

    private void drawArcText2(Canvas canvas, float left, float top, float d, float start, String text, Paint paint){
        Path path = new Path();
        // Table angles are shifted by -180 to match the systolic arc's starting point.
        path.addArc(left,top,left + d,top + d,start - 180 - 2,20);
        canvas.drawTextOnPath(text,path,0,-20,paint);
    }
}
