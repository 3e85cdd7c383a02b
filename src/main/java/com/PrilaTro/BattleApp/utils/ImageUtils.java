/*
 * Builds the media files the app shares or overlays, and passes every location through FilePaths.
 * Thumbnails and the GIF cover come from ffmpeg-style argument arrays handed to VideoEditor. The
 * GIF takes two passes over the same frame pattern: createPaletteImage must write the palette
 * before applyPalette reads it. Overlay PNGs (tags, a versus icon, a hashtag row and a watermark)
 * are drawn on a Canvas and written as PNG files. Further helpers crop a round thumbnail, encode
 * and decode QR codes, and ask the media scanner to index a file.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.PrilaTro.BattleApp.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils
{

	/**
	 * Seeks to one second into the video and takes one frame, scaled to 160 px wide; a height of
	 * -1 keeps the aspect ratio. The frame goes into temp slot 0, the file that
	 * loadThumbnail(Context) reads, and -y overwrites any earlier frame there.
	 */
	public static void extractVideoThumbnail(Context context, String videoPath, VideoEditor editor)
	{

		String output = FilePaths.getTempFramePath(context, 0);

		List<String> cmd = new ArrayList<>();
		cmd.add("-i");
		cmd.add(videoPath);
		cmd.add("-ss");
		cmd.add("00:00:01");
		cmd.add("-vf");
		cmd.add("scale=160:-1:flags=lanczos");
		cmd.add("-vframes");
		cmd.add("1");
		cmd.add("-y");
		cmd.add(output);

		// The loop copies the list into the String array that executeVideoEditor takes.
		String[] cmdAr = new String[cmd.size()];

		for (int i = 0; i < cmd.size(); i++)
		{
			cmdAr[i] = cmd.get(i);
		}

		editor.executeVideoEditor(cmdAr);
	}

	/**
	 * Reads the frame in slot 0. It returns null when the file is missing, and BitmapFactory also
	 * returns null for a file it can't decode.
	 */
	public static Bitmap loadThumbnail(Context context)
	{

		File imageFile = FilePaths.getTempFrameFile(context, 0);

		if (imageFile.exists())
		{
			return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		}

		return null;
	}

	/**
	 * Same as the slot-0 loader, but for the frame file at the given position.
	 */
	public static Bitmap loadThumbnail(Context context, int position)
	{

		File imageFile = FilePaths.getTempFrameFile(context, position);

		if (imageFile.exists())
		{
			return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		}

		return null;
	}

	/**
	 * Draws one row of text and a watermark under it, then saves the result as a PNG. With a
	 * userTag, the row holds clanTag, the vs icon and userTag, and a dark box sits behind
	 * whichever side startingPlayer picks. Without one, only clanTag is drawn, right-aligned.
	 * startingPlayer is unboxed only when userTag is non-null, so it may be null in the single-tag
	 * case but would throw otherwise.
	 */
	public static String createTextOverlayImage(Context context, String clanTag, String userTag, Boolean startingPlayer, boolean isBigWatermark) throws IOException
	{

		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(tf);

		if (isBigWatermark)
		{
			paint.setTextSize(24f);
		}
		else
		{
			paint.setTextSize(18f);
		}

		paint.setAntiAlias(true);

		// getTextBounds gives the tight glyph box of clanTag; its height drives the vertical
		// layout and its width the horizontal one.
		Rect sizeTag = new Rect();
		paint.getTextBounds(clanTag, 0, clanTag.length(), sizeTag);

		Drawable vsIcon;
		int wmSizeX, wmSizeY, vsIconPad, wmOffset;

		if (isBigWatermark)
		{
			vsIcon = context.getResources().getDrawable(R.drawable.ico_vs_big);
			vsIconPad = 4;
			wmSizeX = 264;
			wmSizeY = 48;
			wmOffset = 28;
		}
		else
		{
			vsIcon = context.getResources().getDrawable(R.drawable.ico_vs);
			vsIconPad = 4;
			wmSizeX = 188;
			wmSizeY = 31;
			wmOffset = 20;
		}

		Drawable watermark;

		if (isBigWatermark)
		{
			watermark = context.getResources().getDrawable(R.drawable.ico_water_mark_big);
		}
		else
		{
			watermark = context.getResources().getDrawable(R.drawable.ico_water_mark);
		}

		// The watermark starts one text line plus 20 px below the top. Example, small mode with a
		// tag 13 px tall: lineOffset is 33 and imageHeight is 33 + 31 = 64.
		int lineOffset = 20 + (sizeTag.height());
		int textOffset = 10;
		int imageHeight = lineOffset + wmSizeY;
		Bitmap textImage;

		if (userTag != null)
		{
			Rect sizeUserTag = new Rect();
			paint.getTextBounds(userTag, 0, userTag.length(), sizeUserTag);

			// The row width is clanTag, a 10 px gap, userTag, the icon, the padding and 4 px
			// slack. Example, small mode with tags 60 and 70 px wide: 60+10+70+20+4+4 = 168, which
			// is raised to the 188 px watermark width.
			int imageWidthMin = sizeTag.width() + textOffset + sizeUserTag.width() + wmOffset + vsIconPad + 4;

			int imageWidth = imageWidthMin;

			if (imageWidth < wmSizeX)
			{
				imageWidth = wmSizeX;
			}

			textImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(textImage);

			// The highlight box is 14 px taller than the clan tag.
			int squaresize = (sizeTag.height() + 14);

			// userTag starts after clanTag, the gap, the icon and its padding. With the small
			// example that is 60+10+20+4 = 94.
			int rightTagXOffset = sizeTag.width() + textOffset + wmOffset + vsIconPad;

			paint.setColor(context.getResources().getColor(R.color.colorBlackLight));
			paint.setStyle(Paint.Style.FILL);

			// The starting player's box covers clanTag from the left edge. Otherwise the box runs
			// from 4 px before userTag to the right edge.
			if (startingPlayer)
			{
				canvas.drawRect(0f, 0f, sizeTag.width() + 8, squaresize, paint);
			}
			else
			{
				canvas.drawRect(rightTagXOffset - 4, 0f, imageWidth, squaresize, paint);
			}

			paint.setColor(Color.WHITE);

			// Both baselines are fixed at y = 20 whatever the text size; only the boxes and the
			// watermark follow the measured height.
			canvas.drawText(clanTag, 4, 20f, paint);
			canvas.drawText(userTag, rightTagXOffset, 20f, paint);

			// The vs icon is a square of side wmOffset, placed 5 px plus the padding after
			// clanTag. With the small example it covers x 69–89 and y 4–24.
			vsIcon.setBounds(sizeTag.width() + 5 + vsIconPad, 0 + vsIconPad,
					sizeTag.width() + 5 + vsIconPad + wmOffset, 0 + vsIconPad + wmOffset);
			vsIcon.draw(canvas);

			// The watermark is right-aligned and starts 2 px above lineOffset, so its bottom lands
			// at imageHeight − 2 and stays inside the bitmap.
			watermark.setBounds(imageWidth - wmSizeX, lineOffset - 2, imageWidth, lineOffset - 2 + wmSizeY);
			watermark.draw(canvas);
		}
		else
		{
			// In the single-tag case the width is the larger of the tag and the watermark. A
			// narrower tag is right-aligned, shifted 1 px left of the edge.
			int tagWidth = sizeTag.width() > wmSizeX ? sizeTag.width() : wmSizeX;
			textImage = Bitmap.createBitmap(tagWidth, imageHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(textImage);
			paint.setColor(Color.WHITE);

			if (sizeTag.width() > wmSizeX)
			{
				canvas.drawText(clanTag, 0, 20f, paint);
			}
			else
			{
				int tagOffset = tagWidth - sizeTag.width();
				tagOffset -= 1;
				canvas.drawText(clanTag, tagOffset, 20f, paint);
			}

			watermark.setBounds(tagWidth - wmSizeX, lineOffset - 2, tagWidth, lineOffset - 2 + wmSizeY);
			watermark.draw(canvas);
		}


		// Slot 1 takes the single-tag image and the starting player's image; slot 2 takes the
		// other player's, so both versions of a battle can exist at once.
		String finalPath = "";

		if (userTag == null)
		{
			finalPath = FilePaths.getWatermarkPath(context, 1);
		}
		else
		{
			if (startingPlayer)
			{
				finalPath = FilePaths.getWatermarkPath(context, 1);
			}
			else
			{
				finalPath = FilePaths.getWatermarkPath(context, 2);
			}
		}

		// PNG is lossless, so the quality value of 100 has no effect. The bitmap's memory is freed
		// once it is written, and an IOException from opening the file reaches the caller.
		FileOutputStream out = new FileOutputStream(finalPath);
		textImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		textImage.recycle();
		out.close();

		return finalPath;
	}

	/**
	 * Draws the same content as createTextOverlayImage, but on a square canvas of side imageWidth
	 * with everything pushed to the bottom. The watermark sits in the bottom-right corner and the
	 * text row sits directly above it. Path choice and the rule on a null startingPlayer match the
	 * non-square version.
	 */
	public static String createTextOverlayImageAlt(Context context, String clanTag, String userTag, Boolean startingPlayer, boolean isBigWatermark) throws IOException
	{

		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(tf);

		if (isBigWatermark)
		{
			paint.setTextSize(24f);
		}
		else
		{
			paint.setTextSize(18f);
		}

		paint.setAntiAlias(true);

		Rect sizeTag = new Rect();
		paint.getTextBounds(clanTag, 0, clanTag.length(), sizeTag);

		Drawable vsIcon;
		int wmSizeX, wmSizeY, vsIconPad, wmOffset;

		if (isBigWatermark)
		{
			vsIcon = context.getResources().getDrawable(R.drawable.ico_vs_big);
			vsIconPad = 4;
			wmSizeX = 264;
			wmSizeY = 48;
			wmOffset = 28;
		}
		else
		{
			vsIcon = context.getResources().getDrawable(R.drawable.ico_vs);
			vsIconPad = 4;
			wmSizeX = 188;
			wmSizeY = 31;
			wmOffset = 20;
		}

		Drawable watermark;

		if (isBigWatermark)
		{
			watermark = context.getResources().getDrawable(R.drawable.ico_water_mark_big);
		}
		else
		{
			watermark = context.getResources().getDrawable(R.drawable.ico_water_mark);
		}

		int lineOffset = 20 + (sizeTag.height());
		int textOffset = 10;
		int imageHeight = lineOffset + wmSizeY;
		Bitmap textImage;

		if (userTag != null)
		{
			Rect sizeUserTag = new Rect();
			paint.getTextBounds(userTag, 0, userTag.length(), sizeUserTag);

			int imageWidthMin = sizeTag.width() + textOffset + sizeUserTag.width() + wmOffset + vsIconPad + 4;
			int imageWidth = imageWidthMin;

			if (imageWidth < wmSizeX)
			{
				imageWidth = wmSizeX;
			}

			// The bitmap is square, with height equal to width, so the space above the content is
			// left transparent.
			textImage = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(textImage);

			int squaresize = (sizeTag.height() + 14);

			int rightTagXOffset = sizeTag.width() + textOffset + wmOffset + vsIconPad;

			paint.setColor(context.getResources().getColor(R.color.colorBlackLight));
			paint.setStyle(Paint.Style.FILL);
			// The content shifts right by the amount the width was raised to fit the watermark; in
			// the 168 → 188 example that is 20 px.
			int rectOffsetX = imageWidth - imageWidthMin;

			// The content shifts down so that it ends at the bottom; with imageHeight 64 and width
			// 188 every row moves down by 124 px.
			int rectOffsetY = imageWidth - imageHeight;

			if (startingPlayer)
			{
				// In big mode the box reaches 8 px higher than in small mode.
				if (isBigWatermark)
				{
					canvas.drawRect(0 + rectOffsetX, rectOffsetY - 8,
							sizeTag.width() + 8 + rectOffsetX, squaresize + rectOffsetY, paint);
				}
				else
				{
					canvas.drawRect(0 + rectOffsetX, rectOffsetY,
							sizeTag.width() + 8 + rectOffsetX, squaresize + rectOffsetY, paint);
				}
			}
			else
			{
				if (isBigWatermark)
				{
					canvas.drawRect(rightTagXOffset - 4 + rectOffsetX, rectOffsetY - 8, imageWidth + rectOffsetX, squaresize + rectOffsetY, paint);
				}
				else
				{
					canvas.drawRect(rightTagXOffset - 4 + rectOffsetX, rectOffsetY, imageWidth + rectOffsetX, squaresize + rectOffsetY, paint);
				}
			}

			paint.setColor(Color.WHITE);

			canvas.drawText(clanTag, rectOffsetX + 4, rectOffsetY + 20, paint);
			canvas.drawText(userTag, rightTagXOffset + rectOffsetX, rectOffsetY + 20, paint);

			// In big mode the icon starts 2 px above the row; in small mode it starts the padding
			// below it.
			if (isBigWatermark)
			{
				vsIcon.setBounds(sizeTag.width() + 5 + vsIconPad + rectOffsetX,
						(imageWidth - imageHeight) - 2, sizeTag.width() + 5 + vsIconPad + wmOffset + rectOffsetX,
						(imageWidth - imageHeight) + wmOffset - 2);
			}
			else
			{
				vsIcon.setBounds(sizeTag.width() + 5 + vsIconPad + rectOffsetX,
						(imageWidth - imageHeight) + vsIconPad, sizeTag.width() + 5 + vsIconPad + wmOffset + rectOffsetX,
						(imageWidth - imageHeight) + vsIconPad + wmOffset);
			}

			vsIcon.draw(canvas);

			// Here the watermark is flush with the bottom-right corner, unlike the 2 px margin in
			// the non-square version.
			watermark.setBounds(imageWidth - wmSizeX, imageWidth - wmSizeY, imageWidth, imageWidth);
			watermark.draw(canvas);
		}
		else
		{
			// The single-tag square has side tagWidth. Its baseline is imageHeight − 20 above the
			// bottom, and a narrow tag is right-aligned with no 1 px shift.
			int tagWidth = sizeTag.width() > wmSizeX ? sizeTag.width() : wmSizeX;
			textImage = Bitmap.createBitmap(tagWidth, tagWidth, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(textImage);
			paint.setColor(Color.WHITE);

			if (sizeTag.width() > wmSizeX)
			{
				canvas.drawText(clanTag, 0, tagWidth - imageHeight + 20, paint);
			}
			else
			{
				int tagOffset = tagWidth - sizeTag.width();
				canvas.drawText(clanTag, tagOffset, tagWidth - imageHeight + 20, paint);
			}

			watermark.setBounds(tagWidth - wmSizeX, tagWidth - wmSizeY, tagWidth, tagWidth);
			watermark.draw(canvas);
		}


		String finalPath = "";

		if (userTag == null)
		{
			finalPath = FilePaths.getWatermarkPath(context, 1);
		}
		else
		{
			if (startingPlayer)
			{
				finalPath = FilePaths.getWatermarkPath(context, 1);
			}
			else
			{
				finalPath = FilePaths.getWatermarkPath(context, 2);
			}
		}

		FileOutputStream out = new FileOutputStream(finalPath);
		textImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		textImage.recycle();
		out.close();

		return finalPath;
	}

	/**
	 * Draws a right-aligned hashtag line and a dark box holding the hashtag icon and phoneNumber,
	 * with a watermark 6 px above the bottom, on a transparent square canvas. It writes the PNG to
	 * the challenge watermark path and returns that path. hashtag and phoneNumber must be non-null
	 * because their lengths are read.
	 */
	public static String createHashtagImage(Context context, String hashtag, String phoneNumber, boolean isBigWatermark) throws IOException
	{

		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(tf);

		if (isBigWatermark)
		{
			paint.setTextSize(24f);
		}
		else
		{
			paint.setTextSize(18f);
		}

		paint.setAntiAlias(true);

		Rect sizeHash = new Rect();
		paint.getTextBounds(hashtag, 0, hashtag.length(), sizeHash);

		Rect sizePhoneNum = new Rect();
		paint.getTextBounds(phoneNumber, 0, phoneNumber.length(), sizePhoneNum);

		Drawable hashtagIcon;

		if (isBigWatermark)
		{
			hashtagIcon = context.getResources().getDrawable(R.drawable.ico_hashtag_white_big);
		}
		else
		{
			hashtagIcon = context.getResources().getDrawable(R.drawable.ico_hashtag_white);
		}

		Drawable watermark;

		if (isBigWatermark)
		{
			watermark = context.getResources().getDrawable(R.drawable.ico_water_mark_big);
		}
		else
		{
			watermark = context.getResources().getDrawable(R.drawable.ico_water_mark);
		}

		int watermarkX, watermarkY, lineOffset, hashtagOffset;

		if (isBigWatermark)
		{
			lineOffset = 29;
			watermarkX = 264;
			watermarkY = 48;
			hashtagOffset = 30;
		}
		else
		{
			lineOffset = 20;
			watermarkX = 188;
			watermarkY = 31;
			hashtagOffset = 22;
		}

		// Example, small mode with a hashtag 13 px tall: (13 + 6) + 20 + 31 = 70 px of content.
		int imageHeight = (sizeHash.height() + 6) + lineOffset + watermarkY;

		int tagWidth = sizeHash.width();
		int hashTagWidth;
		// The phone row is the number's width plus the icon width plus 8 px. Example: a 120 px
		// number gives 150.
		hashTagWidth = sizePhoneNum.width() + hashtagOffset + 8;
		// The side of the square is the widest of the phone row, the watermark and the hashtag.
		// With a phone row of 150, a hashtag of 90 and a watermark of 188 it is 188.
		int imageWidth = Math.max(hashTagWidth, Math.max(watermarkX, tagWidth));

		Bitmap textImage;

		textImage = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(textImage);
		paint.setColor(Color.WHITE);

		// The hashtag is right-aligned, and its baseline sits imageHeight above the bottom; in the
		// example that is 188 − 70 = 118.
		int hashtagXPos = (imageWidth - sizeHash.width());
		int hashTagYPos = imageWidth - imageHeight;

		if (isBigWatermark)
		{
			canvas.drawText(hashtag, hashtagXPos - 2, hashTagYPos, paint);
		}
		else
		{
			canvas.drawText(hashtag, hashtagXPos, hashTagYPos, paint);
		}

		paint.setColor(context.getResources().getColor(R.color.colorBlackLight));
		paint.setStyle(Paint.Style.FILL);

		// The box spans exactly the phone row's width, measured back from the right edge; in the
		// example it starts at 188 − 150 = 38.
		int rectOffsetX = imageWidth - hashTagWidth;

		if (isBigWatermark)
		{
			canvas.drawRect(0 + rectOffsetX,
					imageWidth - (sizePhoneNum.height() + watermarkY + 19), imageWidth, imageWidth - (watermarkY + 11), paint);
		}
		else
		{
			// With a number 13 px tall in small mode, the box runs from y 188 − 60 = 128 to 188 −
			// 39 = 149.
			canvas.drawRect(0 + rectOffsetX,
					imageWidth - (sizePhoneNum.height() + watermarkY + 16), imageWidth, imageWidth - (watermarkY + 8), paint);
		}

		if (isBigWatermark)
		{
			hashtagIcon.setBounds(0 + rectOffsetX + 2, imageWidth - (sizePhoneNum.height() + watermarkY + 16),
					0 + rectOffsetX + hashtagOffset + 2, imageWidth - (watermarkY + 16));
		}
		else
		{
			// The icon is hashtagOffset px wide and as tall as the number text, placed 2 px inside
			// the box's left edge.
			hashtagIcon.setBounds(0 + rectOffsetX + 2, imageWidth - (sizePhoneNum.height() + watermarkY + 12),
					0 + rectOffsetX + hashtagOffset + 2, imageWidth - (watermarkY + 12));
		}

		hashtagIcon.draw(canvas);

		paint.setColor(Color.WHITE);
		// The number is right-aligned 2 px from the edge. Its baseline in the small example is 188
		// − (13 + 27) = 148.
		canvas.drawText(phoneNumber, imageWidth - sizePhoneNum.width() - 2, imageWidth - (sizePhoneNum.height() + watermarkY - 4), paint);

		// The watermark fills the full watermark height and ends 6 px above the bottom of the
		// square.
		watermark.setBounds(imageWidth - watermarkX, imageWidth - watermarkY - 6, imageWidth, imageWidth - 6);
		watermark.draw(canvas);


		String finalPath = FilePaths.getChallengeWatermarkPath(context);

		FileOutputStream out = new FileOutputStream(finalPath);
		textImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		textImage.recycle();
		out.close();

		return finalPath;
	}

	/**
	 * First GIF pass: the image2 demuxer reads the numbered frames named by the frame pattern, and
	 * palettegen writes one colour palette built from them at 60 fps and 160 px wide.
	 */
	public static void createPaletteImage(Context context, VideoEditor editor)
	{

		final String outputfile = FilePaths.getPalettePath(context);

		final String inputfiles = FilePaths.getGifFramePattern(context);

		List<String> cmd = new ArrayList<>();
		cmd.add("-f");
		cmd.add("image2");
		cmd.add("-i");
		cmd.add(inputfiles);
		cmd.add("-vf");
		cmd.add("fps=60,scale=160:-1:flags=lanczos,palettegen");
		cmd.add("-y");
		cmd.add(outputfile);

		String[] cmdAr = new String[cmd.size()];

		for (int i = 0; i < cmd.size(); i++)
		{
			cmdAr[i] = cmd.get(i);
		}

		editor.executeVideoEditor(cmdAr);
	}

	/**
	 * Second GIF pass: input 1 is the palette from createPaletteImage. The frames, scaled as [x]
	 * with the same fps and scale as the first pass, are mapped onto it by paletteuse with no
	 * dithering, and the result is written to the GIF cover path.
	 */
	public static void applyPalette(Context context, VideoEditor editor)
	{

		final String palette = FilePaths.getPalettePath(context);

		final String inputfiles = FilePaths.getGifFramePattern(context);

		final String outputfile = FilePaths.getGifCoverPath(context);

		List<String> cmd = new ArrayList<>();
		cmd.add("-f");
		cmd.add("image2");
		cmd.add("-i");
		cmd.add(inputfiles);
		cmd.add("-i");
		cmd.add(palette);
		cmd.add("-lavfi");
		cmd.add("fps=60,scale=160:-1:flags=lanczos [x]; [x][1:v] paletteuse=dither=none");
		cmd.add("-y");
		cmd.add(outputfile);

		String[] cmdAr = new String[cmd.size()];

		for (int i = 0; i < cmd.size(); i++)
		{
			cmdAr[i] = cmd.get(i);
		}

		editor.executeVideoEditor(cmdAr);
	}

	/**
	 * Writes a rounded copy of source to the circle thumbnail path and returns nothing. The corner
	 * radius is half the shorter side: a square source becomes a circle, and a 200×100 source
	 * becomes a pill with radius 50. A null source writes nothing, and every exception is caught
	 * silently, so the caller can't tell whether the file was written.
	 */
	public static void makeRoundImage(Bitmap source, Context context)
	{

		if (source == null)
		{
			return;
		}

		try
		{
			Bitmap output = Bitmap.createBitmap(source.getWidth(), source
				.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = Color.WHITE;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, source.getWidth(), source
				.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, source.getWidth(), source
				.getHeight()));

			float roundPx;

			if (source.getWidth() > source.getHeight())
			{
				roundPx = (float) source.getHeight() / 2;
			}
			else
			{
				roundPx = (float) source.getWidth() / 2;
			}

			paint.setAntiAlias(true);
			// The canvas is cleared to transparent and a white rounded rectangle is drawn as a
			// mask. With SRC_IN, the source pixels are kept only where that mask is opaque.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source
				.getHeight()), rect, paint);

			String storePath = FilePaths.getCircleThumbnailPath(context);

			FileOutputStream out = new FileOutputStream(storePath);

			output.compress(Bitmap.CompressFormat.PNG, 100, out);
			// Only the output bitmap is recycled; source stays with the caller.
			output.recycle();
			out.close();
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Formats userId into the URL template from resources and encodes it as a 480 px QR code with
	 * no margin and error correction level H. The code is saved as a PNG, and the method returns
	 * its path, or null after printing the stack trace if any step throws.
	 */
	public static String generateUserQrCode(String userId, Context context)
	{

		try
		{

			int colorBlack = Color.rgb(0, 0, 0);
			int colorWhite = Color.rgb(255, 255, 255);

			String uri = context.getString(R.string.url_qr_userId);
			String finalUri = String.format(uri, userId);

			Bitmap qrCodeBitmap = new me.ydcool.lib.qrmodule.encoding.QrGenerator.Builder().content(finalUri)
				.qrSize(480)
				.margin(0)
				.color(colorBlack)
				.bgColor(colorWhite)
				.ecc(ErrorCorrectionLevel.H)
				.overlaySize(120)
				.overlayAlpha(255)
				.overlayXfermode(PorterDuff.Mode.SRC)
				.encode();


			String storePath = FilePaths.getUserQrImagePath(context);

			FileOutputStream out = new FileOutputStream(storePath);

			qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			qrCodeBitmap.recycle();
			out.close();

			return storePath;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Encodes the group URL the same way at 1000 px with no overlay settings, into a file per
	 * groupUid. Failures are only printed, and nothing is returned.
	 */
	public static void generateGroupQrCode(Context context, String groupUid)
	{

		try
		{
			int colorBlack = Color.rgb(0, 0, 0);
			int colorWhite = Color.rgb(255, 255, 255);

			String uri = context.getString(R.string.url_qr_group);
			String finalUri = String.format(uri, groupUid);

			Bitmap qrCodeBitmap = new me.ydcool.lib.qrmodule.encoding.QrGenerator.Builder().content(finalUri)
				.qrSize(1000)
				.margin(0)
				.color(colorBlack)
				.bgColor(colorWhite)
				.ecc(ErrorCorrectionLevel.H)
				.encode();


			String storePath = FilePaths.getGroupQrImagePath(context, groupUid);

			FileOutputStream out = new FileOutputStream(storePath);

			qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			qrCodeBitmap.recycle();
			out.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Copies the ARGB pixels row by row (the stride is the width) into a luminance source and
	 * binarizes it with HybridBinarizer. MultiFormatReader then tries every format it supports,
	 * not just QR. The method returns the decoded text, or null when nothing is found or decoding
	 * throws.
	 */
	public static String decodeQrCode(Bitmap bitmap)
	{

		int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];

		bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

		Reader reader = new MultiFormatReader();
		String resultString = null;

		try
		{
			resultString = reader.decode(binaryBitmap).getText();
		}
		catch (Exception e)
		{
			Log.e("QrTest", "Error decoding barcode", e);
		}

		return resultString;
	}

	/**
	 * Asks the media scanner to index the file so gallery apps can see it. A null MIME type lets
	 * the scanner infer the type from the file, and the callback only logs the result.
	 */
	public static void scanMediaFile(Context context, File file)
	{

		String[] paths = new String[]{file.toString()};

		MediaScannerConnection.scanFile(context, paths, null,
			new MediaScannerConnection.OnScanCompletedListener()
			{
				@Override
				public void onScanCompleted(String path, Uri uri)
				{
					Log.i("ExternalStorage", "Scanned " + path + ":");
					Log.i("ExternalStorage", "-> uri=" + uri);
				}
			});
	}
}
