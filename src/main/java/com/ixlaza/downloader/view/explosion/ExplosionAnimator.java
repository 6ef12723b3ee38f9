/*
 * ValueAnimator from 0 to 1 that samples a 15 by 15 grid of colours from a bitmap and turns each
 * sample into a particle. Each particle gets a start point inside the bounds, an end point further
 * out and lower down, and a start delay. draw paints the current frame and invalidates the
 * container so that another frame follows.
 */
package com.ixlaza.downloader.view.explosion;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.Random;

/**
 * 一次爆炸：把视图截图切成小方块粒子，粒子从原位置向四周飞散、下落并逐渐消失。
 * 动画值从 0 到 1，时长 DEFAULT_DURATION；每一帧让宿主 ExplosionField 重绘。
 */
public class ExplosionAnimator extends ValueAnimator {

	/** 爆炸动画时长（毫秒） */
	public static final long DEFAULT_DURATION = 1024;

	/** 每行/每列取样的粒子数 */
	private static final int PART_COUNT = 15;

	private final Paint mPaint = new Paint();
	private final Particle[] mParticles;
	private final View mContainer;

	public ExplosionAnimator(View container, Bitmap bitmap, Rect bound) {
		mContainer = container;
		setFloatValues(0f, 1f);
		setInterpolator(new AccelerateInterpolator(0.6f));
		setDuration(DEFAULT_DURATION);
		mParticles = new Particle[PART_COUNT * PART_COUNT];
		Random random = new Random(System.currentTimeMillis());
		// Dividing by 17 keeps the samples off the edges: a bitmap 170 px wide gives w = 10 and
		// sample x positions from 10 to 150.
		int w = bitmap.getWidth() / (PART_COUNT + 2);
		int h = bitmap.getHeight() / (PART_COUNT + 2);
		float density = container.getResources().getDisplayMetrics().density;
		for (int i = 0; i < PART_COUNT; i++) {
			for (int j = 0; j < PART_COUNT; j++) {
				int color = bitmap.getPixel((j + 1) * w, (i + 1) * h);
				Particle p = new Particle();
				p.color = color;
				p.baseRadius = (1 + random.nextInt(3)) * density;
				p.startX = bound.left + (j + 1) * w;
				p.startY = bound.top + (i + 1) * h;
				// 以视图中心为原点向外飞散
				float dx = p.startX - bound.exactCenterX();
				float dy = p.startY - bound.exactCenterY();
				// Each particle travels 1.2 to 2.7 times its offset from the centre, and its end
				// point drops further by up to the bound's height.
				float spread = (0.8f + random.nextFloat()) * 1.5f;
				p.endX = p.startX + dx * spread;
				p.endY = p.startY + dy * spread + (random.nextFloat() * bound.height());
				p.delay = random.nextFloat() * 0.2f;
				mParticles[i * PART_COUNT + j] = p;
			}
		}
	}

	/** 画出当前帧的粒子；动画结束后返回 false */
	public boolean draw(Canvas canvas) {
		if (!isStarted()) {
			return false;
		}
		float fraction = (Float) getAnimatedValue();
		for (Particle p : mParticles) {
			// Rescaling by the delay lets a particle start late but still reach its end at
			// fraction 1; with a delay of 0.2 and a fraction of 0.6, t = 0.5.
			float t = (fraction - p.delay) / (1f - p.delay);
			if (t <= 0f || t >= 1f) {
				continue;
			}
			float x = p.startX + (p.endX - p.startX) * t;
			float y = p.startY + (p.endY - p.startY) * t;
			mPaint.setColor(p.color);
			// Opacity falls to zero and the radius shrinks to half as t approaches 1.
			mPaint.setAlpha((int) (Color.alpha(p.color) * (1f - t)));
			canvas.drawCircle(x, y, p.baseRadius * (1f - t * 0.5f), mPaint);
		}
		mContainer.invalidate();
		return true;
	}

	@Override
	public void start() {
		super.start();
		// Invalidating once makes the container draw and so enter the per-frame loop.
		mContainer.invalidate();
	}

	private static class Particle {
		int color;
		float baseRadius;
		float startX, startY;
		float endX, endY;
		float delay;
	}
}
