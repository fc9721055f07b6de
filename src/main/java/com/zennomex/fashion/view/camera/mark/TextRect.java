package com.zennomex.fashion.view.camera.mark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Wraps text into lines that fit a box, keeps the start and stop index of each line, and draws
 * them with "..." on the last line when the text did not fit.
 */
public class TextRect {
	// max amount of lines
	private int MAX_LINES = 256;

	// metrics for drawing
	private Paint.FontMetricsInt metrics = null;
	private Paint paint = null;

	// starts & stops of lines text
	private int starts[] = new int[MAX_LINES];
	private int stops[] = new int[MAX_LINES];

	// how much real lines
	private int lines = 0;

	// calculated height of rectangle used for draw
	private int textHeight = 0;
	private int textWidth = 0;

	// maximum height of drawing zone
	private int textMaxHeight;

	private int textMaxWidth;

	// support rectangle (used for getting text size)
	private Rect bounds = new Rect();

	// text used in calculations
	private String text = null;

	// was the text cutted?
	private boolean wasCut = false;

	// constructor
	public TextRect(Paint paint) {
		// get metrics
		this.metrics = paint.getFontMetricsInt();
		this.paint = paint;
	}

	// prepare text lines and returns textHeight
	public int prepare(String text, int boxWidth, int boxHeight) {
		// save parameters
		this.textMaxHeight = boxHeight;
		this.textMaxWidth = boxWidth;

		// restart
		lines = 0;
		textHeight = 0;
		textWidth = 0;
		this.text = text;
		wasCut = false;

		// get aproximate line width
		paint.getTextBounds("i", 0, 1, bounds);
		// A rough upper bound on characters per line, measured with the narrow "i"; the loop below
		// shortens it. For example, 300 / 5 = 60.
		int aproxLineWidth = boxWidth / bounds.width();

		// initial values
		int length = text.length();
		if (length > 0) {
			int lineHeight = -metrics.ascent + metrics.descent;
			int cutStart = 0;
			int cutNext;
			if (aproxLineWidth > length) {
				cutNext = length;
			} else {
				cutNext = aproxLineWidth;
			}

			// cutting lines one after another
			while (true) {
				// skip line breaks at the start of the line
				while (cutStart < length) {
					char c = text.charAt(cutStart);
					if (c == '\n' || c == '\r') {
						cutStart++;
					} else {
						break;
					}
				}

				// shorten the cut until it fits the width and holds no '\n'
				int previous = cutNext + 1;
				while (cutNext < previous && cutNext > cutStart) {
					previous = cutNext;

					// find next '\n'
					int index = text.indexOf("\n", cutStart);

					// get width of text part
					paint.getTextBounds(text, cutStart, cutNext, bounds);

					// remember the width of the first measured part
					if (textWidth == 0) {
						textWidth = bounds.width();
					}

					// selection fits and has no '\n' inside
					if ((index < cutStart || index >= cutNext)
							&& bounds.width() <= boxWidth) {
						break;
					}

					// try shorter
					cutNext--;
					if (index < cutStart || index > cutNext) {
						if (-1 > cutStart && -1 < cutStart) {
							index = -1;
						} else if (-1 > cutStart) {
							index = -1;
						}
					}

					// cut at the '\n'
					if (index >= cutStart && index <= cutNext) {
						if (text.charAt(cutNext) != '\n') {
							index++;
						}
						cutNext = index;
					}
				}

				// check if we have something to draw
				if (cutStart >= cutNext) {
					break;
				}

				// reduce width if '\n' found
				int nlReduce = (cutNext < length && text.charAt(cutNext - 1) == '\n') ? 1
						: 0;

				// found line but no place
				if (textHeight + lineHeight > boxHeight) {
					// was cut
					wasCut = true;
					break;
				}

				// remember cut point for drawing
				starts[lines] = cutStart;
				stops[lines] = cutNext - nlReduce;

				// step to next line and check
				if (++lines >= MAX_LINES) {
					wasCut = true;
					break;
				}

				// another line
				if (textHeight > 0) {
					textHeight += metrics.leading;
				}
				textHeight += lineHeight;

				// no more text
				if (cutNext >= length) {
					break;
				}

				// it will calculate text from cutNext
				cutStart = cutNext;
				cutNext = length;
			}
		}

		// returns height of prepared text
		return textHeight;
	}

	// draws given text (already prepared) in point left, top (top is top, so
	// device point)
	public void draw(Canvas canvas, int left, int top) {
		// there is nothing to draw
		if (textHeight == 0) {
			return;
		}
		// coordinates and text
		int yAdd = -metrics.ascent;
		int ySpace = metrics.descent + metrics.leading;
		int y = top;
		int n;
		// lines is left as prepare set it, so the same prepared text can be drawn again.
		for (n = 0; n < lines; n++) {
			// add also ascent value !
			y += yAdd;
			// The last three characters are replaced with "..." only when the line is longer than
			// three characters.
			if (wasCut && n == lines - 1 && stops[n] - starts[n] > 3) {
				canvas.drawText(text.substring(starts[n], stops[n] - 3)
						.concat("..."), left, y, paint);
			} else {
				// draw normal (or "almost" last) line
				canvas.drawText(text.substring(starts[n], stops[n]), left, y,
						paint);
			}
			// step down
			y += ySpace;
		}
	}

	public final boolean wasCut() {
		return wasCut;
	}

	// how much lines has object
	public int getLines() {
		return lines;
	}

	// width of the prepared text
	public int getTextWidth() {
		// One line reports the width of the first measured part. Several lines report the full box
		// width.
		if (lines < 2) {
			return this.textWidth;
		}
		return this.textMaxWidth;
	}

}
