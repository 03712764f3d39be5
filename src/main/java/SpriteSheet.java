/*
 * Loads a packed sprite-animation resource into parallel range, timing and draw-record tables,
 * loads the referenced PNG images on demand, and draws and steps animations from them.
 * loadFromResource must run first; createSprite and initFrameState then turn a sequence and frame
 * choice into a short-array state whose slots hold the current, first and last absolute frame,
 * tick counts, and the direction and loop mode. Each frame maps through rangeStart and rangeEnd to
 * a span of subSprites records, which drawSprite dispatches by opcode to image, text, fill,
 * gradient and line primitives or to the host screen. Drawing restores the sheet's clip rectangle
 * before each record, and advanceAnimation moves frames by the delays in frameDelays unless the
 * shared paused flag is set. A separate path rewrites one palette colour in a static PNG byte
 * buffer, recomputes that chunk's CRC from crcTable, and recreates the Image.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
	public static final boolean ENABLED = true;
	public static final boolean DISABLED = false;
	public static final String PNG_DIR = "/png/";
	//--------------------------------------------------------------------------
	public static boolean paused = false;
	/**
	 * Clip rectangle that drawSprite and each drawImageGrid tile restore before narrowing; it
	 * covers 240 by 320 at the origin until setClip changes it.
	 */
	int clipX = 0;
	int clipY = 0;
	int clipWidth = 240;
	int clipHeight = 320;
	GameScreen host;
	/**
	 * Resource paths from chunk 1, already prefixed with PNG_DIR; images holds the loaded Image
	 * for the same index.
	 */
	String[] imagePaths;
	/**
	 * Line lists from chunk 2; an OP_DRAW_TEXT record picks one list by index and draws its lines.
	 */
	String[][] groupNames;
	/**
	 * Paired with rangeEnd: entry k spans rangeStart[k] to rangeEnd[k] inclusive, and those bounds
	 * index either further entries of these same tables or records in subSprites, depending on the
	 * level being walked.
	 */
	short[] rangeStart;
	short[] rangeEnd;
	/**
	 * Ticks each absolute frame stays on screen, indexed by frame minus baseIndex; frameFlags uses
	 * the same indexing.
	 */
	byte[] frameDelays;
	byte[] frameFlags;
	/**
	 * Draw records; word 0 holds the opcode in its low ten bits and an optional field count in its
	 * top six, and the exact value 1024 marks an alias whose word 1 names another record.
	 */
	short[][] subSprites;
	Image[] images;
	/**
	 * Absolute index of the first frame covered by frameDelays and frameFlags, set from the range
	 * tables when chunk 3 loads.
	 */
	int baseIndex;
	/**
	 * loadPngData sizes the shared buffer from entry 0 of this array.
	 */
	int[] dataSizes;
	//--------------------------------------------------------------------------
	public static final int ANCHOR_NONE = 0;
	public static final int ANCHOR_HCENTER = 1;
	public static final int ANCHOR_VCENTER = 2;
	public static final int ANCHOR_LEFT = 4;
	/**
	 * Stored in slot 6 of a new sprite state, before any frame has been drawn.
	 */
	public static final int INVALID = -1;
	public static final int STOP_FLAG = -2;
	public static final int REVERSE_FLAG = -4;
	public static final int NO_LAYER = 0xFFFF;
	//--------------------------------------------------------------------------
	int layerOffset;
	/**
	 * Source x, source y, width and height that replace a frame record's own rectangle in
	 * drawClippedImage while useClipOverride is true.
	 */
	public int clipOverride[] = new int[4];
	boolean useClipOverride = false;
	//--------------------------------------------------------------------------
	public static final byte OP_NOP = 0;
	/**
	 * Record opcodes matched by drawSprite; records with opcodes 16 to 19 are passed on to the
	 * host screen.
	 */
	public static final byte OP_DRAW_FRAME = 1;
	public static final byte OP_DRAW_IMAGE_GRID = 2;
	public static final byte OP_DRAW_LAYERED = 3;
	public static final byte OP_DRAW_TEXT = 4;
	public static final byte OP_DRAW_LINKED_TILE = 5;
	public static final byte OP_FILL_RECT = 6;
	public static final byte OP_FILL_GRADIENT_VERTICAL = 7;
	public static final byte OP_DRAW_BLOCK = 8;
	public static final byte OP_DRAW_HATCH = 9;
	public static final byte OP_DRAW_HLINES = 10;
	public static final byte OP_DRAW_GRADIENT_HLINES = 11;
	public static final byte OP_DRAW_VLINES = 12;
	public static final byte OP_DRAW_GRADIENT_VLINES = 13;
	public static final byte OP_DRAW_EXT = 14;
	public static final int OP_MAX = 15;
	//--------------------------------------------------------------------------
	//PNG repalette
	static int[] crcTable = new int[256];
	/**
	 * PNG bytes shared by every sheet, filled by loadPngData and rewritten in place by the
	 * recolour methods.
	 */
	static byte[] image;
	/**
	 * Cleared by rebuildRecoloredImage once it has recreated the image.
	 */
	public boolean dirty = false;
	//--------------------------------------------------------------------------
	public boolean ready = false;
	//--------------------------------------------------------------------------

	public SpriteSheet(GameScreen host)
	{
		this.host = host;
	}

	//--------------------------------------------------------------------------
	// Resource loading
	//--------------------------------------------------------------------------
	public boolean loadFromResource(String path)
	{
		// Reads chunks until the count in the first short is used up; each chunk starts with a
		// type byte, and a type outside 1 to 6 consumes only that byte. Returns false if the
		// resource is missing or any read fails, but tables read before the failure stay assigned.
		boolean flag = false;
		InputStream is = getClass().getResourceAsStream(path);
		try
		{
			DataInputStream dis = new DataInputStream(is);
			int chunksRemaining = dis.readShort();
			short tempShort;
			while (chunksRemaining > 0)
			{
				byte chunkType = dis.readByte();
				if (chunkType == 1)
				{
					tempShort = dis.readShort();
					imagePaths = new String[tempShort];
					images = new Image[tempShort];
					for (int i = 0; i < tempShort; i++)
					{
						imagePaths[i] = "";
						short charCount = dis.readShort();
						while (charCount > 0)
						{
							// Each byte becomes one char, so paths are stored as single-byte text.
							imagePaths[i] += (char) dis.readByte();
							charCount--;
						}

						// Paths become absolute under PNG_DIR here, so loadImage hands them
						// straight to Image.createImage.
						imagePaths[i] = PNG_DIR + imagePaths[i];
					}
				}

				if (chunkType == 2)
				{
					tempShort = dis.readShort();
					groupNames = new String[tempShort][];
					for (int i = 0; i < tempShort; i++)
					{
						short entryCount = dis.readShort();
						groupNames[i] = new String[entryCount];
						for (int j = 0; j < entryCount; j++)
						{
							// Strings use the modified UTF-8 format of readUTF, each with its own
							// two-byte length.
							groupNames[i][j] = dis.readUTF();
						}
					}
				}

				if (chunkType == 3)
				{
					tempShort = dis.readShort();
					rangeStart = new short[tempShort];
					for (int i = 0; i < tempShort; i++)
					{
						rangeStart[i] = dis.readShort();
					}
					tempShort = dis.readShort();
					rangeEnd = new short[tempShort];
					for (int i = 0; i < tempShort; i++)
					{
						rangeEnd[i] = dis.readShort();
					}
					// Entry 0 of the start table names the entry whose start is the first frame
					// index, so this needs a non-empty table. Example: rangeStart[0] = 3 and
					// rangeStart[3] = 40 give baseIndex 40, so frame 42 reads frameDelays[2].
					baseIndex = rangeStart[rangeStart[0]];
				}

				if (chunkType == 4)
				{
					tempShort = dis.readShort();
					frameDelays = new byte[tempShort];
					dis.readFully(frameDelays);
				}

				if (chunkType == 5)
				{
					tempShort = dis.readShort();
					frameFlags = new byte[tempShort];
					dis.readFully(frameFlags);
				}

				if (chunkType == 6)
				{
					tempShort = dis.readShort();
					subSprites = new short[tempShort][];
					for (int i = 0; i < tempShort; i++)
					{
						short entryCount = dis.readShort();
						// Zero-length records stay null; drawSprite returns at once for a null
						// record.
						if (entryCount > 0)
						{
							subSprites[i] = new short[entryCount];
							for (int j = 0; j < entryCount; j++)
							{
								subSprites[i][j] = dis.readShort();
							}

						}

					}

				}

				chunksRemaining--;
			}

			flag = true;
		} catch (Exception exception) { }
		finally
		{
			try
			{
				is.close();
			} catch (Exception ex)
			{
			}
		}

		return flag;
	}

	//--------------------------------------------------------------------------
	public void releaseData()
	{
		// Drops every loaded table and cached Image; baseIndex and dataSizes keep their values,
		// and loadImage returns false until data is loaded again.
		imagePaths = null;
		groupNames = null;
		rangeStart = null;
		rangeEnd = null;
		frameDelays = null;
		frameFlags = null;
		subSprites = null;
		images = null;
	}

	//--------------------------------------------------------------------------
	public boolean loadImage(int index)
	{
		// Caches each Image: a filled in-range slot returns true at once, and a failed load leaves
		// the slot null so the next call tries again.
		if (images == null || index < 0 || index >= images.length || imagePaths == null || index >= imagePaths.length)
		{
			return false;
		} else if (images[index] != null)
		{
			return true;
		}

		try
		{
			images[index] = Image.createImage(imagePaths[index]);
		} catch (Exception exception)
		{
		}
		return images[index] != null;
	}

	//--------------------------------------------------------------------------

	public void loadAllImages()
	{
		int i = 0;
		// Requires imagePaths from chunk 1; failures of single images are ignored.
		while (i < imagePaths.length)
		{
			loadImage(i++);
		}
	}

	//--------------------------------------------------------------------------
	public void unloadImage(int index)
	{
		// Index must lie within images; clearing the slot lets the next loadImage reload it from
		// its path.
		if (images == null)
		{
			return;
		}
		if (images[index] != null)
		{
			images[index] = null;
		}
	}

	//--------------------------------------------------------------------------
	public void unloadAllImages()
	{
		if (images == null)
		{
			return;
		}
		for (int i = 0; i < images.length; i++)
		{
			images[i] = null;
		}
	}

	//--------------------------------------------------------------------------
	// Sprite creation
	//--------------------------------------------------------------------------
	public short[] createSprite(int opcode, int layer, int seqIndex, int frameIndex, int groupID, int startFrame, int endFrame, int loopCount)
	{
		// State slots: 2 sequence, 3 frame choice, 4 starting offset, 5 range entry of the frame
		// list, 6 last drawn frame, 7 current frame, 8 and 9 first and last frame, 10 ticks in
		// frame, 11 direction and mode, 12 total ticks, 13 loop progress, 14 loop target.
		short[] sprite = new short[15];
		sprite[0] = (short) opcode;
		sprite[1] = (short) layer;
		sprite[2] = (short) seqIndex;
		sprite[6] = (short) INVALID;
		// Checked after the header is filled, since initFrameState indexes the range tables with
		// slot 2.
		if (seqIndex < 0 || seqIndex >= rangeEnd.length)
		{
			return null;
		} else if (!initFrameState(sprite, frameIndex, groupID, startFrame, endFrame, loopCount))
		{
			return null;
		}
		return sprite;
	}

	//--------------------------------------------------------------------------
	public short[] createLayeredSprite(int opcode, int layer, int seqIndex, int frameIndex, int groupID, int startFrame, int endFrame, int loopCount, int param16)
	{
		// param16 extra slots follow the standard fifteen; unlike createSprite, seqIndex is not
		// range-checked before initFrameState uses it.
		short[] sprite = new short[15 + param16];
		sprite[0] = (short) opcode;
		sprite[1] = (short) layer;
		sprite[2] = (short) seqIndex;
		sprite[6] = (short) INVALID;
		if (!initFrameState(sprite, frameIndex, groupID, startFrame, endFrame, loopCount))
		{
			return null;
		}
		return sprite;
	}

	//--------------------------------------------------------------------------
	public boolean initFrameState(short[] sprite, int frameIndex, int groupID, int startFrame, int endFrame, int loopCount)
	{
		short seqIdx = sprite[2];
		// frameIndex is an offset into the sequence's inclusive span, so a sequence spanning 4 to
		// 6 accepts 0 to 2.
		if (frameIndex < 0 || frameIndex > rangeEnd[seqIdx] - rangeStart[seqIdx])
		{
			return false;
		}

		sprite[3] = (short) frameIndex;
		sprite[5] = (short) (rangeStart[seqIdx] + frameIndex);
		// With NO_LAYER, slot 11 keeps its current value, which is zero for a freshly created
		// state.
		if (groupID != NO_LAYER)
		{
			sprite[11] = (short) groupID;
		}
		sprite[10] = 0;
		sprite[12] = 0;
		sprite[14] = (short) loopCount;
		// A negative start or end means the last frame of the list; both are offsets inside the
		// span of the entry named by slot 5.
		if (startFrame < 0)
		{
			startFrame = rangeEnd[sprite[5]] - rangeStart[sprite[5]];
		}
		if (startFrame > rangeEnd[sprite[5]] - rangeStart[sprite[5]])
		{
			return false;
		}

		if (endFrame < 0)
		{
			endFrame = rangeEnd[sprite[5]] - rangeStart[sprite[5]];
		}
		if (endFrame < startFrame || endFrame > rangeEnd[sprite[5]] - rangeStart[sprite[5]])
		{
			return false;
		}
		// A non-negative mode starts at startFrame and plays forward; a negative one starts at
		// endFrame. Example: with slot 5 naming an entry spanning 20 to 25, start 1 and end -1
		// give end 5, slots 8 and 9 of 21 and 25, and slot 7 of 22 forward or 25 backward.
		if (sprite[11] >= 0)
		{
			sprite[4] = (short) startFrame;
		} else
		{
			sprite[4] = (short) endFrame;
		}
		sprite[8] = (short) (startFrame + rangeStart[sprite[5]]);
		sprite[9] = (short) (endFrame + rangeStart[sprite[5]]);
		sprite[7] = (short) (rangeStart[sprite[5]] + sprite[4]);
		// Zero progress means no loop finished and not stopped; advanceAnimation sets -1 when it
		// stops.
		sprite[13] = 0;
		return true;
	}

	//--------------------------------------------------------------------------
	// Image rendering
	//--------------------------------------------------------------------------
	public void setClip(int x, int y, int w, int h)
	{
		// Stored rather than applied; drawSprite and drawImageGrid call g.setClip with it before
		// drawing.
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
	}

	//--------------------------------------------------------------------------
	public void drawClippedImage(Graphics g, int dstX, int dstY, int srcIdx, int clipX0, int clipY0, int clipX1, int clipY1)
	{
		// Loads the image on first use, so a frame whose image cannot load draws nothing.
		if (!loadImage(srcIdx))
		{
			return;
		}
		if (g == null)
		{
			return;
		}
		// With the override on, every frame record drawn here shows the same source rectangle.
		if (useClipOverride)
		{
			clipX0 = clipOverride[0];
			clipY0 = clipOverride[1];
			clipX1 = clipOverride[2];
			clipY1 = clipOverride[3];
		}
		// clipX1 and clipY1 act as width and height, while clipX0 and clipY0 shift the image so
		// that source point lands at dstX, dstY.
		g.clipRect(dstX, dstY, clipX1, clipY1);
		g.drawImage(images[srcIdx], dstX - clipX0, dstY - clipY0, Graphics.TOP | Graphics.LEFT);
	}

	//--------------------------------------------------------------------------
	public void drawImageGrid(Graphics g, int baseX, int baseY, int srcIdx, int clipX, int clipY, int tileW, int tileH, int cols, int rows)
	{
		// The image loads on first use; a failed load or a null Graphics draws nothing.
		if (!loadImage(srcIdx))
		{
			return;
		}
		if (g == null)
		{
			return;
		}
		// The parameters clipX and clipY are the source offset inside the image, not the sheet
		// clip, which is read through this.
		int xOrig = baseX;
		for (int row = 0; row < rows; row++)
		{
			int xPos = xOrig;
			for (int col = 0; col < cols; col++)
			{
				// Resetting before each tile is needed because clipRect only shrinks the current
				// clip, so narrowing to one tile would otherwise hide the next. Every tile shows
				// the same source rectangle, stepped tileW across and tileH down.
				g.setClip(this.clipX, this.clipY, clipWidth, clipHeight);
				g.clipRect(xPos, baseY, tileW, tileH);
				g.drawImage(images[srcIdx], xPos - clipX, baseY - clipY, Graphics.TOP | Graphics.LEFT);
				xPos += tileW;
			}
			baseY += tileH;
		}
	}

	//--------------------------------------------------------------------------
	// Text rendering with border
	//--------------------------------------------------------------------------
	public void draw(Graphics g, String text, int x, int y, int flags, int offset, int mainColor, int borderColor, int anchor)
	{
		// Border copies go down first in borderColor and the text last in mainColor, so the text
		// sits on top.
		if (g == null)
		{
			return;
		}
		int[][] directions =
		{
			{1, 1},
			{0, 1},
			{-1, 1},
			{-1, 0},
			{-1, -1},
			{0, -1},
			{1, -1},
			{1, 0}
		};
		// The low three bits of flags pick one of eight directions and bit 8 doubles the step;
		// flags 8 gives step (2, 2).
		int dirX = directions[flags & 7][0];
		int dirY = directions[flags & 7][1];
		int origDirX = dirX;
		if ((flags & 8) != 0)
		{
			dirX <<= 1;
			dirY <<= 1;
		}
		int offX = offset * dirX;
		int offY = offset * dirY;
		// Copies are drawn from the full offset inward, one step closer each pass; with flags 0
		// and offset 2 they land at (x+2, y+2) then (x+1, y+1).
		int steps = offset;
		g.setColor(borderColor);
		while (steps > 0)
		{
			// Bits 16 and 32 choose the style: 0 draws one copy per step, 16 adds a second copy
			// shifted by the undoubled x direction for a thicker shadow, 32 draws four copies
			// left, above, right and below. Any other value draws no border.
			int mode = flags & 0xF0;
			if (mode == 0)
			{
				g.drawString(text, x + offX, y + offY, anchor);
			} else if (mode == 16)
			{
				g.drawString(text, x + offX, y + offY, anchor);
				g.drawString(text, x + offX + origDirX, y + offY, anchor);
			} else if (mode == 32)
			{
				g.drawString(text, x - offX, y, anchor);
				g.drawString(text, x, y - offY, anchor);
				g.drawString(text, x + offX, y, anchor);
				g.drawString(text, x, y + offY, anchor);
			}
			steps--;
			offX -= dirX;
			offY -= dirY;
		}
		g.setColor(mainColor);
		g.drawString(text, x, y, anchor);
	}

	//--------------------------------------------------------------------------
	public void drawStringLines(Graphics g, String[] lines, int x, int y, int start, int count, int flags, int offset, int mainColor, int borderColor, int anchor)
	{
		if (g == null)
		{
			return;
		}
		if (lines == null)
		{
			return;
		}
		// A count of zero or less draws from start to the last line; the loop also stops at the
		// end of the array.
		if (count <= 0)
		{
			count = lines.length;
		}
		int end = start + count;
		for (int i = start; i < end && i < lines.length; i++)
		{
			draw(g, lines[i], x, y, flags, offset, mainColor, borderColor, anchor);
			// Lines step down by the current font height of g.
			y += g.getFont().getHeight();
		}
	}

	//--------------------------------------------------------------------------
	// Solid rectangle fill
	//--------------------------------------------------------------------------
	public void fillRect(Graphics g, int x, int y, int w, int h, int color)
	{
		if (g == null)
		{
			return;
		}
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	//--------------------------------------------------------------------------
	// Gradient fill rendering
	//--------------------------------------------------------------------------
	public void fillGradientVertical(Graphics g, int x, int y, int w, int h, int r, int gB, int b, int rStep, int gStep, int bStep, int stripH)
	{
		if (g == null)
		{
			return;
		}
		// clipRect intersects with the clip already set, so bands stay inside both the rectangle
		// and the sheet clip, and a last band overrunning the bottom is cut off.
		g.clipRect(x, y, w, h);
		int endY = y + h;
		// stripH must be positive for the loop to end.
		for (; y < endY; y += stripH)
		{
			// Once any channel leaves 0 to 255 the colour stops updating, so the remaining bands
			// keep the last valid colour.
			if (r >= 0 && gB >= 0 && b >= 0 && r <= 255 && gB <= 255 && b <= 255)
			{
				g.setColor(r, gB, b);
			}
			g.fillRect(x, y, w, stripH);
			r += rStep;
			gB += gStep;
			b += bStep;
		}
	}

	//--------------------------------------------------------------------------
	public void fillGradientHorizontal(Graphics g, int x, int y, int w, int h, int r, int gB, int b, int rStep, int gStep, int bStep, int stripW)
	{
		if (g == null)
		{
			return;
		}
		// Same banding as the vertical fill, stepping stripW across instead.
		g.clipRect(x, y, w, h);
		int endX = x + w;
		for (; x < endX; x += stripW)
		{
			if (r >= 0 && gB >= 0 && b >= 0 && r <= 255 && gB <= 255 && b <= 255)
			{
				g.setColor(r, gB, b);
			}
			g.fillRect(x, y, stripW, h);
			r += rStep;
			gB += gStep;
			b += bStep;
		}
	}

	//--------------------------------------------------------------------------
	public void drawDiagonalHatch(Graphics g, int x, int y, int w, int h, int color)
	{
		if (g == null)
		{
			return;
		}
		g.setColor(color);
		g.clipRect(x, y, w, h);
		// Lines start h to the left so diagonals reaching the left edge are included; one line
		// every two pixels along x, each running down-right by h, with the clip trimming the ends.
		int endX = x + w + h;
		for (int startX = x - h; startX < endX; startX += 2)
		{
			g.drawLine(startX, y, startX + h, y + h);
		}
	}

	//--------------------------------------------------------------------------
	public void drawHorizontalLines(Graphics g, int x, int y, int w, int h, int color, int spacing)
	{
		if (g == null)
		{
			return;
		}
		g.clipRect(x, y, w, h);
		// spacing must be positive; each line spans the full width.
		int endY = h + y;
		int endX = w + x;
		g.setColor(color);
		for (; y < endY; y += spacing)
		{
			g.drawLine(x, y, endX, y);
		}
	}

	//--------------------------------------------------------------------------
	public void drawGradientHLines(Graphics g, int x, int y, int w, int h, int r, int gB, int b, int rStep, int gStep, int bStep, int spacing)
	{
		if (g == null)
		{
			return;
		}
		g.clipRect(x, y, w, h);
		int endY = h + y;
		int endX = w + x;
		for (; y < endY; y += spacing)
		{
			// As in the gradient fills, out-of-range channels keep the previous colour.
			if (r >= 0 && gB >= 0 && b >= 0 && r <= 255 && gB <= 255 && b <= 255)
			{
				g.setColor(r, gB, b);
			}
			g.drawLine(x, y, endX, y);
			r += rStep;
			gB += gStep;
			b += bStep;
		}
	}

	//--------------------------------------------------------------------------
	public void drawVerticalLines(Graphics g, int x, int y, int w, int h, int color, int spacing)
	{
		if (g == null)
		{
			return;
		}
		// Vertical counterpart of drawHorizontalLines, one full-height line every spacing pixels
		// across.
		g.clipRect(x, y, w, h);
		int endY = h + y;
		int endX = w + x;
		g.setColor(color);
		for (; x < endX; x += spacing)
		{
			g.drawLine(x, y, x, endY);
		}
	}

	//--------------------------------------------------------------------------
	public void drawGradientVLines(Graphics g, int x, int y, int w, int h, int r, int gB, int b, int rStep, int gStep, int bStep, int spacing)
	{
		if (g == null)
		{
			return;
		}
		g.clipRect(x, y, w, h);
		int endY = h + y;
		int endX = w + x;
		for (; x < endX; x += spacing)
		{
			if (r >= 0 && gB >= 0 && b >= 0 && r <= 255 && gB <= 255 && b <= 255)
			{
				g.setColor(r, gB, b);
			}
			g.drawLine(x, y, x, endY);
			r += rStep;
			gB += gStep;
			b += bStep;
		}
	}

	//--------------------------------------------------------------------------
	// Low-level drawing operations
	//--------------------------------------------------------------------------
	public short resolveValue(short[] spriteData, int wordIndex)
	{
		// Reads word wordIndex of a record, following aliases and continuation records: word 0
		// returns only the low ten opcode bits, and once wordIndex reaches the field count in the
		// top six bits, the read moves to the record named by that word, keeping the same
		// wordIndex.
		if (spriteData == null)
		{
			return 0;
		}
		if (spriteData[0] == 1024)
		{
			return resolveValue(subSprites[spriteData[1]], wordIndex);
		}
		if (wordIndex == 0)
		{
			return (short) (spriteData[0] & 0x3FF);
		}
		int fieldCount = (spriteData[0] & 0xFC00) >> 10;
		// Example: word 0 = 0x0C01 gives opcode 1 and field count 3, so wordIndex 5 is read from
		// subSprites[spriteData[3]].
		if (fieldCount != 0 && wordIndex >= fieldCount)
		{
			return resolveValue(subSprites[spriteData[fieldCount]], wordIndex);
		}
		// Reads past the end of a non-empty record return 0.
		if (spriteData.length <= wordIndex && 0 < spriteData.length)
		{
			return 0;
		} else
		{
			return spriteData[wordIndex];
		}
	}

	//--------------------------------------------------------------------------
	public void drawSprite(Graphics g, short[] parentSprite, int x, int y, short[] spriteData)
	{
		// parentSprite is the animation state being drawn; it is only passed on to host calls.
		if (spriteData == null)
		{
			return;
		}
		// An alias record draws the record it names instead.
		if (spriteData[0] == 1024)
		{
			drawSprite(g, parentSprite, x, y, subSprites[spriteData[1]]);
			return;
		}
		if (g != null)
		{
			// Restores the sheet clip before each record, since the helpers only narrow it with
			// clipRect.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		// Frame record: word 1 image index, 2 and 3 offset from x and y, 4 and 5 source position,
		// 6 and 7 width and height.
		if (spriteData[0] == OP_DRAW_FRAME)
		{
			short frameIdx = spriteData[1];
			drawClippedImage(g, x + spriteData[2], y + spriteData[3], frameIdx, spriteData[4], spriteData[5], spriteData[6], spriteData[7]);
		} else if (spriteData[0] == OP_DRAW_IMAGE_GRID)
		{
			short frameIdx = spriteData[1];
			drawImageGrid(g, x + spriteData[2], y + spriteData[3], frameIdx, spriteData[4], spriteData[5], spriteData[6], spriteData[7], spriteData[8], spriteData[9]);
		} else if (spriteData[0] == OP_DRAW_TEXT)
		{
			short textIdx = spriteData[1];
			short startX = spriteData[2];
			short startY = spriteData[3];
			short red = spriteData[4];
			short green = spriteData[5];
			short maxW = spriteData[6];
			short maxH = spriteData[7];
			short oR = spriteData[8];
			short oG = spriteData[9];
			short oB = spriteData[10];
			// Word 8 holds the upper sixteen bits of the text colour and the low byte of word 10
			// its lowest byte; word 9 and the high byte of word 10 do the same for the border.
			// Example: words 8 = 0x1234 and 10 = 0xAB56 give text colour 0x123456.
			int textColor = (oR << 8) + (oB & 255);
			int borderColor = (oG << 8) + ((oB & 65280) >> 8);
			if (groupNames == null || textIdx >= groupNames.length)
			{
				return;
			}
			// Words 4 and 5 are the first line and line count, and words 6 and 7 the border flags
			// and offset handed to draw.
			drawStringLines(g, groupNames[textIdx], x + startX, y + startY, red, green, maxW, maxH, textColor, borderColor, Graphics.TOP | Graphics.LEFT);
		} else if (spriteData[0] == OP_DRAW_LINKED_TILE)
		{
			short srcIdx = spriteData[1];
			short srcX = spriteData[2];
			short srcY = spriteData[3];
			short w = spriteData[4];
			short h = spriteData[5];
			short destX = spriteData[6];
			short destY = spriteData[7];
			short c1R = spriteData[8];
			short c1G = spriteData[9];
			short c1B = spriteData[10];
			// Colours pack as in the text record.
			int c1Color = (c1R << 8) + (c1B & 255);
			int c2Color = (c1G << 8) + ((c1B & 65280) >> 8);
			short repeatVal = spriteData[11];
			// Host opcodes are dispatched before the null Graphics check below, so they still
			// reach the host when g is null.
			host.drawLinkedTile(g, srcIdx, parentSprite, x, y, srcX, srcY, w, h, destX, destY, c1Color, c2Color, repeatVal);
		} else if (spriteData[0] == 16)
		{
			short param1 = spriteData[1];
			short param2 = spriteData[2];
			// Word 3 packs two byte values, low byte first: 0x0502 gives 2 and 5.
			int colorVal = spriteData[3] & 0xFF;
			int colorVal2 = (spriteData[3] >> 8) & 0xFF;
			host.drawMarkedSprite(g, parentSprite, x, y, param1, param2, colorVal, colorVal2);
		} else if (spriteData[0] == 17)
		{
			short param1 = spriteData[1];
			short param2 = spriteData[2];
			short param3 = spriteData[3];
			short param4 = spriteData[4];
			int colorVal = spriteData[5] & 0xFF;
			int colorVal2 = (spriteData[5] >> 8) & 0xFF;
			host.drawBoundedSprite(g, parentSprite, x, y, param1, param2, param3, param4, colorVal, colorVal2);
		} else if (spriteData[0] == 18)
		{
			short param1 = spriteData[1];
			int colorVal = spriteData[2] & 0xFF;
			int colorVal2 = (spriteData[2] >> 8) & 0xFF;
			host.drawOverlaySprite(g, parentSprite, x, y, param1, colorVal, colorVal2);
		} else if (spriteData[0] == 19)
		{
			short param1 = spriteData[1];
			int colorVal = spriteData[2] & 0xFF;
			int colorVal2 = (spriteData[2] >> 8) & 0xFF;
			host.drawSpecialSprite(g, parentSprite, x, y, param1, colorVal, colorVal2);
		} else if (g == null)
		{
			return;
		}  else if (spriteData[0] == OP_FILL_RECT)
		{
			// Word 5 supplies the colour above the low byte and word 6 the low byte, so 0x00FF and
			// 0x80 give 0xFF80.
			fillRect(g, x + spriteData[1], y + spriteData[2], spriteData[3], spriteData[4], (spriteData[5] << 8) + spriteData[6]);
		} else if (spriteData[0] == OP_FILL_GRADIENT_VERTICAL)
		{
			// Words 5 to 7 each pack a channel start in the low byte and a signed step in the high
			// byte; word 8 is the band height. Example: 0xFE80 starts at 128 and steps by -2.
			fillGradientVertical(g, x + spriteData[1], y + spriteData[2], spriteData[3], spriteData[4], spriteData[5] & 0xFF, spriteData[6] & 0xFF, spriteData[7] & 0xFF, (byte) ((spriteData[5] >> 8) & 0xFF), (byte) ((spriteData[6] >> 8) & 0xFF), (byte) ((spriteData[7] >> 8) & 0xFF), spriteData[8]);
		} else if (spriteData[0] == OP_DRAW_BLOCK)
		{
			short param1 = spriteData[1];
			short param2 = spriteData[2];
			short param3 = spriteData[3];
			short param4 = spriteData[4];
			int colorVal = spriteData[5] & 0xFF;
			int colorVal2 = spriteData[6] & 0xFF;
			int colorVal3 = spriteData[7] & 0xFF;
			byte colorVal4 = (byte) ((spriteData[5] >> 8) & 0xFF);
			byte colorVal5 = (byte) ((spriteData[6] >> 8) & 0xFF);
			byte colorVal6 = (byte) ((spriteData[7] >> 8) & 0xFF);
			short param8 = spriteData[8];
		} else if (spriteData[0] == OP_DRAW_HATCH)
		{
			drawDiagonalHatch(g, x + spriteData[1], y + spriteData[2], spriteData[3], spriteData[4], (spriteData[5] << 8) + spriteData[6]);
		} else if (spriteData[0] == OP_DRAW_HLINES)
		{
			drawHorizontalLines(g, x + spriteData[1], y + spriteData[2], spriteData[3], spriteData[4], (spriteData[5] << 8) + spriteData[6], spriteData[7]);
		} else if (spriteData[0] == OP_DRAW_GRADIENT_HLINES)
		{
			drawGradientHLines(g, x + spriteData[1], y + spriteData[2], spriteData[3], spriteData[4], spriteData[5] & 0xFF, spriteData[6] & 0xFF, spriteData[7] & 0xFF, (byte) ((spriteData[5] >> 8) & 0xFF), (byte) ((spriteData[6] >> 8) & 0xFF), (byte) ((spriteData[7] >> 8) & 0xFF), spriteData[8]);
		} else if (spriteData[0] == OP_DRAW_VLINES)
		{
			drawVerticalLines(g, x + spriteData[1], y + spriteData[2], spriteData[3], spriteData[4], (spriteData[5] << 8) + spriteData[6], spriteData[7]);
		} else if (spriteData[0] == OP_DRAW_GRADIENT_VLINES)
		{
			drawGradientVLines(g, x + spriteData[1], y + spriteData[2], spriteData[3], spriteData[4], spriteData[5] & 0xFF, spriteData[6] & 0xFF, spriteData[7] & 0xFF, (byte) ((spriteData[5] >> 8) & 0xFF), (byte) ((spriteData[6] >> 8) & 0xFF), (byte) ((spriteData[7] >> 8) & 0xFF), spriteData[8]);
		}
	}

	//--------------------------------------------------------------------------
	// Sub-sprite drawing
	//--------------------------------------------------------------------------
	public void drawSubSprite(Graphics g, short[] parentSprite, int x, int y, int seqIndex)
	{
		// Draws every record from the range's start to its end inclusive in order, so later
		// records paint over earlier ones.
		for (int i = rangeStart[seqIndex]; i <= rangeEnd[seqIndex]; i++)
		{
			drawSprite(g, parentSprite, x, y, subSprites[i]);
		}
	}

	//--------------------------------------------------------------------------
	public void drawChild(Graphics g, short[] parentSprite, int x, int y, int seqIndex, int layerIndex, int childIndex)
	{
		// Walks two levels of the range tables: the sequence's start plus layerIndex picks a layer
		// entry, whose start plus childIndex names the range to draw.
		drawSubSprite(g, parentSprite, x, y, rangeStart[rangeStart[seqIndex] + layerIndex] + childIndex);
	}

	//--------------------------------------------------------------------------
	public void drawGrandchild(Graphics g, short[] parentSprite, int x, int y, int seqIndex, int layerIndex, int childIndex, int grandIndex)
	{
		// Adds a third level and draws a single record, the grandIndex-th of that range.
		int idx = rangeStart[rangeStart[rangeStart[seqIndex] + layerIndex] + childIndex] + grandIndex;
		drawSprite(g, parentSprite, x, y, subSprites[idx]);
	}

	//--------------------------------------------------------------------------
	// Animation control
	//--------------------------------------------------------------------------
	public void drawAndAdvance(Graphics g, short[] spriteState)
	{
		// Slots 0 and 1 serve as the draw position and slot 7 as the range to draw.
		drawSubSprite(g, spriteState, spriteState[0], spriteState[1], spriteState[7]);
		// Saved before advancing so getPrevFrameFlag reports the frame that was just shown.
		spriteState[6] = spriteState[7];
		advanceAnimation(spriteState);
	}

	//--------------------------------------------------------------------------
	public void drawAt(Graphics g, short[] spriteState, int offsetX, int offsetY)
	{
		// Same as drawAndAdvance with the position shifted by the offsets; slots 0 and 1 keep
		// their values.
		drawSubSprite(g, spriteState, spriteState[0] + offsetX, spriteState[1] + offsetY, spriteState[7]);
		spriteState[6] = spriteState[7];
		advanceAnimation(spriteState);
	}

	//--------------------------------------------------------------------------
	public void drawIf(Graphics g, short[] spriteState, boolean doDraw, boolean doAdvance)
	{
		// Draws only when doDraw is true and advances only when doAdvance is false.
		if (doDraw)
		{
			drawSubSprite(g, spriteState, spriteState[0], spriteState[1], spriteState[7]);
			spriteState[6] = spriteState[7];
		}
		if (!doAdvance)
		{
			advanceAnimation(spriteState);
		}
	}

	//--------------------------------------------------------------------------
	public boolean advanceAnimation(short[] spriteState)
	{
		// The static paused flag holds every state on every sheet; while it is set, not even the
		// total tick count grows.
		if (paused)
		{
			return false;
		}
		// Counts every unpaused call and stops at the short maximum instead of wrapping.
		if (spriteState[12] < 32767)
		{
			spriteState[12]++;
		}
		// A stopped state keeps its frame and returns false.
		if (spriteState[13] < 0)
		{
			return false;
		}

		spriteState[10]++;
		// The frame changes once the tick count reaches its delay; with delay 3 it moves on the
		// third call, and a delay of zero or less moves it on every call.
		if (frameDelays[spriteState[7] - baseIndex] <= spriteState[10])
		{
			spriteState[10] = 0;
			// Positive mode plays forward. Past the last frame, bit 1 stops there, bit 2 wraps to
			// the first frame and adds 2 to the progress, and neither bounces back.
			if (spriteState[11] > 0)
			{
				spriteState[7]++;
				if (spriteState[7] > spriteState[9])
				{
					if ((spriteState[11] & 1) != 0)
					{
						spriteState[7] = spriteState[9];
						spriteState[13] = -1;
						return false;
					}
					if ((spriteState[11] & 2) != 0)
					{
						spriteState[7] = spriteState[8];
						if (spriteState[13] < 32767)
						{
							spriteState[13] += 2;
						}
					} else
					{
						// Bouncing flips the sign, resumes one frame before the end and adds 1 to
						// the progress; for frames 8 to 10 with mode 4, passing 10 gives mode -4
						// and frame 9.
						spriteState[11] = (short) (-spriteState[11]);
						spriteState[7] = (short) (spriteState[9] - 1);
						// A one-frame range would step below its first frame, so the frame is
						// clamped.
						if (spriteState[7] < spriteState[8])
						{
							spriteState[7] = spriteState[8];
						}
						if (spriteState[13] < 32767)
						{
							spriteState[13]++;
						}
					}
				}
			} else
			{
				// Mode zero never moves the frame: it stops once the first delay runs out.
				if (spriteState[11] >= 0)
				{
					spriteState[13] = -1;
					return false;
				}

				// Negative mode plays backward with the same bit rules, mirrored between the first
				// and last frames.
				spriteState[7]--;
				if (spriteState[7] < spriteState[8])
				{
					if ((spriteState[11] & 1) != 0)
					{
						spriteState[7] = spriteState[8];
						spriteState[13] = -1;
						return false;
					}
					if ((spriteState[11] & 2) != 0)
					{
						spriteState[7] = spriteState[9];
						if (spriteState[13] < 32767)
						{
							spriteState[13] += 2;
						}
					} else
					{
						spriteState[11] = (short) (-spriteState[11]);
						spriteState[7] = (short) (spriteState[8] + 1);
						if (spriteState[7] > spriteState[9])
						{
							spriteState[7] = spriteState[9];
						}
						if (spriteState[13] < 32767)
						{
							spriteState[13]++;
						}
					}
				}
			}
		}
		return true;
	}

	//--------------------------------------------------------------------------
	// Query helpers
	//--------------------------------------------------------------------------
	public int getPrevFrameFlag(short[] spriteState)
	{
		// Needs a state drawn at least once, since slot 6 starts at INVALID.
		return frameFlags[spriteState[6] - baseIndex];
	}

	//--------------------------------------------------------------------------
	public int getFrameFlag(short[] spriteState)
	{
		return frameFlags[spriteState[7] - baseIndex];
	}

	//--------------------------------------------------------------------------
	public int getFrameDelay(short[] spriteState)
	{
		return frameDelays[spriteState[7] - baseIndex];
	}

	//--------------------------------------------------------------------------
	public int getSequenceCount()
	{
		return rangeStart[0] - 1;
	}

	//--------------------------------------------------------------------------
	public int getRangeLength(int index)
	{
		// Difference of the bounds, one less than the number of entries in the inclusive range;
		// getLayerFrameCount adds the one back.
		return rangeEnd[index] - rangeStart[index];
	}

	//--------------------------------------------------------------------------
	public int getChildCount(int seqIndex, int layerIndex)
	{
		int idx = rangeStart[seqIndex] + layerIndex;
		return rangeEnd[idx] - rangeStart[idx];
	}

	//--------------------------------------------------------------------------
	public int getLayerFrameCount(int seqIndex, int layerIndex, int childIndex)
	{
		int idx = rangeStart[rangeStart[seqIndex] + layerIndex] + childIndex;
		return rangeEnd[idx] - rangeStart[idx] + 1;
	}

	//--------------------------------------------------------------------------
	public int getFrameIndexOffset(short[] spriteState, int absoluteIndex)
	{
		// Converts an absolute index to an offset in the state's frame list, so 22 becomes 2 when
		// that list starts at 20.
		return absoluteIndex - rangeStart[spriteState[5]];
	}

	//--------------------------------------------------------------------------
	public short[] getFrameAt(int seqIndex, int layerIndex, int childIndex, int frameOffset)
	{
		int idx = rangeStart[rangeStart[rangeStart[seqIndex] + layerIndex] + childIndex] + frameOffset;
		short[] frameData = subSprites[idx];
		// Follows one alias level only, while resolveValue follows whole chains.
		if (frameData[0] == 1024)
		{
			frameData = subSprites[frameData[1]];
		}
		return frameData;
	}

	//--------------------------------------------------------------------------
	public static boolean isAnimationDone(short[] spriteState)
	{
		// Mode zero counts as done at once, and with bit 1 done means stopped. Otherwise a
		// positive target in slot 14 is compared with half the progress, since a wrap adds 2 and a
		// bounce 1; target 2 is met after two wraps or four bounces. With no target, a looping
		// animation never finishes.
		if (spriteState[11] == 0)
		{
			return true;
		}
		if ((spriteState[11] & 1) != 0)
		{
			return spriteState[13] < 0;
		}
		if (spriteState[14] > 0)
		{
			return (spriteState[13] >> 1) >= spriteState[14];
		}
		return false;
	}

	//--------------------------------------------------------------------------
	public static int getLoopCount(short[] spriteState)
	{
		// Positive progress is halved into whole loops; zero or the stopped value -1 is negated,
		// giving 0 or 1.
		return spriteState[13] > 0 ? spriteState[13] >> 1 : -spriteState[13];
	}

	//--------------------------------------------------------------------------
	// Resource readers
	//--------------------------------------------------------------------------
	public byte[] readBytesFromResource(String path, int size)
	{
		// Returns a buffer of exactly size bytes; if the resource is missing or shorter, the
		// unread part stays zero and no error is reported.
		byte[] data = new byte[size];
		InputStream is = getClass().getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(is);
		try
		{
			dis.readFully(data);
		} catch (Exception exception)
		{
		} finally
		{
			try
			{
				is.close();
			} catch (Exception ex)
			{
			}
		}
		return data;
	}

	//--------------------------------------------------------------------------
	// PNG simple Re palette digits
	//--------------------------------------------------------------------------

	private byte[] recolorPngPalette(byte[] pngData, int oldR, int oldG, int oldB, int newR, int newG, int newB)
	{
		// Scans for the four-byte palette tag, reads the big-endian chunk length from the four
		// bytes before it, replaces the first palette entry equal to the old colour, then rewrites
		// the chunk CRC. Returns null when the signature check fails, the data tag comes first, no
		// tag is found, or the colour is absent.
		int i = 0;
		int length = 0;
		String idat[] =
		{
			"49", "44", "41", "54"
		};
		String palette[] =
		{
			"50", "4c", "54", "45"
		};
		int flag = 0;
		// Checks bytes 1 to 7 of the PNG signature; byte 0 is not compared.
		if (pngData[1] == 80 && pngData[2] == 78 && pngData[3] == 71 && pngData[4] == 13 && pngData[5] == 10 && pngData[6] == 26 && pngData[7] == 10)
		{
			for (i = 0; i < pngData.length; i++)
			{
				// Each byte is compared by its hex text; flag counts how many tag bytes have
				// matched in a row and drops to zero on a mismatch.
				if (Integer.toHexString(pngData[i]).equals(palette[flag]))
				{
					flag++;
					if (flag >= 4)
					{

						// i is the last tag byte, so the tag starts at i - 3 and its length field
						// occupies i - 7 to i - 4; b = 4 reads the most significant byte and b = 1
						// the least. Example: 00 00 00 0C gives 12, four entries of three bytes.
						for (int b = 4; b > 0; b--)
						{
							System.out.println("image[" + i + " - " + b + " - 3]" + pngData[(i - b) - 3]);
							if (pngData[(i - b) - 3] != 0)
							{
								switch (b)
								{
									case 1:
										length += (pngData[(i - b) - 3] < 0 ? pngData[(i - b) - 3] + 256 : pngData[(i - b) - 3]) * 1;
										break;

									case 2:
										length += (pngData[(i - b) - 3] < 0 ? pngData[(i - b) - 3] + 256 : pngData[(i - b) - 3]) * 256;
										break;

									case 3:
										length += (pngData[(i - b) - 3] < 0 ? pngData[(i - b) - 3] + 256 : pngData[(i - b) - 3]) * 65536;
										break;

									case 4:
										length += (pngData[(i - b) - 3] < 0 ? pngData[(i - b) - 3] + 256 : pngData[(i - b) - 3]) * 16777216;
										break;

									default:
										break;
								}
							}

						}

						System.out.println("lengthlengthlength==" + length);
						// Palette data begins right after the tag, at i + 1.
						if (!replaceColor(pngData, length, i + 1, oldR, oldG, oldB, newR, newG, newB))
						{
							return null;
						}
						flag = 0;
						break;
					}
				} else if (Integer.toHexString(pngData[i]).equals(idat[flag]))
				{
					// Reaching the data tag first means no palette precedes the image data; flag
					// stays 4, so the method returns null below.
					flag++;
					if (flag >= 4)
					{
						System.out.println("This file do NOT contain PLTE!!!You should recreate your PNG file.");
						break;
					}
				} else if (flag != 0)
				{
					flag = 0;
				}
			}

			// Without a palette chunk there is nothing to rewrite.
			if (i >= pngData.length || flag != 0)
			{
				return null;
			}
			// Rewrite the chunk CRC after the palette bytes
			int crc = computeCrc(pngData, (i - 3), length + 4);
			pngData[i + length + 4] = (byte) (crc >>> 0);
			pngData[i + length + 3] = (byte) (crc >>> 8);
			pngData[i + length + 2] = (byte) (crc >>> 16);
			pngData[i + length + 1] = (byte) (crc >>> 24);
			System.out.println("CRC==" + Integer.toHexString(crc));
		} else
		{
			System.out.println("INCORRECT");
			return null;
		}
		return pngData;
	}

	private byte toByte(int clr)
	{
		// Keeps only the low eight bits of clr; adding 256 leaves them unchanged, so 200 and -56
		// both give the byte -56, matching signed palette bytes.
		return clr <= 0xFFFFFFFF ? (byte) (clr + 256) : (byte) clr;
	}

	private boolean replaceColor(byte pngData[], int len, int i, int oldR, int oldG, int oldB, int newR, int newG, int newB)
	{
		// Steps one three-byte entry at a time from offset i and rewrites only the first match.
		for (int data_i = i; data_i - i <= len; data_i += 3)
		{
			if (pngData[data_i] == toByte(oldR) && pngData[data_i + 1] == toByte(oldG) && pngData[data_i + 2] == toByte(oldB))
			{
				pngData[data_i] = toByte(newR);
				pngData[data_i + 1] = toByte(newG);
				pngData[data_i + 2] = toByte(newB);
				return true;
			}
		}

		return false;
	}

	private int computeCrc(byte pngData[], int start, int len)
	{
		// Table-driven CRC-32 with the start value and result inverted; initCrcTable must run
		// first, or every table entry is zero.
		int crc = 0xffffffff;
		for (int i = 0; i < len; i++)
		{
			crc = crcTable[(crc ^ pngData[start + i]) & 0xff] ^ (crc >>> 8);
		}

		return crc ^ 0xffffffff;
	}

	public void rebuildRecoloredImage(int index)
	{
		// Reads a count from byte 36 of the shared buffer and visits entries three bytes apart
		// from byte 44, sending each through recolorPngPalette, then rebuilds the Image at index
		// and clears dirty.
		byte color_num = image[36];
		for (int i = 0; i < color_num; i += 3)
		{
			byte oldR = image[44 + i];
			byte oldG = image[44 + i + 1];
			byte oldB = image[44 + i + 2];
			byte r = image[44 + i];
			byte gPixel = image[44 + i + 1];
			byte bPixel = image[44 + i + 2];
			image = recolorPngPalette(image, r, gPixel, bPixel, oldR, oldG, oldB);
		}

		try
		{
			// The slot is cleared first, so if creation throws, it stays empty.
			images[index] = null;
			images[index] = Image.createImage(image, 0, image.length);
		} catch (Throwable throwable)
		{
		}
		dirty = false;
	}

	public void recolorImage(int oldColor, int newColor, int index)
	{
		// Colours are 0xRRGGBB; 0x336699 splits into 51, 102 and 153.
		int oldR = (oldColor & 0xFF0000) >> 16;
		int oldG = (oldColor & 0xFF00) >> 8;
		int oldB = oldColor & 0xFF;
		int newR = (newColor & 0xFF0000) >> 16;
		int newG = (newColor & 0xFF00) >> 8;
		int newB = newColor & 0xFF;
		byte[] recolored = recolorPngPalette(image, oldR, oldG, oldB, newR, newG, newB);
		// On failure the buffer and cached Image are left as they were.
		if (recolored == null)
		{
			return;
		}
		image = recolored;
		try
		{
			images[index] = null;
			// The slot is cleared first, so if creation throws, it stays empty until loadImage
			// reloads it from its path.
			images[index] = Image.createImage(image, 0, image.length);
		} catch (Throwable throwable)
		{
		}
	}

	public void initCrcTable()
	{
		// Fills the standard reflected CRC-32 table for computeCrc; each entry is its index run
		// through eight shift rounds with the polynomial 0xEDB88320.
		for (int i = 0; i < 256; i++)
		{
			int c = i;
			for (int j = 0; j < 8; j++)
			{
				if ((c & 1) == 1)
				{
					c = 0xEDB88320 ^ (c >>> 1);
				} else
				{
					c = c >>> 1;
				}
				crcTable[i] = c;
			}

		}

	}

	private void loadPngData(int index)
	{
		// Fills the shared buffer from the path at index, sized by dataSizes[0] whatever the
		// index; a missing resource leaves the buffer unchanged, and read errors are ignored.
		InputStream is = null;
		try
		{
			is = getClass().getResourceAsStream(imagePaths[index]);
			if (is != null)
			{
				DataInputStream dis = new DataInputStream(is);
				image = new byte[dataSizes[0]];
				dis.readFully(image);
			}
		} catch (Exception e)
		{
		} finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (Exception e2)
				{
				}
			}

		}

	}

}
