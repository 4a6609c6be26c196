/*
 * Draws a blood-pressure gauge as two sets of coloured arcs: the diastolic bands sit at negated
 * DIASTOLIC angles counted from three o'clock, and the systolic bands at SYSTOLIC angles offset by
 * -180, counted from nine o'clock. Each set's oval is sized from the height of a marker bitmap and
 * centred on the view. Labels are written along short arcs at the band boundaries.
 */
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

public class BPView extends View {
    public BPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag so the framework calls onDraw.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int STROKE = getResources().getDimensionPixelSize(R.dimen.bp_width);

        // The bitmap is decoded only for its height, which sizes the oval, and is recycled after
        // the arcs and labels are drawn.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.diastolic_point);
        float w = bmp.getHeight();
        // With width 400, w 100 and STROKE 10 the bounds are left 100, top 90, right 300, bottom
        // 280: an oval 200 wide and STROKE shorter than that.
        float dis_left = getWidth() / 2 - w;
        float dis_top = dis_left - STROKE;
        float d = w * 2;

        Paint redPaint = getPaint(R.color.bp_red,STROKE);
        redPaint.setStrokeCap(Paint.Cap.ROUND);
        Paint lightRedPaint = getPaint(R.color.bp_ligt_red,STROKE);
        Paint pinkPaint = getPaint(R.color.bp_pink,STROKE);
        Paint yellowPaint = getPaint(R.color.bp_yellow,STROKE);
        Paint greenPaint = getPaint(R.color.bp_green,STROKE);
        greenPaint.setStrokeCap(Paint.Cap.ROUND);

        // Yellow runs from -DIASTOLIC[0] to -DIASTOLIC[1]-1 and pink to -DIASTOLIC[2]-1, one
        // degree past the next band's start, and light red ends at -DIASTOLIC[3], where red
        // begins, so neighbouring bands meet.
        float greenSweep = -DIASTOLIC[0],yellowSweep = DIASTOLIC[0] - DIASTOLIC[1] - 1,pinkSweep = DIASTOLIC[1] - DIASTOLIC[2] - 1;
        float redStart = - DIASTOLIC[3], redSweep = - DIASTOLIC[4],lightRedSweep = DIASTOLIC[2] - DIASTOLIC[3];

        float right = dis_left + d, bottom = dis_top + d - STROKE;
        canvas.drawArc(dis_left, dis_top, right, bottom,0,greenSweep,false,greenPaint);
        canvas.drawArc(dis_left, dis_top, right, bottom,-DIASTOLIC[0],yellowSweep,false,yellowPaint);
        canvas.drawArc(dis_left, dis_top, right, bottom,-DIASTOLIC[1],pinkSweep,false,pinkPaint);
        // Red and green carry round caps; drawing light red after red, and yellow after green,
        // paints over the cap at that joint and leaves the other end rounded.
        canvas.drawArc(dis_left, dis_top, right, bottom,redStart,redSweep,false,redPaint);
        canvas.drawArc(dis_left, dis_top, right, bottom,-DIASTOLIC[2],lightRedSweep,false,lightRedPaint);

        Paint textPaint = new Paint();
        // Text size 15 is in raw pixels, not scaled by screen density.
        textPaint.setTextSize(15);

        drawArcText(canvas,dis_left,dis_top,d,-DIASTOLIC[0],"130",textPaint);
        drawArcText(canvas,dis_left,dis_top,d,-DIASTOLIC[1],"140",textPaint);
        drawArcText(canvas,dis_left,dis_top,d,-DIASTOLIC[2],"160",textPaint);
        drawArcText(canvas,dis_left,dis_top,d,-DIASTOLIC[3],"180",textPaint);
        drawArcText(canvas,dis_left,dis_top,d,-175,"200",textPaint);

        bmp.recycle();

        bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.systolic_point);
        w = bmp.getHeight();
        dis_left = getWidth() / 2 - w;
        dis_top = dis_left - STROKE;
        d = w * 2;

        // From -180, green, yellow and pink follow each other up to SYSTOLIC[2]-180, light red
        // spans to SYSTOLIC[3]-180, and red runs from there up to angle 0.
        greenSweep = SYSTOLIC[0]; yellowSweep = SYSTOLIC[1] - SYSTOLIC[0]; pinkSweep = SYSTOLIC[2] - SYSTOLIC[1];
        redSweep = 180 - SYSTOLIC[3]; lightRedSweep = SYSTOLIC[3] - SYSTOLIC[2];
        right = dis_left + d; bottom = dis_top + d - STROKE;
        canvas.drawArc(dis_left,dis_top,right,bottom,-180,greenSweep,false,greenPaint);
        canvas.drawArc(dis_left,dis_top,right,bottom,SYSTOLIC[0]-180,yellowSweep,false,yellowPaint);
        canvas.drawArc(dis_left,dis_top,right,bottom,SYSTOLIC[1]-180,pinkSweep,false,pinkPaint);
        canvas.drawArc(dis_left,dis_top,right,bottom,SYSTOLIC[3]-180,redSweep,false,redPaint);
        canvas.drawArc(dis_left,dis_top,right,bottom,SYSTOLIC[2]-180,lightRedSweep,false,lightRedPaint);

        drawSystolicArcText(canvas,dis_left,dis_top,d,SYSTOLIC[0],"85",textPaint);
        drawSystolicArcText(canvas,dis_left,dis_top,d,SYSTOLIC[1],"90",textPaint);
        drawSystolicArcText(canvas,dis_left,dis_top,d,SYSTOLIC[2],"100",textPaint);
        drawSystolicArcText(canvas,dis_left,dis_top,d,SYSTOLIC[3],"110",textPaint);
        drawSystolicArcText(canvas,dis_left,dis_top,d,170,"200",textPaint);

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
        // The label follows a 20-degree arc that starts 2 degrees before the boundary, and the -20
        // vertical offset moves the text 20 pixels off that arc.
        path.addArc(left,top,left + d,top + d,start - 2,20);
        canvas.drawTextOnPath(text,path,0,-20,paint);
    }

    private void drawSystolicArcText(Canvas canvas, float left, float top, float d, float start, String text, Paint paint){
        Path path = new Path();
        // Subtracting 180 counts the angle from the same -180 origin as the systolic arcs, so 170
        // places the last label at -10 degrees before the 2-degree lead.
        path.addArc(left,top,left + d,top + d,start - 180 - 2,20);
        canvas.drawTextOnPath(text,path,0,-20,paint);
    }
}
