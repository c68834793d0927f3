package com.sybevan.kamigami2.views.game;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;

import java.util.Stack;

/**
 * Static drawing kit for the gauge panel. Every shape is laid out in fixed design units, and the
 * canvas is scaled to the requested frame before drawing.
 */
public class PaintCodeGaugesStyleKit {

	public enum ResizingBehavior {
		AspectFit, // The content is proportionally resized to fit into the target rectangle.
		AspectFill, // The content is proportionally resized to completely fill the target rectangle.
		Stretch, // The content is stretched to match the entire target rectangle.
		Center
		// The content is centered in the target rectangle, but it is NOT resized.
	}

	/**
	 * Objects shared by every drawRotation call so that drawing allocates nothing. Each call
	 * resets or sets them before use, so no values carry over between draws.
	 */
	private static class CacheForRotation {
		private static Paint paint = new Paint();

		private static RectF originalFrame = new RectF(0.0f, 0.0f, 100.0f, 100.0f);
		private static RectF resizedFrame = new RectF();

		private static RectF ovalRect = new RectF();
		private static Path ovalPath = new Path();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();
	}

	/**
	 * Draws the entire Rotation in its default 100x100 frame.
	 * <p>
	 * 
	 * @param canvas
	 *            The canvas to draw the rotation meter in.
	 * @param fillColor
	 *            The color to make the face of the meter.
	 * @param strokeColor
	 *            The color to make the meter outline.
	 * @param needleColor
	 *            The color to make the needle.
	 * @param rotation
	 *            The angle in degrees of the needle along the dial 0.0f = 0%, so 90.0f = 25%. and
	 *            180.0f = 50%, and -90.0f = 75%
	 */
	private static void drawRotation(Canvas canvas, int fillColor, int strokeColor,
			int needleColor, float rotation) {
		// Reuses the design frame as the target, so resizingBehaviorApply returns it unchanged and
		// the scale is 1.
		drawRotation(canvas, new RectF(0.0f, 0.0f, 100.0f, 100.0f), ResizingBehavior.AspectFit,
				fillColor, strokeColor, needleColor, rotation);
	}

	/**
	 * Draws the entire Rotation resizing according to the specified resizing behavior. This function
	 * is equivalent to invoking <code>resizingBehaviorApply</code> to calculate the
	 * <code>targetFrame</code> rectangle and then invoking
	 * <code>drawRotation(frame:fillColor:strokeColor:needleColor:rotation)</code> with the calculated
	 * rectangle.
	 * <p>
	 * 
	 * @param canvas
	 *            The canvas to draw the rotation meter in.
	 * @param targetFrame
	 *            The target frame to draw the rotation meter in.
	 * @param resizing
	 *            The <code>resizing</code> behavior to apply.
	 * @param fillColor
	 *            The color to make the face of the meter.
	 * @param strokeColor
	 *            The color to make the meter outline.
	 * @param needleColor
	 *            The color to make the needle.
	 * @param rotation
	 *            The angle in degrees of the needle along the dial 0.0f = 0%, so 90.0f = 25%. and
	 *            180.0f = 50%, and -90.0f = 75%
	 */
	private static void drawRotation(Canvas canvas, RectF targetFrame, ResizingBehavior resizing,
			int fillColor, int strokeColor, int needleColor, float rotation) {
		// Local Variables

		Stack<Matrix> cgFuncMatrix = new Stack<Matrix>();
		// This matrix records the needle's translate and rotate, but nothing in this method reads
		// it back.
		cgFuncMatrix.push(new Matrix());
		Paint paint = CacheForRotation.paint;

		// Rotation
		{

			//// Resize To Target Frame
			{
				// The matching restore is the last one at the end of the method. Every save in
				// between must be paired before it, or the resize transform would leak to the
				// caller.
				canvas.save();
				RectF resizedFrame = CacheForRotation.resizedFrame;

				resizingBehaviorApply(resizing, CacheForRotation.originalFrame, targetFrame,
						resizedFrame);
				canvas.translate(resizedFrame.left, resizedFrame.top);
				// Maps the 100x100 design space onto the resized frame. For example, an 84x84
				// frame gives a scale of 0.84 on both axes.
				canvas.scale(resizedFrame.width() / 100.0f, resizedFrame.height() / 100.0f);
			}

			//// Oval Drawing

			RectF ovalRect = CacheForRotation.ovalRect;
			// Inset by 3 so the 4.65-wide stroke, which is centered on the path, stays inside the
			// 100x100 frame.
			ovalRect.set(3.0f, 3.0f, 97.0f, 97.0f);
			Path ovalPath = CacheForRotation.ovalPath;
			ovalPath.reset();
			ovalPath.addOval(ovalRect, Direction.CW);
			// The Paint is shared and reused, so every shape resets it fully rather than relying
			// on state left by the previous shape.
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(fillColor);
			canvas.drawPath(ovalPath, paint);

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(4.65f);
			paint.setStrokeMiter(10.0f);
			canvas.save();

			paint.setStyle(Style.STROKE);
			paint.setColor(strokeColor);
			canvas.drawPath(ovalPath, paint);
			canvas.restore();

			//// Bezier Drawing

			canvas.save();
			// Moves the origin to the dial center. The needle path is defined around (0,0), so the
			// rotation below pivots about the center.
			canvas.translate(50.0f, 50.0f);
			cgFuncMatrix.peek().postTranslate(50.0f, 50.0f);
			// The angle is negated. A positive rotation turns the needle counterclockwise on
			// screen, and 0 points it straight up.
			canvas.rotate(-rotation);
			cgFuncMatrix.peek().postRotate(-rotation);
			RectF bezierRect = CacheForRotation.bezierRect;
			bezierRect.set(-22.25f, -28.5f, 22.25f, 18.5f);
			Path bezierPath = CacheForRotation.bezierPath;
			bezierPath.reset();
			bezierPath.moveTo(22.13f, 16.81f);
			bezierPath.lineTo(1.04f, -27.83f);
			bezierPath.cubicTo(0.84f, -28.24f, 0.44f, -28.5f, 0.0f, -28.5f);
			bezierPath.cubicTo(-0.44f, -28.5f, -0.84f, -28.24f, -1.04f, -27.83f);
			bezierPath.lineTo(-22.14f, 16.81f);
			bezierPath.cubicTo(-22.34f, 17.23f, -22.27f, 17.74f, -21.96f, 18.1f);
			bezierPath.cubicTo(-21.66f, 18.46f, -21.17f, 18.59f, -20.73f, 18.44f);
			bezierPath.lineTo(0.0f, 11.33f);
			bezierPath.lineTo(20.73f, 18.44f);
			bezierPath.cubicTo(20.85f, 18.48f, 20.98f, 18.5f, 21.1f, 18.5f);
			bezierPath.cubicTo(21.42f, 18.5f, 21.74f, 18.36f, 21.96f, 18.1f);
			bezierPath.cubicTo(22.27f, 17.74f, 22.34f, 17.23f, 22.13f, 16.81f);
			bezierPath.close();
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(needleColor);
			canvas.drawPath(bezierPath, paint);
			canvas.restore();
			// This pairs with the save in the resize step at the top.
			canvas.restore();
		}
	}

	/**
	 * Shared buffers for drawBattery, used on the same reset-before-use terms as the rotation
	 * cache.
	 */
	private static class CacheForBattery {
		private static Paint paint = new Paint();

		private static RectF originalFrame = new RectF(0.0f, 0.0f, 71.0f, 30.0f);
		private static RectF resizedFrame = new RectF();

		private static RectF rectangleRect = new RectF();
		private static Path rectanglePath = new Path();
	}

	/**
	 * Draws the entire Battery in its default 71x30 frame.
	 * <p>
	 * 
	 * @param canvas
	 *            The canvas to draw the battery meter in.
	 * @param fillColor1
	 *            The color used when the level is at or below 0.3.
	 * @param fillColor2
	 *            The color used when the level is above 0.3.
	 * @param level
	 *            The percent of battery remaining
	 */
	private static void drawBattery(Canvas canvas, int fillColor1, int fillColor2, float level) {
		// Draws at the native 71x30 size with no scaling.
		drawBattery(canvas, new RectF(0.0f, 0.0f, 71.0f, 30.0f), ResizingBehavior.AspectFit,
				fillColor1, fillColor2, level);
	}

	/**
	 * Draws the entire Battery resizing according to the specified resizing behavior. This function
	 * is equivalent to invoking <code>resizingBehaviorApply</code> to calculate the
	 * <code>targetFrame</code> rectangle and then invoking
	 * <code>drawBattery(frame:fillColor1:fillColor2:level)</code> with the calculated rectangle.
	 * <p>
	 * 
	 * @param canvas
	 *            The canvas to draw the battery meter in.
	 * @param targetFrame
	 *            The target frame to draw the battery meter in.
	 * @param resizing
	 *            The <code>resizing</code> behavior to apply.
	 * @param fillColor1
	 *            The color used when the level is at or below 0.3.
	 * @param fillColor2
	 *            The color used when the level is above 0.3.
	 * @param level
	 *            The percent of battery remaining
	 */
	private static void drawBattery(Canvas canvas, RectF targetFrame, ResizingBehavior resizing,
			int fillColor1, int fillColor2, float level) {
		// Local Variables
		// Hide the Fill Color 2 if the level is below the threshold.

		Stack<Matrix> cgFuncMatrix = new Stack<Matrix>();
		cgFuncMatrix.push(new Matrix());
		Paint paint = CacheForBattery.paint;
		// A level at or below 0.3 switches to fillColor1. At exactly 0.3, fillColor1 is still
		// used.
		int fill2 = fillColor2;
		if (level <= 0.3f)
			fill2 = fillColor1;

		// Battery
		{

			//// Resize To Target Frame
			{
				canvas.save();
				RectF resizedFrame = CacheForBattery.resizedFrame;

				resizingBehaviorApply(resizing, CacheForBattery.originalFrame, targetFrame,
						resizedFrame);
				canvas.translate(resizedFrame.left, resizedFrame.top);
				canvas.scale(resizedFrame.width() / 71.0f, resizedFrame.height() / 30.0f);
			}

			//// Rectangle Drawing

			canvas.save();
			// The level scales only the x axis, so the bar width is 71 * level. For example, 0.5
			// gives 35.5 units, 0 draws nothing, and a value above 1 extends past the frame. That
			// overflow stays visible unless a caller clips it. A negative level mirrors the bar to
			// the left of x = 0.
			canvas.scale(level, 1.0f);
			cgFuncMatrix.peek().postScale(level, 1.0f);
			RectF rectangleRect = CacheForBattery.rectangleRect;
			rectangleRect.set(0.0f, 0.0f, 71.0f, 30.0f);
			Path rectanglePath = CacheForBattery.rectanglePath;
			rectanglePath.reset();
			rectanglePath.addRect(rectangleRect, Direction.CW);
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(fill2);
			canvas.drawPath(rectanglePath, paint);
			canvas.restore();
			// This pairs with the save in the resize step.
			canvas.restore();
		}
	}

	/**
	 * Shared buffers for drawK2Gauges. The sub-gauges it draws use their own caches, so nesting
	 * them does not overwrite these.
	 */
	private static class CacheForK2Gauges {
		private static Paint paint = new Paint();

		private static RectF originalFrame = new RectF(0.0f, 0.0f, 280.0f, 130.0f);
		private static RectF resizedFrame = new RectF();

		private static RectF rotationplacedRect = new RectF();
		private static RectF rotationplacedTargetRect = new RectF();

		private static RectF healthplacedRect = new RectF();
		private static RectF healthplacedTargetRect = new RectF();

		private static RectF motorsplacedRect = new RectF();
		private static RectF motorsplacedTargetRect = new RectF();

		private static RectF batteryborderRect = new RectF();
		private static Path batteryborderPath = new Path();

		private static RectF symbol3Rect = new RectF();
		private static RectF symbol3TargetRect = new RectF();
	}

	/**
	 * Draws the entire k2Gauges image
	 * <p>
	 * 
	 * @param canvas
	 *            The canvas to draw the image in.
	 * @param fillColor
	 *            The color to use for backgrounds.
	 * @param warnColor
	 *            The color to use for alerting values.
	 * @param strokeColor
	 *            The color to use for detail, strokes and in fills.
	 * @param needleColor
	 *            The color to use for the indicator needles and the normal battery level.
	 * @param arcColor
	 *            The color to use for highlight or status arc.
	 * @param rotation
	 *            The angle for the rotation indicator in degrees 0 being up
	 * @param battery
	 *            The current battery level scaled to 0.0 to 1.0
	 * @param motor
	 *            The current motor speed scaled to -1.0 to 1.0
	 * @param health
	 *            The health bar level value scaled 0.0 to 1.0
	 * @param healthText
	 *            The health arc level scaled between 0.0 and 1.0
	 */
	public static void drawK2Gauges(Canvas canvas, int fillColor, int warnColor, int strokeColor,
			int needleColor, int arcColor, float rotation, float battery, float motor,
			float health, float healthText) {
		// The native layout is 280x130 design units.
		drawK2Gauges(canvas, new RectF(0.0f, 0.0f, 280.0f, 130.0f), ResizingBehavior.AspectFit,
				fillColor, warnColor, strokeColor, needleColor, arcColor, rotation, battery, motor,
				health, healthText);
	}

	/**
	 * Draws the entire k2Gauges image
	 * <p>
	 * 
	 * @param canvas
	 *            The canvas to draw the image in.
	 * @param targetFrame
	 *            The target frame to draw the image in.
	 * @param resizing
	 *            The <code>resizing</code> behavior to apply.
	 * @param fillColor
	 *            The color to use for backgrounds.
	 * @param warnColor
	 *            The color to use for alerting values.
	 * @param strokeColor
	 *            The color to use for detail, strokes and in fills.
	 * @param needleColor
	 *            The color to use for the indicator needles and the normal battery level.
	 * @param arcColor
	 *            The color to use for highlight or status arc.
	 * @param rotation
	 *            The angle for the rotation indicator in degrees 0 being up
	 * @param battery
	 *            The current battery level scaled to 0.0 to 1.0
	 * @param motor
	 *            The current motor speed scaled to -1.0 to 1.0
	 * @param health
	 *            The health bar level value scaled 0.0 to 1.0
	 * @param healthText
	 *            The health arc level scaled between 0.0 and 1.0
	 */
	public static void drawK2Gauges(Canvas canvas, RectF targetFrame, ResizingBehavior resizing,
			int fillColor, int warnColor, int strokeColor, int needleColor, int arcColor,
			float rotation, float battery, float motor, float health, float healthText) {
		// Local Variables

		Paint paint = CacheForK2Gauges.paint;

		// Canvas
		{

			//// Resize To Target Frame
			{
				canvas.save();
				RectF resizedFrame = CacheForK2Gauges.resizedFrame;

				resizingBehaviorApply(resizing, CacheForK2Gauges.originalFrame, targetFrame,
						resizedFrame);
				canvas.translate(resizedFrame.left, resizedFrame.top);
				// Both axes are scaled independently. Under AspectFit or AspectFill the resized
				// frame keeps the 280:130 ratio, so the two factors come out equal.
				canvas.scale(resizedFrame.width() / 280.0f, resizedFrame.height() / 130.0f);
			}

			//// rotation-placed Drawing

			RectF rotationplacedRect = CacheForK2Gauges.rotationplacedRect;
			// The 84x84 slot on the right edge, centered vertically: 23 + 84 = 107.
			rotationplacedRect.set(196.0f, 23.0f, 280.0f, 107.0f);
			canvas.save();
			// The clip comes before the translate, so it is applied in panel coordinates and
			// confines the sub-gauge to its slot.
			canvas.clipRect(rotationplacedRect);
			canvas.translate(rotationplacedRect.left, rotationplacedRect.top);
			RectF rotationplacedTargetRect = CacheForK2Gauges.rotationplacedTargetRect;
			rotationplacedTargetRect.set(0.0f, 0.0f, rotationplacedRect.width(),
					rotationplacedRect.height());
			// Stretch is used because the target already matches the slot. An 84x84 slot on a
			// 100x100 gauge scales it by 0.84.
			drawRotation(canvas, rotationplacedTargetRect, ResizingBehavior.Stretch, fillColor,
					strokeColor, needleColor, rotation);
			canvas.restore();

			//// health-placed Drawing

			RectF healthplacedRect = CacheForK2Gauges.healthplacedRect;
			// The 84x84 slot on the left edge, mirroring the rotation slot.
			healthplacedRect.set(0.0f, 23.0f, 84.0f, 107.0f);
			canvas.save();
			canvas.clipRect(healthplacedRect);
			canvas.translate(healthplacedRect.left, healthplacedRect.top);
			RectF healthplacedTargetRect = CacheForK2Gauges.healthplacedTargetRect;
			healthplacedTargetRect.set(0.0f, 0.0f, healthplacedRect.width(),
					healthplacedRect.height());
			// The colors shift meaning at this call. warnColor becomes the health "active" face,
			// needleColor tints the heart, and strokeColor draws the frame.
			drawHealth(canvas, healthplacedTargetRect, ResizingBehavior.Stretch, fillColor,
					warnColor, strokeColor, needleColor, arcColor, health, healthText);
			canvas.restore();

			//// motors-placed Drawing

			RectF motorsplacedRect = CacheForK2Gauges.motorsplacedRect;
			// The 130x130 slot spans the full height and overlaps both side slots by 9 units. It
			// is drawn after them, so it paints over their inner edges.
			motorsplacedRect.set(75.0f, 0.0f, 205.0f, 130.0f);
			canvas.save();
			canvas.clipRect(motorsplacedRect);
			canvas.translate(motorsplacedRect.left, motorsplacedRect.top);
			RectF motorsplacedTargetRect = CacheForK2Gauges.motorsplacedTargetRect;
			motorsplacedTargetRect.set(0.0f, 0.0f, motorsplacedRect.width(),
					motorsplacedRect.height());
			// The 100x100 motor gauge is scaled to 1.3 to fill this slot.
			drawMotors(canvas, motorsplacedTargetRect, ResizingBehavior.Stretch, fillColor,
					strokeColor, needleColor, motor);
			canvas.restore();

			//// Battery-border Drawing

			RectF batteryborderRect = CacheForK2Gauges.batteryborderRect;
			// The outline sits in panel coordinates, under the motor gauge's bottom edge. The
			// small step at x 155 to 157 forms the battery terminal.
			batteryborderRect.set(124.0f, 100.0f, 157.0f, 118.0f);
			Path batteryborderPath = CacheForK2Gauges.batteryborderPath;
			batteryborderPath.reset();
			batteryborderPath.moveTo(155.0f, 102.0f);
			batteryborderPath.cubicTo(155.0f, 102.0f, 155.0f, 103.25f, 155.0f, 105.0f);
			batteryborderPath.lineTo(156.0f, 105.0f);
			batteryborderPath.cubicTo(156.55f, 105.0f, 157.0f, 105.45f, 157.0f, 106.0f);
			batteryborderPath.lineTo(157.0f, 112.0f);
			batteryborderPath.cubicTo(157.0f, 112.55f, 156.55f, 113.0f, 156.0f, 113.0f);
			batteryborderPath.lineTo(155.0f, 113.0f);
			batteryborderPath.cubicTo(155.0f, 114.75f, 155.0f, 116.0f, 155.0f, 116.0f);
			batteryborderPath.cubicTo(155.0f, 117.1f, 154.1f, 118.0f, 153.0f, 118.0f);
			batteryborderPath.lineTo(126.0f, 118.0f);
			batteryborderPath.cubicTo(124.9f, 118.0f, 124.0f, 117.1f, 124.0f, 116.0f);
			batteryborderPath.lineTo(124.0f, 102.0f);
			batteryborderPath.cubicTo(124.0f, 100.9f, 124.9f, 100.0f, 126.0f, 100.0f);
			batteryborderPath.lineTo(153.0f, 100.0f);
			batteryborderPath.cubicTo(154.1f, 100.0f, 155.0f, 100.9f, 155.0f, 102.0f);
			batteryborderPath.close();
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(2.0f);
			paint.setStrokeMiter(10.0f);
			canvas.save();

			paint.setStyle(Style.STROKE);
			paint.setColor(strokeColor);

			canvas.drawPath(batteryborderPath, paint);
			canvas.restore();

			//// symbol-3 Drawing

			RectF symbol3Rect = CacheForK2Gauges.symbol3Rect;
			// The bar slot lies 3 units inside the border on the left, top and bottom. Its 25x12
			// size stretches the 71x30 battery unevenly, by about 0.352 in x and 0.4 in y.
			symbol3Rect.set(127.0f, 103.0f, 152.0f, 115.0f);
			canvas.save();
			canvas.clipRect(symbol3Rect);
			canvas.translate(symbol3Rect.left, symbol3Rect.top);
			RectF symbol3TargetRect = CacheForK2Gauges.symbol3TargetRect;
			symbol3TargetRect.set(0.0f, 0.0f, symbol3Rect.width(), symbol3Rect.height());
			// warnColor is used for a level at or below 0.3, and needleColor for a level above it.
			drawBattery(canvas, symbol3TargetRect, ResizingBehavior.Stretch, warnColor, needleColor,
					battery);
			canvas.restore();
			// This pairs with the save in the resize step at the top.
			canvas.restore();
		}
	}

	/**
	 * Shared buffers for drawMotors, used on the same reset-before-use terms as the other caches.
	 */
	private static class CacheForMotors {
		private static Paint paint = new Paint();

		private static RectF originalFrame = new RectF(0.0f, 0.0f, 100.0f, 100.0f);
		private static RectF resizedFrame = new RectF();

		private static RectF motorBGRect = new RectF();
		private static Path motorBGPath = new Path();

		private static RectF ovalRect = new RectF();
		private static Path ovalPath = new Path();

		private static RectF oval4Rect = new RectF();
		private static Path oval4Path = new Path();

		private static RectF rectangleRect = new RectF();
		private static Path rectanglePath = new Path();

		private static RectF oval3Rect = new RectF();
		private static Path oval3Path = new Path();
	}

	/**
	 * Draws the entire Motor Gauge in its default 100x100 frame.
	 * <p>
	 * @param canvas
	 *            The canvas to draw the motor meter in.
	 * @param fillColor
	 *            The color to make the face of the meter.
	 * @param strokeColor
	 *            The color to make the meter outline.
	 * @param needleColor
	 *            The color to make the needle.
	 * @param value
	 *            The level of the motor between 0.0 and 1.0, swept across the whole dial
	 */
	private static void drawMotors(Canvas canvas, int fillColor, int strokeColor, int needleColor,
			float value) {
		drawMotors(canvas, new RectF(0.0f, 0.0f, 100.0f, 100.0f), ResizingBehavior.AspectFit,
				fillColor, strokeColor, needleColor, value);
	}

	/**
	 * Draws the entire Motor Gauge resizing according to the specified resizing behavior. This
	 * function is equivalent to invoking <code>resizingBehaviorApply</code> to calculate the
	 * <code>targetFrame</code> rectangle and then invoking
	 * <code>drawMotor(frame:fillColor:strokeColor:needleColor:needleAngle:)</code> with the
	 * calculated rectangle.
	 * <p>
	 * @param canvas
	 *            The canvas to draw the motor meter in.
	 * @param targetFrame
	 *            The target frame to draw the motor meter in.
	 * @param resizing
	 *            The <code>resizing</code> behavior to apply.
	 * @param fillColor
	 *            The color to make the face of the meter.
	 * @param strokeColor
	 *            The color to make the meter outline.
	 * @param needleColor
	 *            The color to make the needle.
	 * @param value
	 *            The level of the motor between 0.0 and 1.0, swept across the whole dial
	 */
	private static void drawMotors(Canvas canvas, RectF targetFrame, ResizingBehavior resizing,
			int fillColor, int strokeColor, int needleColor, float value) {
		// Local Variables

		Stack<Matrix> cgFuncMatrix = new Stack<Matrix>();
		cgFuncMatrix.push(new Matrix());
		Paint paint = CacheForMotors.paint;
		// The value is mapped to an angle across a 280-degree span. A value of 1 gives -140, a
		// value of 0 gives 140, and a value of -1 gives 420. Values outside -1 to 1 are not
		// clamped and keep turning the needle.
		float needleAngle = 140.0f - 280.0f * value;

		// motor-bg
		{

			//// Resize To Target Frame
			{
				canvas.save();
				RectF resizedFrame = CacheForMotors.resizedFrame;

				resizingBehaviorApply(resizing, CacheForMotors.originalFrame, targetFrame,
						resizedFrame);
				canvas.translate(resizedFrame.left, resizedFrame.top);
				canvas.scale(resizedFrame.width() / 100.0f, resizedFrame.height() / 100.0f);
			}

			//// Oval-BG Drawing

			RectF motorBGRect = CacheForMotors.motorBGRect;
			// Inset by 1.5, which is half the 3-wide stroke, so the outline fits the frame
			// exactly.
			motorBGRect.set(1.5f, 1.5f, 98.5f, 98.5f);
			Path motorBGPath = CacheForMotors.motorBGPath;
			motorBGPath.reset();
			motorBGPath.addOval(motorBGRect, Direction.CW);
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(fillColor);
			canvas.drawPath(motorBGPath, paint);

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(3.0f);
			paint.setStrokeMiter(10.0f);
			canvas.save();

			paint.setStyle(Style.STROKE);
			paint.setColor(strokeColor);
			canvas.drawPath(motorBGPath, paint);
			canvas.restore();

			//// oval Drawing

			RectF ovalRect = CacheForMotors.ovalRect;
			ovalRect.set(17.0f, 17.0f, 83.0f, 83.0f);
			Path ovalPath = CacheForMotors.ovalPath;
			ovalPath.reset();
			ovalPath.addOval(ovalRect, Direction.CW);
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(fillColor);
			canvas.drawPath(ovalPath, paint);

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// The ring is drawn with a 6-wide stroke. The wedge below paints over its bottom part
			// with the face color.
			paint.setStrokeWidth(6.0f);
			paint.setStrokeMiter(10.0f);
			canvas.save();

			paint.setStyle(Style.STROKE);
			paint.setColor(strokeColor);
			canvas.drawPath(ovalPath, paint);
			canvas.restore();

			//// oval 4 Drawing

			RectF oval4Rect = CacheForMotors.oval4Rect;
			oval4Rect.set(13.0f, 13.0f, 87.0f, 87.0f);
			Path oval4Path = CacheForMotors.oval4Path;
			oval4Path.reset();
			// Android measures arc angles clockwise from the +x axis with y pointing down. So 50
			// to 130 degrees is the bottom of the dial, and joining it to the center makes a pie
			// wedge.
			oval4Path.addArc(oval4Rect, 50.0f, 80.0f);
			oval4Path.lineTo(oval4Rect.centerX(), oval4Rect.centerY());
			oval4Path.close();
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(fillColor);
			canvas.drawPath(oval4Path, paint);

			//// pointer
			{
				canvas.save();
				canvas.translate(50.0f, 50.0f);
				cgFuncMatrix.peek().postTranslate(50.0f, 50.0f);
				// Negated like the rotation needle, so the canvas turns by the opposite of
				// needleAngle.
				canvas.rotate(-needleAngle);
				cgFuncMatrix.peek().postRotate(-needleAngle);
				RectF rectangleRect = CacheForMotors.rectangleRect;
				// The needle runs from 1 to 41 units above the pivot. Its 6-unit corner radius is
				// clamped by the 7-unit width, which rounds both ends fully.
				rectangleRect.set(-3.5f, -41.0f, 3.5f, -1.0f);
				Path rectanglePath = CacheForMotors.rectanglePath;
				rectanglePath.reset();
				rectanglePath.addRoundRect(rectangleRect, 6.0f, 6.0f, Direction.CW);
				paint.reset();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Style.FILL);
				paint.setColor(needleColor);
				canvas.drawPath(rectanglePath, paint);

				paint.reset();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStrokeWidth(2.0f);
				paint.setStrokeMiter(10.0f);
				canvas.save();

				paint.setStyle(Style.STROKE);
				// The fill-colored outline separates the needle visually from the ring it crosses.
				paint.setColor(fillColor);
				canvas.drawPath(rectanglePath, paint);
				canvas.restore();
			}

			//// Oval 3 Drawing

			// Drawn inside the pointer's translation, so it sits on the dial center.
			canvas.save();

			RectF oval3Rect = CacheForMotors.oval3Rect;
			// The hub is centered on (0,0) of the rotated space, so it covers the needle's base at
			// any angle.
			oval3Rect.set(-7.0f, -7.0f, 7.0f, 7.0f);
			Path oval3Path = CacheForMotors.oval3Path;
			oval3Path.reset();
			oval3Path.addOval(oval3Rect, Direction.CW);
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(needleColor);
			canvas.drawPath(oval3Path, paint);
			canvas.restore();
			// This closes the pointer's save, which stays open through the hub drawing.
			canvas.restore();
			// This closes the resize save.
			canvas.restore();
		}
	}

	/**
	 * Shared buffers for drawHealth, used on the same reset-before-use terms as the other caches.
	 */
	private static class CacheForHealth {
		private static Paint paint = new Paint();

		private static RectF originalFrame = new RectF(0.0f, 0.0f, 100.0f, 100.0f);
		private static RectF resizedFrame = new RectF();

		private static RectF ovalRect = new RectF();
		private static Path ovalPath = new Path();

		private static RectF symbolRect = new RectF();
		private static RectF symbolTargetRect = new RectF();

		private static RectF bezier3Rect = new RectF();
		private static Path bezier3Path = new Path();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private static RectF oval2Rect = new RectF();
		private static Path oval2Path = new Path();
	}

	/**
	 * Draws the entire Health icon in its default 100x100 frame.
	 * <p>
	 * 
	 * @param canvas
	 *            The canvas to draw the health meter in.
	 * @param fillColor1
	 *            The color to make the meter face.
	 * @param fillColor2
	 *            The color to make the active meter face.
	 * @param frameColor
	 *            The color to make the frame.
	 * @param symbolColor
	 *            The color to tint the heart.
	 * @param arcColor
	 *            The color to make the status bar.
	 * @param percent
	 *            The range needle percentage, 0 to 1.0.
	 * @param healthText
	 *            The health percentage, 0 to 1.0.
	 */
	private static void drawHealth(Canvas canvas, int fillColor1, int fillColor2, int frameColor,
			int symbolColor, int arcColor, float percent, float healthText) {
		drawHealth(canvas, new RectF(0.0f, 0.0f, 100.0f, 100.0f), ResizingBehavior.AspectFit,
				fillColor1, fillColor2, frameColor, symbolColor, arcColor, percent, healthText);
	}

	/**
	 * Draws the entire Health icon resizing according to the specified resizing behavior. This
	 * function is equivalent to invoking <code>resizingBehaviorApply</code> to calculate the
	 * <code>targetFrame</code> rectangle and then invoking
	 * <code>drawHealth(frame:fillColor1:fillColor2:frameColor:heartColor:level:)</code> with the
	 * calculated rectangle.
	 * <p>
	 * 
	 * @param canvas
	 *            The canvas to draw the health meter in.
	 * @param targetFrame
	 *            The target frame to draw the health meter in.
	 * @param resizing
	 *            The <code>resizing</code> behavior to apply.
	 * @param fillColor1
	 *            The color to make the meter face.
	 * @param fillColor2
	 *            The color to make the active meter face.
	 * @param frameColor
	 *            The color to make the frame.
	 * @param symbolColor
	 *            The color to tint the heart.
	 * @param arcColor
	 *            The color to make the status bar.
	 * @param percent
	 *            The range needle percentage, 0 to 1.0.
	 * @param healthText
	 *            The health percentage, 0 to 1.0.
	 */
	private static void drawHealth(Canvas canvas, RectF targetFrame, ResizingBehavior resizing,
			int fillColor1, int fillColor2, int frameColor, int symbolColor, int arcColor,
			float percent, float healthText) {
		// Local Variables
		// Use Fill Color 2 only while the level is above zero and below the threshold.

		Stack<Matrix> cgFuncMatrix = new Stack<Matrix>();
		cgFuncMatrix.push(new Matrix());
		Paint paint = CacheForHealth.paint;
		// symbolColor is the default. fillColor2 is used only when percent is strictly between 0
		// and 0.2, so exactly 0 and exactly 0.2 both keep symbolColor.
		int fill2 = symbolColor;
		if (percent < 0.2f && percent > 0.0f)
			fill2 = fillColor2;
		// Converts the level into the arc's end angle, measured from the 3 o'clock position. For
		// example, 0 gives 90, 0.25 gives 0, and 1 gives -270.
		float stroke = 90.0f - healthText * 360.0f;

		// Health
		{

			//// Resize To Target Frame
			{
				canvas.save();
				RectF resizedFrame = CacheForHealth.resizedFrame;

				resizingBehaviorApply(resizing, CacheForHealth.originalFrame, targetFrame,
						resizedFrame);
				canvas.translate(resizedFrame.left, resizedFrame.top);
				canvas.scale(resizedFrame.width() / 100.0f, resizedFrame.height() / 100.0f);
			}

			//// Oval-BG Drawing

			RectF ovalRect = CacheForHealth.ovalRect;
			ovalRect.set(3.0f, 3.0f, 97.0f, 97.0f);
			Path ovalPath = CacheForHealth.ovalPath;
			ovalPath.reset();
			ovalPath.addOval(ovalRect, Direction.CW);
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(fillColor1);
			canvas.drawPath(ovalPath, paint);

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(4.65f);
			paint.setStrokeMiter(10.0f);
			canvas.save();

			paint.setStyle(Style.STROKE);
			paint.setColor(frameColor);
			canvas.drawPath(ovalPath, paint);
			canvas.restore();

			//// symbol
			{
				canvas.save();
				// The origin is placed 3 units below center, and the battery is then rotated by
				// -90 degrees. Its x axis now points up, so its level bar grows from the bottom of
				// the symbol upward.
				canvas.translate(50.0f, 53.0f);
				cgFuncMatrix.peek().postTranslate(50.0f, 53.0f);
				canvas.rotate(-90.0f);
				cgFuncMatrix.peek().postRotate(-90.0f);
				RectF symbolRect = CacheForHealth.symbolRect;
				// A 40.5x60 box stretched from the 71x30 battery. After the rotation, the long
				// axis is vertical.
				symbolRect.set(-20.25f, -30.0f, 20.25f, 30.0f);
				canvas.save();
				canvas.clipRect(symbolRect);
				canvas.translate(symbolRect.left, symbolRect.top);
				RectF symbolTargetRect = CacheForHealth.symbolTargetRect;
				symbolTargetRect.set(0.0f, 0.0f, symbolRect.width(), symbolRect.height());
				// fill2 is passed as the battery's low color and symbolColor as its high color. So
				// the bar uses fill2 at or below 0.3 and symbolColor above 0.3.
				drawBattery(canvas, symbolTargetRect, ResizingBehavior.Stretch, fill2, symbolColor,
						percent);
				canvas.restore();
				// The two restores undo the clip/translate and the center/rotate, in that order.
				canvas.restore();
			}

			//// Bezier 3 Drawing

			RectF bezier3Rect = CacheForHealth.bezier3Rect;
			bezier3Rect.set(8.0f, 8.0f, 94.0f, 94.0f);
			Path bezier3Path = CacheForHealth.bezier3Path;
			bezier3Path.reset();
			bezier3Path.moveTo(64.0f, 28.0f);
			bezier3Path.cubicTo(62.61f, 28.0f, 61.2f, 28.24f, 59.76f, 28.73f);
			bezier3Path.cubicTo(58.32f, 29.21f, 56.98f, 29.87f, 55.74f, 30.69f);
			bezier3Path.cubicTo(54.5f, 31.52f, 53.44f, 32.29f, 52.54f, 33.01f);
			bezier3Path.cubicTo(51.65f, 33.73f, 50.8f, 34.5f, 50.0f, 35.31f);
			bezier3Path.cubicTo(49.2f, 34.5f, 48.35f, 33.73f, 47.46f, 33.01f);
			bezier3Path.cubicTo(46.56f, 32.29f, 45.5f, 31.52f, 44.26f, 30.69f);
			bezier3Path.cubicTo(43.02f, 29.87f, 41.68f, 29.21f, 40.24f, 28.73f);
			bezier3Path.cubicTo(38.8f, 28.24f, 37.39f, 28.0f, 36.01f, 28.0f);
			bezier3Path.cubicTo(31.01f, 28.0f, 27.09f, 29.4f, 24.25f, 32.2f);
			bezier3Path.cubicTo(23.38f, 33.06f, 22.65f, 34.01f, 22.05f, 35.08f);
			bezier3Path.cubicTo(20.68f, 37.48f, 20.0f, 40.4f, 20.0f, 43.84f);
			bezier3Path.cubicTo(20.0f, 48.83f, 22.56f, 53.91f, 27.67f, 59.08f);
			bezier3Path.lineTo(48.53f, 79.39f);
			bezier3Path.cubicTo(48.93f, 79.8f, 49.42f, 80.0f, 50.0f, 80.0f);
			bezier3Path.cubicTo(50.58f, 80.0f, 51.07f, 79.8f, 51.47f, 79.39f);
			bezier3Path.lineTo(72.33f, 59.08f);
			bezier3Path.cubicTo(77.44f, 53.91f, 80.0f, 48.83f, 80.0f, 43.84f);
			bezier3Path.cubicTo(80.0f, 38.88f, 78.58f, 35.0f, 75.75f, 32.2f);
			bezier3Path.cubicTo(72.91f, 29.4f, 68.99f, 28.0f, 64.0f, 28.0f);
			bezier3Path.close();
			// The second subpath is a disc that encloses the heart. Under the default nonzero
			// fill, the result looks the same as a filled disc, which covers the battery bar drawn
			// beneath it. The heart outline is then drawn on top.
			bezier3Path.moveTo(94.0f, 51.0f);
			bezier3Path.cubicTo(94.0f, 74.75f, 74.75f, 94.0f, 51.0f, 94.0f);
			bezier3Path.cubicTo(27.25f, 94.0f, 8.0f, 74.75f, 8.0f, 51.0f);
			bezier3Path.cubicTo(8.0f, 36.13f, 15.55f, 23.02f, 27.02f, 15.3f);
			bezier3Path.cubicTo(33.87f, 10.69f, 42.12f, 8.0f, 51.0f, 8.0f);
			bezier3Path.cubicTo(74.75f, 8.0f, 94.0f, 27.25f, 94.0f, 51.0f);
			bezier3Path.close();
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(fillColor1);
			canvas.drawPath(bezier3Path, paint);

			//// Bezier Drawing

			RectF bezierRect = CacheForHealth.bezierRect;
			bezierRect.set(20.0f, 28.0f, 80.0f, 80.0f);
			Path bezierPath = CacheForHealth.bezierPath;
			bezierPath.reset();
			bezierPath.moveTo(63.99f, 28.0f);
			bezierPath.cubicTo(62.61f, 28.0f, 61.2f, 28.24f, 59.76f, 28.73f);
			bezierPath.cubicTo(58.32f, 29.21f, 56.98f, 29.87f, 55.74f, 30.69f);
			bezierPath.cubicTo(54.5f, 31.52f, 53.44f, 32.29f, 52.54f, 33.01f);
			bezierPath.cubicTo(51.65f, 33.73f, 50.8f, 34.5f, 50.0f, 35.31f);
			bezierPath.cubicTo(49.2f, 34.5f, 48.35f, 33.73f, 47.46f, 33.01f);
			bezierPath.cubicTo(46.56f, 32.29f, 45.5f, 31.52f, 44.26f, 30.69f);
			bezierPath.cubicTo(43.02f, 29.87f, 41.68f, 29.21f, 40.24f, 28.73f);
			bezierPath.cubicTo(38.8f, 28.24f, 37.39f, 28.0f, 36.0f, 28.0f);
			bezierPath.cubicTo(31.01f, 28.0f, 27.09f, 29.4f, 24.25f, 32.2f);
			bezierPath.cubicTo(21.42f, 35.0f, 20.0f, 38.88f, 20.0f, 43.84f);
			bezierPath.cubicTo(20.0f, 48.83f, 22.56f, 53.91f, 27.67f, 59.08f);
			bezierPath.lineTo(48.53f, 79.39f);
			bezierPath.cubicTo(48.93f, 79.8f, 49.42f, 80.0f, 50.0f, 80.0f);
			bezierPath.cubicTo(50.58f, 80.0f, 51.07f, 79.8f, 51.47f, 79.39f);
			bezierPath.lineTo(72.33f, 59.08f);
			bezierPath.cubicTo(77.44f, 53.91f, 80.0f, 48.83f, 80.0f, 43.84f);
			bezierPath.cubicTo(80.0f, 38.88f, 78.58f, 35.0f, 75.75f, 32.2f);
			bezierPath.cubicTo(72.91f, 29.4f, 68.99f, 28.0f, 63.99f, 28.0f);
			bezierPath.close();
			// The inner subpath traces the heart in the opposite direction. Under the nonzero fill
			// it cuts a hole, so only a band about 5.4 units wide is painted.
			bezierPath.moveTo(63.99f, 33.46f);
			bezierPath.cubicTo(67.56f, 33.46f, 70.17f, 34.33f, 71.97f, 36.1f);
			bezierPath.cubicTo(73.74f, 37.85f, 74.6f, 40.38f, 74.6f, 43.84f);
			bezierPath.cubicTo(74.6f, 47.3f, 72.56f, 51.11f, 68.55f, 55.18f);
			bezierPath.lineTo(50.0f, 73.24f);
			bezierPath.lineTo(31.45f, 55.18f);
			bezierPath.cubicTo(27.44f, 51.11f, 25.4f, 47.3f, 25.4f, 43.84f);
			bezierPath.cubicTo(25.4f, 40.38f, 26.26f, 37.85f, 28.02f, 36.1f);
			bezierPath.cubicTo(29.83f, 34.33f, 32.44f, 33.46f, 36.0f, 33.46f);
			bezierPath.cubicTo(36.8f, 33.46f, 37.65f, 33.61f, 38.53f, 33.91f);
			bezierPath.cubicTo(39.52f, 34.24f, 40.45f, 34.69f, 41.29f, 35.25f);
			bezierPath.cubicTo(42.39f, 35.98f, 43.32f, 36.66f, 44.08f, 37.27f);
			bezierPath.cubicTo(44.82f, 37.87f, 45.52f, 38.51f, 46.18f, 39.17f);
			bezierPath.lineTo(50.0f, 43.03f);
			bezierPath.lineTo(53.82f, 39.17f);
			bezierPath.cubicTo(54.48f, 38.51f, 55.18f, 37.87f, 55.92f, 37.27f);
			bezierPath.cubicTo(56.67f, 36.66f, 57.61f, 35.98f, 58.71f, 35.25f);
			bezierPath.cubicTo(59.55f, 34.69f, 60.48f, 34.24f, 61.47f, 33.91f);
			bezierPath.cubicTo(62.35f, 33.61f, 63.2f, 33.46f, 63.99f, 33.46f);
			bezierPath.close();
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setColor(fill2);
			canvas.drawPath(bezierPath, paint);

			//// oval 2 Drawing

			RectF oval2Rect = CacheForHealth.oval2Rect;
			oval2Rect.set(12.5f, 12.5f, 87.5f, 87.5f);
			Path oval2Path = CacheForHealth.oval2Path;
			oval2Path.reset();
			// The arc starts at the top (-90) and sweeps 90 - stroke degrees, which equals
			// healthText * 360. For example, 0.5 gives 180. When healthText is below 0, the ceil
			// term adds 360 to the sweep: -0.25 gives -90 + 360 = 270. A sweep of 360 or more
			// draws the full circle.
			oval2Path.addArc(oval2Rect, -90.0f, 90.0f
					- stroke
					+ (-stroke < -90.0f ? (float) Math.ceil(((stroke - 90.0f) / 360.0f)) * 360.0f
							: 0.0f));
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(4.5f);
			// Round caps extend the visible arc by half the stroke width at each end, so even a
			// level of 0 leaves a dot at the top.
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeMiter(10.0f);
			canvas.save();

			paint.setStyle(Style.STROKE);
			paint.setColor(arcColor);
			canvas.drawPath(oval2Path, paint);
			canvas.restore();
			// This pairs with the save in the resize step.
			canvas.restore();
		}
	}

	//// Resizing Behavior

	public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target,
			RectF result) {
		// An identical or null target returns rect as it is. For a null target this keeps the
		// default frame.
		if (rect.equals(target) || target == null) {
			result.set(rect);
			return;
		}

		if (behavior == ResizingBehavior.Stretch) {
			result.set(target);
			return;
		}

		// Ratios use absolute values, so inverted or negative-size rectangles still give a
		// positive scale. An empty rect divides by zero here.
		float xRatio = Math.abs(target.width() / rect.width());
		float yRatio = Math.abs(target.height() / rect.height());
		float scale = 0.0f;

		switch (behavior) {
		case AspectFit:
			// AspectFit takes the smaller ratio. For example, fitting 280x130 into 560x130 gives
			// ratios of 2 and 1, so the scale is 1.
			scale = Math.min(xRatio, yRatio);
			break;
		case AspectFill:
			scale = Math.max(xRatio, yRatio);
			break;
		case Center:
			scale = 1.0f;
			break;
		default:
			// This branch is reached only if a new behavior is added. A scale of 0 collapses the
			// result to a point at the target's center.
			scale = 0.0f;
			break;
		}

		float newWidth = Math.abs(rect.width() * scale);
		float newHeight = Math.abs(rect.height() * scale);

		// Centers the scaled size on the target. In the 560x130 example, the 280x130 frame becomes
		// (140, 0, 420, 130). AspectFill can overflow the target, and Center can overflow or leave
		// gaps.
		result.set(target.centerX() - newWidth / 2, target.centerY() - newHeight / 2, target
				.centerX()
				+ newWidth / 2, target.centerY() + newHeight / 2);
	}

}
