/*
 * Decodes a raw GIF resource into a Movie and redraws it every 50 ms, choosing the frame from the
 * time since the first draw. setMovieResource resets that start time and requests layout so the
 * view takes the GIF's size.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF from res/raw with android.graphics.Movie. Draws nothing when it cannot decode it.
 */
public class GifView extends View
{
	private Movie movie;
	private long movieStart;

	public GifView(Context context)
	{
		super(context);
		// A software layer is used because Movie does not draw on a hardware-accelerated canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public GifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int rawId)
	{
		try
		{
			InputStream in = getResources().openRawResource(rawId);
			movie = Movie.decodeStream(in);
			in.close();
		}
		catch (Exception e)
		{
			movie = null;
		}
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (movie != null && movie.width() > 0 && movie.height() > 0)
		{
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (movie == null)
			return;
		long now = SystemClock.uptimeMillis();
		// 0 marks not started, so the first onDraw after setMovieResource begins at time 0.
		if (movieStart == 0)
			movieStart = now;
		// A still image reports duration 0, and 1000 ms is used to avoid division by zero; e.g.
		// 2500 ms after start with a 1000 ms GIF shows time 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		movie.draw(canvas, 0, 0);
		// Schedules the next frame, which keeps the animation running while the view is drawn.
		postInvalidateDelayed(50);
	}
}
